/*
 * Holds the alerts request body unchanged after construction: density, language, workplace codes
 * and fromDate are set once and only read through getters.
 */
package com.torvatia.liveinapi.model;

import java.util.List;

/**
 * JSON body of POST alerts.
 */
public class AlertRequest {
    private String density;
    private String language;
    /**
     * The list is kept as passed in, so later changes to the caller's list show up here.
     */
    private List<String> workplace;
    private String fromDate;

    public AlertRequest(String density, String language, List<String> workplace, String fromDate) {
        this.density = density;
        this.language = language;
        this.workplace = workplace;
        this.fromDate = fromDate;
    }

    public String getDensity() {
        return density;
    }

    public String getLanguage() {
        return language;
    }

    public List<String> getWorkplace() {
        return workplace;
    }

    public String getFromDate() {
        return fromDate;
    }
}
