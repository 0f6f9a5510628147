/*
 * Wraps a single Guava EventBus in a lazily created, synchronized singleton. register adds a
 * subscriber's @Subscribe methods, and post hands an event to every matching one.
 */
package com.fenmeria.zhengxi;

import com.google.common.eventbus.EventBus;

/**
 * One process-wide event bus. Events are delivered on the posting thread.
 */
public class EventManager {
    private static EventManager instance;
    private final EventBus eventBus = new EventBus();

    public static synchronized EventManager getInstance() {
        if (instance == null)
            instance = new EventManager();
        return instance;
    }

    public void register(Object subscriber) {
        eventBus.register(subscriber);
    }

    public void post(Object event) {
        eventBus.post(event);
    }
}
