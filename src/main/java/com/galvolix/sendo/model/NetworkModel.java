/*
 * Holds the SSid, BSSid and device name of a network; the class has getters but no setters, so the
 * values are fixed when the object is built.
 */
package com.galvolix.sendo.model;

public class NetworkModel
{
    private String mSSid;
    private String mBSSid;
    private String mDeviceName;

    @SuppressWarnings("unused")
    private NetworkModel()
    {
    }

    public NetworkModel(String SSid, String BSSid, String deviceName)
    {
        mSSid = SSid;
        mBSSid = BSSid;
        mDeviceName = deviceName;
    }

    public String getSSid()
    {
        return mSSid;
    }

    public String getBSSid()
    {
        return mBSSid;
    }

    public String getDeviceName()
    {
        return mDeviceName;
    }
}
