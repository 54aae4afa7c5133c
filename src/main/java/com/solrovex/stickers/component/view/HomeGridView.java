/*
 * Home grid of all sticker packs, driven by broadcast commands received while attached: a
 * master-data reload copies the pack list from MasterCache into its AllPackAdapter, while an
 * overlay-setting change redraws the existing packs.
 */
package com.solrovex.stickers.component.view;

import android.content.Context;
import android.util.AttributeSet;

import com.solrovex.stickers.adapter.AllPackAdapter;
import com.solrovex.stickers.common.Command;
import com.solrovex.stickers.common.EventBroadcaster;
import com.solrovex.stickers.common.StickerEvent;
import com.solrovex.stickers.data.cache.MasterCache;

public class HomeGridView extends BaseGridView {
    public HomeGridView(Context context) {
        super(context);
    }

    public HomeGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onStickerEventFired(StickerEvent e) {
        switch (e.getCommand()) {
            case Command.ON_MASTER_DATA_RELOADED:
                // Expects an AllPackAdapter to be set before either command arrives; setting the
                // same adapter again after notifying makes the grid rebuild its visible views.
                AllPackAdapter adapter = (AllPackAdapter)getAdapter();
                adapter.setStickerPacks(MasterCache.getInstance().getStickerPacks());
                adapter.notifyDataSetChanged();
                setAdapter(adapter);
                break;
            case Command.ON_STICKER_OVERLAY_SETTING_CHANGED:
                // No new data here, so only a redraw is needed to reflect the changed overlay
                // setting.
                AllPackAdapter adapter1 = (AllPackAdapter)getAdapter();
                adapter1.notifyDataSetChanged();
                setAdapter(adapter1);
                break;
        }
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
}
