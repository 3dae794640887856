/*
 * Carries a News object through an Android Parcel by writing and reading its properties in one
 * fixed sequence. The write and read methods each share an IdentityCollection across a whole
 * operation. The first time an object appears, its new key is written and then its fields. Any
 * later appearance writes only the key, so shared references come back as the same instance. The
 * read method must consume values in exactly the order that write produced them, and the nested
 * Interview is handled by Interview$$Parcelable with the same collection.
 */
package com.torvatia.liveinapi.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.torvatia.liveinapi.converter.DiaporamaListParcelConverter;
import com.torvatia.liveinapi.converter.StringRealmListParcelConverter;

import io.realm.RealmList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class News$$Parcelable
    implements Parcelable, ParcelWrapper<com.torvatia.liveinapi.model.News>
{

    /**
     * The wrapped instance that writeToParcel serialises and getParcel hands back after a read.
     */
    private com.torvatia.liveinapi.model.News news;
    /**
     * Android rebuilds Parcelable objects through this public static CREATOR field when
     * unparcelling.
     */
    public final static Creator<News$$Parcelable> CREATOR = new Creator<News$$Parcelable>() {


        @Override
        public News$$Parcelable createFromParcel(Parcel parcel) {
            // Each top-level read starts a fresh IdentityCollection, matching the fresh one
            // writeToParcel starts, so keys line up between the two sides.
            return new News$$Parcelable(News$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public News$$Parcelable[] newArray(int size) {
            return new News$$Parcelable[size] ;
        }

    }
    ;

    public News$$Parcelable(com.torvatia.liveinapi.model.News news) {
        this.news = news;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        News$$Parcelable.write(news, parcel, flags, new IdentityCollection());
    }

    public static void write(com.torvatia.liveinapi.model.News news, Parcel parcel, int flags, IdentityCollection identityCollection) {
        // A result of -1 means this News has not been written yet in the current operation.
        int identity = identityCollection .getKey(news);
        if (identity != (-1)) {
            // The object was already written, so only its key goes out; read resolves that key
            // back to the same instance.
            parcel .writeInt(identity);
        } else {
            // The key is written before any field so that read can register the object before it
            // reads nested values that may point back to it.
            parcel .writeInt(identityCollection .put(news));
            // The field order from here to getStatus must mirror read exactly; a field added or
            // moved on one side shifts every later value.
            parcel .writeString(news .getTaglineImage());
            parcel .writeString(news .getRedirectUrl());
            parcel .writeString(news .getLanguage());
            parcel .writeSerializable(news .getUpdatedDate());
            parcel .writeString(news .getVideo());
            parcel .writeString(news .getSource());
            // Booleans travel as the ints 1 and 0; read treats only 1 as true.
            parcel .writeInt(news .isRepublishedImageDownloaded()?1 :0);
            parcel .writeString(news .getTitle());
            parcel .writeString(news .getType());
            parcel .writeString(news .getContent());
            parcel .writeString(news .getVideo_url());
            (new StringRealmListParcelConverter()).toParcel(news .getTheme(), parcel);
            parcel .writeString(news .getDepartment());
            parcel .writeString(news .getBullet_point_1());
            parcel .writeInt(news .isFlag_slider()?1 :0);
            parcel .writeString(news .getBullet_point_3());
            parcel .writeString(news .getBullet_point_2());
            parcel .writeString(news .getSimplenewsImage());
            parcel .writeString(news .getGuid());
            parcel .writeString(news .getTagline());
            parcel .writeSerializable(news .getPublishedDate());
            parcel .writeString(news .getWorkplace());
            (new DiaporamaListParcelConverter()).toParcel(news .getDiaporama(), parcel);
            // Passing the same collection lets an Interview already written in this parcel be sent
            // as a key only.
            Interview$$Parcelable.write(news .getInterview(), parcel, flags, identityCollection);
            parcel .writeString(news .getStatus());
        }
    }

    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public News getParcel() {
        return news;
    }

    /**
     * Rebuilds a News, or returns one already built in this operation when the parcel holds only a
     * back-reference key.
     */
    public static News read(Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel .readInt();
        if (identityCollection .containsKey(identity)) {
            // A reserved key belongs to an object whose fields are still being read, so reaching
            // it again means a reference loop that cannot be resolved.
            if (identityCollection .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue." +
                    "  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((com.torvatia.liveinapi.model.News) identityCollection .get(identity));
        }
        // The empty News is registered under a reserved key before its fields are read, so nested
        // reads can detect loops back to it.
        int key = identityCollection .reserve();
        News news = (new News());
        identityCollection .put(key, news);
        news .setTaglineImage(parcel .readString());
        news .setRedirectUrl(parcel .readString());
        news .setLanguage(parcel .readString());
        news .setUpdatedDate(((java.util.Date) parcel .readSerializable()));
        news .setVideo(parcel .readString());
        news .setSource(parcel .readString());
        news .setRepublishedImageDownloaded(parcel .readInt() == 1);
        news .setTitle(parcel .readString());
        news .setType(parcel .readString());
        news .setContent(parcel .readString());
        news .setVideo_url(parcel .readString());
        // The converter returns a general type, which is cast back to the RealmList that the
        // setter expects.
        news .setTheme(((RealmList<String> ) (new StringRealmListParcelConverter()).fromParcel(parcel)));
        news .setDepartment(parcel .readString());
        news .setBullet_point_1(parcel .readString());
        news .setFlag_slider(parcel .readInt() == 1);
        news .setBullet_point_3(parcel .readString());
        news .setBullet_point_2(parcel .readString());
        news .setSimplenewsImage(parcel .readString());
        news .setGuid(parcel .readString());
        news .setTagline(parcel .readString());
        news .setPublishedDate(((java.util.Date) parcel .readSerializable()));
        news .setWorkplace(parcel .readString());
        news .setDiaporama(((RealmList<Diaporama> ) (new DiaporamaListParcelConverter()).fromParcel(parcel)));
        news .setInterview(Interview$$Parcelable.read(parcel, identityCollection));
        news .setStatus(parcel .readString());
        // The finished object is stored under the key read from the parcel, so later
        // back-references to that key return this instance.
        identityCollection .put(identity, news);
        return news;
    }

}
