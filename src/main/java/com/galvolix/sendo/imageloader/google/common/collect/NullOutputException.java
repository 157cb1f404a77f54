/*
 * A NullPointerException subtype that carries only a caller-supplied message.
 */
package com.galvolix.sendo.imageloader.google.common.collect;

class NullOutputException extends NullPointerException
{

    private static final long serialVersionUID = 0;

    public NullOutputException(String message)
    {
        super(message);
    }
}
