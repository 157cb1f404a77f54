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

import com.galvolix.sendo.model.PhotoItem;
import com.galvolix.sendo.utils.AppUtils;
import com.ipaulpro.afilechooser.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads every image row from the shared MediaStore into PhotoItem objects on a background thread,
 * sorted newest modification first, and caches the list between starts. onStartLoading delivers
 * any cached list, registers a ContentObserver on the images collection the first time, and forces
 * a query when nothing is cached or the observer flagged a change. parseCursor maps each row,
 * giving images with no folder name an "<unknown>" bucket. Cancelling or resetting clears the
 * cache, so the next start queries again.
 */
public class PhotosLoader extends AsyncTaskLoader<List<PhotoItem>> {

    /**
     * Positions into PROJECTION below; each must match that array's order.
     */
    private static final int COL_TITLE_INDEX = 0;
    private static final int COL_DISPLAY_NAME_INDEX = 1;
    private static final int COL_BUCKET_DISPLAY_NAME = 2;
    private static final int COL_BUCKET_ID = 3;
    private static final int COL_DATA = 4;
    private static final int COL_DATE_MODIFIED = 5;
    private static final int COL_SIZE = 6;

    private static final Uri CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final String[] PROJECTION = new String[]{
            MediaStore.Images.Media.TITLE,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.SIZE
    };

    private boolean observerRegistered;

    /**
     * onChange runs on the constructing thread's Handler and, through onContentChanged, reloads a
     * started loader or records the change for the next start.
     */
    private ContentObserver observer = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            onContentChanged();
        }
    };
    private List<PhotoItem> cachedData;


    public PhotosLoader(Context context) {
        super(context);
    }

    @Override
    public List<PhotoItem> loadInBackground() {
        ContentResolver resolver = getContext().getContentResolver();
        // Newest images first. A null cursor yields an empty list.
        Cursor cursor = resolver.query(CONTENT_URI, PROJECTION, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");

        List<PhotoItem> photoItems = parseCursor(cursor);
        FileUtils.closeQuietly(cursor);
        return photoItems;
    }


    private List<PhotoItem> parseCursor(Cursor cursor) {
        List<PhotoItem> photoItems = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                String title = cursor.getString(COL_TITLE_INDEX);
                String displayName = cursor.getString(COL_DISPLAY_NAME_INDEX);
                String filePath = cursor.getString(COL_DATA);
                long fileSize = cursor.getLong(COL_SIZE);
                String directoryName = cursor.getString(COL_BUCKET_DISPLAY_NAME);
                // A null or empty bucket name becomes "<unknown>", so every item has a folder
                // label.
                if (TextUtils.isEmpty(directoryName))
                    directoryName = "<unknown>";
                long dateModified = cursor.getLong(COL_DATE_MODIFIED);
                int bucketId = cursor.getInt(COL_BUCKET_ID);


                PhotoItem photoItem = new PhotoItem();
                photoItem.setPath(filePath);
                photoItem.setFileType(FileUtils.getFileType(filePath));
                photoItem.setBucketDisplayName(directoryName);
                photoItem.setBucketId(bucketId);
                photoItem.setSizeValue(fileSize);
                photoItem.setSize(AppUtils.getReadableFileSize(fileSize));
                photoItem.setTitle(title);
                // Unlike the audio and video loaders, the name here keeps its file extension.
                photoItem.setName(displayName);
                photoItem.setLastModifiedValue(dateModified);
                photoItem.setLastModified(AppUtils.formatDate(dateModified));

                photoItems.add(photoItem);

            } while (cursor.moveToNext());
        }
        return photoItems;
    }

    @Override
    protected void onStartLoading() {

        if (cachedData != null) {
            deliverResult(cachedData);
        }
        if (!observerRegistered) {
            observerRegistered = true;
            // Passing true also reports changes to single image URIs under the collection.
            getContext().getContentResolver().registerContentObserver(CONTENT_URI, true, observer);
        }
        // Only queries again if a change arrived while stopped or there is no cached list.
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
    public void onCanceled(List<PhotoItem> data) {
        super.onCanceled(data);
        // Dropping the cache here forces a full query on the next start.
        releaseResources();
    }

    private void releaseResources() {
        cachedData = null;
    }

    @Override
    public void deliverResult(List<PhotoItem> cachedData) {
        if (isReset()) {
            releaseResources();
        } else if (isStarted()) {
            super.deliverResult(cachedData);
            this.cachedData = cachedData;
        }
    }
}
