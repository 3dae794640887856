/*
 * Lets an Interview travel inside an Android Parcel. write sends an identity key, then the image
 * and text strings. read takes the key and either returns an instance already rebuilt in this
 * payload or creates a new Interview and fills it in the same order. CREATOR is how Android
 * rebuilds the wrapper, and writeToParcel is how it writes one. Each of them begins with a fresh
 * IdentityCollection.
 */
package com.torvatia.liveinapi.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Interview$$Parcelable
    implements Parcelable, ParcelWrapper<Interview>
{

    private Interview interview;
    /**
     * Found by Android through its name; every call begins with an empty identity map.
     */
    public static final Parcelable.Creator<Interview$$Parcelable> CREATOR = new Parcelable.Creator<Interview$$Parcelable>() {


        public Interview$$Parcelable createFromParcel(Parcel parcel) {
            return new Interview$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public Interview$$Parcelable[] newArray(int size) {
            return new Interview$$Parcelable[size] ;
        }

    }
    ;

    public Interview$$Parcelable(Interview interview) {
        this.interview = interview;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(interview, parcel, flags, new IdentityCollection());
    }

    public static void write(Interview interview, Parcel parcel, int flags, IdentityCollection identityMap) {
        // -1 marks an interview not yet written in this payload.
        int identity = identityMap .getKey(interview);
        if (identity != -1) {
            parcel .writeInt(identity);
        } else {
            // The key is written ahead of the fields so the reader can register the new object
            // under the same number.
            parcel .writeInt(identityMap .put(interview));
            // Image is written before text, and read must keep that order.
            parcel .writeString(interview .getImage());
            parcel .writeString(interview .getText());
        }
    }

    public int describeContents() {
        return 0;
    }

    public Interview getParcel() {
        return interview;
    }

    public static Interview read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel .readInt();
        if (identityMap .containsKey(identity)) {
            // A key that is only reserved belongs to an object still under construction, so
            // deserialization stops here.
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((Interview) identityMap .get(identity));
        } else {
            // The slot is reserved before reading fields, so a self-reference met during
            // construction is caught by the check above.
            int reservation = identityMap .reserve();
            Interview interview = new Interview();
            identityMap .put(reservation, interview);
            interview .setImage(parcel .readString());
            interview .setText(parcel .readString());
            // Binding the written key to the finished instance lets repeats in the same payload
            // return it.
            identityMap .put(identity, interview);
            return interview;
        }
    }

}
