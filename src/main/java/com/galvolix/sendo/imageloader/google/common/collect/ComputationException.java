package com.galvolix.sendo.imageloader.google.common.collect;

/**
 * Exception thrown when an exception happens during a computation.
 */
public class ComputationException extends RuntimeException
{

    private static final long serialVersionUID = 0;

    /**
     * Unchecked; the message becomes cause.toString() when the cause is non-null.
     */
    public ComputationException(Throwable cause)
    {
        super(cause);
    }
}
