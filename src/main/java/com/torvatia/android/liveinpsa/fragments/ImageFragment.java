/*
 * Builds a single ImageView from the four arguments newInstance stores. The view is tagged with
 * the guid, and then the bitmap saved under imageKey and Constants.IMAGE_NAME is looked up. If it
 * is found, it is shown at once. Otherwise the grp_psa drawable is shown, and GetImageTask
 * receives the view, guid, type and file name to fetch the URL.
 */
package com.torvatia.android.liveinpsa.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.torvatia.android.liveinpsa.R;
import com.torvatia.android.liveinpsa.utils.Constants;
import com.torvatia.liveinapi.tasks.GetImageTask;
import com.torvatia.liveinapi.utils.InternalStorageHelper;

/**
 * Shows one news or alert image: the cached "image.png" under imageKey ("image/<guid>/<type>"),
 * else the placeholder while GetImageTask downloads and caches it.
 */
public class ImageFragment extends Fragment {

    public static ImageFragment newInstance(String imageUrl, String imageKey, String guid, String imageType) {
        Bundle args = new Bundle();
        args.putString("imageUrl", imageUrl);
        args.putString("imageKey", imageKey);
        args.putString("guid", guid);
        args.putString("imageType", imageType);
        ImageFragment fragment = new ImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = (ImageView) inflater.inflate(R.layout.fragment_image, container, false);
        Bundle args = getArguments();
        String guid = args.getString("guid");
        String imageUrl = args.getString("imageUrl");
        // GetImageTask shows and caches its result only while the view still carries this guid.
        imageView.setTag(guid);
        // Null when nothing is saved under imageKey, which leads to the download branch.
        Bitmap bmpImage = InternalStorageHelper.loadBitmapFromInternalStorage(getContext(), args.getString("imageKey"), Constants.IMAGE_NAME);
        if (bmpImage != null) {
            imageView.setImageBitmap(bmpImage);
        } else {
            imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.grp_psa));
            // A null or malformed URL leaves the placeholder in place and starts no task.
            if (URLUtil.isValidUrl(imageUrl)) {
                new GetImageTask(imageView, guid, args.getString("imageType"), getContext(), Constants.IMAGE_NAME).execute(imageUrl);
            }
        }
        return imageView;
    }
}
