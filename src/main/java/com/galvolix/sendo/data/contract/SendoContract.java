package com.galvolix.sendo.data.contract;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Shared names for the local database. Table and column strings here must match the schema that
 * SendoDbHelper creates.
 */
public final class SendoContract {
    //the content authority
    public static final String CONTENT_AUTHORITY = "com.galvolix.sendo";

    // the base of all URI's which apps  will use to contact the content provider
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    //possible paths - appended to base content URI
    public static final String PATH_TASK = "task";

    public static final String PATH_File = "share_file";

    public static final class TaskEntry implements BaseColumns {

        /**
         * MIME types for a list of tasks and for a single task, both under this authority's task
         * path.
         */
        public static final String CONTENT_DIR_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/"
                        + PATH_TASK;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/"
                        + PATH_TASK;
        /**
         * The content URI for this table.
         */
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_TASK).build();

        public static final String TABLE_NAME = "task";


        //task status
        public static final String COLUMN_STATUS = "status";

        public static final String COLUMN_DATE = "date";

        public static final String COLUMN_DIRECTION = "direction";

        //name of the other device
        public static final String COLUMN_END_USER = "enduser";

        //num files in this task
        public static final String COLUMN_NUM_FILES = "count";
    }


    /**
     * One row per file. Each row belongs to a task through COLUMN_TASK_KEY.
     */
    public static final class FileEntry implements BaseColumns {

        public static final String TABLE_NAME = "share_file";

        public static final String COLUMN_TASK_KEY = "task_id";

        public static final String COLUMN_PATH = "path";

        public static final String COLUMN_NAME = "name";

        public static final String COLUMN_SIZE = "size";

        public static final String COLUMN_STATUS = "status";


    }
}
