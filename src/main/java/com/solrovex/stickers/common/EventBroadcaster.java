package com.solrovex.stickers.common;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers each StickerEvent at once, on the caller's thread, to every registered listener. The
 * list may change while an event is delivered: a listener added then waits for the next event,
 * and one removed gets nothing more.
 */
public class EventBroadcaster {
    private static final EventBroadcaster instance = new EventBroadcaster();

    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();

    public static EventBroadcaster getInstance() {
        return instance;
    }

    public void register(EventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(EventListener listener) {
        listeners.remove(listener);
    }

    public void broadcast(StickerEvent event) {
        for (EventListener listener : listeners) {
            if (listeners.contains(listener)) {
                listener.onStickerEventFired(event);
            }
        }
    }
}
