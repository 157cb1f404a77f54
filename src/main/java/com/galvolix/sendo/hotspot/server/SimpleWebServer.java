package com.galvolix.sendo.hotspot.server;

import android.app.Activity;
import android.net.Uri;

import com.galvolix.sendo.hotspot.HttpClient;
import com.galvolix.sendo.hotspot.HttpServer;
import com.galvolix.sendo.hotspot.eventbus.EventBusUtils;
import com.galvolix.sendo.hotspot.eventbus.sender.FileSendComplete;
import com.galvolix.sendo.hotspot.eventbus.sender.FileSendFail;
import com.galvolix.sendo.hotspot.eventbus.sender.FileSendProgress;
import com.galvolix.sendo.hotspot.eventbus.sender.FileSendStart;
import com.galvolix.sendo.hotspot.eventbus.sender.StopServerRequest;
import com.galvolix.sendo.logger.Logger;
import com.galvolix.sendo.model.ShareItem;
import com.galvolix.sendo.utils.WifiHotspotUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sender's server. It lists the shared files as JSON, sends each shared file to the request id
 * the list gave it, posting the transfer on the event bus, and posts the receiver's stop request.
 */
public class SimpleWebServer extends NanoHTTPD {

    private static final String TAG = SimpleWebServer.class.getSimpleName();
    private static final String REQUEST_FILES_PATH = "/files";
    private static final String DOWNLOAD_FILE_PATH = "/download";
    private static final String STOP_SERVER_PATH = "/stop";
    private static final String HEADER_SERVER_DEVICE_NAME = "server-device-name";

    private final List<ShareItem> mShareItems = new CopyOnWriteArrayList<>();
    private final Map<Integer, IHTTPSession> mSessions = new ConcurrentHashMap<>();
    private final Set<Integer> mCancelledIds = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
    private final boolean mDebug;
    private volatile boolean mPaused;
    private volatile boolean mBroadcast = true;

    public SimpleWebServer(Activity context, String host, int port, List<ShareItem> shareItems, boolean debug) {
        super(host, port);
        mDebug = debug;
        addFileList(shareItems);
    }

    public SimpleWebServer(Activity context, int port, List<ShareItem> shareItems, boolean debug) {
        this(context, null, port, shareItems, debug);
    }

    private static String getServerUrl() {
        return "http://" + HttpServer.SERVER_IP + ":" + HttpServer.SERVER_PORT;
    }

    public static String getRequestFilesEndPoint() {
        return getServerUrl() + REQUEST_FILES_PATH;
    }

    public static String getDownloadFileEndPoint() {
        return getServerUrl() + DOWNLOAD_FILE_PATH;
    }

    public static String getStopServerEndPoint() {
        return getServerUrl() + STOP_SERVER_PATH;
    }

    /**
     * The path is the file's absolute path, so callers get it back by removing the end point.
     */
    public static String getDownloadUrl(String endPoint, String path) {
        return endPoint + path;
    }

    public void addFileList(List<ShareItem> shareItems) {
        if (shareItems != null) {
            mShareItems.addAll(shareItems);
        }
    }

    public void clearShareFileList() {
        mShareItems.clear();
    }

    /**
     * A paused server holds every running transfer until it is resumed.
     */
    public void setPaused(boolean paused) {
        mPaused = paused;
    }

    public boolean isPaused() {
        return mPaused;
    }

    public Map<Integer, IHTTPSession> getHttpSessionMaps() {
        return mSessions;
    }

    public IHTTPSession getHttpSession(int requestId) {
        return mSessions.get(requestId);
    }

    /**
     * A running transfer of this request stops and fails; later requests for it are refused.
     */
    public void cancelRequest(int requestId) {
        mCancelledIds.add(requestId);
    }

    /**
     * The transfer events are posted only while broadcasting, which is on from the start.
     */
    public void enableBroadcast() {
        mBroadcast = true;
    }

    public void disableBroadcast() {
        mBroadcast = false;
    }

    public boolean isBroadCastEnabled() {
        return mBroadcast;
    }

    private void post(Object event) {
        if (mBroadcast) {
            EventBusUtils.post(event);
        }
    }

    /**
     * Never gzip, so a download's Content-Length is the file's length.
     */
    @Override
    protected boolean useGzipWhenAccepted(Response response) {
        return false;
    }

