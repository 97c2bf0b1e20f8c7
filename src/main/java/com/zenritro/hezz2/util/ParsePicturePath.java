/*
 * Turns an image Uri returned from a picker into a local file path. A file: Uri gives its path
 * directly. A media-provider document Uri is resolved by querying MediaStore images by id, and any
 * other content: Uri is queried for its DATA column. If this yields no path, or a path to a
 * missing file, the content is copied into the cache directory and the copy's path is returned.
 */
package com.zenritro.hezz2.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 由相册返回的 Uri 得到图片文件路径
 */
public class ParsePicturePath {

    public static String parsePicturePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // The document id has a type prefix and a colon; the part after the colon is used as
            // the row id in the images table.
            String id = DocumentsContract.getDocumentId(uri).split(":")[1];
            path = queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{id});
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            path = queryData(context, uri, null, null);
        }
        // Also covers a DATA column that points at a file that no longer exists.
        if (path == null || !new File(path).exists()) {
            path = copyToCache(context, uri);
        }
        return path;
    }

    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                    selection, args, null);
            // Only the first row is read; exceptions are logged and the result becomes null.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 无法得到文件路径时，把内容复制到缓存目录
     */
    private static String copyToCache(Context context, Uri uri) {
        // The timestamped name separates successive picks; the .jpg suffix is used whatever the
        // real content type.
        File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            // The loop ends when read returns 0 or -1.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
