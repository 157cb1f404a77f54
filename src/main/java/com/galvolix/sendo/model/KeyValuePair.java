package com.galvolix.sendo.model;

/**
 * One query parameter of a QR code link; AppUtils.getWifiQRCode casts key and value to String.
 */
public class KeyValuePair
{
    private Object key;
    private Object value;

    public KeyValuePair(Object key, Object value)
    {
        this.key = key;
        this.value = value;
    }

    public Object getKey()
    {
        return key;
    }

    public Object getValue()
    {
        return value;
    }
}