    @Override
    public Response serve(fi.iki.elonen.NanoHTTPD.IHTTPSession request) {
        String uri = request.getUri();
        if (mDebug) {
            Logger.d(TAG, request.getMethod() + " " + uri + " from " + request.getHeaders().get(HttpClient.HEADER_DEVICE_NAME));
        }
        if (REQUEST_FILES_PATH.equals(uri)) {
            return getFileList();
        }
        if (uri.startsWith(DOWNLOAD_FILE_PATH + "/")) {
            return download(request);
        }
        if (STOP_SERVER_PATH.equals(uri)) {
            EventBusUtils.post(new StopServerRequest());
            return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, "OK");
        }
        return notFound();
    }

    private static Response notFound() {
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
    }

    /**
     * {"list": [{"file_name": URL-encoded name, "download_url", "file_length", "id": request id}]}
     */
    private Response getFileList() {
        JSONArray list = new JSONArray();
        String json;
        try {
            for (ShareItem item : mShareItems) {
                list.put(new JSONObject()
                        .put("file_name", Uri.encode(item.getFileName()))
                        .put("download_url", item.getDownloadUrl())
                        .put("file_length", item.getFileSize())
                        .put("id", item.getRequestId()));
            }
            json = new JSONObject().put("list", list).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Response response = newFixedLengthResponse(Response.Status.OK, "application/json", json);
        String deviceName = WifiHotspotUtils.getDeviceName();
        if (deviceName != null) {
            response.addHeader(HEADER_SERVER_DEVICE_NAME, deviceName);
        }
        return response;
    }

    private static int getRequestId(fi.iki.elonen.NanoHTTPD.IHTTPSession request) {
        List<String> ids = request.getParameters().get(HttpClient.PARAM_REQUEST_ID);
        try {
            return ids == null ? -1 : Integer.parseInt(ids.get(0));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The path of the shared item of this request id, or null when none is shared. The URL's path
     * is not used: the client URL-decodes it, so a '+' in a name arrives as a space.
     */
    private String getSharedPath(int requestId) {
        for (ShareItem item : mShareItems) {
            if (item.getRequestId() == requestId) {
                return item.getDownloadUrl().replace(getDownloadFileEndPoint(), "").trim();
            }
        }
        return null;
    }

    /**
     * Sends a shared file to its request, which becomes that id's session: sending (2), then sent
     * (0) once the whole file is written or failed (1).
     */
    private Response download(fi.iki.elonen.NanoHTTPD.IHTTPSession request) {
        final int requestId = getRequestId(request);
        final String path = getSharedPath(requestId);
        if (path == null) {
            return notFound();
        }
        if (mCancelledIds.contains(requestId)) {
            return newFixedLengthResponse(Response.Status.GONE, MIME_PLAINTEXT, "Cancelled");
        }
        final IHTTPSession session = new TransferSession(request);
        mSessions.put(requestId, session);
        final File file = new File(path);
        final long length = file.length();
        final Transfer transfer;
        try {
            transfer = new Transfer(new FileInputStream(file), requestId, length);
        } catch (FileNotFoundException e) {
            finish(session, requestId, false);
            return notFound();
        }
        session.setStatus(2);
        post(new FileSendStart(requestId));
        return new Response(Response.Status.OK, getMimeTypeForFile(path), transfer, length) {
            @Override
            protected void send(OutputStream outputStream) {
                super.send(outputStream);
                // Response.send closes the body only after writing and flushing all of it.
                boolean sent = transfer.mClosed && transfer.mSent == length;
                // A body broken off ends the connection, so the receiver sees the failure at once.
                closeConnection(!sent);
                finish(session, requestId, sent);
            }
        };
    }

    private void finish(IHTTPSession session, int requestId, boolean sent) {
        session.setStatus(sent ? 0 : 1);
        session.setFinished(true);
        post(sent ? new FileSendComplete(requestId) : new FileSendFail(requestId));
    }

    /**
     * The file as the response reads it: counted and posted as progress, held while the server is
     * paused, broken off once its request is cancelled.
     */
    private class Transfer extends FilterInputStream {
        private final int mRequestId;
        private final long mLength;
        private long mSent;
        private boolean mClosed;

        Transfer(InputStream in, int requestId, long length) {
            super(in);
            mRequestId = requestId;
            mLength = length;
        }

        @Override
        public int read(byte[] buffer, int offset, int count) throws IOException {
            while (mPaused && !mCancelledIds.contains(mRequestId)) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
            }
            if (mCancelledIds.contains(mRequestId)) {
                throw new IOException("Request " + mRequestId + " cancelled");
            }
            int read = super.read(buffer, offset, count);
            if (read > 0) {
                mSent += read;
                post(new FileSendProgress(mRequestId, mSent, mSent * 100.0 / mLength));
            }
            return read;
        }

        @Override
        public void close() throws IOException {
            mClosed = true;
            super.close();
        }
    }
}
