package com.solrovex.stickers.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.solrovex.stickers.adapter.AllPackAdapter;
import com.solrovex.stickers.common.Command;
import com.solrovex.stickers.common.EventListener;
import com.solrovex.stickers.common.StickerEvent;

/**
 * Grid of stickers or packs; subclasses register themselves for events and pass on the ones they
 * do not handle, so a changed overlay setting restyles every grid.
 */
public class BaseGridView extends GridView implements EventListener {
    public BaseGridView(Context context) {
        super(context);
    }

    public BaseGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onStickerEventFired(StickerEvent e) {
        switch (e.getCommand()) {
            case Command.ON_STICKER_OVERLAY_SETTING_CHANGED:
                AllPackAdapter adapter = (AllPackAdapter) getAdapter();
                if (adapter != null) {
                    adapter.onStickerOverlaySettingChanged();
                }
                break;
        }
    }
}
