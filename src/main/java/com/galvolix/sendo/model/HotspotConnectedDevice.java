package com.galvolix.sendo.model;

/**
 * A reachable client of the hotspot, read from a row of the ARP table.
 */
public class HotspotConnectedDevice
{
    private String ip;
    private String mac;

    public HotspotConnectedDevice(String ip, String mac)
    {
        this.ip = ip;
        this.mac = mac;
    }
}
