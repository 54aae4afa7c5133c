/*
 * Shows one new sticker pack, picked by its index in MasterCache, with its thumbnail, name, price,
 * description and a grid of its stickers, plus a button that saves the pack. When the cached pack
 * has no stickers yet, a GET request asks the server for them. While resumed, the activity listens
 * on EventBroadcaster. A stickers-downloaded event refreshes the grid, and a pack-downloaded event
 * updates the button and the download count.
 */
package com.solrovex.stickers.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.solrovex.stickers.R;
import com.solrovex.stickers.adapter.StickerAdapter;
import com.solrovex.stickers.common.Command;
import com.solrovex.stickers.common.EventBroadcaster;
import com.solrovex.stickers.common.EventListener;
import com.solrovex.stickers.common.StickerEvent;
import com.solrovex.stickers.component.view.SinglePackGridView;
import com.solrovex.stickers.data.cache.MasterCache;
import com.solrovex.stickers.data.entity.StickerPackEntity;
import com.solrovex.stickers.util.HttpRequestHelper;
import com.solrovex.stickers.utils.Utils;

import java.util.Hashtable;

import static com.solrovex.stickers.utils.Constants.HTTP_METHOD_GET;
import static com.solrovex.stickers.utils.Constants.PREVIEW_GRID_VIEW_CELL_SIZE;
import static com.solrovex.stickers.utils.Constants.SERVER_API_GET_STICKER_FOR_PACK;

/**
 * Pack Preview Activity
 */
public class PackPreviewActivity extends AppCompatActivity implements EventListener {
    private StickerAdapter adapter;
    private Button downloadButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pack_preview);
        Intent intent = getIntent();
        // The index defaults to 0 when the extra is absent; FeaturedAdapter.previewPack sends its
        // row position under this key.
        int position = intent.getIntExtra("position", 0);
        final StickerPackEntity stickerPackEntity = MasterCache.getInstance().getNewpack(position);
        changeActionBarTitle(stickerPackEntity.getName());
        adapter = new StickerAdapter(this, stickerPackEntity);
        final SinglePackGridView gridView = (SinglePackGridView) findViewById(R.id.gridview);
        gridView.setAdapter(adapter);
        gridView.setColumnWidth(PREVIEW_GRID_VIEW_CELL_SIZE);
        gridView.setOnItemClickListener(adapter);

        SimpleDraweeView draweeView = (SimpleDraweeView) findViewById(R.id.pack_thumbnail);
        DraweeController controller = Utils.buildFrescoController(stickerPackEntity.getThumbnailUrl());
        draweeView.setController(controller);

        TextView title = (TextView) findViewById(R.id.pack_title);
        title.setText(stickerPackEntity.getName());

        TextView priceTV = (TextView) findViewById(R.id.pack_price);
        // Only a price of exactly 0 shows the free label; any other price, e.g. 50, shows "50"
        // followed by the currency label.
        if (stickerPackEntity.getPrice() == 0) {
            priceTV.setText(this.getText(R.string.pack_free_label));
        } else {
            priceTV.setText(stickerPackEntity.getPrice() + " " +
                    this.getString(R.string.currency_label));
        }

        TextView descTV = (TextView) findViewById(R.id.pack_description);
        // The description view is made visible only for non-empty text; otherwise it keeps the
        // visibility set in the layout.
        if (!stickerPackEntity.getDescription().isEmpty()) {
            descTV.setText(stickerPackEntity.getDescription());
            descTV.setVisibility(View.VISIBLE);
        }

        downloadButton = (Button) findViewById(R.id.download_button);
        // A pack already downloaded gets a disabled button with the downloaded label and no click
        // listener; otherwise a click starts the download.
        if (stickerPackEntity.isDownloaded()) {
            downloadButton.setText(getText(R.string.download_button_downloaded));
            downloadButton.setBackgroundColor(getResources().getColor(R.color.download_button_downloaded_background));
            downloadButton.setEnabled(false);
        } else {
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadPack(v, stickerPackEntity);
                }
            });
        }

        // Stickers are requested only when the cached pack has none; the grid is refreshed when an
        // ON_STICKERS_FOR_PACK_DOWNLOADED event arrives.
        if (stickerPackEntity.getStickers().isEmpty()) {
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("pack_name", stickerPackEntity.getName());
            HttpRequestHelper.doRequest(SERVER_API_GET_STICKER_FOR_PACK, params, HTTP_METHOD_GET);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means events are handled only while the
        // activity is in the foreground.
        EventBroadcaster.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBroadcaster.getInstance().unregister(this);
    }

    /**
     * Marks the button as downloading and disables it so it cannot be pressed twice, then asks
     * MasterCache to persist the pack; the downloaded label is set later when ON_PACK_DOWNLOADED
     * arrives.
     */
    private void downloadPack(View downloadButton, StickerPackEntity stickerPackEntity) {
        downloadButton.setBackgroundColor(getResources().getColor(R.color.download_button_downloaded_background));
        ((Button) downloadButton).setText(getText(R.string.download_button_downloading));
        downloadButton.setEnabled(false);
        MasterCache.getInstance().persistPack(stickerPackEntity);
    }

    /**
     * Sets the title and Up arrow on the framework action bar and on the support action bar; each
     * is null-checked because an AppCompat activity may have either one or neither.
     */
    private void changeActionBarTitle(CharSequence title) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        android.support.v7.app.ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(title);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home: {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStickerEventFired(StickerEvent event) {
        // Downloaded stickers refresh the sticker grid; a downloaded pack is marked downloaded and
        // counted.
        switch (event.getCommand()) {
            case Command.ON_STICKERS_FOR_PACK_DOWNLOADED:
                adapter.notifyDataSetChanged();
                break;
            case Command.ON_PACK_DOWNLOADED:
                StickerPackEntity pack = (StickerPackEntity) event.getData();
                // The download count is keyed by the name of the pack carried in the event.
                Utils.increaseDownloadPack(pack.getName());
                downloadButton.setText(getText(R.string.download_button_downloaded));
                break;
        }
    }
}
