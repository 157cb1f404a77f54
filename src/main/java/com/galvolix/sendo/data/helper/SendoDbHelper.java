/*
 * Creates and versions the SQLite file behind the transfer history. onCreate builds a task table
 * and a share_file table whose rows point at a task by id. onUpgrade discards both tables and
 * rebuilds them. onOpen turns on foreign-key enforcement, so deleting a task also deletes its file
 * rows. Callers get databases through getReadableDatabase or getWritableDatabase, which run these
 * hooks when needed.
 */
package com.galvolix.sendo.data.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galvolix.sendo.data.contract.SendoContract.FileEntry;
import com.galvolix.sendo.data.contract.SendoContract.TaskEntry;

public class SendoDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade run on the next open, and that wipes all stored history.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "sendo.db";

    public SendoDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // status defaults to -1 only when an insert leaves it out, and the date is stored as an
        // integer.
        final String SQL_CREATE_TASK_TABLE = "CREATE TABLE " + TaskEntry.TABLE_NAME + " (" +
                //task is identified by an Id
                TaskEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                TaskEntry.COLUMN_DATE + " INTEGER NOT NULL," +
                //task status defaults to -1
                TaskEntry.COLUMN_STATUS + " INTEGER DEFAULT -1," +
                TaskEntry.COLUMN_NUM_FILES + " INTEGER NOT NULL," +
                //sender or receiver role
                TaskEntry.COLUMN_DIRECTION + " INTEGER NOT NULL," +
                TaskEntry.COLUMN_END_USER + " TEXT NOT NULL" +
                ");";

        final String SQL_CREATE_SHARE_FILE_TABLE = "CREATE TABLE " + FileEntry.TABLE_NAME + " (" +
                FileEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                FileEntry.COLUMN_NAME + " TEXT NOT NULL," +
                FileEntry.COLUMN_PATH + " TEXT NOT NULL," +
                FileEntry.COLUMN_SIZE + " INTEGER NOT NULL," +
                FileEntry.COLUMN_STATUS + " INTEGER DEFAULT -1," +
                FileEntry.COLUMN_TASK_KEY + " INTEGER NOT NULL," +

                //onDelete clause, --> delete all records for that id in share_file table
                " FOREIGN KEY (" + FileEntry.COLUMN_TASK_KEY + ") REFERENCES " +
                TaskEntry.TABLE_NAME + " (" + TaskEntry._ID + ") ON DELETE CASCADE" +
                ");";

        db.execSQL(SQL_CREATE_TASK_TABLE);
        db.execSQL(SQL_CREATE_SHARE_FILE_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrade keeps no rows: both tables are dropped and recreated from onCreate's schema, so
        // going from version 2 to 3 loses every task and file entry.
        db.execSQL("DROP TABLE IF EXISTS " + TaskEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + FileEntry.TABLE_NAME);
        onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }
}
