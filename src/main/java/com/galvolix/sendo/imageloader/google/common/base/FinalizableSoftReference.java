package com.galvolix.sendo.imageloader.google.common.base;

import java.lang.ref.SoftReference;

/**
 * Soft reference with a {@link FinalizableReference#finalizeReferent()} method, registered
 * with a {@link FinalizableReferenceQueue}.
 */
public abstract class FinalizableSoftReference<T>
        extends SoftReference<T>
        implements FinalizableReference
{
    /**
     * Constructor for use by subclasses.
     *
     * @param referent to soft reference
     * @param queue that should finalize the referent
     */
    protected FinalizableSoftReference(T referent, FinalizableReferenceQueue queue)
    {
        // Registers with the queue's ReferenceQueue, so this reference is enqueued once the soft
        // referent is cleared.
        super(referent, queue.queue);

        // cleanUp runs on every construction, after registration.
        queue.cleanUp();
    }
}
