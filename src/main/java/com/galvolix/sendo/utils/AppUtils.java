package com.galvolix.sendo.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ResultReceiver;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.galvolix.sendo.R;
import com.galvolix.sendo.activity.TabsContainer;
import com.galvolix.sendo.model.AppItem;
import com.galvolix.sendo.model.FileItem;
import com.galvolix.sendo.model.KeyValuePair;
import com.ipaulpro.afilechooser.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.glxn.qrgen.android.QRCode;

public final class AppUtils {
    /**
     * Read once when the class loads, and BACKUP_PATH is built from it at the same moment, so
     * neither follows a later change of the storage root.
     */
    private static File EXTERNAL_DIR = Environment.getExternalStorageDirectory();
    /**
     * Public and not final, so any code may reassign it; its initial value is the external storage
     * root followed by /sendo/backup.
     */
    public static String BACKUP_PATH = EXTERNAL_DIR.getAbsolutePath() + "/sendo/backup";

    /**
     * Returns a cursor over external MediaStore files whose title or display name contains
     * keywords, or null when keywords is null; the caller owns the cursor and must close it.
     */
    public static Cursor searchAll(Activity activity, String keywords, String[] projection) {
        if (keywords == null) {
            return null;
        }
        // Both ? placeholders are bound to the same keywords value, and the SQL || concatenation
        // wraps it in % so it matches anywhere, e.g. "cat" matches "my_cat.jpg"; empty files are
        // dropped, and media_type 1, 2 and 3 are the MediaStore image, audio and video types.
        String selection = "((title LIKE '%' || ? || '%') OR (_display_name LIKE '%' || ? || '%'))"
                + " AND (_size > 0) AND (media_type=1 OR media_type=2 OR media_type=3)";
        final String ordering = "date_modified DESC";
        String[] parameters = new String[]{keywords, keywords};
        return activity.getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, selection, parameters, ordering);
    }

    public static void openUrl(Context context, String url) {
        if (context == null || url == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // On Lollipop and later the target opens as its own document in recents; earlier releases
        // get NEW_TASK, which a non-Activity context needs in order to start an activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // When no installed app can view the URL, the exception is only logged.
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an AppItem from the package's APK path, file timestamp and size; any failure,
     * including a null applicationInfo, yields null.
     */
    public static AppItem getAppInfo(Context context, ApplicationInfo applicationInfo) {
        if (context == null) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        try {
            File file = new File(applicationInfo.sourceDir);
            long lastModified = file.lastModified();
            long apkSize = file.length();
            // Installed here means the package has a launch intent, so a package with no launcher
            // entry reports false.
            boolean isInstalled = pm.getLaunchIntentForPackage(applicationInfo.packageName) != null;
            return new AppItem(context, file.getPath(), lastModified, apkSize, isInstalled, applicationInfo);
        } catch (final Throwable e) {
            return null;
        }
    }

    /**
     * Reads an APK archive that need not be installed; for an unparsable archive
     * getPackageArchiveInfo returns null, and the resulting exception is caught, giving null.
     */
    public static AppItem getApkFileInfo(Context context, String apkFile) {
        if (TextUtils.isEmpty(apkFile)) {
            return null;
        }
        if (context == null) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageArchiveInfo(apkFile, 0);
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            // An ApplicationInfo read from an archive does not point at that file; setting both
            // paths lets PackageManager load resources such as the label and icon from it.
            applicationInfo.sourceDir = apkFile;
            applicationInfo.publicSourceDir = apkFile;

            File file = new File(applicationInfo.sourceDir);
            long lastModified = file.lastModified();
            long apkSize = file.length();
            // The check uses the package name, so an archive whose package is already installed
            // with a launcher entry reports true.
            boolean isInstalled = pm.getLaunchIntentForPackage(applicationInfo.packageName) != null;
            return new AppItem(context, file.getPath(), lastModified, apkSize, isInstalled, applicationInfo);
        } catch (final Throwable e) {
            return null;
        }
    }

    /**
     * Returns null instead of throwing when the package is unknown or any other exception occurs.
     */
    public static Drawable getApplicationIcon(Context context, String packageName) {
        Drawable drawable = null;
        try {
            drawable = context.getPackageManager().getApplicationIcon(packageName);
        } catch (Exception ignore) {
        }

        return drawable;
    }

    /**
     * Opens the system package installer for an existing APK path; null arguments, a missing file
     * or no handler make it do nothing.
     */
    public static void installAPK(Context context, String fileName) {
        if (context == null || fileName == null) {
            return;
        }
        File file = new File(fileName);
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The grant flags let the installer read the content URI that getUri returns on Android N
        // and later.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(getUri(file, context), "application/vnd.android.package-archive");
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    public static String formatDate(long date) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe; the
        // date is rendered in the default time zone.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        return dateFormat.format(new Date(date));
    }

    public static int getFileType(String fileName) {
        return FileUtils.getFileType(fileName);
    }

    public static String getReadableFileSize(long size) {
        // Strips every space from the library's text, so a result such as "1.5 MB" becomes
        // "1.5MB".
        return FileUtils.getReadableFileSize(size).replace(" ", "");
    }

    /**
     * The uri argument is used as a package name; getPackageInfo throws NameNotFoundException for
     * an absent package, which is caught and reported as false.
     */
    public static boolean isAppInstalled(Activity activity, String uri) {
        if (activity == null) {
            return false;
        }
        if (uri == null) {
            return false;
        }
        boolean isInstalled = false;
        try {
            PackageManager pm = activity.getPackageManager();
            if (pm != null) {
                PackageInfo info = pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
                isInstalled = info != null;
            }
        } catch (Exception e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    public static void hideSoftKey(Activity activity) {
        if (activity == null) {
            return;
        }
        // Hiding needs the window token of the focused view, so nothing happens when no view has
        // focus.
        View view = activity.getCurrentFocus();
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // HIDE_NOT_ALWAYS does not hide a keyboard that was shown with SHOW_FORCED.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Unlike the neighbouring helpers there is no null check, so activity must not be null.
     */
    public static void requestInputMethod(Activity activity, boolean visible) {
        Window window = activity.getWindow();
        window.setSoftInputMode(visible ? WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                : WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Shows the keyboard for the focused view, first through showSoftInputUnchecked(int,
     * ResultReceiver) found by reflection; if that method is missing, inaccessible or throws, it
     * falls back to the public showSoftInput with SHOW_IMPLICIT.
     */
    public static void showSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            try {
                // getMethod finds only public methods, so when showSoftInputUnchecked is not
                // public, NoSuchMethodException sends control to the fallback.
                Method showSoftInputUnchecked = InputMethodManager.class.getMethod(
                        "showSoftInputUnchecked", Integer.TYPE, ResultReceiver.class);
                showSoftInputUnchecked.setAccessible(true);
                // Called with flags 0 and no result receiver.
                showSoftInputUnchecked.invoke(imm, 0, null);
            } catch (NoSuchMethodException e) {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            } catch (IllegalAccessException e) {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            } catch (InvocationTargetException e) {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    public static void openAPK(Context context, String packageName) {
        // A package with no launcher entry yields a null intent, and the method then does nothing.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares plain-text store links, one per non-null item; a null or empty list sends nothing,
     * and a missing share handler is ignored.
     */
    public static void sendLink(Activity activity, List<AppItem> items) {
        if (items == null || items.size() <= 0) {
            return;
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.link_share_subject));
        shareIntent.setType("text/plain");
        StringBuilder links = new StringBuilder("");
        for (AppItem item : items) {
            if (item == null) {
                continue;
            }
            // For a package named a.b the text gets the details URL ending in id=a.b, followed by
            // a blank line before the next link.
            links.append("https://play.google.com/store/apps/details?id=");
            links.append(item.getPackageName());
            links.append("\n\n");
        }
        shareIntent.putExtra(Intent.EXTRA_TEXT, links.toString());
        try {
            activity.startActivity(shareIntent);
        } catch (android.content.ActivityNotFoundException ignored) {
        }
    }

    /**
     * Shares one file as an APK stream through ShareCompat.
     */
    public static void sendApk(Activity activity, FileItem item) {
        if (activity == null || item == null) {
            return;
        }
        File file = new File(item.getPath());

        // Build and initiate the share Intent
        Uri uri = getUri(file, activity);
        Intent intent = ShareCompat.IntentBuilder.from(activity)
                .addStream(uri)
                .setType("application/vnd.android.package-archive").getIntent();
        // Lets the receiving app read the content URI used on Android N and later.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    public static void appInfo(Activity activity, FileItem item) {
        // Only AppItem instances are handled; any other FileItem, and null, returns at once.
        if (!(item instanceof AppItem)) {
            return;
        }
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + ((AppItem) item).getPackageName()));
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException ignore1) {
            // If no activity resolves the details screen for that package, the general list of
            // applications opens instead.
            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    public static void uninstallApp(Activity activity, AppItem appItem) {
        if (appItem == null) {
            return;
        }
        Uri packageUri = Uri.parse("package:" + appItem.getPackageName());
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
        // The uninstall prompt is never started for this app's own package.
        if (!activity.getPackageName().equals(appItem.getPackageName())) {
            try {
                activity.startActivity(uninstallIntent);
            } catch (ActivityNotFoundException ignore) {
            }
        }
    }

    private static Uri getUri(File file, Context context) {
        if (file == null) {
            return null;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        } else {
            return FileProvider.getUriForFile(context, "com.galvolix.sendo.fileprovider", file);
        }
    }

    /**
     * Width in pixels of the default display, or 0 when no WindowManager is available.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return 0;
        }
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        try {
            // Display.getSize exists only from API 13; on older releases the NoSuchMethodError is
            // swallowed and the width stays 0.
            display.getSize(size);
        } catch (NoSuchMethodError error) {
        }
        return size.x;
    }

    /**
     * Decodes an image shrunk by a power of two while both sides stay at least the requested size,
     * or at full size when the source is already smaller; returns null on I/O failure.
     */
    public static Bitmap decodeFile(String path, int reqWidth, int reqHeight) {
        try {
            final File file = new File(path);
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // This bounds-only pass fills outWidth and outHeight without allocating pixels.
            o.inJustDecodeBounds = true;
            FileInputStream in = new FileInputStream(file);
            BitmapFactory.decodeStream(in, null, o);
            in.close();

            // Find the correct scale value. It should be the power of 2.
            int scale = 1;
            // For a 4000x3000 image and a 500x500 request: at scale 1 the halves are 2000 and
            // 1500, so scale becomes 2; then 1000 and 750, so 4; then 500 and 375, and 375 < 500
            // stops the loop, leaving scale 4 and a decoded size of about 1000x750.
            while (o.outWidth / scale / 2 >= reqWidth
                    && o.outHeight / scale / 2 >= reqHeight) {
                scale *= 2;
            }

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // The decoder keeps one pixel in every scale along each axis, so memory drops by about
            // scale squared.
            o2.inSampleSize = scale;
            in = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, o2);
            in.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Formats a time
     *
     * @param timeInMillis A time in milli seconds
     *
     * @return a formatted time
     */
    public static String formatTime(long timeInMillis) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
        // Subtracting the raw zone offset cancels the offset the formatter adds back, so a
        // duration prints as a clock reading: 3,723,000 ms gives 01:02:03 in a zone without
        // daylight saving. HH wraps at 24 hours, so 90,000,000 ms (25 h) gives 01:00:00.
        timeInMillis = timeInMillis - TimeZone.getDefault().getRawOffset();
        return sdf.format(timeInMillis);
    }

    public static boolean isSystemPackage(ApplicationInfo applicationInfo) {
        // True for apps in the system image, including system apps that were later updated.
        return ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    public static void slideToBottom(final View v) {
        Animation bottomDown = AnimationUtils.loadAnimation(v.getContext(), R.anim.bottom_down);
        v.startAnimation(bottomDown);
        // Set to GONE right after the animation starts, not when it ends as in slideToTop.
        v.setVisibility(View.GONE);
    }

    public static void slideToTop(final View v) {
        Animation bottomUp = AnimationUtils.loadAnimation(v.getContext(), R.anim.bottom_up);

        bottomUp.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationEnd(Animation animation){
                // The view becomes VISIBLE only when the animation ends, so it keeps its current
                // visibility while sliding in.
                v.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation){}
            @Override
            public void onAnimationStart(Animation animation){}
        });
        v.startAnimation(bottomUp);
    }

    /**
     * Lists the apps whose activities match the intent, one AppItem per package, skipping this app
     * and any package whose details could not be read, then puts this app's own entry first.
     */
    public static ArrayList<AppItem> getQueryIntentActivities(Activity activity, Intent intent) {
        ArrayList<AppItem> packageList = new ArrayList<>();
        ArrayList<String> packagesFound = new ArrayList<>();
        final PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : list) {
            AppItem appItem = getAppInfo(activity, resolveInfo.activityInfo.applicationInfo);
            // Several matching activities from one package collapse to the first; packagesFound is
            // an ArrayList, so each contains check scans the whole list.
            if (appItem == null || TextUtils.equals(appItem.getPackageName(), activity.getPackageName()) || packagesFound.contains(appItem.getPackageName())) {
                continue;
            }
            packagesFound.add(appItem.getPackageName());
            packageList.add(appItem);
        }
        // Inserted at index 0 whether or not this app matched the intent; when getAppInfo returns
        // null here, that null becomes the first element.
        packageList.add(0, getAppInfo(activity, activity.getApplicationInfo()));
        return packageList;
    }

    public static Intent getShareIntent(final Context context, final ArrayList<FileItem> files) {
        if (files == null || files.size() <= 0) {
            return null;
        }
        Intent intent = files.size() == 1 ? getShareFileIntent(files.get(0), context) : getShareMultiFileIntent(context, files);
        if (intent != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        return intent;
    }

    private static Intent getShareFileIntent(FileItem item, Context context) {
        if (TextUtils.isEmpty(item.getPath())) {
            return null;
        }
        // The extension comes back with its dot, e.g. ".pdf", and the dot is removed to give "pdf"
        // for MimeUtils.
        String ext = FileUtils.getExtension(item.getPath());
        if (ext.length() > 0) {
            ext = ext.substring(1);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        final Uri uri = getUri(new File(item.getPath()), context);

        final int fileType = AppUtils.getFileType(item.getPath());
        if (fileType == TabsContainer.VIDEO_MEDIA_TYPE) {
            intent.setDataAndType(uri, "video/*");
        } else if (fileType == TabsContainer.AUDIO_MEDIA_TYPE) {
            intent.setDataAndType(uri, "audio/*");
        } else if (fileType == TabsContainer.IMAGE_MEDIA_TYPE) {
            intent.setDataAndType(uri, "image/*");
        } else if (MimeUtils.hasExtension(ext)) {
            intent.setDataAndType(uri, MimeUtils.guessMimeTypeFromExtension(ext));
        } else {
            intent.setDataAndType(uri, "*/*");
        }
        // The URI goes both in the data field and in EXTRA_STREAM, which is where ACTION_SEND
        // receivers read the stream.
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private static Intent getShareMultiFileIntent(Context context, ArrayList<FileItem> files) {
        if (files == null) {
            return null;
        }
        if (files.size() == 0) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        ArrayList<Uri> uris = new ArrayList<>();
        // One URI per file, in list order.
        for (FileItem fileItem : files) {
            uris.add(getUri(new File(fileItem.getPath()), context));
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("*/*");
        return intent;
    }

    /**
     * Deletes any file at backupFilePath, then copies apkFilePath there; returns true once the
     * copy loop finishes, and false on null arguments or any exception while opening or copying.
     */
    public static boolean backup(final String apkFilePath, final String backupFilePath) {
        if (apkFilePath == null || backupFilePath == null) {
            return false;
        }
        final File dir = new File(backupFilePath);
        if (dir.exists() && dir.isDirectory() || !dir.mkdirs() || dir.exists()) {
            FileInputStream in;
            FileOutputStream out;
            try {
                FileUtils.deleteFile(backupFilePath);
                in = new FileInputStream(apkFilePath);
                out = new FileOutputStream(backupFilePath);
                // Copied in 1024-byte chunks; read returns -1 at end of stream, which ends the
                // loop.
                byte[] buffer = new byte[1024];
                int read = 0;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } catch (Exception ignore) {
                return false;
            }
            // Close errors are ignored, so the result depends only on the copy.
            try {
                in.close();
                out.close();
            } catch (Exception ignore2) {
            }
            return true;
        }
        return false;
    }

    /**
     * Builds a VIEW intent for a local file, choosing the MIME type as getShareFileIntent does.
     */
    public static Intent getPlayIntent(Context context, String fileName) {
        Intent playIntent = new Intent();
        playIntent.setAction(Intent.ACTION_VIEW);
        File file = new File(fileName);
        String ext = FileUtils.getExtension(fileName);
        if (ext.length() > 0) {
            ext = ext.substring(1);
        }

        final Uri uri = getUri(file, context);
        final int fileType = AppUtils.getFileType(fileName);

        if (fileType == TabsContainer.VIDEO_MEDIA_TYPE) {
            playIntent.setDataAndType(uri, "video/*");
        } else if (fileType == TabsContainer.AUDIO_MEDIA_TYPE) {
            playIntent.setDataAndType(uri, "audio/*");
        } else if (fileType == TabsContainer.IMAGE_MEDIA_TYPE) {
            playIntent.setDataAndType(uri, "image/*");
        } else if (MimeUtils.hasExtension(ext)) {
            playIntent.setDataAndType(uri, MimeUtils.guessMimeTypeFromExtension(ext));
        } else {
            playIntent.setDataAndType(uri, "*/*");
        }
        if (playIntent.resolveActivity(context.getPackageManager()) == null) {
            playIntent.setDataAndType(uri, "*/*");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            playIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        } else {
            playIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        playIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return playIntent;
    }

    public static Bitmap getWifiQRCode(final int width, final int height, final KeyValuePair... pairs) {
        // Renders the URL from getWifiQRUrl as a QR bitmap of the given width and height.
        return QRCode.from(getWifiQRUrl(pairs))
                .withSize(width, height)
                .bitmap();
    }

    /**
     * Appends each pair, in array order, as an encoded query parameter to a fixed base; keys and
     * values must be Strings or the casts throw ClassCastException, and a null array leaves the
     * base unchanged.
     */
    public static String getWifiQRUrl(final KeyValuePair... pairs) {
        Uri.Builder builder = Uri.parse("http://www.qrshare.example/sendo?").buildUpon();
        if (pairs != null) {
            for (final KeyValuePair pair : pairs) {
                builder.appendQueryParameter((String) pair.getKey(), (String) pair.getValue());
            }
        }

        return builder.build().toString();
    }

    /**
     * Asks the media scanner to index one file; the result arrives later through the callback, so
     * this returns before indexing finishes.
     */
    public static void notifySystem(final Context context, final String file) {
        if (context == null) {
            return;
        }
        MediaScannerConnection.scanFile(context,
                new String[]{file},
                null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        // A null URI means the scan did not add the file to MediaStore.
                        if (uri == null) {
                            // If scanning the file failed, at least send a
                            // " New Media File"
                            // intent.
                            Intent intent = new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(Uri.fromFile(new File(path)));
                            context.sendBroadcast(intent);
                        } else {
                            final ContentResolver resolver = context
                                    .getContentResolver();
                            if (resolver == null) {
                                return;
                            }
                            // update the "date_added" and "date_modified" with
                            // the current time thus
                            // ensuring that any "Sort by date" properly matches
                            // the file's place in the sort order.
                            final long time = System.currentTimeMillis() / 1000;
                            ContentValues values = new ContentValues();
                            values.put("date_added", time);
                            values.put("date_modified", time);
                            resolver.update(uri, values, null, null);
                        }
                    }
                });
    }

    /**
     * Opens an existing file: APKs go to the installer and anything else to the VIEW intent from
     * getPlayIntent; when no activity can handle it, a long toast is shown.
     */
    public static void openFile(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        final File file = new File(path);
        if (!file.exists()) {
            return;
        }
        final int fileType = getFileType(path);
        if (fileType == TabsContainer.APP_TYPE) {
            installAPK(context, path);
            return;
        }
        Intent intent = getPlayIntent(context, path);
        if (intent != null && intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context.getApplicationContext(), context.getString(R.string.unable_open_file), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Formats a time as month abbreviation, day and year in the default time zone; a time on the
     * 5th of March gives "Mar 5, " followed by the year.
     */
    public static final class DateConversion {
        /**
         * Indexed by Calendar.MONTH, which runs from 0 for January to 11 for December, so the
         * array needs exactly twelve entries.
         */
        static final String[] MONTHS = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "June", "July", "Aug", "Sep", "Oct", "Nov", "Dec"};

        public static String getDate(long timeInMillis) {
            Calendar stamp = Calendar.getInstance();
            stamp.setTimeInMillis(timeInMillis);

            final StringBuilder builder = new StringBuilder();
            final int month = stamp.get(Calendar.MONTH);

            builder.append(MONTHS[month]).append(" ").append(stamp.get(Calendar.DAY_OF_MONTH)).append(", ")
                    .append(stamp.get(Calendar.YEAR));

            return builder.toString();
        }
    }

    /**
     * Measures free space on the filesystem that holds the data directory, whatever the name says;
     * any failure gives 0.
     */
    public static long getExternalStorageAvailableSpaceInBytes() {
        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            return getAvailableSpaceInBytes(statFs);
        } catch (final Throwable ignore) {
        }
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static long getAvailableSpaceInBytes(StatFs statFs) {
        // Before API 18 only the int getters exist; casting to long before multiplying keeps, for
        // example, 2,000,000 blocks of 4,096 bytes (8,192,000,000) from overflowing an int.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
        } else {
            return (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
        }
    }

    /**
     * Maps sort modes 0 to 4 to ORDER BY clauses; any other value keeps the default date_modified
     * DESC, newest first.
     */
    private static String getOrder(int sortMode) {
        String order = "date_modified DESC";
        switch (sortMode) {
            case 0:
                order = "title ASC";
                break;
            case 1:
                order = "title DESC";
                break;
            case 2:
                order = "_size ASC";
                break;
            case 3:
                order = "_size DESC";
                break;
            case 4:
                order = "date_modified ASC";
                break;
        }
        return order;
    }
}
