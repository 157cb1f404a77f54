package com.galvolix.sendo.hotspot.server;

import com.galvolix.sendo.logger.Logger;

import java.io.IOException;

/**
 * Starts a server on its own daemon thread and returns; a server that cannot bind stays not alive.
 */
public class ServerRunner {

    private static final String TAG = ServerRunner.class.getSimpleName();

    public static void executeInstance(NanoHTTPD server) {
        try {
            server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        } catch (IOException e) {
            Logger.e(TAG, "Couldn't start server: " + e);
        }
    }
}
