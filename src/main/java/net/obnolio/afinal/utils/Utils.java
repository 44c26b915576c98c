/*
 * Static helpers for URLs, files and external storage, each independent of the others.
 */
package net.obnolio.afinal.utils;

import android.os.Environment;

import java.io.File;

public class Utils {

    /** The last path segment of the url, without query or fragment. */
    public static String getUrlFileName(String url) {
        String path = url;
        int end = path.indexOf('?');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        end = path.indexOf('#');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean checkSdcardExists() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getNotNullString(String text) {
        return text == null ? "" : text;
    }
}
