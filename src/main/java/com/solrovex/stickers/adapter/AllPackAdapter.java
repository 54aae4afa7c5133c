/*
 * Feeds a GridView of sticker-pack thumbnails, each cell a SimpleDraweeView whose image controller
 * is cached by position and reused when the cell is redrawn. While MainActivity shows its share
 * bar, one extra row of transparent placeholder cells is appended so the last real row can scroll
 * clear of the bar. Tapping a real cell broadcasts ON_STICKER_PACK_SELECTED with its position.
 * Subclasses can reuse the cell logic by overriding getRealCount, getImageUrl, getCellSize and
 * getCellForeGround.
 */
package com.solrovex.stickers.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.solrovex.stickers.MainActivity;
import com.solrovex.stickers.R;
import com.solrovex.stickers.common.Command;
import com.solrovex.stickers.common.EventBroadcaster;
import com.solrovex.stickers.common.StickerEvent;
import com.solrovex.stickers.data.entity.StickerPackEntity;
import com.solrovex.stickers.util.Preferences;
import com.solrovex.stickers.utils.Utils;

import java.util.Hashtable;
import java.util.List;

import static com.solrovex.stickers.utils.Constants.DEFAULT_GRID_VIEW_CELL_SIZE;
import static com.solrovex.stickers.utils.Constants.PREF_IS_STICKER_OVERLAY_ENABLED;

