// Stand-in for the Facebook SDK's ShareDialog: logs the content and keeps the last one shown.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    private static ShareLinkContent lastShown;

    public ShareDialog(Activity activity) {
    }

    /** Link content can always be shown. */
    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void show(ShareLinkContent content) {
        lastShown = content;
        Log.i("ShareDialog", "show " + content.getContentTitle() + " / " + content.getContentDescription()
                + " / " + content.getContentUrl());
    }

    /** The last content shown, or null (for a run or test). */
    public static ShareLinkContent getLastShown() {
        return lastShown;
    }
}
