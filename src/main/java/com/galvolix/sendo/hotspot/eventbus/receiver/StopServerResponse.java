/*
 * HttpClient posts it with true when the stop request succeeds and false when it fails.
 */
package com.galvolix.sendo.hotspot.eventbus.receiver;

public class StopServerResponse {

    private boolean mSuccess = false;

    public StopServerResponse(boolean success) {
        this.mSuccess = success;
    }

    public boolean isFinished() {
        return mSuccess;
    }
}
