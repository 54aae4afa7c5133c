/*
 * Shows two lists from MasterCache, the new packs and the packs in use, and asks the server for
 * new packs since the last stored check time. While resumed, it listens on EventBroadcaster and
 * opens GetCoinActivity when a purchase needs more coins than the balance holds.
 */
package com.solrovex.stickers.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.solrovex.stickers.R;
import com.solrovex.stickers.adapter.FeaturedAdapter;
import com.solrovex.stickers.adapter.YourStickersAdapter;
import com.solrovex.stickers.common.Command;
import com.solrovex.stickers.common.EventBroadcaster;
import com.solrovex.stickers.common.EventListener;
import com.solrovex.stickers.common.StickerEvent;
import com.solrovex.stickers.component.view.FeaturedListView;
import com.solrovex.stickers.component.view.YourStickersListView;
import com.solrovex.stickers.data.cache.MasterCache;
import com.solrovex.stickers.util.HttpRequestHelper;
import com.solrovex.stickers.util.Preferences;

import java.util.Hashtable;

import static com.solrovex.stickers.utils.Constants.HTTP_METHOD_GET;
import static com.solrovex.stickers.utils.Constants.PREF_LAST_CHECK_TIME;
import static com.solrovex.stickers.utils.Constants.SERVER_API_NEW_PACK_GET;

/**
 * Lists the new packs from the server, to buy or preview, and the packs in use, to delete.
 */
public class PackManagerActivity extends AppCompatActivity implements EventListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pack_manager);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A row's position in the new packs is the position PackPreviewActivity reads.
        FeaturedListView featuredListView = (FeaturedListView) findViewById(R.id.featured_list);
        featuredListView.setAdapter(new FeaturedAdapter(this, R.layout.featured_pack_row, MasterCache.getInstance().getNewPacks()));

        YourStickersListView yourStickersListView = (YourStickersListView) findViewById(R.id.your_stickers_list);
        // The packs already in use, shown as rows that can be deleted.
        yourStickersListView.setAdapter(new YourStickersAdapter(this, R.layout.your_pack_row, MasterCache.getInstance().getStickerPacks()));

        // MasterCache adds the reply to its new packs and broadcasts the update.
        Hashtable<String, String> params = null;
        // Null when no check time was ever stored. The request then goes out with null params,
        // without the last-check parameter.
        String lastCheckTime = Preferences.getInstance().getString(PREF_LAST_CHECK_TIME);
        if (lastCheckTime != null) {
            params = new Hashtable<>();
            // Sent under the same key it is stored under.
            params.put(PREF_LAST_CHECK_TIME, lastCheckTime);
        }
        HttpRequestHelper.doRequest(SERVER_API_NEW_PACK_GET, params, HTTP_METHOD_GET);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so a hidden screen does not open
        // GetCoinActivity. register ignores a listener already in the list.
        EventBroadcaster.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBroadcaster.getInstance().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStickerEventFired(StickerEvent e) {
        // Only the get-coin command is handled; every other command is ignored here.
        switch (e.getCommand()) {
            // a pack costs more than the balance
            case Command.ON_SHOW_GET_COIN_POPUP:
                // The coin screen opens on top, and this screen re-registers in onResume when it
                // comes back.
                startActivity(new Intent(this, GetCoinActivity.class));
                break;
        }
    }
}
