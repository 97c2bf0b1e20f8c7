/*
 * Manages JPEG images stored under Config.ImageCachePath, naming each file from an object ID plus
 * ".jpg". getInstance lazily creates one instance held in a public static field, and free clears
 * that field so the next getInstance builds a new one. The constructor keeps no state. Saving
 * compresses a Bitmap into that folder, creating the folder first, and is skipped when the bitmap
 * is null or Utils.checkSDCard fails. Lookup, load and delete all rebuild the same path from the
 * ID.
 */
package com.zenritro.hezz2.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageCache {

    /**
     * The value is 604,800,000 ms. It is computed in int and fits, but 25 days would be
     * 2,160,000,000, past Integer.MAX_VALUE, and would wrap before widening to long. Add an L
     * suffix if the day count grows.
     */
    private static final long mTimeDiff = 7 * 24 * 60 * 60 * 1000; // 7天

    public static ImageCache sInstance = null;

    public static ImageCache getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ImageCache(context);
        }
        return sInstance;
    }

    public ImageCache(Context context) {
    }

    /**
     * sInstance is cleared only when finalize returns normally. If it throws, the trace is printed
     * and the old instance stays.
     */
    public static void free() {
        if (sInstance != null) {
            try {
                sInstance.finalize();
                sInstance = null;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Age is now minus lastModified, and the strict comparison keeps a file exactly seven days
     * old. A file modified eight days ago has an age of 691,200,000 ms, which exceeds the limit,
     * so it is deleted. A missing file reports 0, so delete is attempted and returns false.
     */
    public void removeExpiredCache(String path, String filename) {
        File file = new File(path, filename);
        long modifiedTime = file.lastModified();
        AppTimeHelper tHelper = AppTimeHelper.get();
        long now = tHelper.nowInMillis();
        if (now - modifiedTime > mTimeDiff)
            file.delete();
    }

    public void removeImageFile(String imageFileDir) {
        File dirFile = new File(imageFileDir + "/");
        File[] files = dirFile.listFiles();
        // listFiles returns null when the path is not a readable directory, so a null result and
        // an empty folder both end the method early.
        if (files == null || files.length == 0) {
            return;
        }

        for (File file : files) {
            if (file == null)
                continue;
            if (file.isFile()) {
                // 只读取时间，不删除文件
                long now = AppTimeHelper.get().nowInMillis();
                long modifiedTime = dirFile.lastModified();
            }
        }

    }

    /**
     * Deletes the whole cache folder through ToolUtil.deleteDir. The save methods recreate the
     * folder on their next call.
     */
    public static void removeAll() {
        ToolUtil.deleteDir(Config.ImageCachePath);
    }

    /**
     * Returns null for a null or empty ID; otherwise it appends ".jpg", so "a1" gives "a1.jpg". An
     * ID that already ends in .jpg gets a second suffix, which containImage strips again.
     */
    public static String convertIDtoFileName(final String objectID) {
        if (objectID == null || objectID.equals(""))
            return null;

        StringBuilder sb = new StringBuilder();
        sb.append(objectID);
        sb.append(".jpg");
        return sb.toString();
    }

    /**
     * Follows the same null rule, but returns the full path: "a1" gives Config.ImageCachePath +
     * "/a1.jpg".
     */
    public static String convertIDtoFilePath(String objectID) {
        if (objectID == null || objectID.equals(""))
            return null;
        return Config.ImageCachePath + "/" + objectID + ".jpg";
    }

    /**
     * Returns null when the ID is null or empty, or when no file exists. Decoding is left to
     * ToolUtil.getBitmap.
     */
    public static Bitmap getLocalBitmap(String objectID) {
        String filename = convertIDtoFileName(objectID);
        if (filename == null || filename.equals(""))
            return null;

        File file = new File(Config.ImageCachePath + "/"
                + filename);
        if (!file.exists()){
            return null;
        }

        return ToolUtil.getBitmap(Config.ImageCachePath + "/"
                + filename);

    }

    /**
     * fileName is used as given, with no ".jpg" added. An existing file of that name is
     * overwritten. Errors are only logged, so the caller gets no result; saveForFilePath returns
     * one.
     */
    public void saveBmpToSd(Bitmap mbitmap, String fileName) {
        if (mbitmap == null || !Utils.checkSDCard())
            return;
        File dir = new File(Config.ImageCachePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(Config.ImageCachePath + "/"
                + fileName);

        try {
            file.createNewFile();
            OutputStream outStream = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting, so it gives the most detail and the largest
            // file.
            mbitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);

            outStream.flush();
            outStream.close();
        } catch (FileNotFoundException e) {
            Log.w("ImageFileCache", "FileNotFoundException");
        } catch (IOException e) {
            Log.w("ImageFileCache", "IOException");
        }
    }

    /**
     * The file is deleted only if it exists, so deleting a missing image does nothing.
     */
    public void deleteImage(String photoID) {
        String imageName = convertIDtoFileName(photoID);
        File file = new File(Config.ImageCachePath + "/" + imageName);
        if (file.exists()) {
            file.delete();
        }
    }

    public boolean containImage(String photoID) {
        String imageName = convertIDtoFileName(photoID);
        // A name that became "x.jpg.jpg" loses its last four characters and becomes "x.jpg". So
        // IDs passed with or without the suffix find the same file.
        if (imageName.contains(".jpg.jpg")) {
            imageName = imageName.substring(0, imageName.length() - 4);
        }
        File file = new File(Config.ImageCachePath + "/" + imageName);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Follows the same steps as saveBmpToSd. Returns the absolute path on success, and null when
     * the save is skipped or writing fails.
     */
    public String saveForFilePath(Bitmap mbitmap, String fileName) {
        if (mbitmap == null || !Utils.checkSDCard())
            return null;
        File dir = new File(Config.ImageCachePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(Config.ImageCachePath + "/"
                + fileName);

        try {
            file.createNewFile();
            OutputStream outStream = new FileOutputStream(file);
            mbitmap.compress( Bitmap.CompressFormat.JPEG, 100, outStream);

            outStream.flush();
            outStream.close();
            return file.getAbsolutePath();
        } catch (FileNotFoundException e) {
            Log.w("ImageFileCache", "FileNotFoundException");
        } catch (IOException e) {
            Log.w("ImageFileCache", "IOException");
        }
        return null;
    }

}
