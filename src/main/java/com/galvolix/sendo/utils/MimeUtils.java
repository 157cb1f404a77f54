package com.galvolix.sendo.utils;

import android.webkit.MimeTypeMap;

/**
 * MIME types by file extension (without the dot), from the system's table.
 */
public final class MimeUtils {

    public static boolean hasExtension(String extension) {
        return MimeTypeMap.getSingleton().hasExtension(extension);
    }

    public static String guessMimeTypeFromExtension(String extension) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
