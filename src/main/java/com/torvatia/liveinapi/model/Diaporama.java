/*
 * Realm-persisted item with title, description, thumbnail and target URLs and an integer order,
 * read and written through bean accessors. The @Parcel entry names the Realm proxy class, so
 * instances returned by Realm parcel the same way. @ParcelClass attaches
 * DiaporamaListParcelConverter to RealmList, which is how lists of these objects are parceled.
 */
package com.torvatia.liveinapi.model;

import com.torvatia.liveinapi.converter.DiaporamaListParcelConverter;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.com_torvatia_liveinapi_model_DiaporamaRealmProxy;

import org.parceler.Parcel;
import org.parceler.ParcelClass;

@Parcel(analyze = Diaporama.class, implementations = com_torvatia_liveinapi_model_DiaporamaRealmProxy.class, value = Parcel.Serialization.BEAN)
@ParcelClass(value = RealmList.class, annotation = @Parcel(converter = DiaporamaListParcelConverter.class))
public class Diaporama extends RealmObject {
    private String title;
    private String description;
    private String thumbnailUrl;
    private String url;
    /**
     * Plain int, so it is 0 until set.
     */
    private int order;

    /**
     * Realm needs this no-argument constructor, and Diaporama$$Parcelable.read builds instances
     * with it.
     */
    @SuppressWarnings("unused")
    public Diaporama() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
