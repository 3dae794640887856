package com.torvatia.liveinapi.model;

import java.util.List;

/**
 * JSON body of POST news: fromDate is "yyyy-MM-dd", the code lists start with "All".
 */
public class NewsRequest {
    private String density;
    private String language;
    private String fromDate;
    private List<String> workplace;
    private List<String> department;

    public NewsRequest(String density, String language, String fromDate, List<String> workplace, List<String> department) {
        this.density = density;
        this.language = language;
        this.fromDate = fromDate;
        this.workplace = workplace;
        this.department = department;
    }
}
