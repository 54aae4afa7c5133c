/*
 * Backs the search grid with a list of StickerEntity results; StickerAdapter's count, entity and
 * image URL lookups read from it, and setStickers swaps in new results.
 */
package com.solrovex.stickers.adapter;

import android.content.Context;

import com.solrovex.stickers.data.entity.StickerEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Non singleton sticker adapter class
 */
public class SearchStickerAdapter extends StickerAdapter {

    /**
     * Starts empty, so the grid shows no stickers before the first results arrive.
     */
    private List<StickerEntity> stickers = new ArrayList<StickerEntity>();

    public SearchStickerAdapter(Context c) {
        super(c);
    }

    public void setStickers(List<StickerEntity> stickers) {
        this.stickers = stickers;
        // Drops image controllers built for the previous results so their images are not reused;
        // the caller still has to notify the grid.
        imageControllers.clear();
    }

    @Override
    protected int getRealCount() {
        return stickers.size();
    }

    @Override
    protected StickerEntity getStickerEntity(int position) {
        return stickers.get(position);
    }

    @Override
    protected String getImageUrl(int position) {
        StickerEntity stickerEntity = stickers.get(position);
        return stickerEntity.getImageUrl();
    }

}
