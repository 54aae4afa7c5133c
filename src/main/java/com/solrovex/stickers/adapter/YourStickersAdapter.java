/*
 * Lists the user's sticker packs with FeaturedAdapter's item layout. Each item's action removes
 * its pack from MasterCache, and updateData reloads the list from the cache.
 */
package com.solrovex.stickers.adapter;

import android.content.Context;
import android.widget.ImageButton;

import com.solrovex.stickers.data.cache.MasterCache;
import com.solrovex.stickers.data.entity.StickerPackEntity;

import java.util.List;

public class YourStickersAdapter extends FeaturedAdapter {

    public YourStickersAdapter(Context context, int itemViewResourceId, List<StickerPackEntity> objects) {
        super(context, itemViewResourceId );
        addAll(objects);
    }

    /**
     * Downloaded items keep their default button look here.
     */
    @Override
    protected void paintDownloadedItem(ImageButton imageButton) {
//do nothing
    }

    @Override
    public void updateData() {
        // Refills from MasterCache and drops cached image controllers so images are rebuilt before
        // the base class finishes the update.
        clear();
        addAll(MasterCache.getInstance().getStickerPacks());
        imageControllers.clear();
        super.updateData();
    }

    @Override
    protected boolean performAction(int position) {
        StickerPackEntity stickerPackEntity = getItem(position);
        // Removes the pack from the cache only; the list changes on the next updateData.
        MasterCache.getInstance().removePack(stickerPackEntity);
        return true;
    }
}
