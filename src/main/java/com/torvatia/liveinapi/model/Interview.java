/*
 * Realm-persisted pair of image and text strings, parceled through its bean accessors by
 * Interview$$Parcelable.
 */
package com.torvatia.liveinapi.model;

import io.realm.RealmObject;
import io.realm.com_torvatia_liveinapi_model_InterviewRealmProxy;

import org.parceler.Parcel;

@Parcel(analyze = Interview.class, implementations = com_torvatia_liveinapi_model_InterviewRealmProxy.class, value = Parcel.Serialization.BEAN)
public class Interview extends RealmObject {
    private String image;
    private String text;

    /**
     * Required by Realm and used by Interview$$Parcelable.read to create empty instances.
     */
    @SuppressWarnings("unused")
    public Interview() {
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
