/*
 * Measures, formats and clears on-disk data. The size methods share totalSize, which walks each
 * path recursively through sizeOf and sums plain file lengths. formatSize turns a byte count into
 * B/KB/MB/GB text using base-1024 units, and getPercent divides the same total by the external
 * storage capacity. deleteAllFiles empties a directory tree but keeps the directory passed in.
 */
package com.zenritro.hezz2.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.Locale;

/**
 * 缓存大小统计与清理
 */
public class CleanDataUtil {

    /**
     * 各目录大小之和，如 "0B"、"12.50KB"、"3.20MB"
     */
    public static String getAutoFileOrFilesSize(String... paths) {
        return formatSize(totalSize(paths));
    }

    /**
     * 各目录大小占外部存储总容量的百分比，保留两位小数
     */
    public static String getPercent(String... paths) {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long total = stat.getBlockCountLong() * stat.getBlockSizeLong();
        // Guards against zero capacity; e.g. 52428800 bytes on a 68719476736-byte volume gives
        // 0.0763, printed as "0.08".
        double percent = total > 0 ? totalSize(paths) * 100.0 / total : 0;
        return String.format(Locale.US, "%.2f", percent);
    }

    /**
     * 删除目录下的全部文件与子目录，保留目录本身
     */
    public static void deleteAllFiles(File dir) {
        // A null dir, or a path that cannot be listed, yields null here and turns the call into a
        // no-op.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Children are removed first, because File.delete fails on a non-empty directory.
                deleteAllFiles(file);
            }
            file.delete();
        }
    }

    /**
     * 手机内部存储可用空间
     */
    public static String getRomAvailableSize(Context context) {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return formatSize(stat.getAvailableBlocksLong() * stat.getBlockSizeLong());
    }

    private static long totalSize(String... paths) {
        long size = 0;
        for (String path : paths) {
            size += sizeOf(new File(path));
        }
        return size;
    }

    private static long sizeOf(File file) {
        // Non-directories contribute their length, and a missing path reports 0.
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static String formatSize(long size) {
        // Thresholds are powers of 1024; e.g. 1023 gives "1023B" and 1536 gives "1.50KB".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024.0);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / 1024.0 / 1024);
        }
        return String.format(Locale.US, "%.2fGB", size / 1024.0 / 1024 / 1024);
    }
}
