package com.galvolix.sendo.imageloader.google.common.base;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;

/**
 * Queue for {@link FinalizableSoftReference} and {@link FinalizableWeakReference}: cleanUp runs
 * finalizeReferent() of every reference whose referent has been collected.
 */
public class FinalizableReferenceQueue
{
    final ReferenceQueue<Object> queue = new ReferenceQueue<Object>();

    void cleanUp()
    {
        Reference<?> reference;
        while ((reference = queue.poll()) != null)
        {
            reference.clear();
            ((FinalizableReference) reference).finalizeReferent();
        }
    }
}
