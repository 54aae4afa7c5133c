/*
 * Reuses StickerAdapter's grid for a list of CustomStickerEntity items, taking the count, entity
 * and image URL from that list.
 */
package com.solrovex.stickers.adapter;

import android.content.Context;

import com.solrovex.stickers.data.entity.CustomStickerEntity;
import com.solrovex.stickers.data.entity.StickerEntity;

import java.util.List;

/**
 * Adapter for the download page
 */
public class DownloadStickerAdapter extends StickerAdapter {
    private List<CustomStickerEntity> customStickers;

    public DownloadStickerAdapter(Context c, List<CustomStickerEntity> customStickers) {
        super(c);
        this.customStickers = customStickers;
    }

    public void setCustomStickers(List<CustomStickerEntity> customStickers) {
        // Drops cached image controllers along with the old list.
        imageControllers.clear();
        this.customStickers = customStickers;
    }

    @Override
    protected int getRealCount() {
        return customStickers.size();
    }

    @Override
    protected StickerEntity getStickerEntity(int position) {
        return customStickers.get(position);
    }

    @Override
    protected String getImageUrl(int position) {
        return customStickers.get(position).getImageUrl();
    }
}
