/*
 * Grid adapter for the stickers of one pack, built on AllPackAdapter's cell and image handling.
 * Subclasses use the context-only constructor and supply their own data. The index constructor
 * reads an editable pack from MasterCache that updateStickerPackIfNeeded can re-read. The entity
 * constructor makes a read-only preview that uses the smaller cell size and broadcasts no
 * selection. Tapping a sticker plays its animation and moves the selection mark. The mark is a
 * foreground border or a background color depending on isStickerOverlayEnabled, and
 * onStickerOverlaySettingChanged redraws it when that setting flips. getImageUrl picks a bundled
 * asset, a downloaded file or the static server.
 */
package com.solrovex.stickers.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.solrovex.stickers.R;
import com.solrovex.stickers.common.Command;
import com.solrovex.stickers.common.EventBroadcaster;
import com.solrovex.stickers.common.StickerEvent;
import com.solrovex.stickers.data.cache.MasterCache;
import com.solrovex.stickers.data.entity.StickerEntity;
import com.solrovex.stickers.data.entity.StickerPackEntity;
import com.solrovex.stickers.utils.Utils;

import java.io.File;

import static com.solrovex.stickers.utils.Constants.DEFAULT_GRID_VIEW_CELL_SIZE;
import static com.solrovex.stickers.utils.Constants.PREVIEW_GRID_VIEW_CELL_SIZE;

/**
 * Non singleton sticker adapter class
 */
public class StickerAdapter extends AllPackAdapter implements AdapterView.OnItemClickListener {

    /**
     * Stays null with the context-only constructor; subclasses then override every method that
     * would read it.
     */
    private StickerPackEntity stickerPackEntity;
    /**
     * Position of the pack in MasterCache's pack list, used to re-read it later.
     */
    private int stickerPackIndex;
    protected View mSelectedView;
    /**
     * Set only by the entity constructor; blocks the selection broadcast and cache refreshes.
     */
    private boolean readOnly;

    public StickerAdapter(Context c) {
        super(c);
    }

    public StickerAdapter(Context c, int index) {
        super(c);
        this.stickerPackIndex = index;
        stickerPackEntity = MasterCache.getInstance().getStickerPack(index);
    }

    public StickerAdapter(Context context, StickerPackEntity stickerPackEntity) {
        super(context);
        this.stickerPackEntity = stickerPackEntity;
        readOnly = true;
    }

    @Override
    protected Drawable getCellForeGround(SimpleDraweeView v) {
        // Cells get no foreground drawable here; the selection border is set directly on the
        // tapped view in onItemClick.
        return null;
    }

    @Override
    public void onStickerOverlaySettingChanged() {
        // Restyles only the currently selected cell so its mark matches the new overlay setting.
        if (mSelectedView != null) {
            if (isStickerOverlayEnabled) {
                mSelectedView.setBackground(mSelectedView.getResources().getDrawable(R.drawable.grid_selector));
                setForeground(mSelectedView , mContext.getResources().getDrawable(R.drawable.selected_border));
            }
            else {
                setForeground(mSelectedView , null);
                mSelectedView.setBackgroundColor(mSelectedView.getResources().getColor(R.color.selected_color));
            }
        }
    }

    //return if any update is needed or not
    //returns false if it's a read only pack
    public boolean updateStickerPackIfNeeded() {
        // True only when the cached pack at stickerPackIndex no longer equals the held one; image
        // controllers are then cleared and the grid redrawn.
        boolean updated = false;
        // A page whose pack was deleted has nothing to re-read; the activity's reload drops it.
        if (!readOnly && stickerPackIndex < MasterCache.getInstance().getStickerPacks().size()) {
            StickerPackEntity stickerPackEntity = MasterCache.getInstance().getStickerPack(stickerPackIndex);
            if (!stickerPackEntity.equals(this.stickerPackEntity)) {
                this.stickerPackEntity = stickerPackEntity;
                imageControllers.clear();
                notifyDataSetChanged();
                updated = true;
            }
        }

        return updated;
    }

    @Override
    protected int getRealCount() {
        return stickerPackEntity.getStickers().size();
    }

    @Override
    protected int getCellSize() {
        // Read-only packs use the preview cell size; other packs use the default, matching the
        // column width the fragment sets.
        if (readOnly)
            return PREVIEW_GRID_VIEW_CELL_SIZE;
        else
            return DEFAULT_GRID_VIEW_CELL_SIZE;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on cells past the last sticker do nothing.
        if (position < getRealCount()) {
            if (!readOnly) {
                EventBroadcaster.getInstance().broadcast(new StickerEvent(Command.ON_STICKER_SELECTED, getStickerEntity(position)));
            }
            DraweeController controller = ((SimpleDraweeView) view).getController();
            if (controller != null) {
                Animatable anim = controller.getAnimatable();
                if (anim != null) {
                    anim.start();
                }
            }
            // Removes the mark from the previous cell in the style the current setting uses: the
            // foreground border in overlay mode, otherwise the grid selector background.
            if (mSelectedView != null) {
                if (isStickerOverlayEnabled) {
                    setForeground(mSelectedView , null);
                }
                else {
                    mSelectedView.setBackground(mSelectedView.getResources().getDrawable(R.drawable.grid_selector));
                }
            }
            mSelectedView = view;
            if (isStickerOverlayEnabled) {
                setForeground(mSelectedView , mContext.getResources().getDrawable(R.drawable.selected_border));
            }
            else {
                mSelectedView.setBackgroundColor(view.getResources().getColor(R.color.selected_color));
            }

            // Assumes this adapter is the click listener of a GridView.
            GridView gridView = (GridView) parent;
            notifyDataSetChanged();
            // Scrolls one row past the tap: with 4 columns and position 2 it scrolls to cell 6, in
            // the row below.
            gridView.smoothScrollToPosition(columnCount + position);
        }

    }

    protected StickerEntity getStickerEntity(int position) {
        // Pairs the pack name with the sticker's file name.
        return new StickerEntity(stickerPackEntity.getName(), stickerPackEntity.getStickers().get(position));
    }

    @Override
    protected String getImageUrl(int position) {
        String fileName = stickerPackEntity.getStickers().get(position);
        String url;
        if (MasterCache.getInstance().isInAssets(stickerPackEntity.getName())) {
            url = "asset:///stickers" + File.separator + stickerPackEntity.getName() + File.separator + fileName;
        } else {
            File localFile = Utils.getLocalFile(stickerPackEntity.getName(), fileName, MasterCache.getInstance().getContext());
            if (localFile.exists()) {
                url = Uri.fromFile(localFile).toString();
            } else {
                // Pack and file names are percent-encoded with Uri.encode because they become URL
                // path segments.
                url = MasterCache.getInstance().getStaticServerAddress() + "/stickers/" + Uri.encode(stickerPackEntity.getName()) + "/" + Uri.encode(fileName);
            }
        }
        return url;
    }
}
