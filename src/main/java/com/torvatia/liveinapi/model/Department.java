/*
 * Realm-stored department keyed by title, carrying level and shortcode strings.
 */
package com.torvatia.liveinapi.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Department extends RealmObject {
    /**
     * Unique title; Realm rejects a second department with the same one.
     */
    @PrimaryKey
    private String title;
    private String level;
    private String shortcode;

    /**
     * Realm requires this public no-argument constructor.
     */
    @SuppressWarnings("unused")
    public Department() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getShortcode() {
        return shortcode;
    }

    public void setShortcode(String shortcode) {
        this.shortcode = shortcode;
    }
}
