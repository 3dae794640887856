/*
 * Loads workplaces from the "workplaces" endpoint behind a spinner dialog. The constructor binds
 * the activity as context and as OnTaskComplete listener and creates the dialog. onPreExecute
 * shows the dialog on the main thread, doInBackground runs the blocking Retrofit call, and
 * onPostExecute delivers the list, or null on failure, to onWorkplaceTaskCompleted before closing
 * the dialog.
 */
package com.torvatia.liveinapi.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.torvatia.liveinapi.R;
import com.torvatia.liveinapi.model.ErrorResponse;
import com.torvatia.liveinapi.model.Workplace;
import com.torvatia.liveinapi.rest.ApiConfig;
import com.torvatia.liveinapi.rest.RestApi;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.List;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GetWorkplacesTask extends AsyncTask<Void, Void, List<Workplace>> {

    private static String TAG = "GetWorkplacesTask";

    /**
     * These are set only in the constructor and read in the lifecycle callbacks. Nothing reassigns
     * them.
     */
    private Activity activity;
    private OnTaskComplete listener;

    private ProgressDialog dialog;

    @Override
    protected List<Workplace> doInBackground(Void... params) {
        return workplaces();
    }

    /**
     * The activity must implement OnTaskComplete, otherwise this constructor throws
     * ClassCastException. Create the task on the main thread, because it builds the
     * ProgressDialog.
     */
    public GetWorkplacesTask(Activity activity) {
        this.activity = activity;

        listener = (OnTaskComplete) activity;

        dialog = new ProgressDialog(activity, R.style.AppTheme_Alert);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setIndeterminate(true);
        dialog.setMessage(activity.getString(R.string.load_workplaces));
        dialog.show();
    }

    private List<Workplace> workplaces() {
        // The default Gson converter is used, so Workplace fields need no custom date format.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiConfig.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RestApi restApi = retrofit.create(RestApi.class);

        try {
            Response<List<Workplace>> responseWorkplaces = restApi.workplaces().execute();
            List<Workplace> list = null;
            if (responseWorkplaces != null) {
                // An unsuccessful response has its error body parsed as ErrorResponse purely for
                // logging. The returned list remains null, the same value returned after an
                // IOException.
                if (!responseWorkplaces.isSuccessful()) {
                    if (responseWorkplaces.errorBody() != null) {
                        ErrorResponse errorResponse = retrofit.<ErrorResponse>responseBodyConverter(ErrorResponse.class, new Annotation[0]).convert(responseWorkplaces.errorBody());
                        Log.e(TAG, errorResponse.toString());
                    }
                } else {
                    list = responseWorkplaces.body();
                }
            }
            return list;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<Workplace> workplaces) {
        // The listener receives the list before the dialog closes. A null argument covers both
        // HTTP errors and I/O failures.
        listener.onWorkplaceTaskCompleted(workplaces);

        try {
            // Any exception from dismiss, for example if the window is gone, is logged instead of
            // propagated.
            dialog.dismiss();
        } catch (Exception e) {
            Log.e("onPostExecute", e.getMessage());
        }
    }
}
