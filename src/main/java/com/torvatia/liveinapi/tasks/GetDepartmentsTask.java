/*
 * Retrieves departments from the "departments" endpoint with the same lifecycle as the brand task.
 * The constructor requires an activity that also implements OnTaskComplete and prepares a spinner
 * dialog. onPreExecute shows that dialog, doInBackground performs the synchronous request, and
 * onPostExecute passes the list, or null, to onDepartementTaskCompleted and then dismisses the
 * dialog.
 */
package com.torvatia.liveinapi.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.torvatia.liveinapi.R;
import com.torvatia.liveinapi.model.Department;
import com.torvatia.liveinapi.model.ErrorResponse;
import com.torvatia.liveinapi.rest.ApiConfig;
import com.torvatia.liveinapi.rest.RestApi;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.List;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GetDepartmentsTask extends AsyncTask<Void, Void, List<Department>> {

    private static final String TAG = "GetDepartmentsTask";

    private final Activity activity;
    private final OnTaskComplete listener;

    private final ProgressDialog dialog;

    @Override
    protected List<Department> doInBackground(Void... params) {
        return departments();
    }

    /**
     * Casting the activity fails immediately with ClassCastException if it does not implement
     * OnTaskComplete. The same object is kept separately for string lookup in onPreExecute.
     */
    public GetDepartmentsTask(Activity activity) {
        this.activity = activity;
        this.listener = (OnTaskComplete) activity;
        dialog = new ProgressDialog(activity, R.style.AppTheme_Alert);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setIndeterminate(true);
        // Runs on the main thread before doInBackground starts, so the spinner is visible for the
        // whole network call.
        dialog.setMessage(activity.getString(R.string.load_departements));
        dialog.show();
    }

    private List<Department> departments() {
        // A fresh Retrofit and default Gson converter are built on every run. Nothing is shared
        // between task instances.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiConfig.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RestApi restApi = retrofit.create(RestApi.class);

        try {
            Response<List<Department>> responseDepartement = restApi.departments().execute();
            List<Department> list = null;
            if (responseDepartement != null) {
                // Three outcomes share one return value. A successful response yields its body, an
                // error response is logged as ErrorResponse and yields null, and an IOException
                // also ends in null.
                if (!responseDepartement.isSuccessful()) {
                    if (responseDepartement.errorBody() != null) {
                        ErrorResponse errorResponse = retrofit.<ErrorResponse>responseBodyConverter(ErrorResponse.class, new Annotation[0]).convert(responseDepartement.errorBody());
                        Log.e(TAG, errorResponse.toString());
                    }
                } else {
                    list = responseDepartement.body();
                }
            }
            return list;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<Department> departments) {
        // Called on the main thread with the value doInBackground returned. A null here means the
        // request did not succeed.
        listener.onDepartementTaskCompleted(departments);

        try {
            // The dismiss is guarded because it can throw if the activity's window has gone away.
            // The exception is only logged.
            dialog.dismiss();
        } catch (Exception e) {
            Log.e("onPostExecute", e.getMessage());
        }
    }
}
