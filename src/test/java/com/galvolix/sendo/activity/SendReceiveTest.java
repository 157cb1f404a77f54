/*
 * Runs a sender and a receiver in one Robolectric process and moves real files between them. The
 * sender picks files in the Files tab and shows a QR code; the shadowed barcode view feeds that
 * code to the receiver's scanner, which joins and downloads. The test starts each next screen from
 * the intent the previous one fired: started collects intents app-wide in firing order, and await
 * steps the main looper one message at a time while transfer threads run. Results are checked on
 * disk, in both sides' task and file rows, and on the screens. tearDown stops the server and
 * resets shared singletons.
 */
package com.galvolix.sendo.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galvolix.sendo.R;
import com.galvolix.sendo.constant.AppConstants;
import com.galvolix.sendo.data.contract.SendoContract.FileEntry;
import com.galvolix.sendo.data.contract.SendoContract.TaskEntry;
import com.galvolix.sendo.data.helper.SendoDbUtilities;
import com.galvolix.sendo.hotspot.HttpClient;
import com.galvolix.sendo.hotspot.HttpServer;
import com.galvolix.sendo.model.FileItem;
import com.galvolix.sendo.stubs.ShadowBarcodeView;
import com.galvolix.sendo.stubs.ShadowCameraPreview;
import com.galvolix.sendo.stubs.ShadowHotspotWifiManager;
import com.galvolix.sendo.utils.NetworkMonitor;
import com.galvolix.sendo.utils.WifiHotspotUtils;

import net.glxn.qrgen.android.QRCode;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sending and receiving in one process: the sender's hotspot, server and QR code, the receiver's scan, join
 * and downloads over 127.0.0.1, each screen started from the intent the previous one fired.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowHotspotWifiManager.class, ShadowCameraPreview.class, ShadowBarcodeView.class})
public class SendReceiveTest {
    // Spaces, '#' and '+' are special in URLs, so these names show whether file names survive the
    // HTTP transfer unchanged.
    private static final String PHOTO = "a photo #1.jpg";
    private static final String NOTES = "C++ notes.txt";

