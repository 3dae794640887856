/*
 * Posts a NewsRequest to the "news" endpoint on an AsyncTask worker thread and returns the decoded
 * NewsResponse. Its Gson converter reads and writes dates with a fixed pattern. There is no
 * onPostExecute, so callers obtain the result through AsyncTask.get() or a subclass.
 */
package com.torvatia.liveinapi.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torvatia.liveinapi.model.NewsRequest;
import com.torvatia.liveinapi.model.NewsResponse;
import com.torvatia.liveinapi.rest.ApiConfig;
import com.torvatia.liveinapi.rest.RestApi;

import java.io.IOException;
import java.lang.annotation.Annotation;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GetNewsTask extends AsyncTask<NewsRequest, Void, NewsResponse> {

    private static final String TAG = "GetNewsTask";

    @Override
    protected NewsResponse doInBackground(NewsRequest... params) {
        return newsResponse(params[0]);
    }

    private NewsResponse newsResponse(NewsRequest newsRequest) {

        // Dates in the request body are written with this pattern, and dates in the news JSON must
        // match it to be parsed.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        String urlText = ApiConfig.getBaseUrl();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(urlText)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        RestApi restApi = retrofit.create(RestApi.class);

        try {
            // This synchronous call is acceptable only because doInBackground runs off the main
            // thread.
            Response<NewsResponse> jsonNews = restApi.news(newsRequest).execute();
            NewsResponse newsResponse = null;

            if (jsonNews != null) {
                if (!jsonNews.isSuccessful()) {
                    if (jsonNews.errorBody() != null) {
                        // Unlike the other tasks, an error body is decoded into NewsResponse
                        // itself. A non-2xx reply therefore returns a NewsResponse carrying its
                        // error field rather than null, and only an I/O failure or an empty error
                        // body yields null.
                        newsResponse = retrofit.<NewsResponse>responseBodyConverter(NewsResponse.class, new Annotation[0]).convert(jsonNews.errorBody());
                        Log.e(TAG, String.valueOf(newsResponse.getError()));
                    }
                } else {
                    newsResponse = jsonNews.body();
                }
            }
            return newsResponse;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
