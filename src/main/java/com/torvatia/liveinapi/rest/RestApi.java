/*
 * Declares the Retrofit endpoints of the Livein REST service, relative to whatever base URL the
 * building task supplies. The four GET calls fetch reference lists: workplaces, brands,
 * departments and theme names. The two POST calls send a request object as a JSON body and get
 * back news or alerts. Each method returns an unexecuted Call, which the tasks in this package run
 * synchronously on their background thread.
 */
package com.torvatia.liveinapi.rest;

import com.torvatia.liveinapi.model.Alert;
import com.torvatia.liveinapi.model.AlertRequest;
import com.torvatia.liveinapi.model.Brand;
import com.torvatia.liveinapi.model.Department;
import com.torvatia.liveinapi.model.NewsRequest;
import com.torvatia.liveinapi.model.NewsResponse;
import com.torvatia.liveinapi.model.Workplace;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface RestApi {

    /**
     * The response is a JSON array. It is turned into a typed list by the converter registered on
     * the Retrofit instance that created this interface.
     */
    @GET("workplaces")
    @Headers({"Content-Type: application/json;charset=UTF-8"})
    Call<List<Workplace>> workplaces();

    @GET("brands")
    @Headers({"Content-Type: application/json;charset=UTF-8"})
    Call<List<Brand>> brands();

    @GET("departments")
    @Headers({"Content-Type: application/json;charset=UTF-8"})
    Call<List<Department>> departments();

    @GET("themes")
    @Headers({"Content-Type: application/json;charset=UTF-8"})
    Call<List<String>> themes();

    /**
     * The fixed header values are sent unchanged on every news and alerts request.
     */
    @Headers({"Content-Type: application/json;charset=UTF-8", "X-Request-ID:YOUR_REQUEST_ID"})
    @POST("news")
    Call<NewsResponse> news(@Body NewsRequest newsRequest);

    @Headers({"Content-Type: application/json;charset=UTF-8", "X-Request-ID:YOUR_REQUEST_ID"})
    @POST("alerts")
    Call<List<Alert>> alerts(@Body AlertRequest alertsRequest);

}
