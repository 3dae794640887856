package com.torvatia.liveinapi.model;

/**
 * Error body of a reply with an error status.
 */
public class ErrorResponse {
    private String error;
    private int code;

    @Override
    public String toString() {
        return "ErrorResponse{error=" + error + ", code=" + code + "}";
    }
}
