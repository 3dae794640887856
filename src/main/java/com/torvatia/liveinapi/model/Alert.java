/*
 * Realm-persisted news alert keyed by guid, exposed only through plain getters and setters. The
 * @Parcel BEAN mode means parceling goes through these accessors, which Alert$$Parcelable calls in
 * a fixed order. The implementations entry names the Realm proxy class, so proxy instances
 * returned by Realm are parceled the same way as plain ones. Field values that are not set stay
 * null for strings and dates and false for the booleans.
 */
package com.torvatia.liveinapi.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_torvatia_liveinapi_model_AlertRealmProxy;

import java.util.Date;

import org.parceler.Parcel;

@Parcel(analyze = Alert.class, implementations = com_torvatia_liveinapi_model_AlertRealmProxy.class, value = Parcel.Serialization.BEAN)
public class Alert extends RealmObject {
    /**
     * Realm enforces the primary key, so two stored alerts cannot share a guid.
     */
    @PrimaryKey
    private String  guid;
    private String  title;
    private String  tagline;
    private String  language;
    /**
     * Both dates may be null; the parcel wrapper passes them through serialization, which keeps
     * null.
     */
    private Date    publicationDate;
    private Date    expirationDate;
    private String  workplace;
    private String  newsBody;
    private String  status;
    private String  picture;
    /**
     * Accessed as isRead and setRead. The parcel wrapper calls exactly those names, so renaming
     * them means changing both wrapper methods.
     */
    private boolean isRead;
    private String  source;
    /**
     * Same value a boolean field would get by default.
     */
    private boolean republishedImageDownloaded = false;

    /**
     * Realm needs a public no-argument constructor, and Alert$$Parcelable.read creates instances
     * with new Alert() before filling fields through setters.
     */
    @SuppressWarnings("unused")
    public Alert() {
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTagline() {
        return tagline;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public Date getPublicationDate() {
        return publicationDate;
    }

    public void setPublicationDate(Date publicationDate) {
        this.publicationDate = publicationDate;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getWorkplace() {
        return workplace;
    }

    public void setWorkplace(String workplace) {
        this.workplace = workplace;
    }

    public String getNewsBody() {
        return newsBody;
    }

    public void setNewsBody(String newsBody) {
        this.newsBody = newsBody;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isRepublishedImageDownloaded() {
        return republishedImageDownloaded;
    }

    public void setRepublishedImageDownloaded(boolean republishedImageDownloaded) {
        this.republishedImageDownloaded = republishedImageDownloaded;
    }
}
