package com.galvolix.sendo.imageloader.google.common.base;

import java.lang.ref.WeakReference;

/**
 * Weak reference with a finalizeReferent() method, registered with a
 * {@link FinalizableReferenceQueue}.
 */
public abstract class FinalizableWeakReference<T>
        extends WeakReference<T>
        implements FinalizableReference
{
    /**
     * Constructor for use by subclasses.
     *
     * @param referent to weak reference
     * @param queue that should finalize the referent
     */
    protected FinalizableWeakReference(T referent, FinalizableReferenceQueue queue)
    {
        // Registers with the queue's ReferenceQueue, so this reference is enqueued once the weak
        // referent is cleared.
        super(referent, queue.queue);

        // cleanUp runs on every construction, after registration.
        queue.cleanUp();
    }
}
