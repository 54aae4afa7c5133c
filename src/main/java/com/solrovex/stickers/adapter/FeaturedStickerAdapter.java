/*
 * Reuses StickerAdapter's grid for a list of RecentStickerEntity items, taking the count and image
 * URL from that list.
 */
package com.solrovex.stickers.adapter;

import android.content.Context;

import com.solrovex.stickers.data.entity.RecentStickerEntity;

import java.util.List;

/**
 * Adapter for recent stickers
 */
public class FeaturedStickerAdapter extends StickerAdapter {
    private List<RecentStickerEntity> recentStickers;

    public FeaturedStickerAdapter(Context c, List<RecentStickerEntity> recentStickers) {
        super(c);
        this.recentStickers = recentStickers;
    }

    /**
     * Replaces only the list; the caller refreshes the grid.
     */
    public void setRecentStickers(List<RecentStickerEntity> recentStickers) {
        this.recentStickers = recentStickers;
    }

    @Override
    protected int getRealCount() {
        return recentStickers.size();
    }

    @Override
    protected String getImageUrl(int position) {
        return recentStickers.get(position).getImageUrl();
    }
}
