/*
 * Supplies images for HTML rendering without blocking the caller: getDrawable returns an empty
 * URLDrawable placeholder at once and starts an AsyncTask that downloads the image URL. The task
 * decodes the image on a background thread and scales its bounds from dp to pixels. Back on the UI
 * thread it hands the image to the placeholder, invalidates the container and enlarges the
 * container's minimum size. The container and context are shared with the inner task, whose own
 * context must be set before execute.
 */
package com.torvatia.android.liveinpsa.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class URLImageParser implements Html.ImageGetter {
    View container;
    Context context;

    /***
     * Construct the URLImageParser which will execute AsyncTask and refresh the container
     */
    public URLImageParser(View container, Context context) {
        this.context = context;
        this.container = container;
    }

    @Override
    public Drawable getDrawable(String source) {
        // The placeholder is returned before the download finishes, so the dimensions logged below
        // are those it has before any image is attached.
        URLDrawable urlDrawable = new URLDrawable();

        // get the actual source
        ImageGetterAsyncTask asyncTask =
                new ImageGetterAsyncTask(urlDrawable);

        // Must be assigned before execute, because both fetch and onPostExecute call
        // context.getResources().
        asyncTask.context = context;
        asyncTask.execute(source);

        // return reference to URLDrawable where I will change with actual image from
        // the src tag
        Log.d("URLImagePareser", "drawable dimensions min = " + urlDrawable.getMinimumWidth() + "/" + urlDrawable.getMinimumHeight());
        Log.d("URLImagePareser", "drawable dimensions instrinsic = " + urlDrawable.getIntrinsicWidth() + "/" + urlDrawable.getIntrinsicHeight());
        return urlDrawable;
    }

    /***
     * Async task to get the image source and update the view
     *
     */
    public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable>  {
        /**
         * The same object getDrawable returned to its caller; it is filled in only in
         * onPostExecute.
         */
        URLDrawable urlDrawable;
        public Context context;
        public ImageGetterAsyncTask(URLDrawable drawable) {
            this.urlDrawable = drawable;
        }

        @Override
        protected Drawable doInBackground(String... params) {
            // Only the first parameter is used; getDrawable always passes exactly one source.
            String source = params[0];
            return fetchDrawable(source);
        }

        @Override
        protected void onPostExecute(Drawable result) {

            // hand the fetched image to the placeholder drawable
            urlDrawable.drawable = result;

            // refresh the container
            container.invalidate();
            // onPostExecute runs on the UI thread, so touching the container is allowed here. A
            // null result means the fetch failed; the placeholder then keeps a null image and the
            // container is not resized.
            Resources resources = context.getResources();
            if(result != null) {
                float height = TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, result.getIntrinsicHeight(),
                                resources.getDisplayMetrics());
                float width = TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, result.getIntrinsicWidth(),
                                resources.getDisplayMetrics());

                // Grows the current size rather than setting it. For example, a container 200 px
                // high with an image of intrinsic height 50 at density 2.0 gets 200 + 100 = 300,
                // so each loaded image adds to the minimum.
                container.setMinimumHeight(Math.round(container.getHeight() + height));
                container.setMinimumWidth(Math.round(container.getWidth() + width));
            }
        }

        /***
         * Get the source of image from the html and get the drawable
         */
        public Drawable fetchDrawable(String source){
            // Any exception becomes null. Besides IOException, this covers a NullPointerException
            // from setBounds when the data cannot be decoded.
            try {
                return fetch(source);
            } catch (Exception e) {
                return null;
            }
        }
        /***
         * Get Drawable by URL
         */
        private Drawable fetch(String urlString) throws MalformedURLException, IOException {
            HttpURLConnection urlConnection = null;
            InputStream is = null;
            Drawable drawable = null;
            try {
                Log.d("ImageGetterAsync", "fetching image "+urlString);
                URL url = new URL(urlString);
                urlConnection = (HttpURLConnection) url.openConnection();
                is = new BufferedInputStream(urlConnection.getInputStream());
                // createFromStream returns null for data it cannot decode. The setBounds call
                // below then throws, and that exception escapes this method through the finally
                // block.
                drawable = Drawable.createFromStream(is, "src");
                Resources resources = context.getResources();
                // Converts the intrinsic size from dp to pixels. For example, a width of 40 at
                // density 1.5 gives bounds 60 px wide.
                drawable.setBounds(0, 0, Math.round(TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, drawable.getIntrinsicWidth(),
                                resources.getDisplayMetrics())),
                        Math.round(TypedValue
                                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, drawable.getIntrinsicHeight(),
                                        resources.getDisplayMetrics())));
                Log.d("ImageGetterAsync", "drawable dimensions min = " + drawable.getMinimumWidth() + "/" + drawable.getMinimumHeight());
                Log.d("ImageGeterAsync", "drawable dimensions instrinsic = " + drawable.getIntrinsicWidth() + "/" + drawable.getIntrinsicHeight());
                return drawable;
            } catch (IOException e) {
                e.printStackTrace();
                return drawable;
            } finally {
                // Released on every path, also when an image that cannot be decoded throws above.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
