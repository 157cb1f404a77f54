/*
 * Keeps at most one embedded SimpleWebServer in a static field and offers static controls for it.
 * These start it or add files to a running one, stop or pause it, read its HTTP sessions, cancel a
 * request and toggle broadcast. The query methods answer false or null when there is no server.
 * Stop, pause, resume and the session reads catch every exception, so callers get no error signal
 * from them.
 */
package com.galvolix.sendo.hotspot;

import android.app.Activity;

import com.galvolix.sendo.hotspot.server.NanoHTTPD;
import com.galvolix.sendo.hotspot.server.ServerRunner;
import com.galvolix.sendo.hotspot.server.SimpleWebServer;
import com.galvolix.sendo.model.ShareItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpServer {

    /**
     * Shared by every static method; it is null until start and again after stopServer.
     */
    private static SimpleWebServer httpServer;

    // The hotspot owner's address; the system property sendo.server.ip overrides it (127.0.0.1 in tests).
    public static final String SERVER_IP = System.getProperty("sendo.server.ip", "192.168.43.1");
    public static final int SERVER_PORT = 5550;

    /**
     * Only creates a server when none is held, and does not start it.
     */
    private HttpServer(Activity context, String host, int port, ArrayList<ShareItem> filelist, boolean debug) {
        if (httpServer == null)
            httpServer = new SimpleWebServer(context, host, port, filelist, debug);
    }

    private HttpServer(Activity context, int port, ArrayList<ShareItem> filelist, boolean debug) {

        this(context, null, port, filelist, debug);
    }

    public static void start(Activity context, List<ShareItem> shareItems) {

        // A server that exists but is no longer alive is replaced, not restarted; a live one keeps
        // its list and gets shareItems added to it.
        if (httpServer == null || !httpServer.isAlive()) {
            // This overload takes no host, and the debug flag is always true here.
            httpServer = new SimpleWebServer(context, SERVER_PORT, shareItems, true);
            ServerRunner.executeInstance(httpServer);
        } else {
            httpServer.addFileList(shareItems);
        }
    }

    public static boolean isAlive() {

        return httpServer != null && httpServer.isAlive();
    }

    public static void stopServer() {

        try {
            // Clears the shared list before stopping, then drops the reference so the next start
            // builds a new server; a server that is not alive is left as it is.
            if (httpServer != null && httpServer.isAlive()) {
                httpServer.clearShareFileList();
                httpServer.stop();
                httpServer = null;
            }
        } catch (Exception ignored) {
        }
    }

    public static void pauseServer() {

        try {
            if (httpServer != null && httpServer.isAlive()) {
                // Only sets a flag on the live server; the server itself keeps running.
                httpServer.setPaused(true);
            }
        } catch (Exception ignored) {
        }
    }

    public static void resumeServer() {
        try {
            if (httpServer != null && httpServer.isAlive()) {
                httpServer.setPaused(false);
            }
        } catch (Exception ignored) {
        }
    }

    public static boolean getPause() {

        try {
            if (httpServer != null && httpServer.isAlive()) {
                return httpServer.isPaused();
            }
        } catch (Exception ignored) {
        }
        // No server, or a dead one, reads as not paused.
        return false;
    }

    public static Map<Integer, NanoHTTPD.IHTTPSession> getAllSessions() {

        try {
            if (httpServer != null && httpServer.isAlive()) {
                return httpServer.getHttpSessionMaps();
            }
        } catch (Exception ignored) {
        }
        // Callers must handle null when no live server exists.
        return null;
    }

    public static NanoHTTPD.IHTTPSession getHttpSession(int id) {
        try {
            if (httpServer != null && httpServer.isAlive()) {
                return httpServer.getHttpSession(id);
            }
        } catch (Exception e) {
            // The exception is printed, then null is returned as when no server exists.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike start, this does nothing when no server exists and does not check isAlive.
     */
    public static void addNewFiles(List<ShareItem> shareItems) {

        if (httpServer != null)
            httpServer.addFileList(shareItems);
    }

    public static void clearList() {

        if (httpServer != null)
            httpServer.clearShareFileList();
    }

    public static void cancelRequest(int requestId) {

        // Only null is guarded, so the call is forwarded even to a server that is no longer alive.
        if (httpServer != null)
            httpServer.cancelRequest(requestId);

    }

    public static void disableBroadcast() {

        if (httpServer != null)
            httpServer.disableBroadcast();
    }

    public static void enableBroadcast() {
        if (httpServer != null)
            httpServer.enableBroadcast();
    }

    public static boolean isBroadCastEnabled() {

        if (httpServer != null)
            return httpServer.isBroadCastEnabled();

        // No server reads as broadcast disabled.
        return false;
    }
}
