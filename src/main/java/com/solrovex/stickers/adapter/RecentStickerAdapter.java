/*
 * Shows the recently used stickers in the sticker grid by pointing StickerAdapter's count, entity
 * and image URL lookups at a list of recent stickers instead of a pack.
 */
package com.solrovex.stickers.adapter;

import android.content.Context;

import com.solrovex.stickers.data.entity.RecentStickerEntity;
import com.solrovex.stickers.data.entity.StickerEntity;

import java.util.List;

/**
 * Non singleton sticker adapter class
 */
public class RecentStickerAdapter extends StickerAdapter {

    private List<RecentStickerEntity> recentStickers;

    public RecentStickerAdapter(Context c, List<RecentStickerEntity> recentStickers) {
        super(c);
        this.recentStickers = recentStickers;
    }

    /**
     * Replaces the list without clearing cached image controllers or notifying the grid.
     */
    public void setRecentStickers(List<RecentStickerEntity> recentStickers) {
        this.recentStickers = recentStickers;
    }

    @Override
    protected int getRealCount() {
        return recentStickers.size();
    }

    @Override
    protected StickerEntity getStickerEntity(int position) {
        // Each RecentStickerEntity is returned directly as the StickerEntity broadcast when the
        // sticker is tapped.
        return recentStickers.get(position);
    }

    @Override
    protected String getImageUrl(int position) {
        return recentStickers.get(position).getImageUrl();
    }

}
