/*
 * Wraps one SQLiteDatabase handle for task and shared-file records. A caller opens it with
 * openReadableDatabase or openWritableDatabase, runs inserts, queries, updates or deletes against
 * the task and share_file tables, then calls closeDB. Every insert, query, update and delete
 * method uses the mSQLiteDatabase field set by the open methods, so calling one before opening
 * throws a NullPointerException. Rows are built by createNewTaskValues and
 * createNewShareFileValues, and queries return cursors that this class never closes.
 */
package com.galvolix.sendo.data.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvolix.sendo.data.contract.SendoContract.FileEntry;
import com.galvolix.sendo.data.contract.SendoContract.TaskEntry;

public class SendoDbUtilities {

    private Context mContext;

    /**
     * Static, so callers can build the rows for shareFileBulkInsert without an instance. Status is
     * always written here, so the column's -1 default never applies to these rows.
     */
    public static ContentValues createNewShareFileValues(long taskId, String filePath, String name, long fileSize, int status) {
        ContentValues fileValues = new ContentValues();
        fileValues.put(FileEntry.COLUMN_TASK_KEY, taskId);
        fileValues.put(FileEntry.COLUMN_PATH, filePath);
        fileValues.put(FileEntry.COLUMN_NAME, name);
        fileValues.put(FileEntry.COLUMN_SIZE, fileSize);
        fileValues.put(FileEntry.COLUMN_STATUS, status);
        return fileValues;
    }

    /**
     * Null until one of the open methods runs.
     */
    private SQLiteDatabase mSQLiteDatabase;

    public SendoDbUtilities(Context context) {
        mContext = context;
    }

    public void openReadableDatabase() {
        mSQLiteDatabase = getReadableDatabase(mContext);
    }

    public void openWritableDatabase() {
        mSQLiteDatabase = getWritableDatabase(mContext);
    }

    /**
     * Does nothing if no open method has run yet.
     */
    public void closeDB() {
        if (mSQLiteDatabase != null) {
            mSQLiteDatabase.close();
        }
    }

    /**
     * Returns the new row id, or -1 if SQLite rejects the row, for example when endUser is null
     * and breaks the NOT NULL constraint.
     */
    public long createNewTask(long date, int direction, int numOfFiles, int status, String endUser) {
        ContentValues taskInsertValues = createNewTaskValues(date, direction, numOfFiles, status, endUser);
        return mSQLiteDatabase.insert(TaskEntry.TABLE_NAME, null, taskInsertValues);
    }

    public long createNewShareFile(long taskId, String filePath, String name, long fileSize, int status) {
        ContentValues fileInsertValues = createNewShareFileValues(taskId, filePath, name, fileSize, status);
        return mSQLiteDatabase.insert(FileEntry.TABLE_NAME, null, fileInsertValues);
    }

    /**
     * Runs all inserts in one transaction, so there is a single commit instead of one per row.
     * result[i] holds the id for values[i], or -1 where insert rejected that row while the other
     * rows still commit. If an exception escapes, setTransactionSuccessful is skipped and
     * endTransaction rolls every row back.
     */
    public long[] shareFileBulkInsert(ContentValues[] values) {
        mSQLiteDatabase.beginTransaction();

        long[] result = new long[values.length];
        try {
            for (int i = 0; i < values.length; i++) {
                result[i] = mSQLiteDatabase.insert(FileEntry.TABLE_NAME, null, values[i]);
            }
            mSQLiteDatabase.setTransactionSuccessful();
        } finally {
            mSQLiteDatabase.endTransaction();
        }
        return result;
    }

    /**
     * Newest tasks first, ordered by the date column.
     */
    public Cursor getAllTasks() {
        String orderBy = TaskEntry.COLUMN_DATE + " DESC";
        Cursor cursor = mSQLiteDatabase.query(
                TaskEntry.TABLE_NAME,
                null,
                null,
                null,
                null,
                null,
                orderBy
        );
        return cursor;
    }

    /**
     * The cursor holds at most one row because _ID is the primary key, and it is empty for an
     * unknown id.
     */
    public Cursor getTaskInfo(long taskId) {
        String selection = TaskEntry._ID + "=?";
        Cursor cursor = mSQLiteDatabase.query(
                TaskEntry.TABLE_NAME,
                null,
                selection,
                new String[]{String.valueOf(taskId)},
                null,
                null,
                null
        );
        return cursor;

    }

    /**
     * Files come back in insertion order, because AUTOINCREMENT ids only grow.
     */
    public Cursor getFilesInTask(long taskId) {
        String selection = FileEntry.COLUMN_TASK_KEY + "=?";
        String orderBy = FileEntry._ID + " ASC";
        Cursor cursor = mSQLiteDatabase.query(
                FileEntry.TABLE_NAME,
                null,
                selection,
                new String[]{String.valueOf(taskId)},
                null,
                null,
                orderBy
        );
        return cursor;
    }

