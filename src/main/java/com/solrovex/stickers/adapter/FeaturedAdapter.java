/*
 * Lists sticker packs as rows with a name, a thumbnail and an action button. Pressing the button
 * buys and saves a pack that is not yet downloaded if the coin balance covers its price; otherwise
 * it broadcasts a get-coin popup event. Tapping a row opens PackPreviewActivity for packs that are
 * not yet downloaded. Thumbnail controllers are cached by position until updateData clears them.
 */
package com.solrovex.stickers.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.solrovex.stickers.R;
import com.solrovex.stickers.activity.PackPreviewActivity;
import com.solrovex.stickers.common.Command;
import com.solrovex.stickers.common.EventBroadcaster;
import com.solrovex.stickers.common.StickerEvent;
import com.solrovex.stickers.data.cache.MasterCache;
import com.solrovex.stickers.data.entity.StickerPackEntity;
import com.solrovex.stickers.util.Preferences;
import com.solrovex.stickers.utils.Utils;

import java.util.Hashtable;
import java.util.List;

import static com.solrovex.stickers.utils.Constants.DEFAULT_BALANCHE;
import static com.solrovex.stickers.utils.Constants.PREF_COIN;

public class FeaturedAdapter extends ArrayAdapter<StickerPackEntity> {

    /**
     * Thumbnail controllers cached by row position; updateData clears them.
     */
    protected Hashtable<Integer, DraweeController> imageControllers = new Hashtable<>();

    /**
     * The row layout inflated for new rows; it must contain pack_name, pack_thumbnail and
     * action_button.
     */
    private int mResource;

    private static class ViewHolder {
        TextView name;
        SimpleDraweeView thumbnail;
        ImageButton actionButton;
    }

    public FeaturedAdapter(Context context, int resource) {
        super(context, resource);
        mResource = resource;
    }

    public FeaturedAdapter(Context context, int resource, List<StickerPackEntity> objects) {
        super(context, resource, objects);
        mResource = resource;
    }

    public void updateData() {
        imageControllers.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns true only when this call downloaded the pack; a pack already downloaded or too
     * expensive returns false. Only a price strictly above the balance is refused: with a stored
     * balance of 100, a pack priced 120 triggers the popup while one priced 100 is bought.
     * DEFAULT_BALANCHE stands in when no balance is stored.
     */
    protected boolean performAction(int position) {
        boolean isDownloaded = false;
        StickerPackEntity stickerPackEntity = getItem(position);

        if (!stickerPackEntity.isDownloaded()) {
            float currentCoin = Preferences.getInstance().getFloat(PREF_COIN, DEFAULT_BALANCHE);
            if (stickerPackEntity.getPrice() > currentCoin) {
                // The get-coin popup signals that the balance is too low for this pack.
                EventBroadcaster.getInstance().broadcast(new StickerEvent(Command.ON_SHOW_GET_COIN_POPUP));
            } else {
                // Coins are deducted before the pack is saved, and notifyDataSetChanged redraws
                // the row so it shows the downloaded icon.
                Utils.useCoin(stickerPackEntity.getPrice());
                MasterCache.getInstance().persistPack(stickerPackEntity);
                notifyDataSetChanged();
                isDownloaded = true;
                Utils.increaseDownloadPack(stickerPackEntity.getName());
            }
        }

        return isDownloaded;
    }

    /**
     * Protected so a subclass can change how a downloaded row looks.
     */
    protected void paintDownloadedItem(ImageButton actionButton) {
        actionButton.setImageResource(R.drawable.ic_done_black_48dp);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final StickerPackEntity stickerPackEntity = getItem(position);

        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(mResource, parent, false);

            viewHolder.name = (TextView) convertView.findViewById(R.id.pack_name);
            viewHolder.thumbnail = (SimpleDraweeView) convertView.findViewById(R.id.pack_thumbnail);
            viewHolder.actionButton = (ImageButton) convertView.findViewById(R.id.action_button);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.name.setText(stickerPackEntity.getName());
        // Controllers are keyed by position, not by pack, so updateData must run when the list
        // changes order or a row would show another pack's thumbnail.
        DraweeController controller = imageControllers.get(position);
        if (controller == null) {
            controller = Utils.buildFrescoController(stickerPackEntity.getThumbnailUrl());
            imageControllers.put(position, controller);
        }
        viewHolder.thumbnail.setController(controller);

        // Rows not downloaded get the download icon back, as a recycled row may show the done icon.
        if (stickerPackEntity.isDownloaded()) {
            paintDownloadedItem(viewHolder.actionButton);
        } else {
            viewHolder.actionButton.setImageResource(R.drawable.ic_file_download_black_48dp);
        }
        // Listeners are rebound on every call because a recycled row still holds the listener for
        // its previous position.
        viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isDownloaded = performAction(position);
                if (isDownloaded) {
                    // The highlight marks a purchase made through this button; the icon itself
                    // changes when the row is redrawn.
                    v.setBackgroundColor(v.getResources().getColor(R.color.selected_color));
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewPack(position);
            }
        });

        return convertView;
    }

    protected void previewPack(int position) {
        StickerPackEntity stickerPackEntity = getItem(position);
        if (!stickerPackEntity.isDownloaded()) {
            Intent i = new Intent(getContext(), PackPreviewActivity.class);
            // The preview reads this value as an index into MasterCache's new packs, so this
            // adapter's positions must line up with that list.
            i.putExtra("position", position);
            getContext().startActivity(i);
        }
    }
}
