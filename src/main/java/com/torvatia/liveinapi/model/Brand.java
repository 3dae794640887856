/*
 * Realm-stored brand keyed by its title, with an optional code string.
 */
package com.torvatia.liveinapi.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Brand extends RealmObject {
    /**
     * Title doubles as the primary key, so it must be unique among stored brands.
     */
    @PrimaryKey
    private String title;
    private String code;

    @SuppressWarnings("unused")
    public Brand() {
    }

    /**
     * Leaves code null.
     */
    public Brand(String title) {
        this.title = title;
    }

    @SuppressWarnings("unused")
    public Brand(String title, String code) {
        this.title = title;
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
