/*
 * Tests SendoDbUtilities against the database of Robolectric's application. Each test opens it
 * writable first and closes it afterwards, writes tasks and their file rows, and reads them back
 * through the query helpers. One test checks filtering by direction, per-task file lists and the
 * order of all tasks. The other checks the update counts and that deleting a task takes only its
 * own files with it.
 */
package com.galvolix.sendo.data.helper;

import android.content.ContentValues;
import android.database.Cursor;

import com.galvolix.sendo.data.contract.SendoContract.FileEntry;
import com.galvolix.sendo.data.contract.SendoContract.TaskEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SendoDbUtilitiesTest {

    private SendoDbUtilities mDb;

    @Before
    public void open() {
        mDb = new SendoDbUtilities(RuntimeEnvironment.getApplication());
        // The create, update and query calls below all run on this open connection, and close
        // releases it after each test.
        mDb.openWritableDatabase();
    }

    @After
    public void close() {
        mDb.closeDB();
    }

    @Test
    public void storesTaskWithFilesAndReadsThemBackByDirectionAndTask() {
        long sent = mDb.createNewTask(1000L, 0, 2, -1, "bob");
        long received = mDb.createNewTask(2000L, 1, 1, 1, "alice");
        // The returned ids follow the order of the values array, so ids[0] is the row for a.jpg.
        long[] ids = mDb.shareFileBulkInsert(new ContentValues[]{
                SendoDbUtilities.createNewShareFileValues(sent, "/sdcard/a.jpg", "a.jpg", 10L, -1),
                SendoDbUtilities.createNewShareFileValues(sent, "/sdcard/b.mp3", "b.mp3", 20L, -1)});
        // This file belongs to the received task, so getFilesInTask(sent) must still count two
        // rows, not three.
        mDb.createNewShareFile(received, "/sdcard/Sendo/c.apk", "c.apk", 30L, 1);

        Cursor tasks = mDb.getTasksByDirection(0);
        // Only the task created with direction 0 matches; the received one has direction 1.
        assertEquals(1, tasks.getCount());
        tasks.moveToFirst();
        assertEquals(sent, tasks.getLong(tasks.getColumnIndex(TaskEntry._ID)));
        assertEquals("bob", tasks.getString(tasks.getColumnIndex(TaskEntry.COLUMN_END_USER)));
        tasks.close();

        Cursor files = mDb.getFilesInTask(sent);
        assertEquals(2, files.getCount());
        files.moveToFirst();
        // The first row is a.jpg, so files come back in the order they were inserted.
        assertEquals(ids[0], files.getLong(files.getColumnIndex(FileEntry._ID)));
        assertEquals("a.jpg", files.getString(files.getColumnIndex(FileEntry.COLUMN_NAME)));
        files.moveToNext();
        assertEquals(20L, files.getLong(files.getColumnIndex(FileEntry.COLUMN_SIZE)));
        files.close();

        Cursor all = mDb.getAllTasks();
        all.moveToFirst();
        // The received task was created second, with time 2000 against 1000, so newest-first
        // ordering puts it ahead of the sent one.
        assertEquals("newest first", received, all.getLong(all.getColumnIndex(TaskEntry._ID)));
        all.close();
    }

    @Test
    public void updatesStatusAndDeletingTaskRemovesItsFiles() {
        long task = mDb.createNewTask(1000L, 0, 1, -1, "bob");
        long file = mDb.createNewShareFile(task, "/sdcard/a.jpg", "a.jpg", 10L, -1);
        long other = mDb.createNewTask(2000L, 1, 1, -1, "alice");
        mDb.createNewShareFile(other, "/sdcard/b.jpg", "b.jpg", 10L, -1);

        assertEquals(1, mDb.updateTaskStatus(task, 1));
        // Sets the file row's status to 0, which is read back at the end of this block.
        assertEquals(1, mDb.updateFile(file, task, "/sdcard/a.jpg", "a.jpg", 10L, 0));
        Cursor info = mDb.getTaskInfo(task);
        assertTrue(info.moveToFirst());
        assertEquals(1, info.getInt(info.getColumnIndex(TaskEntry.COLUMN_STATUS)));
        info.close();
        // After this call the row reads status 0 and direction 1, so the status of 1 set above is
        // overwritten.
        assertEquals(1, mDb.updateTask(task, 3000L, 0, 1, 1, "carol"));
        info = mDb.getTaskInfo(task);
        assertTrue(info.moveToFirst());
        assertEquals(0, info.getInt(info.getColumnIndex(TaskEntry.COLUMN_STATUS)));
        assertEquals(1, info.getInt(info.getColumnIndex(TaskEntry.COLUMN_DIRECTION)));
        info.close();
        Cursor files = mDb.getFilesInTask(task);
        files.moveToFirst();
        assertEquals(0, files.getInt(files.getColumnIndex(FileEntry.COLUMN_STATUS)));
        files.close();

        // One task row goes, and its file rows go with it; the other task's file is then the only
        // history row left.
        assertEquals(1, mDb.deleteTask(task));
        Cursor gone = mDb.getFilesInTask(task);
        assertEquals(0, gone.getCount());
        gone.close();
        Cursor kept = mDb.getAllHistoryFiles();
        assertEquals(1, kept.getCount());
        kept.close();
    }
}
