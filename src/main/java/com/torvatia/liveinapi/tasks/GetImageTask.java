/*
 * Downloads an image URL on a worker thread and decodes it scaled down to the size of the target
 * ImageView. If the view still shows the same item, the bitmap is displayed, saved to internal
 * storage, and the item's image-downloaded flag is set in Realm. Decoding takes two HTTP fetches
 * of the same URL. The first reads only the dimensions, which BitmapHelper turns into a sample
 * size for the second, full decode. The view is held weakly, and its tag must equal the task's
 * guid, so results for recycled or destroyed views are dropped.
 */
package com.torvatia.liveinapi.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.torvatia.liveinapi.model.Alert;
import com.torvatia.liveinapi.model.News;
import com.torvatia.liveinapi.utils.BitmapHelper;
import com.torvatia.liveinapi.utils.InternalStorageHelper;

import io.realm.Realm;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetImageTask extends AsyncTask<String, Void, Bitmap> {

    /**
     * mGuid identifies the item. It is compared with the view's tag and used in the storage path
     * and in the Realm lookups.
     */
    private String mGuid;
    private String mImageType;
    private String mImageName;
    private Context mContext;

    /**
     * Holding the view weakly lets it be collected if the screen goes away while the download is
     * in flight. get() then returns null.
     */
    private final WeakReference<ImageView> mImageViewReference;

    /**
     * A null imageName falls back to "image.png" as the file name under the storage directory.
     */
    public GetImageTask(ImageView imageView, String guid, String imageType, Context context, String imageName) {
        this.mImageViewReference = new WeakReference<ImageView>(imageView);
        this.mGuid = guid;
        this.mImageType = imageType;
        this.mContext = context;

        if (imageName != null) {
            this.mImageName = imageName;
        } else {
            this.mImageName = "image.png";
        }
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only the first URL argument is read.
        return getImage(urls[0]);
    }

    /**
     * Returns null if the view was already collected before decoding, or if an IOException occurs.
     * Either way no bitmap is built.
     */
    private Bitmap getImage(String stringUrl) {
        Bitmap bm = null;
        BufferedInputStream bis = null;

        HttpURLConnection urlConnection = null;
        try {
            Log.d("GetImageTask", "Téléchargement : de " + stringUrl);

            URL aURL = new URL(stringUrl);
            urlConnection = (HttpURLConnection) aURL.openConnection();

            //charger les dimensions de l'image
            bis = new BufferedInputStream(urlConnection.getInputStream());
            if (mImageViewReference != null) {
                final ImageView imageView = mImageViewReference.get();
                if (imageView != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    // With inJustDecodeBounds true, decodeStream fills only outWidth and outHeight
                    // and allocates no pixels. That consumes the stream, so a second connection is
                    // opened for the real decode.
                    BitmapFactory.decodeStream(bis, null, options);
                    bis.close();
                    urlConnection.disconnect();

                    //charger l'image
                    urlConnection = (HttpURLConnection) aURL.openConnection();
                    bis = new BufferedInputStream(urlConnection.getInputStream());

                    // The target size comes from the placeholder drawable's intrinsic size. With
                    // no drawable, 100 by 100 is used. The helper compares these against the
                    // bounds read above to pick inSampleSize.
                    Drawable drawable = imageView.getDrawable();
                    if (drawable != null) {
                        //réduire la taille à charger
                        options.inSampleSize = BitmapHelper.calculateInSampleSize(options, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    } else {
                        options.inSampleSize = BitmapHelper.calculateInSampleSize(options, 100, 100);
                    }
                    // Switches back to a real decode that reuses the bounds and sample size
                    // already stored in options.
                    options.inJustDecodeBounds = false;
                    bm = BitmapFactory.decodeStream(bis, null, options);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes whichever connection and stream are current. On the success path these are
            // the second pair opened for the full decode.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bm;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (mImageViewReference != null && bitmap != null) {
            final ImageView imageView = mImageViewReference.get();
            if (imageView != null) {
                // The tag check stops a late result from overwriting a view that has since been
                // rebound to another guid, as happens with recycled list rows.
                String guid = (String) imageView.getTag();
                if (guid != null && guid.equals(mGuid)) {
                    imageView.setImageBitmap(bitmap);

                    // For guid "abc" and image type "thumb", the directory becomes
                    // "image/abc/thumb". The file is written there under mImageName.
                    String directory = String.format("image/%1$s/" + mImageType, mGuid);
                    InternalStorageHelper.saveBitmapToInternalStorage(mContext, bitmap, directory, mImageName);

                    setRepublishedImageDownloaded(mGuid);
                } else {
                    Log.d("GetImageTask", "Image downloaded has not to be shown (user scrolled)");
                }
            }
        }
    }

    /**
     * Sets the downloaded flag on the first Alert and the first News whose guid matches, inside
     * one Realm transaction. The Realm instance opened here is closed at the end. If neither
     * record exists, the transaction commits with no change.
     */
    private void setRepublishedImageDownloaded(String guid) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Alert alert = realm.where(Alert.class).equalTo("guid", guid).findFirst();
        if (alert != null) {
            alert.setRepublishedImageDownloaded(true);
        }
        News news = realm.where(News.class).equalTo("guid", guid).findFirst();
        if (news != null) {
            news.setRepublishedImageDownloaded(true);
        }
        realm.commitTransaction();
        realm.close();
    }
}
