/*
 * Drives the horizontal footer tab strip: fixed-icon tabs come first, then one thumbnail tab per
 * sticker pack. The highlighted tab is tracked twice, as an adapter position in selectedIndex and
 * as the painted view in mSelectedView. Rebinding repaints from selectedIndex, while a tap on a
 * ViewHolder paints its view directly, records its index and tells the FooterChangeListener.
 * Callers outside move the highlight with setSelectedIndex, which refreshes both the old and the
 * new position.
 */
package com.solrovex.stickers.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.solrovex.stickers.R;
import com.solrovex.stickers.data.entity.StickerPackEntity;
import com.solrovex.stickers.listener.FooterChangeListener;
import com.solrovex.stickers.utils.Utils;

import java.util.List;

import static com.solrovex.stickers.utils.Constants.FOOTER_TAB_DOWNLOAD;
import static com.solrovex.stickers.utils.Constants.FOOTER_TAB_HOME;
import static com.solrovex.stickers.utils.Constants.FOOTER_TAB_RECENT;
import static com.solrovex.stickers.utils.Constants.FOOTER_TAB_SEARCH;
import static com.solrovex.stickers.utils.Constants.FOOTER_TAB_START_STICKER;

public class FooterAdapter extends RecyclerView.Adapter<FooterAdapter.ViewHolder> {
    private List<StickerPackEntity> stickerPacks;
    /**
     * The one view currently painted with the selected color; setSelectedView clears it before
     * painting the next.
     */
    private View mSelectedView;
    private FooterChangeListener footerChangeListener;
    /**
     * Adapter position of the highlighted tab; starts at 0 until a tap or setSelectedIndex changes
     * it.
     */
    private int selectedIndex;

    public void setFooterChangeListener(FooterChangeListener footerChangeListener) {
        this.footerChangeListener = footerChangeListener;
    }

    /**
     * Rebinds the old position first so it loses the highlight, then the new one, whose bind calls
     * setSelectedView.
     */
    public void setSelectedIndex(int position) {
        notifyItemChanged(selectedIndex);
        selectedIndex = position;
        notifyItemChanged(selectedIndex);
    }

    public FooterAdapter(List<StickerPackEntity> myDataset) {
        stickerPacks = myDataset;
    }

    /**
     * Only swaps the list; the caller must notify the adapter so item count and thumbnails are
     * rebuilt.
     */
    public void setStickerPacks(List<StickerPackEntity> stickerPacks) {
        this.stickerPacks = stickerPacks;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tabbed_footer_view, parent, false);
        ViewHolder vh = new ViewHolder(v);
        // The holder is its own click listener, so a tap reads the index stored on it during the
        // last bind.
        v.setOnClickListener(vh);
        return vh;
    }

    /**
     * Keeps at most one highlighted view: the previous one goes back to a transparent background
     * (0) before the new one is colored.
     */
    private void setSelectedView(View newView) {
        if (mSelectedView != null) {
            mSelectedView.setBackgroundColor(0);
        }
        mSelectedView = newView;
        mSelectedView.setBackgroundColor(mSelectedView.getResources().getColor(R.color.selected_color));
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The first four tabs have fixed icons, the rest show sticker pack thumbnails
        final SimpleDraweeView simpleDraweeView = ((SimpleDraweeView) holder.mView.findViewById(R.id.image_view));
        switch (position) {
            case FOOTER_TAB_SEARCH:
                simpleDraweeView.setImageResource(R.drawable.ic_search_black_48dp);
                break;
            case FOOTER_TAB_DOWNLOAD:
                simpleDraweeView.setImageResource(R.drawable.ic_file_download_black_48dp);
                break;
            case FOOTER_TAB_RECENT:
                simpleDraweeView.setImageResource(R.drawable.ic_restore_black_48dp);
                break;
            case FOOTER_TAB_HOME:
                simpleDraweeView.setImageResource(R.drawable.ic_home_black_48dp);
                break;
            default:
                // Pack tabs are offset by the fixed tabs, so position FOOTER_TAB_START_STICKER
                // shows pack 0 and the next position shows pack 1.
                StickerPackEntity stickerPackEntity = stickerPacks.get(position - FOOTER_TAB_START_STICKER);
                DraweeController controller = Utils.buildFrescoController(stickerPackEntity.getThumbnailUrl());
                simpleDraweeView.setController(controller);
                break;
        }
        // Stored so onClick reports the position this recycled holder now shows.
        holder.index = position;
        // A recycled view for another tab loses the highlight it may carry.
        if (position == selectedIndex) {
            setSelectedView(simpleDraweeView);
        } else {
            simpleDraweeView.setBackgroundColor(0);
        }
    }

    // Four fixed tabs followed by one tab per sticker pack (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // For example, 3 packs give 3 + FOOTER_TAB_START_STICKER tabs.
        return stickerPacks.size() + FOOTER_TAB_START_STICKER;
    }

    // Provide a reference to the views for each data item
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View mView;
        public int index;

        public ViewHolder(View v) {
            super(v);
            mView = v;
        }

        @Override
        public void onClick(View v) {
            // Paints the tapped view at once without a rebind, and updates selectedIndex so later
            // binds keep the highlight on this tab.
            setSelectedView(v);
            selectedIndex = index;
            if (footerChangeListener != null) {
                footerChangeListener.onFooterTabChange(index);
            }
        }
    }
}
