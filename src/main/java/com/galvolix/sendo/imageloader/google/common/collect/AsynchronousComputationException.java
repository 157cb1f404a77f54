package com.galvolix.sendo.imageloader.google.common.collect;

/**
 * Exception thrown when an exception happens during asynchronous loading
 * operation.
 */
public class AsynchronousComputationException extends ComputationException
{

    private static final long serialVersionUID = 0;

    /**
     * Creates a new instance.
     *
     * @param cause the original exception that caused a computation to fail
     */
    public AsynchronousComputationException(Throwable cause)
    {
        // Unchecked, like its parent, so callers are not forced to catch it; the failure is kept
        // as the cause.
        super(cause);
    }
}
