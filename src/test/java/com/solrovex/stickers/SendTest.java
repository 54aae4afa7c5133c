/*
 * Checks three ways a sticker reaches Messenger. A normal send starts an ACTION_SEND intent aimed
 * at the Messenger package with the sticker's file. A launch by Messenger's pick intent answers
 * with a result and finishes. A sticker from a bought pack is loaded through the Fresco image
 * pipeline and sent byte for byte as the server served it. After a send the tests read the coin
 * reward, the share count, the recent list and the /event/messenger report.
 */
package com.solrovex.stickers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.facebook.imagepipeline.core.NoLoopPipelineFactory;
import com.facebook.messenger.MessengerUtils;
import com.solrovex.stickers.data.cache.MasterCache;
import com.solrovex.stickers.data.entity.StickerEntity;
import com.solrovex.stickers.util.Preferences;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SendTest extends AppTestBase {

    @Test
    public void sendHandsTheFileToMessengerAndRewards() throws Exception {
        installMessenger();
        MainActivity activity = launch();
        // Selecting a sticker shows the send button and hides the banner in its place.
        select(activity, 4, 1);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_messenger).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());

        send(activity);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // com.facebook.orca is Messenger's package; the file sent lies under the cats pack folder.
        assertEquals("com.facebook.orca", sent.getPackage());
        assertEquals("image/png", sent.getType());
        Uri file = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(file.getPath()).exists());
        assertTrue(file.getPath().endsWith("cats/cat_2.png"));

        // Each send pays 10 coins on top of the starting 100 and raises the share count by one.
        assertEquals(110f, Preferences.getInstance().getFloat("coin", 0), 0);
        assertEquals(1, Preferences.getInstance().getInt("efm_share_count", 0));
        assertEquals("cat_2.png", MasterCache.getInstance().getRecentStickers().get(0).getFileName());
        Map<String, String> event = server.received("/event/messenger").get(0);
        // The report carries the same push id MasterCache holds, with pack, file and target.
        assertEquals(MasterCache.getInstance().getFcmId(), event.get("fcm_id"));
        assertEquals("cats", event.get("pack_name"));
        assertEquals("cat_2.png", event.get("file_name"));
        assertEquals("messenger", event.get("target"));
    }

    @Test
    public void pickingRepliesWithTheSticker() throws Exception {
        installMessenger();
        // as Messenger asks: the platform category and the thread in the app link data
        Bundle thread = new Bundle();
        thread.putString("com.facebook.orca.extra.THREAD_TOKEN", "thread-1");
        Bundle appLink = new Bundle();
        appLink.putBundle("extras", thread);
        Intent pick = new Intent(Intent.ACTION_PICK).addCategory(MessengerUtils.ORCA_THREAD_CATEGORY_20150314)
                .putExtra("al_applink_data", appLink);
        // Launched with this pick intent, a send sets RESULT_OK with the file's URI and finishes
        // the activity; it starts no ACTION_SEND intent.
        MainActivity activity = launch(pick);
        select(activity, 5, 0);
        send(activity);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(shadow.getResultIntent().getData().getPath().endsWith("dogs/dog_1.png"));
        assertTrue(activity.isFinishing());
    }

    /**
     * A pack bought from the server comes through the image pipeline: its tab shows its stickers,
     * and Send hands Messenger a file holding the bytes the server sent. PNGs decode in the native
     * graphics mode.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aBoughtPacksStickerShowsAndGoesToMessengerAsTheServerSentIt() throws Exception {
        installMessenger();
        MainActivity activity = launch();
        buy(activity, 2);
        // After buying birds at index 2, page 5 is its tab.
        pager(activity).setCurrentItem(5, false);
        StickerEntity sticker = pick(currentGrid(activity), 0);
        assertEquals("birds", sticker.getPackName());
        // Finding the image in the bitmap memory cache shows the tab really displayed it through
        // the pipeline.
        assertTrue(NoLoopPipelineFactory.getInstance().getImagePipeline().isInBitmapMemoryCache(Uri.parse(sticker.getImageUrl())));

        send(activity);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/png", sent.getType());
        Uri file = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // Comparing with the stub file the fake server serves shows the sent file is not
        // re-encoded.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/apiserver/stickers/birds", sticker.getFileName())),
                Files.readAllBytes(Paths.get(file.getPath())));
        // 100 starting coins, minus birds' price of 50, plus the 10-coin send reward.
        assertEquals(100f - 50 + 10, Preferences.getInstance().getFloat("coin", 0), 0);
    }
}
