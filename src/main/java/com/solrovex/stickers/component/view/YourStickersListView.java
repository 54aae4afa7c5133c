/*
 * List backed by a YourStickersAdapter that refreshes its data through updateData whenever master
 * data is reloaded while the list is attached; other broadcast commands are ignored.
 */
package com.solrovex.stickers.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.solrovex.stickers.adapter.YourStickersAdapter;
import com.solrovex.stickers.common.Command;
import com.solrovex.stickers.common.EventBroadcaster;
import com.solrovex.stickers.common.EventListener;
import com.solrovex.stickers.common.StickerEvent;

public class YourStickersListView extends ListView implements EventListener {
    public YourStickersListView(Context context) {
        super(context);
    }

    public YourStickersListView(Context context, AttributeSet attrs) {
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
            case Command.ON_MASTER_DATA_RELOADED:
                // An adapter of this type must be set before a master-data reload is broadcast,
                // since the cast result is used without a null check.
                YourStickersAdapter adapter = (YourStickersAdapter) getAdapter();
                adapter.updateData();
                break;
        }
    }
}
