/*
 * Stores a theme in Realm as a title alone; the title is the primary key, so each stored title
 * must be distinct.
 */
package com.torvatia.liveinapi.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Theme extends RealmObject {

    @PrimaryKey
    private String title;

    public Theme() {
    }

    public Theme(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
