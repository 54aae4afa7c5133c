/*
 * Shows the coin balance stored in Preferences as text and keeps it current: it reads the stored
 * value when attached to a window, then listens for broadcast events while attached and rereads
 * the value on each balance-update command.
 */
package com.solrovex.stickers.component.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solrovex.stickers.common.Command;
import com.solrovex.stickers.common.EventBroadcaster;
import com.solrovex.stickers.common.EventListener;
import com.solrovex.stickers.common.StickerEvent;
import com.solrovex.stickers.util.Preferences;

import static com.solrovex.stickers.utils.Constants.DEFAULT_BALANCHE;
import static com.solrovex.stickers.utils.Constants.PREF_COIN;

public class BalanceTextView extends TextView implements EventListener {
    public BalanceTextView(Context context) {
        super(context);
    }

    public BalanceTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(21)
    public BalanceTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public BalanceTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        // Reading before registering means a balance that changed while the view was detached
        // still shows on reattach, since events are only received while registered.
        updateBalance();
        EventBroadcaster.getInstance().register(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBroadcaster.getInstance().unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onStickerEventFired(StickerEvent e) {
        switch (e.getCommand()) {
            case Command.ON_BALANCE_UPDATE:
                updateBalance();
                break;
        }
    }

    /**
     * Reads PREF_COIN, falling back to DEFAULT_BALANCHE, and shows it with String.valueOf, so a
     * stored 12.5 appears as "12.5" and a whole 10 appears as "10.0".
     */
    private void updateBalance() {
        float balance = Preferences.getInstance().getFloat(PREF_COIN, DEFAULT_BALANCHE);
        setText(String.valueOf(balance));
    }
}
