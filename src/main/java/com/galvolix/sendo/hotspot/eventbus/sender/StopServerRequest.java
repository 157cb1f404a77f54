package com.galvolix.sendo.hotspot.eventbus.sender;

/**
 * Posted when the server is stopped from outside while files are being sent.
 */
public class StopServerRequest {
}
