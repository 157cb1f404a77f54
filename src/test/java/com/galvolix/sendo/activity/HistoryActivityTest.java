/*
 * Drives the history screens under Robolectric. Tasks and files are written straight into the
 * app's database, and then the home screen opens the history, the per-direction task list and a
 * task's file list. The test checks totals, ordering, opening a file, resending, forwarding and
 * clearing. The database rows, the files written under external storage and the fake gallery are
 * shared state that every later step reads. A second test opens a task's files without storage
 * permission and checks that the list appears only after the permission screen returns.
 */
package com.galvolix.sendo.activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.galvolix.sendo.R;
import com.galvolix.sendo.data.helper.SendoDbUtilities;
import com.galvolix.sendo.model.ShareItem;
import com.galvolix.sendo.view.ArcProgress;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.galvolix.sendo.activity.ScreenSteps.started;
import static com.galvolix.sendo.activity.ScreenSteps.tap;
import static com.galvolix.sendo.activity.ScreenSteps.text;
import static com.galvolix.sendo.activity.ScreenSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The transfer history, its totals, a task's files, resend and forward, clearing. */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    @Test
    public void listsTasksWithTotalsOpensFilesResendsForwardsAndClears() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front, so TaskFilesActivity does not start the permission request that the
        // second test covers.
        shadowOf(app).grantPermissions(PermissionsRequestActivity.PERMISSION_STORAGE_GROUP);
        // a gallery on the phone views images
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName gallery = new ComponentName("org.example.gallery", "org.example.gallery.View");
        pm.addActivityIfNotPresent(gallery);
        IntentFilter images = new IntentFilter(Intent.ACTION_VIEW);
        images.addCategory(Intent.CATEGORY_DEFAULT);
        images.addDataType("image/*");
        pm.addIntentFilterForActivity(gallery, images);

        // two sends and two receipts, stored as the transfer screens store them; size counts only when done (0)
        SendoDbUtilities db = new SendoDbUtilities(app);
        db.openWritableDatabase();
        // Arguments as used here: time, direction (0 sent, 1 received), file count matching the
        // rows added after it, status and peer name. Tasks are listed by time, newest first.
        long sent = db.createNewTask(1000L, 0, 2, 0, "bob");
        db.createNewShareFile(sent, file("DCIM/photo.jpg", 300), "photo.jpg", 300L, 0);
        db.createNewShareFile(sent, file("Music/song.mp3", 100), "song.mp3", 100L, 0);
        // The status -1 task and its 200-byte file are left out of the sent total, which is why
        // that total is 300 + 100 = 400B and not 600B.
        long waiting = db.createNewTask(2000L, 0, 1, -1, "carol");
        db.createNewShareFile(waiting, file("Download/notes.txt", 200), "notes.txt", 200L, -1);
        long received = db.createNewTask(3000L, 1, 2, 0, "dan");
        db.createNewShareFile(received, file("Sendo/images/pic.png", 700), "pic.png", 700L, 0);
        // Only a path, never written to disk, so the row exists but the file does not. Its stored
        // 100 bytes still count toward the received total.
        String gone = new File(Environment.getExternalStorageDirectory(), "Sendo/files/gone.pdf").getPath();
        db.createNewShareFile(received, gone, "gone.pdf", 100L, 0);
        long game = db.createNewTask(4000L, 1, 1, 0, "eve");
        db.createNewShareFile(game, file("Sendo/apps/game.apk", 500), "game.apk", 500L, 0);
        db.closeDB();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HistoryActivity history = tap(main, R.id.statistics, HistoryActivity.class);
        ListView tasks = history.findViewById(R.id.tasks_list);
        waitFor(() -> tasks.getVisibility() == View.VISIBLE);
        // All four tasks show, the unfinished one included. Received 700 + 100 + 500 = 1300 bytes
        // shows as 1.3KB.
        assertEquals(4, tasks.getCount());
        assertEquals("400B", text(history.findViewById(R.id.sent_size)));
        assertEquals("1.3KB", text(history.findViewById(R.id.received_size)));
        ArcProgress arc = history.findViewById(R.id.arc_spinner);
        // The arc shows the received share of all counted bytes: 1300 of 1700 is 76.47%, kept as
        // 76. Its text is the 1700-byte total, 1.7KB. Both are read by reflection from the view's
        // private fields.
        assertEquals(76, (int) ReflectionHelpers.getField(arc, "mProgress"));
        assertEquals("1.7KB", ReflectionHelpers.getField(arc, "mText"));

        // newest first: bob's send is last; its files go out again under a new task
        shadowOf(tasks).performItemClick(3);
        // started() builds the screen from the intent the history fired, so the tap and the
        // intent's extras are tested together.
        TaskFilesActivity sentFiles = started(history, TaskFilesActivity.class);
        waitFor(() -> sentFiles.findViewById(R.id.list_view).getVisibility() == View.VISIBLE);
        // A sent task offers resend; the received one further down offers forward instead.
        assertEquals(app.getString(R.string.resend), text(sentFiles.findViewById(R.id.resend_text)));
        tap(sentFiles.findViewById(R.id.btn_resend_all));
        // Both files of the sent task go out again, under task_id -1 as sendList checks.
        assertEquals(Arrays.asList("photo.jpg", "song.mp3"), sendList(shadowOf(sentFiles).getNextStartedActivity()));

        SentReceivedTasksActivity receipts = tap(main, R.id.received_task_statistics, SentReceivedTasksActivity.class);
        ListView receivedTasks = receipts.findViewById(R.id.tasks_list);
        waitFor(() -> receivedTasks.getVisibility() == View.VISIBLE);
        // Only the two received tasks show. Index 1 is the older of them, the one holding pic.png
        // and gone.pdf.
        assertEquals(2, receivedTasks.getCount());
        shadowOf(receivedTasks).performItemClick(1);
        TaskFilesActivity files = started(receipts, TaskFilesActivity.class);
        ListView list = files.findViewById(R.id.list_view);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(2, list.getCount());
        shadowOf(list).performItemClick(0);
        // The started intent is the gallery's view intent. Its URI is opened through the content
        // resolver to prove it points at the 700-byte file itself.
        Intent viewer = shadowOf(files).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("image/*", viewer.getType());
        assertEquals(700L, app.getContentResolver().openFileDescriptor(viewer.getData(), "r").getStatSize());
        // a received file that was deleted since
        shadowOf(list).performItemClick(1);
        assertEquals(app.getString(R.string.file_not_exist), ShadowToast.getTextOfLatestToast());
        // A missing file shows a toast and starts nothing.
        assertNull(shadowOf(files).getNextStartedActivity());
        assertEquals(app.getString(R.string.forward), text(files.findViewById(R.id.resend_text)));
        tap(files.findViewById(R.id.btn_resend_all));
        // Forwarding skips the file that no longer exists, so only pic.png is handed on.
        assertEquals(Arrays.asList("pic.png"), sendList(shadowOf(files).getNextStartedActivity()));

        // The history screen built in the first step is still alive, so the confirmation and the
        // reload are checked on it.
        shadowOf(history).clickMenuItem(R.id.action_clear_history);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clearing empties the list and its totals, seen as the empty view and 0B.
        waitFor(() -> history.findViewById(R.id.no_tasks).getVisibility() == View.VISIBLE);
        assertEquals("0B", text(history.findViewById(R.id.received_size)));
    }

    @Test
    public void taskFilesShowOnceStorageIsGranted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SendoDbUtilities db = new SendoDbUtilities(app);
        db.openWritableDatabase();
        long task = db.createNewTask(1000L, 1, 2, 0, "dan");
        db.createNewShareFile(task, file("Sendo/images/a.png", 10), "a.png", 10L, 0);
        db.createNewShareFile(task, file("Sendo/images/b.png", 20), "b.png", 20L, 0);
        db.closeDB();

        // Started directly with the task id and direction extras. Storage has not been granted in
        // this test, so the screen first asks for it.
        Intent intent = new Intent(app, TaskFilesActivity.class).putExtra(TaskFilesActivity.TASK_ID_KEY, task)
                .putExtra(TaskFilesActivity.TASK_DIRECTION_KEY, 1);
        TaskFilesActivity files = Robolectric.buildActivity(TaskFilesActivity.class, intent).setup().get();
        Intent request = shadowOf(files).getNextStartedActivityForResult().intent;
        assertEquals(PermissionsRequestActivity.class.getName(), request.getComponent().getClassName());
        // the request screen is translucent: this one is only paused, so onStart does not run again
        shadowOf(app).grantPermissions(PermissionsRequestActivity.PERMISSION_STORAGE_GROUP);
        // The result arrives with storage already granted. The list then appearing shows the files
        // load from this result, not from onStart.
        shadowOf(files).receiveResult(request, android.app.Activity.RESULT_OK, null);
        ListView list = files.findViewById(R.id.list_view);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(2, list.getCount());
    }

    /**
     * Writes size zero bytes at the path under external storage, creating missing folders, and
     * returns the path string that the database rows store.
     */
    private static String file(String path, int size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
        return file.getPath();
    }

    /** The names of the files handed to the send screen for a new task. */
    private static List<String> sendList(Intent send) {
        assertEquals(SendQRActivity.class.getName(), send.getComponent().getClassName());
        // Reading with default 0 means an absent extra fails the check instead of passing as -1.
        assertEquals(-1L, send.getLongExtra("task_id", 0));
        List<String> names = new ArrayList<>();
        // The share list travels as JSON; each ShareItem's file name is collected in list order.
        for (ShareItem item : new Gson().fromJson(send.getStringExtra("sharelist"), ShareItem[].class)) {
            names.add(item.getFileName());
        }
        return names;
    }
}
