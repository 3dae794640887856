/*
 * Shares a stored alert or news item to the app the user picked in a system chooser. saveShareData
 * first records the item type and guid in default preferences. share then reads the chosen
 * component from the activity's intent, finds that package among text ACTION_SEND handlers and
 * runs doShare, which may stop to request storage permission. enhancedSharing loads the item from
 * Realm into the body, subject and contentUri fields, which facebook or defaultSharing then send.
 * The Realm opened by the constructor stays open until close is called.
 */
package com.torvatia.android.liveinpsa.utils;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.torvatia.android.liveinpsa.activities.ParentActivity;
import com.torvatia.liveinapi.model.Alert;
import com.torvatia.liveinapi.model.News;

import io.realm.Realm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShareHelper {

    ParentActivity activity;
    ResolveInfo choosenPackage;
    CallbackManager callbackManager;
    ShareDialog shareDialog;
    /**
     * Opened on the constructing thread; Realm instances are confined to their thread, so the
     * queries must run there.
     */
    private final Realm mRealm;

    /**
     * Filled by enhancedSharing and read by facebook or defaultSharing, so they hold the item of
     * the latest share.
     */
    String body = "";
    String subject = "";
    String contentUri = "";

    public ShareHelper(ParentActivity context){
        this.activity = context;
        mRealm = Realm.getDefaultInstance();
    }

    /**
     * Releases the Realm instance opened by the constructor.
     */
    public void close(){
        mRealm.close();
    }

    public void share(final boolean withImage){

        // Created anew on each call; facebook later shows this dialog.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(activity);

        final Bundle extras = activity.getIntent().getExtras();
        // The activity's intent must carry extras with a chosen component, or these lines throw
        // NullPointerException.
        final ComponentName componentName = (ComponentName) extras.get(Intent.EXTRA_CHOSEN_COMPONENT);
        final String packageName = componentName.getPackageName();
        final List<ResolveInfo> choosenPackageList = new ArrayList<>();

        Intent chooseIntent = new Intent();
        chooseIntent.setAction(Intent.ACTION_SEND);
        chooseIntent.setType("text/plain");

        PackageManager pm = activity.getPackageManager();

        // Lists text/plain ACTION_SEND handlers to find the ResolveInfo of the chosen package.
        // doShare runs once, for the first matching activity in that package.
        List<ResolveInfo> launchable = pm.queryIntentActivities(chooseIntent, 0);

        if(!launchable.isEmpty()){

            ResolveInfo resolveInfo;

            System.out.println("Have package");
            for (Iterator<ResolveInfo> i = launchable.iterator(); i.hasNext(); ) {
                resolveInfo = i.next();
                String packageNameDroid = resolveInfo.activityInfo.packageName;
                Log.i("Package Name", packageNameDroid);

                if(packageNameDroid.equals(packageName)){
                    choosenPackage = resolveInfo;

                    doShare(withImage);
                    break;
                }

            }
        }

    }

    private void doShare(final boolean withImage){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When the permission must still be asked for, the request is made and this call
            // returns without sharing.
            if (activity.hasRuntimePermissions() && activity.shouldWeAsk(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                activity.requestPermissions(perms, Constants.PERMISSIONS_CODE_WRITE_EXTERNAL_STORAGE);
            }else{
                enhancedSharing(withImage);
            }
        }else{
            // Before API 23 there are no runtime permissions, so withImage is ignored and true is
            // passed.
            enhancedSharing(true);
        }
    }

    private void enhancedSharing(boolean withImage){

        String guid = shareDataGuid();
        String type = shareDataType();

        // Any type other than "Alert" is looked up as News. A missing type reads as "Alert". An
        // item that is not stored (any more) is not shared.
        if(type.equals("Alert")){
            Alert alert = mRealm.where(Alert.class).equalTo("guid", guid).findFirst();
            if (alert == null) {
                return;
            }

            body = alert.getTagline();
            subject = alert.getTitle();
            contentUri = alert.getPicture();

        }else{
            News news = mRealm.where(News.class).equalTo("guid", guid).findFirst();
            if (news == null) {
                return;
            }

            body = news.getTagline();
            subject = news.getTitle();
            contentUri = news.getSimplenewsImage();
        }

        // Any package whose name contains the Facebook app id goes through the Facebook SDK dialog
        // instead of an intent.
        if(this.choosenPackage.activityInfo.packageName.contains("com.facebook.katana")){
            facebook(withImage);
        }else {
            defaultSharing(withImage);
        }
    }


    private void defaultSharing(boolean withImage){

        Intent intent = new Intent();
        intent.setComponent(new ComponentName(choosenPackage.activityInfo.packageName, choosenPackage.activityInfo.name));
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.setPackage(choosenPackage.activityInfo.packageName);
        if(withImage) {

            String type = Constants.IMAGE_TYPE_TAGLINE;
            if(shareDataType().equals("Alert")){
                type = Constants.IMAGE_TYPE_PICTURE;
            }

            // Cached image path: for an alert with guid abc it is the files dir plus
            // image/abc/picture/image.png; news use the taglineImage folder instead.
            String filePath = activity.getFilesDir() + File.separator + String.format("image/%1$s/%2$s", shareDataGuid(),type);
            File folder = new File(filePath);
            File image = new File(folder, Constants.IMAGE_NAME);

            // One fixed file name per app in the public Pictures folder, so each share overwrites
            // the previous copy.
            final File tmpToShare = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), activity.getPackageName() + "_image.png");

            // Make sure the Pictures directory exists.
            Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).mkdirs();

            InputStream in = null;
            OutputStream out = null;
            try {

                if (image.exists()) {
                    in = new FileInputStream(image);
                } else {
                    // Without a cached image, the bundled drawable named grp_psa is shared
                    // instead.
                    int drawableResourceId = activity.getResources().getIdentifier("grp_psa", "drawable", activity.getPackageName());
                    in = activity.getResources().openRawResource(drawableResourceId);
                }
                out = new FileOutputStream(tmpToShare);

                // The copy is one read into a buffer of in.available() bytes and one write of that
                // buffer.
                byte[] buff = new byte[in.available()];
                in.read(buff);

                out.write(buff);

                in.close();
                out.close();

                // Asks the media scanner to index the copy; the callback only logs the path and
                // URI.
                MediaScannerConnection.scanFile(
                        activity,
                        new String[]{tmpToShare.toString()},
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });

                // The read grant lets the receiving app open the content URI below, and NEW_TASK
                // starts it in its own task.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // FileProvider turns the file into a content URI; the authority string must match
                // a provider declared for this app.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, "com.torvatia.android.liveinpsa.provider", tmpToShare));
            } catch (IOException e) {
                // After a failed copy the intent is sent without the image.
                Log.w("ExternalStorage", "Error writing " + tmpToShare, e);
                try {
                    if (in != null) in.close();
                    if (out != null) out.close();
                } catch (IOException closeError) {
                    Log.w("ExternalStorage", "Error closing " + tmpToShare, closeError);
                }
            }
        }

        activity.startActivity(intent);
    }

    private void facebook(boolean withImage){

        // When the SDK cannot show a link share, nothing is shared and no fallback intent is sent.
        if (ShareDialog.canShow(ShareLinkContent.class)) {

            ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                    .setContentTitle(subject)
                    .setContentDescription(body);

            // A stored image URL is shared as the link; a null one falls back to
            // REDIRECT_URL_CORPORATE.
            if(contentUri != null) {
                builder.setContentUrl(Uri.parse(contentUri));
            }else{
                builder.setContentUrl(Uri.parse(Constants.REDIRECT_URL_CORPORATE));
            }

            ShareLinkContent linkContent = builder.build();
            shareDialog.show(linkContent);

        }


    }

    private String shareDataType(){
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        return preferences.getString(Constants.KEY_SHARE_DATA_TYPE, "Alert");
    }

    private String shareDataGuid(){
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        // Fallback guid for when none was saved; enhancedSharing returns without sharing when no
        // stored item matches it.
        return preferences.getString(Constants.KEY_SHARE_DATA_GUID, "123");

    }

    public void saveShareData(String type,String value){
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(Constants.KEY_SHARE_DATA_TYPE, type);
        editor.putString(Constants.KEY_SHARE_DATA_GUID, value);
        // commit writes synchronously, so a share started right after reads these values.
        editor.commit();

    }

}