    private final Application app = RuntimeEnvironment.getApplication();
    // Seeded random bytes are fixed across runs and differ between the three files, so any mix-up
    // between them fails the byte comparison.
    private final byte[] photo = bytes(300_000, 1);
    private final byte[] notes = bytes(5_000, 2);
    private final byte[] photoNamesake = bytes(1_000, 3);
    // The home screen, shared by showCode and join; mNoSpace and mSend are filled by receive.
    private MainActivity mMain;
    private Dialog mNoSpace;
    private FilesSendActivity mSend;
    // Intents already pulled from Robolectric but not yet matched, kept in firing order.
    private final List<Intent> mStarted = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The scanner beeps on a find: any sound plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // showCode finds these in the Files tab's first listing, without opening a folder.
        Files.write(new File(Environment.getExternalStorageDirectory(), PHOTO).toPath(), photo);
        Files.write(new File(Environment.getExternalStorageDirectory(), NOTES).toPath(), notes);
        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
        // Same name inside DCIM, so the receiver gets two files called PHOTO and must rename one.
        Files.write(new File(Environment.getExternalStorageDirectory(), "DCIM/" + PHOTO).toPath(), photoNamesake);
    }

    @After
    public void tearDown() {
        // Otherwise the server would still be running when the next test starts.
        HttpServer.stopServer();
        ShadowBarcodeView.reset();
        // Both phones are one process here: their singletons start afresh for the next test.
        ReflectionHelpers.setStaticField(WifiHotspotUtils.class, "sWifiHotspotUtils", null);
        ReflectionHelpers.setStaticField(HttpClient.class, "sInstance", null);
        ReflectionHelpers.setStaticField(NetworkMonitor.class, "mInstance", null);
        // The default EventBus keeps the subscribers that this test's activities registered;
        // nulling it drops them.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    @Test
    public void sendsThreeFilesFromTheTabsAndReceivesThemWhole() throws Exception {
        // 1 << 20 is 1,048,576 blocks, against a single block in the low-space test.
        freeSpace(1 << 20);
        showCode();
        receive();

        // Received files are sorted by kind: the photo under Images, the notes under Other.
        assertArrayEquals(photo, Files.readAllBytes(new File(AppConstants.SAVE_DIR + "Images", PHOTO).toPath()));
        assertArrayEquals(notes, Files.readAllBytes(new File(AppConstants.SAVE_DIR + "Other", NOTES).toPath()));
        // The second file named PHOTO arrives after the first and is saved with (1) before the
        // extension.
        assertArrayEquals(photoNamesake, Files.readAllBytes(new File(AppConstants.SAVE_DIR + "Images", "a photo #1(1).jpg").toPath()));
        // Direction 0 is the sender's task and 1 the receiver's; status 0 for the task and for
        // each of the three files means done.
        assertTask(0, 0, 0, 0, 0);
        assertTask(1, 0, 0, 0, 0);
        // The receiver's end request stopped the sender's server, which now offers to resend.
        assertEquals(app.getString(R.string.resend), ((TextView) mSend.findViewById(R.id.txt_cancel)).getText().toString());
        // Nobody receives the resend: leaving its code screen lists it failed.
        mSend.findViewById(R.id.btn_cancel).performClick();
        // Set up and then destroyed with no receiver scanning, so the resend ends untransferred.
        Robolectric.buildActivity(SendQRActivity.class, started(SendQRActivity.class)).setup().destroy();
        // The resend is now the newest sent task: status 1, with each file at -1.
        assertTask(0, 1, -1, -1, -1);
    }

    @Test
    public void foreignCodeShowsTheErrorAndScanningGoesOn() throws Exception {
        // A well-formed QR code whose address is not the app's. The scanner answers with an error
        // dialog and stays open.
        ShadowBarcodeView.showFrame(QRCode.from("http://elsewhere.example/?ssid=CLOG_x").withSize(200, 200).bitmap());
        Robolectric.buildActivity(ScanQRCodeActivity.class).setup();
        ReceiveQRCodeActivity scanner = Robolectric.buildActivity(ReceiveQRCodeActivity.class,
                started(ReceiveQRCodeActivity.class)).setup().get();
        await(() -> ShadowAlertDialog.getLatestDialog() != null);
        AlertDialog error = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.invalid_qrcode), message(error));
        assertFalse(scanner.isFinishing());

        // Only ssid and andvers are given, and the scanner still accepts it. The frame is swapped
        // in before the dialog is dismissed, so the next decode sees it.
        String url = "http://www.qrshare.example/sendo?ssid=CLOG_x&andvers=35";
        ShadowBarcodeView.showFrame(QRCode.from(url).withSize(200, 200).bitmap());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // The scanner returns the decoded text unchanged in the url extra.
        assertEquals(url, shadowOf(scanner).getResultIntent().getStringExtra("url"));
    }

    @Test
    public void lowSpaceWarnsAndACancelledRequestFailsOnBothSides() throws Exception {
        // One block of free space makes the receiver warn, but the transfer still goes ahead.
        freeSpace(1);
        showCode();
        // Set before receive(), so it is in place when the downloads start. The statuses below
        // show the third file, the namesake, failing.
        HttpServer.cancelRequest(2);
        receive();

        assertTrue(mNoSpace.isShowing());
        assertEquals(app.getString(R.string.more_space_require_receive_msg), message(mNoSpace));
        // The failed namesake was saved beside the photo: the photo stays.
        assertArrayEquals(photo, Files.readAllBytes(new File(AppConstants.SAVE_DIR + "Images", PHOTO).toPath()));
        // Both tasks end with status 1: the first two files are done (0) and the third failed (1).
        assertTask(0, 1, 0, 0, 1);
        assertTask(1, 1, 0, 0, 1);
    }

    @Test
    public void quittingWhileReceivingLetsThePhoneSleep() throws Exception {
        freeSpace(1 << 20);
        showCode();
        // The user quits as the first download begins.
        ActivityController<FilesReceiveActivity> receiving = join().create().start().resume();
        // join() returns the controller before creation. Stopping at resume lets the test quit
        // while the download is under way, not after it.
        receiving.get().findViewById(R.id.btn_cancel).performClick();
        // Confirms quitting in the dialog that the cancel button opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_retry).performClick();
        receiving.pause().stop().destroy();
        // Destroying the screen mid-download must release the wake lock.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void joiningTheSameSenderAgainKeepsOneSavedNetwork() {
        // Both screens get the same QR URL, so both try to save the same network.
        Intent code = new Intent(app, ConnectionActivity.class)
                .putExtra("c_url", "http://www.qrshare.example/sendo?ssid=CLOG_x&key=12345678&andvers=35");
        // The first screen is torn down fully before the second joins again.
        Robolectric.buildActivity(ConnectionActivity.class, code).setup().pause().stop().destroy();
        Robolectric.buildActivity(ConnectionActivity.class, code).setup();
        // A second join still leaves one saved network, not two.
        assertEquals(1, ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConfiguredNetworks().size());
    }

    private static void freeSpace(int blocks) {
        // freeSpace(1) triggers the space warning, which shows the data directory is what the
        // receiver checks. The same count is used for total, free and available blocks.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks, blocks, blocks);
    }

    /**
     * From the home screen's send button, through the Files tab and the share sheet, to the
     * sender's QR code, which is put before the camera.
     */
    private void showCode() throws Exception {
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        mMain.findViewById(R.id.send_btn).performClick();
        TabsContainer tabs = start(TabsContainer.class);
        ((ViewPager) tabs.findViewById(R.id.viewpager)).setCurrentItem(4);
        // Index 4, selected just above, is the Files tab, the same one the home screen's files
        // tile opens. Idling lets its list load.
        ShadowLooper.idleMainLooper();
        ListView files = tabs.findViewById(R.id.lv_files_explorer);
        // The photo and the notes, then the photo's namesake in DCIM.
        for (String name : new String[]{PHOTO, NOTES, "DCIM", PHOTO}) {
            // Clicking DCIM opens that folder, so the second lookup of PHOTO finds the namesake
            // inside it.
            for (int i = 0; i < files.getAdapter().getCount(); i++) {
                if (((FileItem) files.getAdapter().getItem(i)).getName().equals(name)) {
                    // Passes the row view built by the adapter, as a real tap would.
                    files.performItemClick(files.getAdapter().getView(i, null, files), i, i);
                    break;
                }
            }
        }
        tabs.findViewById(R.id.send_btn).performClick();
        // The sheet is awaited instead of read at once, since it may not be added yet.
        await(() -> tabs.getSupportFragmentManager().findFragmentByTag("ShareBottomSheetDialog") != null);
        DialogFragment sheet = (DialogFragment) tabs.getSupportFragmentManager().findFragmentByTag("ShareBottomSheetDialog");
        RecyclerView apps = sheet.getDialog().findViewById(R.id.rv_sheet_items);
        await(() -> apps.findViewHolderForAdapterPosition(0) != null);
        // The first app in the sheet starts the sender's QR screen.
        apps.findViewHolderForAdapterPosition(0).itemView.performClick();

        ImageView code = start(SendQRActivity.class).findViewById(R.id.qrcode);
        await(() -> code.getDrawable() != null);
        // The camera shadow is shown the rendered bitmap, so the receiver decodes exactly what the
        // sender displays.
        ShadowBarcodeView.showFrame(((BitmapDrawable) code.getDrawable()).getBitmap());
    }

    /**
     * From the home screen's receive button until the receiver's end request stops the sender.
     */
    private void receive() throws Exception {
        // Full setup lets the downloads start at once. The latest dialog afterwards is the space
        // warning when space is short.
        join().setup();
        mNoSpace = ShadowDialog.getLatestDialog();
        // The sender's transfer screen is awaited only after the receiver has joined.
        mSend = start(FilesSendActivity.class);
        start(TaskFilesActivity.class);
        // The receiver's end request stops the server, so the server no longer being alive marks
        // the end of the transfer.
        await(() -> !HttpServer.isAlive());
    }

    /**
     * From the home screen's receive button until the receiver has joined the sender and is about
     * to download.
     */
    private ActivityController<FilesReceiveActivity> join() throws Exception {
        mMain.findViewById(R.id.receive_btn).performClick();
        // The scan screen in turn starts the camera scanner, and that scanner's intent is taken
        // next.
        ScanQRCodeActivity scan = start(ScanQRCodeActivity.class);
        Intent scanIntent = started(ReceiveQRCodeActivity.class);
        ReceiveQRCodeActivity scanner = Robolectric.buildActivity(ReceiveQRCodeActivity.class, scanIntent).setup().get();
        await(scanner::isFinishing);
        // The scanner's own result is handed back to the scan screen by hand, since the two are
        // separate controllers.
        shadowOf(scan).receiveResult(scanIntent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        start(ConnectionActivity.class);
        // Not yet created, so each caller chooses how far the lifecycle goes.
        return Robolectric.buildActivity(FilesReceiveActivity.class, started(FilesReceiveActivity.class));
    }

    private <T extends Activity> T start(Class<T> type) throws InterruptedException {
        Intent intent = started(type);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The first intent, in the order they were fired, that starts the given screen.
     */
    private Intent started(Class<?> type) throws InterruptedException {
        // A one-slot array lets the lambda hand out the match.
        Intent[] found = new Intent[1];
        await(() -> {
            // Robolectric hands the latest first.
            int end = mStarted.size();
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                // Inserting each intent at the same index undoes the latest-first order. If A was
                // fired before B, they are pulled as B then A and stored as A, B.
                mStarted.add(end, intent);
            }
            for (Intent intent : mStarted) {
                if (type.getName().equals(intent.getComponent().getClassName())) {
                    // Removed once matched, so a later call for the same screen finds the next
                    // intent, not this one.
                    mStarted.remove(found[0] = intent);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Runs the main looper one message at a time while the transfer threads work, so each
     * hand-off is followed before the next message.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // A 30-second limit on the real clock, since the looper's clock moves only when idled.
        for (long end = System.nanoTime() + 30_000_000_000L; !done.getAsBoolean(); ) {
            assertTrue("timed out", System.nanoTime() < end);
            if (looper.isIdle()) {
                Thread.sleep(2);
                // While the looper is idle, the real sleep gives the transfer threads time to
                // post, and moving the looper clock 2 ms brings delayed messages due.
                looper.idleFor(Duration.ofMillis(2));
            } else {
                // One message at a time, so the condition is checked after each hand-off.
                looper.runOneTask();
            }
        }
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The newest task of the direction, and its files in the order they were shared.
     */
    private void assertTask(int direction, int taskStatus, int... fileStatuses) {
        SendoDbUtilities db = new SendoDbUtilities(app);
        db.openReadableDatabase();
        // The first row is taken as the newest task of that direction.
        Cursor tasks = db.getTasksByDirection(direction);
        assertTrue(tasks.moveToFirst());
        assertEquals(taskStatus, tasks.getInt(tasks.getColumnIndex(TaskEntry.COLUMN_STATUS)));
        Cursor files = db.getFilesInTask(tasks.getLong(tasks.getColumnIndex(TaskEntry._ID)));
        // The file count must match exactly before the statuses are compared in shared order.
        assertEquals(fileStatuses.length, files.getCount());
        for (int status : fileStatuses) {
            files.moveToNext();
            assertEquals(status, files.getInt(files.getColumnIndex(FileEntry.COLUMN_STATUS)));
        }
        tasks.close();
        files.close();
        db.closeDB();
    }

    private static byte[] bytes(int length, long seed) {
        byte[] bytes = new byte[length];
        // The same seed gives the same bytes on every run.
        new Random(seed).nextBytes(bytes);
        return bytes;
    }
}