    /**
     * The integer is bound as a string: direction 1 binds "1" to direction=?, and the column's
     * integer affinity makes it match a stored 1.
     */
    public Cursor getTasksByDirection(int direction) {
        String selection = TaskEntry.COLUMN_DIRECTION + "=?";
        String orderBy = TaskEntry.COLUMN_DATE + " DESC";
        Cursor cursor = mSQLiteDatabase.query(
                TaskEntry.TABLE_NAME,
                null,
                selection,
                new String[]{String.valueOf(direction)},
                null,
                null,
                orderBy
        );
        return cursor;
    }

    /**
     * Every file row across all tasks, most recently inserted first.
     */
    public Cursor getAllHistoryFiles() {
        String orderBy = FileEntry._ID + " DESC";
        Cursor cursor = mSQLiteDatabase.query(
                FileEntry.TABLE_NAME,
                null,
                null,
                null,
                null,
                null,
                orderBy
        );

        return cursor;
    }


    /**
     * Overwrites all five task columns, not only the changed ones, so callers must pass the
     * current values for fields they keep. Returns 1 if the id exists, else 0.
     */
    public int updateTask(
            long taskId,
            long timeStamp,
            int status,
            int numOfFiles,
            int direction,
            String endUser) {
        ContentValues values = createNewTaskValues(timeStamp, direction, numOfFiles, status, endUser);
        return mSQLiteDatabase.update(
                TaskEntry.TABLE_NAME,
                values,
                TaskEntry._ID + "=?",
                new String[]{String.valueOf(taskId)});
    }

    public int updateTaskStatus(long taskId, int status) {
        ContentValues taskValue = new ContentValues();
        taskValue.put(TaskEntry.COLUMN_STATUS, status);
        return mSQLiteDatabase.update(
                TaskEntry.TABLE_NAME,
                taskValue,
                TaskEntry._ID + "=?",
                new String[]{String.valueOf(taskId)}
        );
    }

    /**
     * Rewrites every file column in the same way, including the owning task id.
     */
    public int updateFile(long fileId,
                          long taskId, String path,
                          String fileName, long size, int status) {

        ContentValues values = createNewShareFileValues(taskId, path, fileName, size, status);

        return mSQLiteDatabase.update(
                FileEntry.TABLE_NAME,
                values,
                FileEntry._ID + "=?",
                new String[]{String.valueOf(fileId)}
        );
    }


    public int deleteTask(long id) {
        return mSQLiteDatabase.delete(
                TaskEntry.TABLE_NAME,
                TaskEntry._ID + "=?",
                new String[]{String.valueOf(id)}
        );
    }

    public int deleteAllTasks() {
        // The where clause "1" matches every row and makes delete return the number of rows
        // removed; cascading also empties share_file.
        return mSQLiteDatabase.delete(TaskEntry.TABLE_NAME, "1", null);

    }

    public int deleteFile(long id) {
        return mSQLiteDatabase.delete(
                FileEntry.TABLE_NAME,
                FileEntry._ID + "=?",
                new String[]{String.valueOf(id)}
        );


    }


    /**
     * Removes a task's files but leaves the task row, so its count column keeps its old value.
     */
    public int deleteFilesWithTask(long taskId) {
        return mSQLiteDatabase.delete(FileEntry.TABLE_NAME, FileEntry.COLUMN_TASK_KEY + " =? ", new String[]{String.valueOf(taskId)});
    }


    private ContentValues createNewTaskValues(long date, int direction, int numOfFiles, int status, String endUser) {
        ContentValues taskValues = new ContentValues();
        taskValues.put(TaskEntry.COLUMN_DATE, date);
        taskValues.put(TaskEntry.COLUMN_STATUS, status);
        taskValues.put(TaskEntry.COLUMN_NUM_FILES, numOfFiles);
        taskValues.put(TaskEntry.COLUMN_DIRECTION, direction);
        taskValues.put(TaskEntry.COLUMN_END_USER, endUser);
        return taskValues;
    }

    /**
     * Each call builds a new SendoDbHelper, whose getWritableDatabase first runs onCreate or
     * onUpgrade if the file is missing or on an older version.
     */
    private SQLiteDatabase getWritableDatabase(Context context) {
        SendoDbHelper dbHelper = new SendoDbHelper(context);
        return dbHelper.getWritableDatabase();

    }

    private SQLiteDatabase getReadableDatabase(Context context) {
        SendoDbHelper dbHelper = new SendoDbHelper(context);
        return dbHelper.getReadableDatabase();

    }

}
