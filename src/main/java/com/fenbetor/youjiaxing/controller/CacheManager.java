package com.fenbetor.youjiaxing.controller;

import android.content.Context;

import com.fenbetor.youjiaxing.YJXApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Measures and empties the app's cache: the internal and external cache directories (Volley's
 * cache lives there) and the image loader's disk cache.
 */
public class CacheManager {

    /**
     * Created on first use from the application context, so no activity is held.
     */
    private static CacheManager instance;

    private final Context mContext;

    private CacheManager(Context context) {
        mContext = context;
    }

    /**
     * Synchronized so that two threads cannot create two instances.
     */
    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager(YJXApplication.getInstance().getApplicationContext());
        }
        return instance;
    }

    /**
     * The cache size in megabytes, e.g. "1.25 M".
     */
    public String getAppCacheSize() {
        long size = 0;
        for (File dir : getCacheDirs()) {
            size += sizeOf(dir);
        }
        // Bytes to megabytes, e.g. 1310720 bytes gives "1.25 M"; Locale.US keeps the decimal point
        // a dot.
        return String.format(Locale.US, "%.2f M", size / 1024f / 1024f);
    }

    public void clearAppCache() {
        // The memory cache too, so cleared images are not still served from memory.
        ImageLoader.getInstance().clearMemoryCache();
        // The image loader empties its own directory, so that its cache stays usable.
        ImageLoader.getInstance().clearDiskCache();
        // Passed on so that this directory itself and its top-level files survive the sweep.
        File imageDir = ImageLoader.getInstance().getDiskCache().getDirectory();
        for (File dir : getCacheDirs()) {
            deleteContents(dir, imageDir);
        }
    }

    /**
     * The cache roots, leaving out any that lie inside another (the image cache usually does).
     */
    private List<File> getCacheDirs() {
        List<File> candidates = new ArrayList<File>();
        candidates.add(mContext.getCacheDir());
        // getExternalCacheDir returns null when external storage is unavailable; nulls are skipped
        // below.
        candidates.add(mContext.getExternalCacheDir());
        candidates.add(ImageLoader.getInstance().getDiskCache().getDirectory());
        List<File> dirs = new ArrayList<File>();
        for (File dir : candidates) {
            if (dir == null) {
                continue;
            }
            boolean inside = false;
            for (File other : candidates) {
                // The separator stops a sibling such as "cache2" from counting as inside "cache".
                if (other != null && other != dir && dir.getAbsolutePath().startsWith(other.getAbsolutePath() + File.separator)) {
                    inside = true;
                }
            }
            // contains compares paths, so the same directory listed twice is kept once.
            if (!inside && !dirs.contains(dir)) {
                dirs.add(dir);
            }
        }
        return dirs;
    }

    /**
     * A missing path is neither a file nor listable, so it counts as 0 bytes.
     */
    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * Deletes everything under dir except the files the image loader keeps directly in its own
     * directory (its clearDiskCache has dealt with them).
     */
    private static void deleteContents(File dir, File imageDir) {
        File[] children = dir.listFiles();
        // listFiles gives null for a non-directory or an unreadable one; nothing is deleted then.
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Contents go first, since File.delete fails on a non-empty directory.
            if (child.isDirectory()) {
                deleteContents(child, imageDir);
                if (!child.equals(imageDir)) {
                    child.delete();
                }
            } else if (!dir.equals(imageDir)) {
                child.delete();
            }
        }
    }
}
