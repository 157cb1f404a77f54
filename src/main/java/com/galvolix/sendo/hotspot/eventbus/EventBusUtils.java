/*
 * Thin wrapper over greenrobot EventBus's default instance. register and unregister check
 * isRegistered first, so repeated calls are no-ops, and post delivers an event to the subscribers
 * of its type.
 */
package com.galvolix.sendo.hotspot.eventbus;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtils {

    private static EventBus getEventBus() {
        return EventBus.getDefault();
    }

    public static void register(Object subscriber) {

        if (!getEventBus().isRegistered(subscriber))
            getEventBus().register(subscriber);
    }

    public static void unregister(Object subscriber) {

        if (getEventBus().isRegistered(subscriber))
            getEventBus().unregister(subscriber);
    }

    public static void post(Object event) {
        getEventBus().post(event);
    }
}