public class AllPackAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    /**
     * Read once when the class loads; isStickerOverlaySettingChanged must be called to pick up a
     * changed preference.
     */
    protected static boolean isStickerOverlayEnabled = isStickerOverlayEnabled();

    /**
     * Zero until the first getView reads the grid's column count; it sets how many placeholder
     * cells form the extra row.
     */
    protected int columnCount;

    /**
     * Maps a position to its image controller; setStickerPacks clears it because the same
     * positions then refer to different packs.
     */
    protected Hashtable<Integer, DraweeController> imageControllers = new Hashtable<>();
    private List<StickerPackEntity> stickers;

    protected Context mContext;

    public static class ViewHolder {
        /**
         * The holder is stored as the drawee view's tag, and a null tag marks a placeholder cell
         * instead.
         */
        int position = -1;
        SimpleDraweeView mView;

        public ViewHolder(SimpleDraweeView view, int position) {
            this.mView = view;
            this.position = position;
        }
    }

    protected AllPackAdapter(Context c) {
        mContext = c;
    }

    public AllPackAdapter(Context c, List<StickerPackEntity> stickers) {
        this(c);
        this.stickers = stickers;
    }

    public void setStickerPacks(List<StickerPackEntity> stickers) {
        this.stickers = stickers;
        imageControllers.clear();
    }

    public void onStickerOverlaySettingChanged() {
        notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on placeholder cells past the real packs are ignored.
        if (position < getRealCount()) {
            EventBroadcaster.getInstance().broadcast(new StickerEvent(Command.ON_STICKER_PACK_SELECTED, position));
        }
    }

    protected int getRealCount() {
        return stickers.size();
    }

    /**
     * With the share bar showing, adds one full row: 10 packs in 4 columns gives 14 cells. Before
     * the first getView columnCount is 0, so no row is added yet.
     */
    public int getCount() {
        int stickerCount = getRealCount();
        if (MainActivity.getInstance().isShowingShareBar()) {
            stickerCount += columnCount;
        }
        return stickerCount;
    }

    public Object getItem(int position) {
        return null;
    }

    private StickerPackEntity getStickerPackEntity(int position) {
        return stickers.get(position);
    }

    protected Uri getImageUri(int position) {
        return Uri.parse(getImageUrl(position));
    }

    protected String getImageUrl(int position) {
        StickerPackEntity stickerPackEntity = getStickerPackEntity(position);
        return stickerPackEntity.getThumbnailUrl();
    }

    public long getItemId(int position) {
        return 0;
    }

    protected int getCellSize() {
        return DEFAULT_GRID_VIEW_CELL_SIZE;
    }

    // create a new ImageView for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent must be a GridView, or this cast throws.
        if (columnCount == 0) {
            GridView gridView = (GridView) parent;
            columnCount = gridView.getNumColumns();
        }

        // Just return an empty view if the current row is showing
        // over the shareBar
        if (position >= getRealCount()) {
            // A placeholder is built when there is nothing to recycle or the recycled view is a
            // drawee cell, which carries a tag; an untagged recycled view is reused as it is.
            if (convertView == null || convertView.getTag() != null) {
                ImageView emptyView = new ImageView(mContext);
                // Only the last row is shortened to 7.5% of the screen height. With 10 packs, 4
                // columns and the share bar, the count is 14 and maxRow = 13 / 4 = 3. Positions 10
                // and 11 therefore fall in row 2 at default height, while 12 and 13 fall in row 3,
                // e.g. 144 pixels on a 1920-pixel-high screen.
                int currentRow = position / columnCount;
                int maxRow = (getCount() - 1) / columnCount;
                int viewHeight = DEFAULT_GRID_VIEW_CELL_SIZE;

                if (currentRow == maxRow) {
                    Point size = Utils.getScreenSize(mContext);
                    int screenHeight = size.y;
                    viewHeight = (int) (screenHeight * 0.075);
                }

                emptyView.setLayoutParams(new AbsListView.LayoutParams(DEFAULT_GRID_VIEW_CELL_SIZE, viewHeight));
                emptyView.setBackgroundColor(Color.TRANSPARENT);
                convertView = emptyView;
            }
        } else {
            final ViewHolder viewHolder;
            // A recycled placeholder has no tag, so a new drawee view is built rather than reusing
            // it.
            if (convertView == null || convertView.getTag() == null) {
                final SimpleDraweeView imageView = new SimpleDraweeView(mContext);
                imageView.setLayoutParams(new AbsListView.LayoutParams(getCellSize(), getCellSize()));
                imageView.setPadding(8, 8, 8, 8);

                viewHolder = new ViewHolder(imageView, position);
                imageView.setTag(viewHolder);

                // Padding, foreground and background are applied only when a cell is first built,
                // so recycled cells keep the styling they were created with.
                if (isStickerOverlayEnabled) {
                    imageView.setPadding(20, 20, 20, 20);
                    setForeground(imageView);
                } else {
                    imageView.setBackground(mContext.getResources().getDrawable(R.drawable.grid_selector));
                }
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                // A recycled view already bound to this position is returned unchanged, except at
                // position 0, which is always rebound.
                if (viewHolder.position != position || position == 0) {
                    viewHolder.position = position;
                } else {
                    return viewHolder.mView;
                }
            }

            DraweeController controller = imageControllers.get(position);
            // Position 0 gets a new controller on every bind; other positions build one once and
            // reuse it until the cache is cleared.
            if (position == 0 || controller == null) {
                String uri = getImageUrl(position);
                controller = Utils.buildFrescoController(uri);
                imageControllers.put(position, controller);
            }
            viewHolder.mView.setController(controller);

            convertView = viewHolder.mView;
        }

        return convertView;
    }

    /**
     * Re-reads the preference into the static flag and returns true only when it differs, so a
     * caller can then redraw through onStickerOverlaySettingChanged.
     */
    public static boolean isStickerOverlaySettingChanged() {
        boolean newSetting = isStickerOverlayEnabled();
        if (isStickerOverlayEnabled != newSetting) {
            isStickerOverlayEnabled = newSetting;
            return true;
        }
        return false;
    }

    /**
     * The overlay relies on View.setForeground, added in API 23; below that it is off regardless
     * of the preference, which defaults to on.
     */
    public static boolean isStickerOverlayEnabled() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                Preferences.getInstance().getBoolean(PREF_IS_STICKER_OVERLAY_ENABLED, true);
    }

    @TargetApi(Build.VERSION_CODES.M)
    protected void setForeground(View simpleDraweeView, Drawable foreGround) {
        simpleDraweeView.setForeground(foreGround);
    }

    @TargetApi(Build.VERSION_CODES.M)
    protected void setForeground(SimpleDraweeView simpleDraweeView) {
        Drawable foreGround = getCellForeGround(simpleDraweeView);
        simpleDraweeView.setForeground(foreGround);
    }

    protected Drawable getCellForeGround(SimpleDraweeView simpleDraweeView) {
        return mContext.getResources().getDrawable(R.drawable.image_border);
    }
}
