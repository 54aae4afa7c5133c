/*
 * Grid of one sticker pack's stickers, kept in step with master data through its StickerAdapter,
 * which decides whether its pack needs refreshing; the check runs on attach and again on each
 * master-data reload broadcast while attached, with every event then passed to BaseGridView.
 */
package com.solrovex.stickers.component.view;

import android.content.Context;
import android.util.AttributeSet;

import com.solrovex.stickers.adapter.StickerAdapter;
import com.solrovex.stickers.common.Command;
import com.solrovex.stickers.common.EventBroadcaster;
import com.solrovex.stickers.common.StickerEvent;

public class SinglePackGridView extends BaseGridView {
    public SinglePackGridView(Context context) {
        super(context);
    }

    public SinglePackGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onStickerEventFired(StickerEvent e) {
        switch (e.getCommand()) {
            case Command.ON_MASTER_DATA_RELOADED:
                StickerAdapter adapter = (StickerAdapter)getAdapter();
                // The grid is given its adapter again only when the adapter reports a changed
                // pack, so reloads that change nothing cause no rebuild.
                boolean requireDataUpdate = adapter.updateStickerPackIfNeeded();
                if (requireDataUpdate){
                    setAdapter(adapter);
                }
                break;
        }
        super.onStickerEventFired(e);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        StickerAdapter adapter = (StickerAdapter)getAdapter();
        adapter.updateStickerPackIfNeeded();
        EventBroadcaster.getInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBroadcaster.getInstance().unregister(this);
    }
}
