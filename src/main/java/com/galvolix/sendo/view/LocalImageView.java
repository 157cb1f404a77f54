/*
 * Shows a thumbnail for a local file path: a decoded image, a video frame, an APK icon, an audio
 * file's album art, or a generic icon for any other type. loadFilePhoto stores the path and
 * context, then loadImageIfNecessary (also re-run on every layout) waits for known bounds, cancels
 * a load for a stale path, and serves the bitmap from a process-wide LRU cache keyed by path or
 * starts an ImageLoader AsyncTask. The task's bitmap is cached and displayed, a null result shows
 * the error image, and the optional ResponseObserver hears which happened. Detaching from the
 * window cancels the running task.
 */
package com.galvolix.sendo.view;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.galvolix.sendo.R;
import com.galvolix.sendo.activity.TabsContainer;
import com.galvolix.sendo.model.AppItem;
import com.galvolix.sendo.utils.AppUtils;
import com.galvolix.sendo.utils.BitmapUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class LocalImageView extends ImageView {

    /**
     * Path last requested; null makes the view show the default image, or nothing.
     */
    private String mPath;
    /**
     * Task for the latest path, kept after it finishes so a repeat call for the same path returns
     * early; cleared only for a null path or on detach.
     */
    private ImageLoader mImageLoader;
    private int mDefaultImageId;
    private int mErrorImageId;
    /**
     * Set only by loadFilePhoto and read by the task for APK info, album art lookup and the
     * unknown-file icon; getArtUriFromPath returns null while it is unset.
     */
    private Context mContext;
    private ResponseObserver mObserver;

    /**
     * The observer may be null; onSuccess fires on a cache hit or a loaded bitmap, onError when
     * the task yields null.
     */
    public void setResponseObserver(ResponseObserver observer) {
        mObserver = observer;
    }
    /* an interface which tell the state of respond image source */
    public interface ResponseObserver {
        public void onError();
        public void onSuccess();
    }

    public LocalImageView(Context context) {
        this(context, null);
    }

    public LocalImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocalImageView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }
    /* initialize the default image resource to display */
    public void setDefaultImageResId(int defaultImage) {
        mDefaultImageId = defaultImage;
        mErrorImageId = defaultImage;
    }
    /* if the image fail to be set, this image will be set */
    public void setErrorImageResId(int errorImage) {
        mErrorImageId = errorImage;
    }

    /**
     * Called with false from loadFilePhoto and with true from onLayout; the flag travels to the
     * task so a result arriving during layout is applied on a later message instead.
     */
    private void loadImageIfNecessary(final boolean isInLayoutPass) {
        int width = getWidth();
        int height = getHeight();
        // A view that is wrap_content both ways can stay 0x0 until it has an image, so it must
        // load anyway rather than wait for bounds.
        boolean isFullyWrapContent = getLayoutParams() != null
                && getLayoutParams().height == LayoutParams.WRAP_CONTENT
                && getLayoutParams().width == LayoutParams.WRAP_CONTENT;
        // if the view's bounds aren't known yet, and this is
        // not a wrap-content/wrap-content view, hold off on loading the image.
        if (width == 0 && height == 0 && !isFullyWrapContent) {
            return;
        }
        if (mPath == null) {
            if (mImageLoader != null) {
                mImageLoader.cancel(true);
                mImageLoader = null;
            }
            setDefaultImageOrNull();
            return;
        }

        // a running ImageLoader task for a different path is cancelled
        if (mImageLoader != null && mImageLoader.getPath() != null) {
            // Stops every layout pass from restarting a load already running, or already done, for
            // this path.
            if (mImageLoader.getPath().equals(mPath)) {
                // the same file is already being loaded
                return;
            } else {
                mImageLoader.cancel(true);
                setDefaultImageOrNull();
            }
        }

        // check whether this path's content has been loaded before; if yes, load use it;
        Bitmap cachedBitmap = sCache.get(mPath);
        if (cachedBitmap != null) {
            setImageBitmap(cachedBitmap);
            if (mObserver != null) {
                mObserver.onSuccess();
            }
            return;
        }

        setImageResource(mDefaultImageId);
        ImageLoader loader =  new ImageLoader(getContext(),
                mPath, isInLayoutPass);
        loader.execute();
        mImageLoader = loader;
    }

    /**
     * Resource id 0 means no default was set, so the image is cleared instead.
     */
    private void setDefaultImageOrNull() {
        if(mDefaultImageId != 0) {
            setImageResource(mDefaultImageId);
        }
        else {
            setImageBitmap(null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Layout gives the view its size, so a load deferred for zero bounds is retried here.
        loadImageIfNecessary(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Nulling the loader means a later reattach and layout starts over, from the cache or a
        // new task.
        if(mImageLoader != null) {
            mImageLoader.cancel(true);
            setImageBitmap(null);
            mImageLoader = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    public void loadFilePhoto(Context ctx ,String path) {
        mContext = ctx;
        mPath = path;
        loadImageIfNecessary(false);
    }

    /**
     * Inner class, so it reaches the view's fields and setters; doInBackground runs on a worker
     * thread, onPreExecute and onPostExecute on the UI thread.
     */
    private class ImageLoader extends AsyncTask<Void, Void, Bitmap> {

        private boolean isInLayoutPass;
        private String path;
        WeakReference<Context> context;

        ImageLoader(Context ctx,String path, boolean isInLayoutPass) {
            this.isInLayoutPass = isInLayoutPass;
            this.path = path;
            context = new WeakReference<>(ctx);
        }

        public String getPath() {
            return path;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setImageResource(mDefaultImageId);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                Bitmap bm = null;
                // The file type picks one branch; every branch may leave bm null, which the UI
                // thread treats as an error.
                int type = AppUtils.getFileType(path);
               if(type == TabsContainer.IMAGE_MEDIA_TYPE) {
                        Context ctx = context.get();
                        if (ctx != null) {
                            // The dimension resource in pixels is used as both the width and
                            // height bound for decoding.
                            int imageSize = ctx.getResources().getDimensionPixelOffset(R.dimen.send_recieve_image_width);
                            bm = AppUtils.decodeFile(path, imageSize,imageSize);
                        }
                } else if(type == TabsContainer.VIDEO_MEDIA_TYPE) {
                    bm = ThumbnailUtils.createVideoThumbnail(path,MediaStore.Images.Thumbnails.MINI_KIND);
                } else if(type == TabsContainer.APP_TYPE){
                    AppItem info = AppUtils.getApkFileInfo(mContext,path);
                    if(info != null) {
                        Context ctx = context.get();
                        if(ctx != null) {
                            Drawable icon = null;
                            // When the APK belongs to this app, the installed app's icon is tried
                            // first; otherwise, or if that lookup fails, the icon comes from the
                            // archive's ApplicationInfo.
                            if(TextUtils.equals(info.getPackageName(),
                                    ctx.getPackageName())) {
                                try {
                                    icon = ctx.getPackageManager().getApplicationIcon(ctx
                                            .getPackageName());
                                } catch (PackageManager.NameNotFoundException e) {
                                }
                            }
                            if (icon == null) {
                                icon = ctx.getPackageManager()
                                        .getApplicationIcon(info.getInfo());
                            }
                            if (icon != null) {
                                bm = BitmapUtil.drawableToBitmap(icon);
                            } else {
                                Drawable ico = info.getInfo().loadIcon(ctx.getPackageManager());
                                if (ico != null) {
                                    icon = ico;
                                }
                                bm = BitmapUtil.drawableToBitmap(icon);
                            }
                        }
                    }

                } else if(type == TabsContainer.AUDIO_MEDIA_TYPE){
                    // Album art is read through a content URI built from the MediaStore album id;
                    // an IOException leaves ico null and the file gets no thumbnail.
                    Uri artUri = getArtUriFromPath(path);
                    Drawable ico = null;
                    if(artUri != null) {
                        try {
                            InputStream ins = mContext.getContentResolver().openInputStream(artUri);
                            ico = Drawable.createFromStream(ins,artUri.toString());
                            ins.close();
                        } catch (IOException e) {
                            // no album art for this file
                        }
                    }
                    if(ico != null){
                        bm = BitmapUtil.drawableToBitmap(ico);
                    }
                } else{
                    // Any unrecognised type gets the fixed unknown-file drawable.
                    bm = BitmapUtil.drawableToBitmap(ContextCompat.getDrawable(mContext, R.drawable.unknowfile_icon));
                }
                return bm;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Bitmap bm) {
            // A null bitmap is never cached, so the next load of the same path tries again.
            if(bm == null) {
                if(mErrorImageId !=0) {
                    setImageResource(mErrorImageId);
                }
                if(mObserver != null) {
                    mObserver.onError();
                }
            }
            else {
                // post() the processing so it runs after the layout pass
                if (isInLayoutPass) {
                    // The runnable re-enters onPostExecute with the flag cleared, so the second
                    // pass caches and displays the bitmap.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            isInLayoutPass = false;
                            // A new path cancels this load while the call waits.
                            if (!isCancelled()) {
                                onPostExecute(bm);
                            }
                        }
                    });
                    return;
                }
                // keep reference to cache for later setup
                sCache.put(path, bm);
                setImageBitmap(bm);
                if(mObserver != null) {
                    mObserver.onSuccess();
                }
            }
        }
    }

    /**
     * Budget in bytes, as sizeOf returns byte counts: a 200x200 ARGB_8888 bitmap is 160,000 bytes,
     * so about 26 of them fit in 4,194,304.
     */
    private static final int cacheSize = 4 * 1024 * 1024; // 4M

    private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(cacheSize) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value != null ? value.getByteCount() : 1;
        }
    };

    /**
     * Finds the MediaStore audio row whose DATA column equals the path, newest modification first,
     * and appends its album id to the album-art content URI. It returns null when there is no
     * context or no row, or when the query throws.
     */
    private Uri getArtUriFromPath(String path) {
        Uri artUri;
        Uri uri=MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        String[] projection = {MediaStore.Audio.Media.ALBUM_ID};
        String where = MediaStore.Audio.Media.DATA + "= ?";
        String order=MediaStore.Audio.Media.DATE_MODIFIED + " DESC";

        if (mContext == null) {
            return null;
        }
        ContentResolver resolver = mContext.getContentResolver();

        try {
            cursor =  resolver.query(uri, projection, where, new String[]{path}, order);

            if (cursor != null && cursor.moveToFirst() ){
                long albumId = cursor.getLong(0);
                artUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
                return artUri;
            } else {
                return null;
            }
        } catch (Throwable e) {
            return null;
        } finally {
            // The cursor is closed on every exit path, including the early returns inside the try.
            try {
                if (cursor != null)
                    cursor.close();
            } catch (Throwable ignored) {
            }
        }
    }
}
