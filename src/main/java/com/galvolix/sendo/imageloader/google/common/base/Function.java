package com.galvolix.sendo.imageloader.google.common.base;

/**
 * A function transforms elements of type F into elements of type T.
 */
public interface Function<F, T>
{
    /**
     * Returns the result of applying this function to {@code input}.
     */
    T apply(F input);

    /**
     * Indicates whether another object is equal to this function.
     */
    @Override
    boolean equals(Object obj);
}
