package com.torvatia.liveinapi.converter;

import io.realm.RealmList;

import org.parceler.converter.CollectionParcelConverter;

/**
 * Base of the RealmList converters: reading rebuilds the items into a new, unmanaged RealmList.
 */
public abstract class RealmListParcelConverter<T> extends CollectionParcelConverter<T, RealmList<T>> {

    @Override
    public RealmList<T> createCollection() {
        return new RealmList<T>();
    }
}
