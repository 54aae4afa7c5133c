/*
 * Builds the page for one footer tab, chosen by the STICKER_PACK_ID argument, which uses the same
 * position numbering as FooterAdapter. Search, download, recent and home each get their own layout
 * and adapter. Download and home also get a button that broadcasts a StickerEvent through
 * EventBroadcaster. Any higher position shows a single pack. Each grid uses its adapter both as
 * data source and as item click listener, with a fixed column width.
 */
package com.solrovex.stickers.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import com.solrovex.stickers.R;
import com.solrovex.stickers.common.Command;
import com.solrovex.stickers.common.EventBroadcaster;
import com.solrovex.stickers.common.StickerEvent;
import com.solrovex.stickers.data.cache.MasterCache;

import static com.solrovex.stickers.utils.Constants.DEFAULT_GRID_VIEW_CELL_SIZE;
import static com.solrovex.stickers.utils.Constants.FOOTER_TAB_DOWNLOAD;
import static com.solrovex.stickers.utils.Constants.FOOTER_TAB_HOME;
import static com.solrovex.stickers.utils.Constants.FOOTER_TAB_RECENT;
import static com.solrovex.stickers.utils.Constants.FOOTER_TAB_SEARCH;
import static com.solrovex.stickers.utils.Constants.FOOTER_TAB_START_STICKER;

public class StickerPackFragment extends Fragment {
    /**
     * Argument key holding the footer tab position this page shows.
     */
    public static final String STICKER_PACK_ID = "sticker_pack_id";

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        // The fragment needs an arguments bundle; a missing key reads as 0 with Bundle.getInt.
        final int index = getArguments().getInt(STICKER_PACK_ID);
        // With no recent stickers the page is an empty-state layout with no grid or adapter.
        if (index == FOOTER_TAB_RECENT && !MasterCache.getInstance().hasRecentStickers()) {
            rootView = inflater.inflate(R.layout.empty_recent_view, container, false);
        } else {
            AllPackAdapter adapter;
            switch (index) {
                case FOOTER_TAB_SEARCH:
                    rootView = inflater.inflate(R.layout.search_grid_view, container, false);
                    adapter = new SearchStickerAdapter(rootView.getContext());
                    break;
                case FOOTER_TAB_DOWNLOAD:
                    rootView = inflater.inflate(R.layout.download_grid_view, container, false);
                    // The download page lists the custom stickers kept in MasterCache.
                    adapter = new DownloadStickerAdapter(rootView.getContext(), MasterCache.getInstance().getCustomStickers());
                    Button downloadButton = (Button) rootView.findViewById(R.id.button_download);
                    downloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EventBroadcaster.getInstance().broadcast(new StickerEvent(Command.ON_DOWNLOAD_MY_OWN_STICKER));
                        }
                    });
                    break;
                case FOOTER_TAB_RECENT:
                    rootView = inflater.inflate(R.layout.recent_grid_view, container, false);
                    adapter = new RecentStickerAdapter(rootView.getContext(), MasterCache.getInstance().getRecentStickers());
                    break;
                case FOOTER_TAB_HOME:
                    rootView = inflater.inflate(R.layout.home_grid_view, container, false);
                    Button getMoreCoint = (Button) rootView.findViewById(R.id.button_get_coin);
                    getMoreCoint.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EventBroadcaster.getInstance().broadcast(new StickerEvent(Command.ON_SHOW_GET_COIN_POPUP));
                        }
                    });

                    adapter = new AllPackAdapter(rootView.getContext(), MasterCache.getInstance().getStickerPacks());
                    break;
                default:
                    rootView = inflater.inflate(R.layout.single_pack_grid_view, container, false);
                    // Turns the tab position into a pack index, so FOOTER_TAB_START_STICKER + 2
                    // opens pack 2.
                    adapter = new StickerAdapter(rootView.getContext(), index - FOOTER_TAB_START_STICKER);
                    break;
            }

            // Every grid layout inflated above must contain a view with id gridview.
            GridView gridView = (GridView) rootView.findViewById(R.id.gridview);
            gridView.setAdapter(adapter);
            // The column width agrees with StickerAdapter's non-read-only cell size.
            gridView.setColumnWidth(DEFAULT_GRID_VIEW_CELL_SIZE);
            // Taps on the grid go to the same adapter, for example StickerAdapter.onItemClick.
            gridView.setOnItemClickListener(adapter);
        }
        return rootView;
    }
}
