/*
 * Callback through which registered views receive StickerEvent objects dispatched to them.
 */
package com.solrovex.stickers.common;

public interface EventListener {
    void onStickerEventFired(StickerEvent e);
}
