package com.galvolix.sendo.hotspot.eventbus.sender;

/**
 * Posted when the local-only hotspot stops or may not be started.
 */
public class WifiAPOreoClosed {
}
