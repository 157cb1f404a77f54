// Stand-in for aFileChooser's FileUtils (not served by a registry): only the members the app calls.
package com.ipaulpro.afilechooser.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class FileUtils {

    private static final Set<String> IMAGE = new HashSet<>(Arrays.asList(
            ".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp", ".heic", ".heif"));
    private static final Set<String> AUDIO = new HashSet<>(Arrays.asList(
            ".mp3", ".wav", ".ogg", ".oga", ".m4a", ".aac", ".flac", ".amr", ".mid", ".midi", ".wma", ".opus"));
    private static final Set<String> VIDEO = new HashSet<>(Arrays.asList(
            ".mp4", ".3gp", ".mkv", ".webm", ".avi", ".mov", ".flv", ".wmv", ".m4v", ".mpg", ".mpeg", ".ts"));
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * 1 image, 2 audio, 3 video, 4 apk, 0 anything else, by the name's extension in any case.
     */
    public static int getFileType(String name) {
        String extension = getExtension(name).toLowerCase(Locale.ROOT);
        if (IMAGE.contains(extension)) {
            return 1;
        } else if (AUDIO.contains(extension)) {
            return 2;
        } else if (VIDEO.contains(extension)) {
            return 3;
        } else if (extension.equals(".apk")) {
            return 4;
        }
        return 0;
    }

    /**
     * Bytes in the largest unit that leaves at least 1, with one decimal at most: 1536 gives "1.5 KB".
     */
    public static String getReadableFileSize(long size) {
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("#,##0.#").format(value) + " " + UNITS[unit];
    }

    /**
     * The extension of the last path segment with its dot (".jpg"), or "" when it has none.
     */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        String name = getNameWithExtension(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    /**
     * The last segment of the path: "/sdcard/a.jpg" gives "a.jpg".
     */
    public static String getNameWithExtension(String path) {
        return path.substring(path.lastIndexOf(File.separatorChar) + 1);
    }

    /**
     * The last segment of the path without its extension: "a.tar.gz" gives "a.tar"; null stays null.
     */
    public static String getNameWithoutExtension(String path) {
        if (path == null) {
            return null;
        }
        String name = getNameWithExtension(path);
        return name.substring(0, name.length() - getExtension(name).length());
    }

    /**
     * True when the file or empty folder at the path was deleted.
     */
    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /**
     * The file system path of a file:// URI, or of a content:// URI through its _data column; null
     * when the URI gives none.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    int column = cursor.getColumnIndex("_data");
                    if (column >= 0) {
                        return cursor.getString(column);
                    }
                }
            } finally {
                closeQuietly(cursor);
            }
        }
        return null;
    }

    public static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
