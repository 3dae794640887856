/*
 * Fetches alerts on an AsyncTask worker thread by posting an AlertRequest to the "alerts"
 * endpoint. Each run builds its own Retrofit instance with a Gson converter that uses a fixed date
 * pattern. It returns the decoded list, or null when the call fails. There is no onPostExecute, so
 * the result reaches a caller only through AsyncTask.get() or a subclass that overrides it.
 */
package com.torvatia.liveinapi.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torvatia.liveinapi.model.Alert;
import com.torvatia.liveinapi.model.AlertRequest;
import com.torvatia.liveinapi.model.ErrorResponse;
import com.torvatia.liveinapi.rest.ApiConfig;
import com.torvatia.liveinapi.rest.RestApi;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.List;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GetAlertsTask extends AsyncTask<AlertRequest, Void, List<Alert>> {

    private static final String TAG = "GetAlertsTask";

    @Override
    protected List<Alert> doInBackground(AlertRequest... params) {
        // Only the first argument is used. Executing with no arguments throws
        // ArrayIndexOutOfBoundsException here.
        return alerts(params[0]);
    }

    private List<Alert> alerts(AlertRequest alertRequest) {
        // The pattern governs how date fields are written into the request body and parsed from
        // the alert JSON. Dates in any other format fail to parse.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        String urlText = ApiConfig.getBaseUrl();

        Log.d("alerts", "requesting alerts on " + urlText
                + " with fromDate " + alertRequest.getFromDate()
                + " - workspace " + alertRequest.getWorkplace()
                + " - density" + alertRequest.getDensity()
                + " - language " + alertRequest.getLanguage());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(urlText)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        RestApi restApi = retrofit.create(RestApi.class);

        try {
            // execute() blocks until the HTTP exchange ends. That is acceptable only because this
            // runs off the main thread.
            Response<List<Alert>> responseAlert = restApi.alerts(alertRequest).execute();
            List<Alert> list = null;
            if (responseAlert != null) {
                if (!responseAlert.isSuccessful()) {
                    if (responseAlert.errorBody() != null) {
                        // A non-2xx body is decoded as ErrorResponse through the same Gson
                        // converter and only logged. The method still returns null.
                        ErrorResponse errorResponse = retrofit.<ErrorResponse>responseBodyConverter(ErrorResponse.class, new Annotation[0]).convert(responseAlert.errorBody());
                        Log.e(TAG, errorResponse.toString());
                    }
                } else {
                    list = responseAlert.body();
                }
            }
            return list;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException, such as a network failure or an unreadable body. The
        // caller cannot tell this apart from an HTTP error.
        return null;
    }
}
