package com.torvatia.liveinapi.rest;

/**
 * The API's base URL: the system property "liveinapi.baseUrl" when set, else the real server.
 */
public class ApiConfig {

    public static String getBaseUrl() {
        return System.getProperty("liveinapi.baseUrl", "https://api.example/api/v2/");
    }
}
