/*
 * Extends the nanohttpd server with a session type that carries a transfer state alongside the
 * library's request. TransferSession wraps one library session and forwards every request method
 * to it unchanged, while it keeps its own status and finished flag. A subclass creates one session
 * for each request and updates its state while the transfer runs.
 */
package com.galvolix.sendo.hotspot.server;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * The served nanohttpd server, whose sessions also carry the state of the file they send.
 */
public abstract class NanoHTTPD extends fi.iki.elonen.NanoHTTPD {

    /**
     * A null hostname makes the library bind to all interfaces.
     */
    public NanoHTTPD(String hostname, int port) {
        super(hostname, port);
    }

    /**
     * A request with the state of its transfer: -1 waiting, 2 sending, 0 sent, 1 failed. Finished
     * once it is sent or failed.
     */
    public interface IHTTPSession extends fi.iki.elonen.NanoHTTPD.IHTTPSession {
        int getStatus();

        void setStatus(int status);

        boolean isFinished();

        void setFinished(boolean finished);
    }

    /**
     * Wraps the library's session of one request; its state starts waiting.
     */
    public static class TransferSession implements IHTTPSession {
        private final fi.iki.elonen.NanoHTTPD.IHTTPSession mSession;
        /**
         * Volatile, so that a status written on the thread serving the response is seen by any
         * other thread that reads the session.
         */
        private volatile int mStatus = -1;
        /**
         * Stays false until setFinished is called; status and finished are separate writes, so a
         * reader can briefly see a final status while finished is still false.
         */
        private volatile boolean mFinished;

        public TransferSession(fi.iki.elonen.NanoHTTPD.IHTTPSession session) {
            mSession = session;
        }

        @Override
        public int getStatus() {
            return mStatus;
        }

        @Override
        public void setStatus(int status) {
            mStatus = status;
        }

        @Override
        public boolean isFinished() {
            return mFinished;
        }

        @Override
        public void setFinished(boolean finished) {
            mFinished = finished;
        }

        /**
         * From here on, each method only forwards to the wrapped session, so the wrapper reports
         * the same request state as the library's session.
         */
        @Override
        public void execute() throws IOException {
            mSession.execute();
        }

        @Override
        public CookieHandler getCookies() {
            return mSession.getCookies();
        }

        @Override
        public Map<String, String> getHeaders() {
            return mSession.getHeaders();
        }

        @Override
        public InputStream getInputStream() {
            return mSession.getInputStream();
        }

        @Override
        public Method getMethod() {
            return mSession.getMethod();
        }

        /**
         * getParms is deprecated in the library; getParameters below returns every value given for
         * each name instead of just one.
         */
        @Override
        @SuppressWarnings("deprecation")
        public Map<String, String> getParms() {
            return mSession.getParms();
        }

        @Override
        public Map<String, List<String>> getParameters() {
            return mSession.getParameters();
        }

        @Override
        public String getQueryParameterString() {
            return mSession.getQueryParameterString();
        }

        @Override
        public String getUri() {
            return mSession.getUri();
        }

        @Override
        public void parseBody(Map<String, String> files) throws IOException, ResponseException {
            mSession.parseBody(files);
        }

        @Override
        public String getRemoteIpAddress() {
            return mSession.getRemoteIpAddress();
        }

        @Override
        public String getRemoteHostName() {
            return mSession.getRemoteHostName();
        }
    }
}
