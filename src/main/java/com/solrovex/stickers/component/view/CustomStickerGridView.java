/*
 * Grid of custom stickers that reloads its list from MasterCache when a custom-sticker update is
 * broadcast while it is attached; every command, this one included, is then passed on to the
 * BaseGridView handler.
 */
package com.solrovex.stickers.component.view;

import android.content.Context;
import android.util.AttributeSet;

import com.solrovex.stickers.adapter.DownloadStickerAdapter;
import com.solrovex.stickers.common.Command;
import com.solrovex.stickers.common.EventBroadcaster;
import com.solrovex.stickers.common.StickerEvent;
import com.solrovex.stickers.data.cache.MasterCache;

public class CustomStickerGridView extends BaseGridView {
    public CustomStickerGridView(Context context) {
        super(context);
    }

    public CustomStickerGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBroadcaster.getInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBroadcaster.getInstance().unregister(this);
    }

    @Override
    public void onStickerEventFired(StickerEvent e) {
        switch (e.getCommand()) {
            case Command.ON_CUSTOM_STICKER_UPDATED:
                // Assumes a DownloadStickerAdapter has already been set; setting it again after
                // the data change makes the grid rebuild its item views from the new list.
                DownloadStickerAdapter adapter = (DownloadStickerAdapter) getAdapter();
                adapter.setCustomStickers(MasterCache.getInstance().getCustomStickers());
                adapter.notifyDataSetChanged();
                setAdapter(adapter);
                break;
        }
        super.onStickerEventFired(e);
    }
}
