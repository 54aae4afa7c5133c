/*
 * List of featured content that refreshes through its FeaturedAdapter in response to two broadcast
 * commands received while attached; it does nothing if no adapter has been set yet, and ignores
 * every other command.
 */
package com.solrovex.stickers.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.solrovex.stickers.adapter.FeaturedAdapter;
import com.solrovex.stickers.common.Command;
import com.solrovex.stickers.common.EventBroadcaster;
import com.solrovex.stickers.common.EventListener;
import com.solrovex.stickers.common.StickerEvent;

public class FeaturedListView extends ListView implements EventListener {
    public FeaturedListView(Context context) {
        super(context);
    }

    public FeaturedListView(Context context, AttributeSet attrs) {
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
            // A master-data reload only tells the adapter to redraw from data it already holds.
            case Command.ON_MASTER_DATA_RELOADED:
                FeaturedAdapter adapter = (FeaturedAdapter) getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            // New-sticker data instead asks the adapter to refresh its own data through
            // updateData, with no redraw requested here.
            case Command.ON_NEW_STICKERS_DATA_UPDATED:
                FeaturedAdapter adapter1 = (FeaturedAdapter) getAdapter();
                if (adapter1 != null) {
                    adapter1.updateData();
                }
                break;
        }
    }
}
