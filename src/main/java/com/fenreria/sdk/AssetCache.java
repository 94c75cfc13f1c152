/*
 * Keeps downloaded ad assets in one directory under the app cache and names each file after a hash
 * of its URL plus the URL's extension. putFile moves a finished download into place and then trims
 * the directory. getFile looks up a URL and refreshes the file's modification time. trimCache uses
 * that time as last-use order when it deletes files.
 */
package com.fenreria.sdk;

import android.content.Context;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class AssetCache {
    private static AssetCache instance;

    /**
     * Static and set by the constructor, so it holds a path only after getInstance has run once.
     */
    private static String cacheDirPath;

    private AssetCache(Context context) {
        // Falls back to the external cache directory when the internal one is null.
        cacheDirPath = (null != context.getCacheDir() ? context.getCacheDir() : context.getExternalCacheDir())
                + File.separator + "adflyassets";

        File cacheDir = new File(cacheDirPath);
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
    }

    /**
     * The context passed on the first call fixes the directory; contexts passed later are ignored.
     */
    public static synchronized AssetCache getInstance(Context context) {
        if (instance == null) {
            synchronized (AssetCache.class) {
                if (instance == null) {
                    instance = new AssetCache(context);
                }
            }
        }

        return instance;
    }

    /**
     * Example: a URL whose hashCode is 255 gets the prefix "ff"; URLs with equal hash codes and
     * extensions share one file.
     */
    public static String getFileKey(String adsUrl) {
        return Integer.toHexString(adsUrl.hashCode())
                + ExtensionHelper.getExtension(adsUrl);
    }

    private synchronized void touch(File file) {
        file.setLastModified(System.currentTimeMillis());
    }

    public File putFile(String adsUrl, File srcFile) {
        String fileKey = getFileKey(adsUrl);
        String filePathName = cacheDirPath + File.separator + fileKey;
        File newFile = new File(filePathName);
        // An older copy is deleted first so the rename can take its name; if the rename fails,
        // null is returned.
        if (newFile.exists()) {
            newFile.delete();
        }
        if (srcFile.renameTo(newFile)) {
            trimCache();
            return newFile;
        }
        return null;
    }

    public synchronized void trimCache() {
        File dir = new File(cacheDirPath);
        File[] fileList = dir.listFiles();
        if (null == fileList) {
            return;
        }

        int dirSize = 0;

        for (int i = 0; i < fileList.length; i++) {
            dirSize += fileList[i].length();
        }

        // 157286400 bytes is 150 MiB.
        long maxDirSize = 157286400L;

        // Over the limit, the count removed is 40% of the file count plus one, truncated: 10 files
        // give 5 and 3 files give 2.
        if (dirSize > maxDirSize) {
            // Removes the oldest 40% of the files
            int removeCount = (int) (0.4 * fileList.length + 1);
            Arrays.sort(fileList, new FileAgeComparator());
            for (int i = 0; i < removeCount; i++) {
                fileList[i].delete();
            }
        }
    }

    public File getFile(String adsUrl) {
        String fileKey = getFileKey(adsUrl);
        String filePathName = cacheDirPath + File.separator + fileKey;
        File file = new File(filePathName);
        if (file.exists()) {
            // Refreshing the time marks the file as recently used, so trimCache removes it after
            // files that have not been read.
            touch(file);
            return file;
        }
        return null;
    }

    public String getDirPath() {
        return cacheDirPath;
    }

    /**
     * Orders files by ascending last-modified time, so the oldest sort first.
     */
    private static class FileAgeComparator implements Comparator<File> {
        @Override
        public int compare(File f1, File f2) {
            if (f1.lastModified() > f2.lastModified()) {
                return 1;
            } else if (f1.lastModified() == f2.lastModified()) {
                return 0;
            } else {
                return -1;
            }
        }
    }
}
