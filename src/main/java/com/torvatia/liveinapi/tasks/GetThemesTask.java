/*
 * Produces the theme list for an activity that implements OnTaskComplete. It uses the same
 * spinner-dialog lifecycle as the network tasks, but no request is made. doInBackground simply
 * returns the fixed list from getListTheme, and onPostExecute passes it to onThemesTaskCompleted
 * before dismissing the dialog.
 */
package com.torvatia.liveinapi.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.torvatia.liveinapi.R;
import com.torvatia.liveinapi.model.Theme;

import java.util.ArrayList;
import java.util.List;

public class GetThemesTask extends AsyncTask<Void, Void, List<Theme>> {

    private static final String TAG = "GetThemesTask";

    private final Activity activity;
    private final OnTaskComplete listener;

    private final ProgressDialog dialog;

    @Override
    protected List<Theme> doInBackground(Void... params) {
        return themes();
    }

    /**
     * The activity must implement OnTaskComplete, or the cast throws ClassCastException during
     * construction.
     */
    public GetThemesTask(Activity activity) {
        this.activity = activity;
        this.listener = (OnTaskComplete) activity;
        dialog = new ProgressDialog(activity, R.style.AppTheme_Alert);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setIndeterminate(true);
        dialog.setMessage(activity.getString(R.string.load_themes));
        dialog.show();
    }

    /**
     * No network call is involved. The dialog is shown only for the short time the task takes to
     * cross threads.
     */
    private List<Theme> themes() {
        return getListTheme();
    }

    @Override
    protected void onPostExecute(List<Theme> themes) {
        // The list is never null here, because getListTheme always returns a populated list.
        listener.onThemesTaskCompleted(themes);

        try {
            dialog.dismiss();
        } catch (Exception e) {
            Log.e("onPostExecute", e.getMessage());
        }
    }

    /**
     * Static, so callers can get the themes without running the task. Each call builds a new
     * mutable list of 13 themes in this fixed order, so changes by one caller do not affect
     * another.
     */
    public static List<Theme> getListTheme() {
        List<Theme> list = new ArrayList<>();
        list.add(new Theme("Auto sport"));
        list.add(new Theme("Economics"));
        list.add(new Theme("Events"));
        list.add(new Theme("Group"));
        list.add(new Theme("Innovation & Technology"));
        list.add(new Theme("International"));
        list.add(new Theme("Media"));
        list.add(new Theme("Mobility"));
        list.add(new Theme("Plants"));
        list.add(new Theme("Products"));
        list.add(new Theme("Services"));
        list.add(new Theme("Social"));
        list.add(new Theme("Tools"));

        return list;
    }
}
