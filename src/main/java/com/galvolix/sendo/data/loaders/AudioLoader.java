/*
 * Loads every audio entry from the shared MediaStore into MusicItem objects on a background
 * thread, newest modification first, and caches the list for the loader's consumer. onStartLoading
 * hands back the cached list at once, registers a ContentObserver on the audio collection the
 * first time, and starts a fresh query when there is no cache or a change was recorded.
 * loadInBackground queries the resolver and parseCursor turns each row into an item. deliverResult
 * stores what it delivers, while onCanceled and onReset drop the cache so the next start queries
 * again.
 */
package com.galvolix.sendo.data.loaders;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import androidx.loader.content.AsyncTaskLoader;

import com.galvolix.sendo.model.MusicItem;
import com.galvolix.sendo.utils.AppUtils;
import com.ipaulpro.afilechooser.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class AudioLoader extends AsyncTaskLoader<List<MusicItem>> {

    private static final Uri CONTENT_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

    /**
     * Order matters: the COL_*_INDEX constants below read columns by position in this array, so
     * adding or moving a column means renumbering them.
     */
    private static final String[] PROJECTION = new String[]{
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DATE_MODIFIED
    };

    private static final int COL_TITLE_INDEX = 0;
    private static final int COL_DISPLAY_NAME_INDEX = 1;
    private static final int COL_SIZE_INDEX = 2;
    private static final int COL_ARTIST_INDEX = 3;
    private static final int COL_ARTIST_ID_INDEX = 4;
    private static final int COL_ARTIST_ALBUM_INDEX = 5;
    private static final int COL_ARTIST_ALBUM_ID_INDEX = 6;
    private static final int COL_DATA_INDEX = 7;
    private static final int COL_DATE_MODIFIED_INDEX = 8;

    private boolean observerRegistered;

    /**
     * The Handler binds to the thread that builds the loader, so onChange runs there.
     * onContentChanged reloads at once if the loader is started; otherwise it flags the change for
     * takeContentChanged in onStartLoading.
     */
    private ContentObserver observer = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            onContentChanged();
        }
    };
    private List<MusicItem> cachedData;

    public AudioLoader(Context context) {
        super(context);
    }

    @Override
    public List<MusicItem> loadInBackground() {
        ContentResolver resolver = getContext().getContentResolver();
        // A null selection returns every audio row. If the resolver returns null, parseCursor
        // turns it into an empty list.
        Cursor cursor = resolver.query(CONTENT_URI, PROJECTION, null, null, MediaStore.Audio.Media.DATE_MODIFIED + " DESC");
        List<MusicItem> musicItems = parseCursor(cursor);
        FileUtils.closeQuietly(cursor);
        return musicItems;
    }

    private List<MusicItem> parseCursor(Cursor cursor) {
        List<MusicItem> musicItems = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String title = cursor.getString(COL_TITLE_INDEX);
                String displayName = cursor.getString(COL_DISPLAY_NAME_INDEX);
                String filePath = cursor.getString(COL_DATA_INDEX);
                long fileSize = cursor.getLong(COL_SIZE_INDEX);
                long dateModified = cursor.getLong(COL_DATE_MODIFIED_INDEX);
                String artistName = cursor.getString(COL_ARTIST_INDEX);
                long artistId = cursor.getLong(COL_ARTIST_ID_INDEX);
                String artistAlbum = cursor.getString(COL_ARTIST_ALBUM_INDEX);
                long artistAlbumId = cursor.getLong(COL_ARTIST_ALBUM_ID_INDEX);

                Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
                Uri artworkUri = ContentUris.withAppendedId(albumArtUri, artistAlbumId);

                MusicItem musicItem = new MusicItem();
                musicItem.setPath(filePath);
                musicItem.setFileType(FileUtils.getFileType(filePath));
                musicItem.setAlbum(artistAlbum);
                musicItem.setAlbumId(artistAlbumId);
                musicItem.setAlbumArtUri(artworkUri);
                musicItem.setArtist(artistName);
                musicItem.setArtistId(artistId);
                musicItem.setLastModified(AppUtils.formatDate(dateModified));
                musicItem.setLastModifiedValue(dateModified);
                // The name drops the extension from the display name, while the title comes
                // straight from the title column.
                musicItem.setName(FileUtils.getNameWithoutExtension(displayName));
                musicItem.setTitle(title);
                musicItem.setSize(AppUtils.getReadableFileSize(fileSize));
                musicItem.setSizeValue(fileSize);
                musicItems.add(musicItem);

            } while (cursor.moveToNext());
        }
        return musicItems;
    }

    @Override
    protected void onStartLoading() {

        if (cachedData != null) {
            deliverResult(cachedData);
        }
        if (!observerRegistered) {
            observerRegistered = true;
            // Passing true also reports changes to URIs below the collection, such as a single
            // track's row.
            getContext().getContentResolver().registerContentObserver(CONTENT_URI, true, observer);
        }
        // Reload when the observer recorded a change while stopped, or when nothing is cached yet;
        // otherwise the cached list delivered above stands.
        if (takeContentChanged() || cachedData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        if (cachedData != null) {
            releaseResources();
            cachedData = null;
        }
        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    @Override
    public void onCanceled(List<MusicItem> data) {
        super.onCanceled(data);
        // Clearing the cache after a cancel makes the next onStartLoading run a full query.
        releaseResources();
    }

    private void releaseResources() {
        cachedData = null;
    }

    @Override
    public void deliverResult(List<MusicItem> cachedData) {
        if (isReset()) {
            releaseResources();
        } else if (isStarted()) {
            super.deliverResult(cachedData);
            this.cachedData = cachedData;
        }
    }
}
