/*
 * Reads every video row from the shared MediaStore into VideoItem objects on a background thread,
 * newest modification first, including each video's duration and row id. onStartLoading returns
 * the cached list at once, registers a ContentObserver on the video collection the first time, and
 * forces a query if nothing is cached or a change was flagged. parseCursor maps each row,
 * substituting "<unknown>" for a missing folder name and dropping the extension from the display
 * name. A cancelled load or a reset clears the cache, so the next start queries again.
 */
package com.galvolix.sendo.data.loaders;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.loader.content.AsyncTaskLoader;

import com.galvolix.sendo.model.VideoItem;
import com.galvolix.sendo.utils.AppUtils;
import com.ipaulpro.afilechooser.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class VideosLoader extends AsyncTaskLoader<List<VideoItem>> {

    /**
     * Positions into PROJECTION; COL_ID is last because _ID is the last column listed there.
     */
    private static final int COL_TITLE_INDEX = 0;
    private static final int COL_DISPLAY_NAME_INDEX = 1;
    private static final int COL_BUCKET_DISPLAY_NAME = 2;
    private static final int COL_BUCKET_ID = 3;
    private static final int COL_DATA = 4;
    private static final int COL_DATE_MODIFIED = 5;
    private static final int COL_SIZE = 6;
    private static final int COL_DURATION = 7;
    private static final int COL_ID = 8;

    private static final Uri CONTENT_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    private static final String[] PROJECTION = new String[]{
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media._ID,
    };

    private boolean observerRegistered;

    /**
     * onContentChanged reloads at once while started; otherwise takeContentChanged picks the
     * change up in onStartLoading.
     */
    private ContentObserver observer = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            onContentChanged();
        }
    };
    private List<VideoItem> cachedData;


    public VideosLoader(Context context) {
        super(context);
    }

    @Override
    public List<VideoItem> loadInBackground() {
        ContentResolver resolver = getContext().getContentResolver();
        // Newest videos first. A null cursor from the resolver gives an empty list.
        Cursor cursor = resolver.query(CONTENT_URI, PROJECTION, null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");

        List<VideoItem> videoItems = parseCursor(cursor);
        FileUtils.closeQuietly(cursor);
        return videoItems;
    }

    private List<VideoItem> parseCursor(Cursor cursor) {
        List<VideoItem> items = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                VideoItem videoItem = new VideoItem();
                String title = cursor.getString(COL_TITLE_INDEX);
                String displayName = cursor.getString(COL_DISPLAY_NAME_INDEX);
                String filePath = cursor.getString(COL_DATA);
                long fileSize = cursor.getLong(COL_SIZE);
                String directoryName = cursor.getString(COL_BUCKET_DISPLAY_NAME);
                // A null or empty bucket name is replaced with "<unknown>" so the item still has a
                // folder label.
                if (TextUtils.isEmpty(directoryName))
                    directoryName = "<unknown>";
                long dateModified = cursor.getLong(COL_DATE_MODIFIED);
                // The bucket id is read as an int into the item, the same as in the photo loader.
                int bucketId = cursor.getInt(COL_BUCKET_ID);
                long id = cursor.getLong(COL_ID);
                long duration = cursor.getLong(COL_DURATION);

                videoItem.setLastModifiedValue(dateModified);
                videoItem.setLastModified(AppUtils.formatDate(dateModified));
                // The display name loses its extension, so a name without a dot in it is kept
                // as-is only if getNameWithoutExtension leaves it alone.
                videoItem.setName(FileUtils.getNameWithoutExtension(displayName));
                videoItem.setTitle(title);
                videoItem.setSizeValue(fileSize);
                videoItem.setSize(AppUtils.getReadableFileSize(fileSize));
                videoItem.setDuration(duration);
                videoItem.setId(id);
                // The file type comes from AppUtils here, while the photo and audio loaders use
                // FileUtils.
                videoItem.setFileType(AppUtils.getFileType(filePath));
                videoItem.setPath(filePath);
                videoItem.setBucketDisplayName(directoryName);
                videoItem.setBucketId(bucketId);

                items.add(videoItem);

            } while (cursor.moveToNext());
        }
        return items;
    }

    @Override
    protected void onStartLoading() {

        if (cachedData != null) {
            deliverResult(cachedData);
        }
        if (!observerRegistered) {
            observerRegistered = true;
            // Passing true covers changes to any single video URI under the collection.
            getContext().getContentResolver().registerContentObserver(CONTENT_URI, true, observer);
        }
        // Reload if the observer flagged a change or no list is cached yet.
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
    public void onCanceled(List<VideoItem> data) {
        super.onCanceled(data);
        // Clearing the cache means the next onStartLoading starts a fresh query.
        releaseResources();
    }

    private void releaseResources() {
        cachedData = null;
    }

    @Override
    public void deliverResult(List<VideoItem> cachedData) {
        if (isReset()) {
            releaseResources();
        } else if (isStarted()) {
            super.deliverResult(cachedData);
            this.cachedData = cachedData;
        }
    }
}
