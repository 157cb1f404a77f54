package com.galvolix.sendo.hotspot.eventbus.sender;

/**
 * Posted when the local-only hotspot fails to start.
 */
public class WifiAPOreoFailed {
}
