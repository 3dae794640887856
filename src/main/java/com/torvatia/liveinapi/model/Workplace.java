/*
 * Stores a workplace in Realm as a code and a title; the code is the primary key, so stored codes
 * must be distinct.
 */
package com.torvatia.liveinapi.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Workplace extends RealmObject {

	public Workplace() {
    }

    @PrimaryKey
    private String code;
    private String title;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
