package com.torvatia.liveinapi.model;

import java.util.List;

/**
 * Reply of POST news. On an error status the body carries error and code instead of data.
 */
public class NewsResponse {
    private List<News> data;
    private String error;
    private int code;

    public List<News> getData() {
        return data;
    }

    public String getError() {
        return error;
    }

    public int getCode() {
        return code;
    }
}
