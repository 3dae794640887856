/*
 * Lets a Diaporama travel inside an Android Parcel. write emits an identity key followed by
 * description, title, url, order and thumbnailUrl, and read consumes them in that exact sequence.
 * A shared IdentityCollection lets a repeated instance be written once and then referenced by key.
 * Android rebuilds the wrapper through CREATOR, which starts with a fresh identity map.
 */
package com.torvatia.liveinapi.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Diaporama$$Parcelable
    implements Parcelable, ParcelWrapper<Diaporama>
{

    private Diaporama diaporama;
    /**
     * createFromParcel always starts with an empty identity map, so keys never carry over between
     * separate payloads.
     */
    public static final Parcelable.Creator<Diaporama$$Parcelable> CREATOR = new Parcelable.Creator<Diaporama$$Parcelable>() {


        public Diaporama$$Parcelable createFromParcel(Parcel parcel) {
            return new Diaporama$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public Diaporama$$Parcelable[] newArray(int size) {
            return new Diaporama$$Parcelable[size] ;
        }

    }
    ;

    public Diaporama$$Parcelable(Diaporama diaporama) {
        this.diaporama = diaporama;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(diaporama, parcel, flags, new IdentityCollection());
    }

    public static void write(Diaporama diaporama, Parcel parcel, int flags, IdentityCollection identityMap) {
        // -1 means this instance has not been written yet in this payload.
        int identity = identityMap .getKey(diaporama);
        if (identity != -1) {
            parcel .writeInt(identity);
        } else {
            // Writing the new key first lets read register the rebuilt object under the same
            // number.
            parcel .writeInt(identityMap .put(diaporama));
            parcel .writeString(diaporama .getDescription());
            parcel .writeString(diaporama .getTitle());
            parcel .writeString(diaporama .getUrl());
            // Order is written as a raw int and read back with readInt at the matching position.
            parcel .writeInt(diaporama .getOrder());
            parcel .writeString(diaporama .getThumbnailUrl());
        }
    }

    public int describeContents() {
        return 0;
    }

    public Diaporama getParcel() {
        return diaporama;
    }

    public static Diaporama read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel .readInt();
        if (identityMap .containsKey(identity)) {
            // A reserved key means the instance is still being built, so returning it would hand
            // back a half-filled object.
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((Diaporama) identityMap .get(identity));
        } else {
            // The slot is reserved before any field is read, which is what makes the loop check
            // above possible.
            int reservation = identityMap .reserve();
            Diaporama diaporama = new Diaporama();
            identityMap .put(reservation, diaporama);
            diaporama .setDescription(parcel .readString());
            diaporama .setTitle(parcel .readString());
            diaporama .setUrl(parcel .readString());
            diaporama .setOrder(parcel .readInt());
            diaporama .setThumbnailUrl(parcel .readString());
            // Later references to this key in the same payload resolve to this instance.
            identityMap .put(identity, diaporama);
            return diaporama;
        }
    }

}
