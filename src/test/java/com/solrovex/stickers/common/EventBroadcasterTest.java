/*
 * Checks EventBroadcaster's singleton through listeners that append their name and the event's
 * command to one shared list, so each test asserts the exact order of deliveries as a string;
 * every listener made for a test is unregistered afterwards.
 */
package com.solrovex.stickers.common;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class EventBroadcasterTest {
    /**
     * The broadcaster is one process-wide instance, so any listener left registered would also
     * record events in later tests.
     */
    private final EventBroadcaster broadcaster = EventBroadcaster.getInstance();
    private final List<String> calls = new ArrayList<>();
    private final List<EventListener> listeners = new ArrayList<>();

    private EventListener recorder(final String name) {
        EventListener listener = new EventListener() {
            @Override
            public void onStickerEventFired(StickerEvent e) {
                calls.add(name + e.getCommand());
            }
        };
        listeners.add(listener);
        return listener;
    }

    @After
    public void unregister() {
        for (EventListener listener : listeners) {
            broadcaster.unregister(listener);
        }
    }

    @Test
    public void aListenerRegisteredTwiceGetsEachEventOnceUntilUnregistered() {
        EventListener a = recorder("a");
        broadcaster.register(a);
        broadcaster.register(a);
        broadcaster.broadcast(new StickerEvent(1));
        broadcaster.unregister(a);
        broadcaster.broadcast(new StickerEvent(2));
        assertEquals("[a1]", calls.toString());
    }

    @Test
    public void aListenerMayChangeTheListenersAndBroadcastWhileCalled() {
        final EventListener b = recorder("b");
        final EventListener c = recorder("c");
        EventListener a = new EventListener() {
            @Override
            public void onStickerEventFired(StickerEvent e) {
                calls.add("a" + e.getCommand());
                if (e.getCommand() == 1) {
                    broadcaster.unregister(b);
                    broadcaster.register(c);
                    broadcaster.broadcast(new StickerEvent(2));
                }
            }
        };
        // Added by hand because it is not built through recorder, so it too is unregistered after
        // the test.
        listeners.add(a);
        broadcaster.register(a);
        broadcaster.register(b);
        broadcaster.broadcast(new StickerEvent(1));
        // Expected order: a gets 1, removes b before b is called, adds c and broadcasts 2, which
        // reaches a then c; c never gets 1.
        assertEquals("[a1, a2, c2]", calls.toString());
    }
}
