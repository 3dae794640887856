/*
 * Parceler converter for a RealmList of strings. Each string is wrapped as a Parcelable on write
 * and unwrapped on read, and createCollection supplies a new, unmanaged RealmList that the read
 * loop fills.
 */
package com.torvatia.liveinapi.converter;

import android.os.Parcel;

import io.realm.RealmList;

import org.parceler.Parcels;
import org.parceler.converter.CollectionParcelConverter;

public class StringRealmListParcelConverter extends CollectionParcelConverter<String, RealmList<String>> {

    @Override
    public void itemToParcel(String input, Parcel parcel) {
        parcel.writeParcelable(Parcels.wrap(input), 0);
    }

    @Override
    public String itemFromParcel(Parcel parcel) {
        // Reads with RealmList's class loader rather than String's, then unwraps the Parcelable
        // back into the string.
        return Parcels.unwrap(parcel.readParcelable(RealmList.class.getClassLoader()));
    }

    @Override
    public RealmList<String> createCollection() {
        return new RealmList<String>();
    }

}
