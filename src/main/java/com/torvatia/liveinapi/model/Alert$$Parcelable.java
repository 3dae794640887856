/*
 * Lets an Alert travel inside an Android Parcel. writeToParcel flattens the alert's fields in a
 * fixed order, and CREATOR rebuilds a new Alert by reading them back in that same order. Both
 * directions carry an IdentityCollection for the whole payload. An alert that was already written
 * is emitted as just its integer key, and on read that key returns the instance already built. Any
 * change to the field sequence in write must be made identically in read, or every later value is
 * read from the wrong position.
 */
package com.torvatia.liveinapi.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Alert$$Parcelable
    implements Parcelable, ParcelWrapper<Alert>
{

    /**
     * Wrapped instance, handed back as-is by getParcel.
     */
    private Alert alert;
    /**
     * Android finds this static field by name when unparceling. Each createFromParcel starts with
     * an empty IdentityCollection, so identity keys only resolve within one payload.
     */
    public static final Parcelable.Creator<Alert$$Parcelable> CREATOR = new Parcelable.Creator<Alert$$Parcelable>() {


        public Alert$$Parcelable createFromParcel(Parcel parcel) {
            return new Alert$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public Alert$$Parcelable[] newArray(int size) {
            return new Alert$$Parcelable[size] ;
        }

    }
    ;

    public Alert$$Parcelable(Alert alert) {
        this.alert = alert;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // A new identity map per top-level write pairs with the new map created in
        // createFromParcel, so writer and reader number instances the same way.
        write(alert, parcel, flags, new IdentityCollection());
    }

    public static void write(Alert alert, Parcel parcel, int flags, IdentityCollection identityMap) {
        // getKey yields -1 for an instance not yet written. A repeat reference writes only its
        // existing key and no fields.
        int identity = identityMap .getKey(alert);
        if (identity != -1) {
            parcel .writeInt(identity);
        } else {
            // put assigns the next key. It is written before the fields so read can register the
            // rebuilt object under the same number.
            parcel .writeInt(identityMap .put(alert));
            // Booleans are stored as 1 or 0 and read back by comparing to 1. For example, a read
            // alert writes 1, and read turns it into true.
            parcel .writeInt(alert .isRead()?1 :0);
            parcel .writeString(alert .getLanguage());
            parcel .writeString(alert .getSource());
            parcel .writeInt(alert .isRepublishedImageDownloaded()?1 :0);
            parcel .writeString(alert .getTitle());
            parcel .writeString(alert .getNewsBody());
            parcel .writeString(alert .getPicture());
            parcel .writeString(alert .getGuid());
            parcel .writeString(alert .getTagline());
            // Dates use Java serialization, so a null date round-trips as null; read casts the
            // result back to Date.
            parcel .writeSerializable(alert .getPublicationDate());
            parcel .writeString(alert .getWorkplace());
            parcel .writeSerializable(alert .getExpirationDate());
            parcel .writeString(alert .getStatus());
        }
    }

    public int describeContents() {
        return 0;
    }

    public Alert getParcel() {
        return alert;
    }

    public static Alert read(Parcel parcel, IdentityCollection identityMap) {
        // The first int is always the identity key that write emitted.
        int identity = parcel .readInt();
        if (identityMap .containsKey(identity)) {
            // A key that is reserved but not yet filled means the instance is still being built,
            // so following it would loop.
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((Alert) identityMap .get(identity));
        } else {
            // The slot is reserved before any field is read, so a self-reference met during
            // construction hits the reserved check instead of recursing.
            int reservation = identityMap .reserve();
            Alert alert = new Alert();
            identityMap .put(reservation, alert);
            alert .setRead(parcel .readInt() == 1);
            alert .setLanguage(parcel .readString());
            alert .setSource(parcel .readString());
            alert .setRepublishedImageDownloaded(parcel .readInt() == 1);
            alert .setTitle(parcel .readString());
            alert .setNewsBody(parcel .readString());
            alert .setPicture(parcel .readString());
            alert .setGuid(parcel .readString());
            alert .setTagline(parcel .readString());
            alert .setPublicationDate(((Date) parcel .readSerializable()));
            alert .setWorkplace(parcel .readString());
            alert .setExpirationDate(((Date) parcel .readSerializable()));
            alert .setStatus(parcel .readString());
            // Registering under the written identity lets later occurrences of that key in the
            // same payload return this same object.
            identityMap .put(identity, alert);
            return alert;
        }
    }

}
