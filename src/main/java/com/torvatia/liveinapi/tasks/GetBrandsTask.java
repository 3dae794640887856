/*
 * Loads the brand list from the "brands" endpoint while a spinner dialog is shown over the
 * launching activity. The constructor captures the activity both as context and as the
 * OnTaskComplete listener. onPreExecute shows the dialog on the main thread, and doInBackground
 * performs the blocking Retrofit call. onPostExecute then hands the result, null on any failure,
 * to onBrandsTaskCompleted before dismissing the dialog.
 */
package com.torvatia.liveinapi.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.torvatia.liveinapi.R;
import com.torvatia.liveinapi.model.Brand;
import com.torvatia.liveinapi.model.ErrorResponse;
import com.torvatia.liveinapi.rest.ApiConfig;
import com.torvatia.liveinapi.rest.RestApi;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.List;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GetBrandsTask extends AsyncTask<Void, Void, List<Brand>> {

    private static final String TAG = "GetBrandsTask";

    private final Activity activity;
    private final OnTaskComplete listener;

    private final ProgressDialog dialog;

    @Override
    protected List<Brand> doInBackground(Void... params) {
        return brands();
    }

    /**
     * The activity must implement OnTaskComplete, otherwise the cast throws ClassCastException
     * while the task is being constructed. The dialog is built here, so construction has to happen
     * on a thread that can create views, normally the main thread.
     */
    public GetBrandsTask(Activity activity) {
        this.activity = activity;
        this.listener = (OnTaskComplete) activity;
        dialog = new ProgressDialog(activity, R.style.AppTheme_Alert);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setIndeterminate(true);
        dialog.setMessage(activity.getString(R.string.load_brands));
        dialog.show();
    }

    private List<Brand> brands() {
        // Uses Gson's default settings, unlike the alerts and news tasks, so no date pattern is
        // registered for Brand fields.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiConfig.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RestApi restApi = retrofit.create(RestApi.class);

        try {
            Response<List<Brand>> responseBrands = restApi.brands().execute();
            List<Brand> list = null;
            if (responseBrands != null) {
                // For HTTP errors the body is decoded as ErrorResponse only for the log. The list
                // stays null.
                if (!responseBrands.isSuccessful()) {
                    if (responseBrands.errorBody() != null) {
                        ErrorResponse errorResponse = retrofit.<ErrorResponse>responseBodyConverter(ErrorResponse.class, new Annotation[0]).convert(responseBrands.errorBody());
                        Log.e(TAG, errorResponse.toString());
                    }
                } else {
                    list = responseBrands.body();
                }
            }
            return list;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<Brand> brands) {
        // The listener runs before the dialog is dismissed. It must accept a null list, which
        // signals an I/O or HTTP failure.
        listener.onBrandsTaskCompleted(brands);

        // A failure to dismiss, for example when the dialog's window is no longer attached, is
        // logged and swallowed, so the callback result still stands.
        try {
            dialog.dismiss();
        } catch (Exception e) {
            Log.e("onPostExecute", e.getMessage());
        }
    }
}
