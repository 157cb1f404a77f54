/*
 * Decodes an audio file's path into its album art. The path is looked up in MediaStore to find its
 * album ID, which is appended to the album-art content URI. That stream is then decoded into a
 * drawable. Any failure along the way returns null, and a success is wrapped in a resource sized
 * by bitmap bytes that does nothing on recycle.
 */
package com.galvolix.sendo.glide;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.drawable.DrawableResource;
import com.bumptech.glide.util.Util;

import java.io.IOException;
import java.io.InputStream;

public class AudioArtIconPathDecoder implements ResourceDecoder<String, Drawable> {
    private static final Uri BASE_ARTWORK_URI = Uri.parse("content://media/external/audio/albumart");

    private final Context context;

    public AudioArtIconPathDecoder(Context context) {
        this.context = context;
    }

    @Override
    public Resource<Drawable> decode(String path, int width, int height) {

        Uri uri = getArtUriFromPath(path);
        // A path with no MediaStore row, or a missing context, yields null.
        if (uri == null || context == null) {
            return null;
        }
        Drawable icon = null;

        try {
            ContentResolver res = context.getContentResolver();
            InputStream artStream = res.openInputStream(uri);
            // createFromStream returns null if the stream cannot be decoded, which is checked just
            // below.
            icon = Drawable.createFromStream(artStream, uri.toString());
            artStream.close();
            if (icon == null) {
                return null;
            }
        } catch (IOException ignored) {
            return null;
        }

        // A final copy is needed because icon is reassigned above and cannot be captured by the
        // anonymous class.
        final Drawable albumArt = icon;
        return new DrawableResource<Drawable>(albumArt) {
            @Override
            public int getSize() {
                if (drawable instanceof BitmapDrawable) {
                    return Util.getBitmapByteSize(((BitmapDrawable) drawable).getBitmap());
                }
                // A drawable that is not a bitmap counts as 1 byte in Glide's size accounting.
                return 1;
            }

            @Override
            public void recycle() {

            }
        };
    }

    private Uri getArtUriFromPath(String path) {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {
                MediaStore.Audio.Media.ALBUM_ID
        };
        ContentResolver contentResolver;
        Cursor cursor = null;

        if (context == null)
            return null;

        contentResolver = context.getContentResolver();
        try {
            // Matches the path exactly. If several rows match, the most recently modified comes
            // first and is the only one used.
            cursor = contentResolver.query(uri, projection, MediaStore.MediaColumns.DATA + "= ?", new String[]{path},
                    MediaStore.Audio.Media.DATE_MODIFIED + " DESC");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Column 0 is ALBUM_ID, the only projected column.
                    final long albumId = cursor.getLong(0);
                    return ContentUris.withAppendedId(BASE_ARTWORK_URI, albumId);
                }
            }
        } catch (Throwable ignored) {
        } finally {
            // Runs on every exit, including the early return with the URI.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable ignored) {
                }
            }
        }
        return null;
    }

    @Override
    public String getId() {
        return "AudioPathToDrawable";
    }
}
