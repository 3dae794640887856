/*
 * Writes each Diaporama element by wrapping it with Parceler into a Parcelable, and reads it back
 * by unwrapping with Diaporama's class loader.
 */
package com.torvatia.liveinapi.converter;

import android.os.Parcel;

import com.torvatia.liveinapi.model.Diaporama;

import org.parceler.Parcels;

public class DiaporamaListParcelConverter extends RealmListParcelConverter<Diaporama> {
    @Override
    public void itemToParcel(Diaporama input, Parcel parcel) {
        parcel.writeParcelable(Parcels.wrap(input), 0);
    }

    @Override
    public Diaporama itemFromParcel(Parcel parcel) {
        return Parcels.unwrap(parcel.readParcelable(Diaporama.class.getClassLoader()));
    }

}
