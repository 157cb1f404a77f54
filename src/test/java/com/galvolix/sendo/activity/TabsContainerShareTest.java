/*
 * Robolectric tests of sharing in both directions through TabsContainer. setUp grants storage
 * permissions and writes two PNGs into the emulated DCIM/Camera. The outbound test installs two
 * share targets, selects photos on the photo grid, taps send and picks a target in the share
 * bottom sheet. It then checks the started intent's action, its FileProvider URIs and that the
 * bytes read through the ContentResolver match the files on disk. The inbound test routes intents
 * to TabsContainer and decodes the JSON share list that it forwards to SendQRActivity.
 */
package com.galvolix.sendo.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvolix.sendo.R;
import com.galvolix.sendo.hotspot.server.SimpleWebServer;
import com.galvolix.sendo.model.PhotoItem;
import com.galvolix.sendo.model.ShareItem;
import com.galvolix.sendo.stubs.MediaStoreProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static com.galvolix.sendo.activity.ScreenSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TabsContainerShareTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private File camera;

    @Before
    public void setUp() throws Exception {
        // Granted before any activity is built, so the storage the test writes to and the media it
        // lists are readable from the first load.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        for (String name : new String[]{"beach.png", "sunset.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(camera, name))) {
                // Heights differ by name length: beach.png (9 characters) gives 4x13 and
                // sunset.png (10) gives 4x14. The two files therefore differ in bytes, and a URI
                // that points at the wrong file fails the byte comparison below.
                Bitmap.createBitmap(4, 4 + name.length(), Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /** Photos picked on their tab go to another app through the share sheet, with FileProvider URIs. */
    @Test
    public void sendPhotosToAnotherApp() throws Exception {
        // Media queries under MediaStore's authority go to MediaStoreProvider, which lists the
        // files on emulated storage.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ShareApps.install("com.example.mail", "com.example.chat");
        ActivityController<TabsContainer> controller = Robolectric.buildActivity(TabsContainer.class,
                new Intent(app, TabsContainer.class).putExtra(TabsContainer.TAB_KEY, 1)).setup();
        TabsContainer activity = controller.get();
        GridView grid = activity.findViewById(R.id.sticky_grid_view);
        // Photos load asynchronously; tapping before the grid has children would find no cells.
        waitFor(() -> grid.getChildCount() > 0);

        tapPhotos(grid, 2);
        // The send bar shows the selection count as "(n)".
        assertEquals("(2)", ((TextView) activity.findViewById(R.id.selected_file_count)).getText().toString());
        Intent several = share(activity, "com.example.mail");
        assertEquals(Intent.ACTION_SEND_MULTIPLE, several.getAction());
        ArrayList<Uri> uris = several.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        for (Uri uri : uris) {
            assertEquals("com.galvolix.sendo.fileprovider", uri.getAuthority());
            // The URI's last segment is taken as the file name in DCIM/Camera, and the content
            // served by the provider must equal that file byte for byte.
            assertArrayEquals(Files.readAllBytes(new File(camera, uri.getLastPathSegment()).toPath()), read(uri));
        }

        // Back from the other app the selection is cleared; one photo then goes out as ACTION_SEND.
        controller.pause().stop().restart().start().resume();
        // An empty count label means nothing is selected.
        assertEquals("", ((TextView) activity.findViewById(R.id.selected_file_count)).getText().toString());
        tapPhotos(grid, 1);
        Intent one = share(activity, "com.example.chat");
        assertEquals(Intent.ACTION_SEND, one.getAction());
        assertEquals("image/*", one.getType());
        Uri uri = one.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.galvolix.sendo.fileprovider", uri.getAuthority());
        // Without this flag the receiving app could not open the content URI.
        assertTrue((one.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** Files and text shared into Sendo through the manifest's intent filter go on to the send screen. */
    @Test
    public void sharedFilesAndTextGoToTheSendScreen() throws Exception {
        ArrayList<Uri> files = new ArrayList<>();
        files.add(Uri.fromFile(new File(camera, "beach.png")));
        files.add(Uri.fromFile(new File(camera, "sunset.png")));
        List<ShareItem> sent = shareIn(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/png")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, files));
        assertEquals(2, sent.size());
        for (int i = 0; i < 2; i++) {
            File file = new File(files.get(i).getPath());
            assertEquals(file.getName(), sent.get(i).getFileName());
            assertEquals(file.length(), sent.get(i).getFileSize());
            // The download URL is the server's download endpoint followed by the file's path, so
            // stripping the endpoint must leave exactly the path.
            assertEquals(file.getPath(), sent.get(i).getDownloadUrl().replace(SimpleWebServer.getDownloadFileEndPoint(), ""));
        }

        // Shared text becomes a .txt file whose path is carried in the download URL, and it must
        // hold the text unchanged as UTF-8.
        sent = shareIn(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "meet at 6"));
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).getFileName().endsWith(".txt"));
        File text = new File(sent.get(0).getDownloadUrl().replace(SimpleWebServer.getDownloadFileEndPoint(), ""));
        assertEquals("meet at 6", new String(Files.readAllBytes(text.toPath()), "UTF-8"));
    }

    private List<ShareItem> shareIn(Intent intent) {
        // Restricting the intent to this package makes resolveActivity check that the manifest's
        // own filter picks TabsContainer.
        intent.setPackage(app.getPackageName());
        assertEquals(TabsContainer.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // Only create() runs, because TabsContainer forwards the share and finishes during
        // creation.
        TabsContainer activity = Robolectric.buildActivity(TabsContainer.class, intent).create().get();
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendQRActivity.class.getName(), next.getComponent().getClassName());
        // The default of 0 differs from the expected -1, so a missing extra fails as well.
        assertEquals(-1, next.getLongExtra("task_id", 0));
        // The anonymous TypeToken subclass keeps the generic List<ShareItem> type, which Gson
        // needs to build ShareItem elements.
        return new Gson().fromJson(next.getStringExtra("sharelist"), new TypeToken<List<ShareItem>>() { }.getType());
    }

    private static void tapPhotos(GridView grid, int count) {
        // Walks cells from the first visible position and skips anything that is not a PhotoItem,
        // such as headers, until count photos are clicked. The grid must hold at least that many
        // photos from there on.
        for (int cell = grid.getFirstVisiblePosition(); count > 0; cell++) {
            if (grid.getItemAtPosition(cell) instanceof PhotoItem) {
                // getChildAt takes an index among the visible children, so the adapter position is
                // offset by the first visible position.
                grid.performItemClick(grid.getChildAt(cell - grid.getFirstVisiblePosition()), cell, grid.getItemIdAtPosition(cell));
                count--;
            }
        }
    }

    /** Taps send, waits for the share sheet and taps the given app in it; returns the intent handed to that app. */
    private static Intent share(TabsContainer activity, String packageName) throws Exception {
        activity.findViewById(R.id.send_btn).performClick();
        // The sheet fragment is added asynchronously; idling afterwards lets its RecyclerView bind
        // its rows.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("ShareBottomSheetDialog") != null);
        ShadowLooper.idleMainLooper();
        RecyclerView apps = activity.getSupportFragmentManager().findFragmentByTag("ShareBottomSheetDialog")
                .requireView().findViewById(R.id.rv_sheet_items);
        // Every row is checked, and the one whose title equals the package name is clicked.
        for (int i = 0; i < apps.getChildCount(); i++) {
            if (((TextView) apps.getChildAt(i).findViewById(R.id.tv_sheet_item_title)).getText().toString().equals(packageName)) {
                apps.getChildAt(i).performClick();
            }
        }
        // Lets the click handler run so the share intent is started before it is read.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The chosen target is named explicitly as the intent's package.
        assertEquals(packageName, next.getPackage());
        return next;
    }

    private byte[] read(Uri uri) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return bytes.toByteArray();
    }
}
