/*
 * Gathers files to share from an Android share intent, a list of paths or stored history entries,
 * turns them into FileItem objects and then into ShareItem objects whose download URLs point at
 * the local web server, and opens the send screen. Two fields hold the current send: mShareList
 * and mTaskId. Each entry point clears them and resets the task id to -1 before building its list.
 * Only sendFilesWithExistTask keeps a real task id, and only when the database still has that
 * task. The database helpers each open and close their own SendoDbUtilities connection.
 */
package com.galvolix.sendo.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.galvolix.sendo.activity.FilesSendActivity;
import com.galvolix.sendo.activity.PermissionsRequestActivity;
import com.galvolix.sendo.activity.SendQRActivity;
import com.galvolix.sendo.activity.SentReceivedTasksActivity;
import com.galvolix.sendo.activity.TabsContainer;
import com.galvolix.sendo.constant.AppConstants;
import com.galvolix.sendo.data.helper.SendoDbUtilities;
import com.galvolix.sendo.data.model.HistoryFile;
import com.galvolix.sendo.hotspot.server.SimpleWebServer;
import com.galvolix.sendo.model.FileItem;
import com.galvolix.sendo.model.ShareItem;
import com.google.gson.Gson;
import com.ipaulpro.afilechooser.utils.FileUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiShareFilesHelper {
    /**
     * Id of the task the current send belongs to, or -1 when there is none; it is passed to the
     * send screen as "task_id" and used by storeListInDB as the task of every inserted row.
     */
    private long mTaskId;
    /**
     * Files of the current send, read by getShareItemList; sendFilesWithNewTask and
     * sendFilesWithExistTask replace the list object rather than filling it.
     */
    private List<FileItem> mShareList;
    private Activity mActivity;

    public WifiShareFilesHelper(Activity activity) {
        mActivity = activity;
        mShareList = new ArrayList<>();
        mTaskId = -1l;
    }

    /**
     * Handles ACTION_SEND with one stream or plain text, and ACTION_SEND_MULTIPLE with several
     * streams; a null or other action leaves the list empty, and sendFilesWithNewTask then returns
     * without opening any screen.
     */
    public void sendFilesFromIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        mShareList.clear();
        mTaskId = -1l;
        final String action = intent.getAction();
        List<FileItem> fileItemList = new ArrayList<>();
        if (action != null) {
            if (action.equals(Intent.ACTION_SEND)) {
                final CharSequence message = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
                final Uri fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                FileItem fileItem = null;
                if (fileUri != null) {
                    fileItem = getFileItemFromUri(fileUri);
                } else if (!TextUtils.isEmpty(message)) {
                    String filePath = writeTextToFile(message.toString());
                    fileItem = getFileItemFromPath(filePath);
                }
                if (fileItem != null) {
                    fileItemList.add(fileItem);
                }
            } else if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                final List<Uri> fileUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (fileUris != null) {
                    for (final Uri uri : fileUris) {
                        final FileItem fileItem = getFileItemFromUri(uri);
                        if (fileItem != null) {
                            fileItemList.add(fileItem);
                        }
                    }
                }
            }
        }
        sendFilesWithNewTask(fileItemList);
    }

    /**
     * Stores shared text as a .txt file so it can be served like any other file; a null return
     * makes getFileItemFromPath return null, so nothing gets added for the text.
     */
    private String writeTextToFile(String shareText) {
        String parentPath = "";

        File sendoDir;
        // Uses the shared save directory only with storage permission, otherwise the app's private
        // files directory.
        if (PermissionsRequestActivity.hasStoragePermissions(mActivity)) {
            sendoDir = new File(AppConstants.SAVE_DIR, "sharetxt");
        } else {
            sendoDir = new File(mActivity.getFilesDir(), "sharetxt");
        }
        parentPath = sendoDir.getAbsolutePath();
        // If "sharetxt" exists as a plain file, isDirectory is false and mkdirs fails, so the text
        // goes straight into the private files directory.
        if (!sendoDir.exists() || !sendoDir.isDirectory()) {
            if (!sendoDir.mkdirs()) {
                parentPath = mActivity.getFilesDir().getAbsolutePath();
            }
        }

        // The nanoTime suffix keeps two shares of text from overwriting each other's file.
        File textFile = new File(parentPath, "text-" + System.nanoTime() + ".txt");
        BufferedWriter writer = null;
        try {
            // OutputStreamWriter without a charset uses the platform default encoding.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(textFile)));
            writer.write(shareText);
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (writer != null) {
                    writer.flush();
                    writer.close();
                }
            } catch (IOException e) {
                // The text did not all reach the file: nothing is shared.
                return null;
            }
        }
        return textFile.getAbsolutePath();
    }

    /**
     * Paths that are empty or point to no existing file are skipped; if none remain, no screen is
     * opened.
     */
    public void sendFiles(List<String> fileList) {
        if (fileList == null || fileList.isEmpty()) {
            return;
        }
        mShareList.clear();
        mTaskId = -1l;
        List<FileItem> fileItemList = new ArrayList<>();
        for (String path : fileList) {
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                FileItem fileItem = getFileItemFromPath(path);
                if (fileItem != null) {
                    fileItemList.add(fileItem);
                }
            }
        }
        sendFilesWithNewTask(fileItemList);

    }

    /**
     * Returns true only when the QR send screen was started; an empty list, an empty item list or
     * an unready FilesSendActivity give false.
     */
    public boolean sendFilesWithNewTask(List<FileItem> shareList) {
        if (shareList == null || shareList.size() == 0) {
            return false;
        }
        if (mShareList == null) {
            mShareList = new ArrayList<>();
        }
        mShareList.clear();
        mTaskId = -1;
        // The caller's list is kept by reference, and getShareItemList renames its non-app items
        // through setName, so the caller's FileItem objects change too.
        mShareList = shareList;
        List<ShareItem> shareItems = getShareItemList();
        if (shareItems == null) {
            return false;
        }
        return startSendProcess(shareItems);
    }

    /**
     * Saves one history row per item with status -1 under mTaskId, so the task id must be set (for
     * example with setTaskId) before the call. The ids returned by the bulk insert are then
     * written back into the items in list order.
     */
    public void storeListInDB(List<ShareItem> shareItems, int direction) {
        // Store in db
        ContentValues[] cv = new ContentValues[shareItems.size()];
        for (int i = 0; i < shareItems.size(); i++) {
            long fileSize = 0;
            String filePath = "";
            String fileName = "";
            ShareItem item = shareItems.get(i);

            // The stored path is whatever remains of the URL once the endpoint text is removed,
            // trimmed.
            if (direction == SentReceivedTasksActivity.SEND_DIRECTION) {
                // Only for a send is the local path recovered, by stripping the server's
                // download endpoint from the URL. A receive stores an empty path.
                filePath = item.getDownloadUrl().replace(SimpleWebServer.getDownloadFileEndPoint(), "").trim();
            }
            fileSize = item.getFileSize();
            fileName = item.getFileName();
            cv[i] = SendoDbUtilities.createNewShareFileValues(mTaskId, filePath, fileName, fileSize, -1);
        }

        SendoDbUtilities sendoDbUtilities = new SendoDbUtilities(mActivity);
        sendoDbUtilities.openWritableDatabase();


        long[] fileIds = sendoDbUtilities.shareFileBulkInsert(cv);
        // Relies on the bulk insert returning one id per row, in the same order as shareItems.
        for (int i = 0; i < shareItems.size(); i++) {
            shareItems.get(i).setId(fileIds[i]);
        }
        sendoDbUtilities.closeDB();
    }

    /**
     * Resends history entries, reusing their database ids when the task still exists. Entries
     * whose file is gone are dropped together with their id, which keeps fileItemList and fileIds
     * the same length.
     */
    public void sendFilesWithExistTask(List<HistoryFile> historyFileList, long taskId) {
        if (historyFileList == null || historyFileList.size() == 0) {
            return;
        }
        mShareList.clear();
        mTaskId = -1l;
        List<FileItem> fileItemList = new ArrayList<>();
        List<Long> fileIds = new ArrayList<>();
        for (HistoryFile historyFile : historyFileList) {
            if (historyFile != null) {
                FileItem fileItem = convertHistoryToFileItem(historyFile);
                if (fileItem != null) {
                    fileItemList.add(fileItem);
                    fileIds.add(historyFile.getId());
                }
            }
        }

        // When the task is gone, the send falls back to a new task with id -1, and items keep the
        // list-index ids from getShareItemList.
        if (!isExistTask(taskId)) {
            sendFilesWithNewTask(fileItemList);
            return;
        }
        mTaskId = taskId;
        mShareList = fileItemList;
        List<ShareItem> shareItemList = getShareItemList();
        // Null means every history file was missing, so nothing is sent.
        if (shareItemList == null) {
            return;
        }
        for (int i = 0; i < shareItemList.size(); i++) {
            // Share item i takes the id of the i-th history entry that was kept.
            shareItemList.get(i).setId(fileIds.get(i));
        }
        startSendProcess(shareItemList);
    }

    /**
     * Like sendFilesWithExistTask but always under a new task: history ids are not reused and
     * mTaskId stays -1.
     */
    public void resendFilesWithNewTask(List<HistoryFile> historyFileList) {
        if (historyFileList == null || historyFileList.size() == 0) {
            return;
        }
        mShareList.clear();
        mTaskId = -1l;
        List<FileItem> fileItemList = new ArrayList<>();
        for (HistoryFile historyFile : historyFileList) {
            if (historyFile != null) {
                FileItem fileItem = convertHistoryToFileItem(historyFile);
                if (fileItem != null) {
                    fileItemList.add(fileItem);
                }
            }
        }

        sendFilesWithNewTask(fileItemList);
    }

    /**
     * Builds one ShareItem per FileItem, in list order, with the list index as its first id. Null
     * is returned for an empty list so callers can stop before opening a screen.
     */
    private List<ShareItem> getShareItemList() {
        if (mShareList.size() <= 0) {
            return null;
        }
        List<ShareItem> items = new ArrayList<>();
        for (int i = 0; i < mShareList.size(); i++) {
            FileItem fileItem = mShareList.get(i);
            String filePath = fileItem.getPath();
            String name = FileUtils.getNameWithExtension(filePath);
            // Apps keep their stored display name, with ".apk" appended when missing, so "Maps" is
            // sent as "Maps.apk". If the display name is empty, the name taken from the path is
            // used.
            if (AppUtils.getFileType(filePath) == TabsContainer.APP_TYPE) {
                String appName = fileItem.getName();
                if (!TextUtils.isEmpty(appName)) {
                    if (!appName.endsWith(".apk")) {
                        name = appName + ".apk";
                    } else {
                        name = appName;
                    }
                }
            } else {
                // For other files, the FileItem gets the name taken from the path, so it matches
                // the name being sent.
                fileItem.setName(name);
            }
            long fileSize = fileItem.getSizeValue();
            // The URL embeds the local file path, which storeListInDB later recovers by removing
            // the endpoint again.
            String downloadUrl = SimpleWebServer.getDownloadUrl(SimpleWebServer.getDownloadFileEndPoint(), filePath);
            ShareItem item = new ShareItem(name, downloadUrl, fileSize, i);
            items.add(item);
        }
        return items;
    }

    /**
     * Initialize if neccessary and start the sharing process.
     *
     * @param items The files to be shared.
     */
    private boolean startSendProcess(List<ShareItem> items) {
        // When FilesSendActivity is not ready, that screen is opened without the list, so the
        // items are dropped and the caller gets false.
        if (FilesSendActivity.isReady) {
            Intent sendQRIntent = new Intent(mActivity, SendQRActivity.class);
            sendQRIntent.putExtra("task_id", mTaskId);
            Gson gson = new Gson();
            // The item list travels to SendQRActivity as a single Gson JSON string extra.
            sendQRIntent.putExtra("sharelist", gson.toJson(items));
            mActivity.startActivity(sendQRIntent);
            return true;
        } else {
            Intent filesSendIntent = new Intent(mActivity, FilesSendActivity.class);
            mActivity.startActivity(filesSendIntent);
        }
        return false;
    }

    /**
     * A task exists when getTaskInfo returns a cursor with at least one row; a null cursor counts
     * as no task.
     */
    private boolean isExistTask(long taskId) {
        SendoDbUtilities sendoDbUtilities = new SendoDbUtilities(mActivity);
        sendoDbUtilities.openReadableDatabase();
        Cursor cursor = sendoDbUtilities.getTaskInfo(taskId);
        boolean isExistTask = (cursor != null && cursor.getCount() > 0);
        FileUtils.closeQuietly(cursor);
        sendoDbUtilities.closeDB();
        return isExistTask;
    }

    /**
     * Creates the task row stamped with the current time and returns the id given by
     * SendoDbUtilities.createNewTask.
     */
    public long createNewTask(int direction, int numFiles, String endUser) {
        long taskId;
        SendoDbUtilities sendoDbUtilities = new SendoDbUtilities(mActivity);
        sendoDbUtilities.openWritableDatabase();
        taskId = sendoDbUtilities.createNewTask(System.currentTimeMillis(), direction, numFiles, 0, endUser);
        sendoDbUtilities.closeDB();
        return taskId;

    }

    public int updateTaskStatus(long id, int status) {
        SendoDbUtilities sendoDbUtilities = new SendoDbUtilities(mActivity);
        sendoDbUtilities.openWritableDatabase();
        int returnVal = sendoDbUtilities.updateTaskStatus(id, status);
        sendoDbUtilities.closeDB();
        return returnVal;
    }

    /**
     * True when at least one row was deleted.
     */
    public boolean deleteTask(long id) {
        SendoDbUtilities sendoDbUtilities = new SendoDbUtilities(mActivity);
        sendoDbUtilities.openWritableDatabase();
        int returnVal = sendoDbUtilities.deleteTask(id);
        sendoDbUtilities.closeDB();
        return (returnVal > 0);
    }

    /**
     * Returns null when the path is empty or the file no longer exists. The size comes from the
     * history record, not the file on disk, while the dates come from the file. Unlike
     * getFileItemFromPath, the item is not marked checked.
     */
    private FileItem convertHistoryToFileItem(HistoryFile historyFile) {
        if (historyFile == null) {
            return null;
        }
        String name = historyFile.getName();
        String path = historyFile.getPath();
        long sizeValue = historyFile.getSize();
        FileItem fileItem = null;
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            File file = new File(path);
            fileItem = new FileItem();
            fileItem.setSizeValue(sizeValue);
            fileItem.setSize(AppUtils.getReadableFileSize(sizeValue));
            fileItem.setFileType(AppUtils.getFileType(path));
            fileItem.setLastModifiedValue(file.lastModified());
            fileItem.setLastModified(AppUtils.formatDate(file.lastModified()));
            fileItem.setName(name);
            fileItem.setPath(path);
        }
        return fileItem;
    }

    /**
     * Inserts one history row and returns the id given by SendoDbUtilities.createNewShareFile.
     */
    public long createNewHistoryFile(long taskId, String path, String name, long fileSize, int status) {
        long id;

        // Save file in DB
        SendoDbUtilities sendoDbUtilities = new SendoDbUtilities(mActivity);
        sendoDbUtilities.openWritableDatabase();
        id = sendoDbUtilities.createNewShareFile(taskId, path, name, fileSize, status);
        sendoDbUtilities.closeDB();
        return id;
    }

    public int updateHistoryFile(long id, long taskId, String path, String name, long fileSize, int status) {
        SendoDbUtilities sendoDbUtilities = new SendoDbUtilities(mActivity);
        sendoDbUtilities.openWritableDatabase();
        int returnVal = sendoDbUtilities.updateFile(id, taskId, path, name, fileSize, status);
        sendoDbUtilities.closeDB();
        return returnVal;
    }

    /**
     * FileUtils.getPath resolves the URI to a file path; a null or empty path gives a null item,
     * so the URI is skipped.
     */
    private FileItem getFileItemFromUri(Uri uri) {
        if (uri != null) {
            String path = FileUtils.getPath(mActivity, uri);
            return getFileItemFromPath(path);
        }
        return null;
    }

    /**
     * Returns null for an empty path or a missing file. Otherwise it builds a checked FileItem
     * from the file on disk, keyed by its absolute path, which getShareItemList puts into the
     * download URL.
     */
    private FileItem getFileItemFromPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        FileItem fileItem = new FileItem();
        fileItem.setSize(AppUtils.getReadableFileSize(file.length()));
        fileItem.setSizeValue(file.length());
        fileItem.setName(file.getName());
        fileItem.setLastModifiedValue(file.lastModified());
        fileItem.setLastModified(AppUtils.formatDate(file.lastModified()));
        fileItem.setFileType(AppUtils.getFileType(file.getAbsolutePath()));
        fileItem.setPath(file.getAbsolutePath());
        fileItem.setChecked(true);
        return fileItem;
    }

    /**
     * Lets a caller set the task before storeListInDB tags rows with mTaskId.
     */
    public void setTaskId(long taskId) {
        mTaskId = taskId;
    }

    /**
     * Parses an object whose "list" array holds file_name, download_url, file_length and id for
     * each file. Malformed JSON or a missing "list" gives an empty list. An entry missing any
     * field is skipped alone, so the other entries are still returned. Names are URI-decoded, so
     * "a%20b.txt" becomes "a b.txt".
     */
    public static ArrayList<ShareItem> getFileListFromJson(String json) {
        ArrayList<ShareItem> items = new ArrayList<>();
        JSONObject jsonObject;
        JSONArray list = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            return items;
        }
        try {
            list = jsonObject.getJSONArray("list");
        } catch (JSONException e) {
            return items;
        }

        for (int i = 0; i < list.length(); i++) {
            try {
                JSONObject itemJson = list.getJSONObject(i);
                String name = Uri.decode(itemJson.getString("file_name"));
                String downloadUrl = itemJson.getString("download_url");
                long size = itemJson.getLong("file_length");
                int id = itemJson.getInt("id");
                ShareItem item = new ShareItem(name, downloadUrl, size, id);
                items.add(item);
            } catch (JSONException e) {
            }
        }
        return items;
    }
}
