package com.galvolix.sendo.imageloader.google.common.base;

/**
 * Implemented by references that have code to run after garbage collection of their referents.
 */
public interface FinalizableReference
{
    /**
     * Runs after the referent is collected, so get() returns null here; keep any state this needs
     * in fields.
     */
    public void finalizeReferent();
}
