/*
 * Opens a pack's preview the way a user does: it taps a featured row in a freshly built pack
 * manager and builds PackPreviewActivity from the intent that tap starts. Each test calls launch()
 * first, so the main screen's startup has run before the manager is built. The checks cover the
 * title, the price text, the description, the sticker grid and the download button, whose click
 * stores the pack in MasterCache.
 */
package com.solrovex.stickers;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.solrovex.stickers.activity.PackManagerActivity;
import com.solrovex.stickers.activity.PackPreviewActivity;
import com.solrovex.stickers.data.cache.MasterCache;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PackPreviewTest extends AppTestBase {

    /**
     * The preview of a new pack, opened by tapping its row in the pack manager.
     */
    private static PackPreviewActivity preview(int position) throws Exception {
        PackManagerActivity manager = Robolectric.buildActivity(PackManagerActivity.class).setup().get();
        settle();
        ((android.widget.ListView) manager.findViewById(R.id.featured_list)).getChildAt(position).performClick();
        Intent intent = shadowOf(manager).getNextStartedActivity();
        PackPreviewActivity preview = Robolectric.buildActivity(PackPreviewActivity.class, intent).setup().get();
        settle();
        return preview;
    }

    private static String text(PackPreviewActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsThePackWithItsStickersAndDownloadsIt() throws Exception {
        launch();
        PackPreviewActivity preview = preview(2);

        assertEquals("birds", text(preview, R.id.pack_title));
        // A priced pack shows its price as a decimal followed by "coins"; aFreePackSaysSo shows
        // row 0 reads "Free" instead.
        assertEquals("50.0 coins", text(preview, R.id.pack_price));
        assertEquals("Tweets without words.", text(preview, R.id.pack_description));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.pack_description).getVisibility());
        assertEquals(2, shown((GridView) preview.findViewById(R.id.gridview)));

        Button download = (Button) preview.findViewById(R.id.download_button);
        download.performClick();
        settle();
        assertEquals("Downloaded", download.getText().toString());
        // Once downloaded, birds sits at index 1 of MasterCache's packs, between cats and dogs,
        // the same order its tab takes.
        assertEquals("birds", MasterCache.getInstance().getStickerPack(1).getName());
    }

    @Test
    public void aFreePackSaysSo() throws Exception {
        launch();
        assertEquals("Free", text(preview(0), R.id.pack_price));
    }
}
