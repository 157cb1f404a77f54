package com.galvolix.sendo.hotspot.eventbus.sender;

/**
 * Posted when the hotspot could not be closed and the network restored; the screen restores it on resume.
 */
public class RestoreNetworkState {
}
