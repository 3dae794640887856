/*
 * Saves, loads and deletes bitmaps under the app's files directory. Save and load both resolve
 * getFilesDir()/directory/name, so a bitmap saved with one directory and name pair is found by a
 * load with the same pair.
 */
package com.torvatia.liveinapi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image cache under getFilesDir(): a directory such as "image/<guid>/<type>" holds "image.png".
 */
public class InternalStorageHelper {

    public static void saveBitmapToInternalStorage(Context context, Bitmap bitmap, String directory, String name) {
        File dir = new File(context.getFilesDir(), directory);
        // Creates every missing level, for example image, image/<guid> and image/<guid>/<type>,
        // before the file is opened.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // PNG is lossless, so the quality value of 100 has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null when the file is not there.
     */
    public static Bitmap loadBitmapFromInternalStorage(Context context, String directory, String name) {
        File file = new File(new File(context.getFilesDir(), directory), name);
        if (!file.exists()) {
            return null;
        }
        // decodeFile returns null for a file it cannot decode.
        return BitmapFactory.decodeFile(file.getPath());
    }

    /**
     * Deletes getFilesDir()/path with all it holds.
     */
    public static void deleteImageFolder(Context context, String path) {
        delete(new File(context.getFilesDir(), path));
    }

    private static void delete(File file) {
        // listFiles gives null for a plain file or a missing path, which ends the recursion.
        // Children go first because File.delete fails on a directory that is not empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
