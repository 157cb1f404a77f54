// Stand-in for the phone's media store (MediaStore's provider, which Robolectric does not play): rows computed from the files on the emulated external storage.
package com.galvolix.sendo.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Answers queries on the media authority (content://media/external/file, .../images/media,
 * .../audio/media, .../video/media) with any projection, selection and sort order: each query scans
 * the external storage again into an in-memory table of one row a file, as the media scanner
 * would, and runs on it. The type comes from the MIME type of the file's extension; title, album,
 * artist and duration of audio and video come from their tags (MediaMetadataRetriever), else the
 * name without its extension, the folder's name and "&lt;unknown&gt;". Registered in a test with
 * Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY).
 */
public class MediaStoreProvider extends ContentProvider {

    // A URI's kind and a MIME type's first part, at their media_type (1 image, 2 audio, 3 video).
    private static final List<String> KINDS = Arrays.asList("file", "images", "audio", "video");
    private static final List<String> MEDIA = Arrays.asList("", "image", "audio", "video");
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
                + " _size INTEGER, date_modified INTEGER, media_type INTEGER, mime_type TEXT, bucket_id INTEGER,"
                + " bucket_display_name TEXT, album TEXT, album_id INTEGER, artist TEXT, artist_id INTEGER,"
                + " duration INTEGER)");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        db.delete("files", null, null);
        scan(Environment.getExternalStorageDirectory());
        int type = KINDS.indexOf(uri.getPathSegments().get(1));
        if (type > 0) {
            selection = DatabaseUtils.concatenateWhere(selection, "media_type = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{String.valueOf(type)});
        }
        Cursor cursor = db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
        // Read now, before another query scans the storage again.
        cursor.getCount();
        return cursor;
    }

    private void scan(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file);
                continue;
            }
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String title = dot > 0 ? name.substring(0, dot) : name;
            String mime = dot < 0 ? null : MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
            int type = mime == null ? 0 : Math.max(0, MEDIA.indexOf(mime.substring(0, mime.indexOf('/'))));
            ContentValues row = new ContentValues();
            row.put("_data", file.getPath());
            row.put("_display_name", name);
            row.put("_size", file.length());
            row.put("date_modified", file.lastModified() / 1000);
            row.put("media_type", type);
            row.put("mime_type", mime);
            row.put("bucket_id", dir.getPath().toLowerCase(Locale.ROOT).hashCode());
            row.put("bucket_display_name", dir.getName());
            if (type >= 2) {
                try (MediaMetadataRetriever tags = new MediaMetadataRetriever()) {
                    tags.setDataSource(file.getPath());
                    title = tag(tags, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
                    String album = tag(tags, MediaMetadataRetriever.METADATA_KEY_ALBUM, dir.getName());
                    String artist = tag(tags, MediaMetadataRetriever.METADATA_KEY_ARTIST, MediaStore.UNKNOWN_STRING);
                    row.put("album", album);
                    row.put("album_id", album.hashCode());
                    row.put("artist", artist);
                    row.put("artist_id", artist.hashCode());
                    row.put("duration", Long.parseLong(tag(tags, MediaMetadataRetriever.METADATA_KEY_DURATION, "0")));
                } catch (IOException ignored) {
                    // Only closing the retriever failed.
                }
            }
            row.put("title", title);
            db.insert("files", null, row);
        }
    }

    private static String tag(MediaMetadataRetriever tags, int key, String otherwise) {
        String value = tags.extractMetadata(key);
        return value == null ? otherwise : value;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
