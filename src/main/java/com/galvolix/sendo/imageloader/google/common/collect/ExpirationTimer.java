package com.galvolix.sendo.imageloader.google.common.collect;

import java.util.Timer;

/**
 * Shared daemon timer instance.
 */
class ExpirationTimer
{

    /**
     * A daemon thread, so scheduled tasks never keep the JVM alive.
     */
    static Timer instance = new Timer(true);
}
