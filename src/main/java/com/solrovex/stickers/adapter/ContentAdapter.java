/*
 * Supplies a ViewPager's pages, each a new StickerPackFragment whose argument is the page index.
 * Titles come from the fixed tab constants or, past them, from the pack list. Garbage collection
 * is requested before each page is built.
 */
package com.solrovex.stickers.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.solrovex.stickers.R;
import com.solrovex.stickers.data.entity.StickerPackEntity;

import java.util.List;

import static com.solrovex.stickers.utils.Constants.FOOTER_TAB_DOWNLOAD;
import static com.solrovex.stickers.utils.Constants.FOOTER_TAB_HOME;
import static com.solrovex.stickers.utils.Constants.FOOTER_TAB_RECENT;
import static com.solrovex.stickers.utils.Constants.FOOTER_TAB_SEARCH;
import static com.solrovex.stickers.utils.Constants.FOOTER_TAB_START_STICKER;

/**
 * Pager with four fixed pages ahead of one page per sticker pack.
 */
public class ContentAdapter extends FragmentPagerAdapter {
    private List<StickerPackEntity> stickerPacks;
    private Context mContext;

    public ContentAdapter(FragmentManager fragmentManager, Context context, List<StickerPackEntity> myDataset) {
        super(fragmentManager);
        this.stickerPacks = myDataset;
        this.mContext = context;
    }

    /**
     * Only swaps the list; the pager sees a new count only after the caller calls
     * notifyDataSetChanged.
     */
    public void setStickerPacks(List<StickerPackEntity> stickerPacks) {
        this.stickerPacks = stickerPacks;
    }

    @Override
    public Fragment getItem(int i) {
        // Asks the VM to collect garbage before a new fragment is created; the VM is free to
        // ignore the request.
        System.gc();
        StickerPackFragment fragment = new StickerPackFragment();

        Bundle args = new Bundle();
        // The stored value is the page index itself, fixed pages included, not an index into the
        // pack list.
        args.putInt(StickerPackFragment.STICKER_PACK_ID, i);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getCount() {
        // Four fixed pages plus one per pack.
        return stickerPacks.size() + FOOTER_TAB_START_STICKER;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // For a page at FOOTER_TAB_START_STICKER or beyond, the title is taken from the pack list.
        // Such a page must map to an existing pack, or get throws IndexOutOfBoundsException.
        String title;
        switch (position) {
            case FOOTER_TAB_SEARCH:
                title = mContext.getResources().getString(R.string.title_search_page);
                break;
            case FOOTER_TAB_DOWNLOAD:
                title = mContext.getResources().getString(R.string.download_title);
                break;
            case FOOTER_TAB_RECENT:
                title = mContext.getResources().getString(R.string.title_recent_page);
                break;
            case FOOTER_TAB_HOME:
                title = mContext.getResources().getString(R.string.title_home_page);
                break;
            default:
                // Pack titles start at index 4, after the four fixed pages.
                title = stickerPacks.get(position - FOOTER_TAB_START_STICKER).getName();
                break;
        }
        return title;
    }
}
