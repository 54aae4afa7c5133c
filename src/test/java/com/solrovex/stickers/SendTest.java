package com.solrovex.stickers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.facebook.messenger.MessengerUtils;
import com.solrovex.stickers.data.cache.MasterCache;
import com.solrovex.stickers.util.Preferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SendTest extends AppTestBase {

    @Test
    public void sendHandsTheFileToMessengerAndRewards() throws Exception {
        installMessenger();
        MainActivity activity = launch();
        select(activity, 4, 1);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_messenger).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());

        send(activity);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.facebook.orca", sent.getPackage());
        assertEquals("image/png", sent.getType());
        Uri file = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(file.getPath()).exists());
        assertTrue(file.getPath().endsWith("cats/cat_2.png"));

        assertEquals(110f, Preferences.getInstance().getFloat("coin", 0), 0);
        assertEquals(1, Preferences.getInstance().getInt("efm_share_count", 0));
        assertEquals("cat_2.png", MasterCache.getInstance().getRecentStickers().get(0).getFileName());
        Map<String, String> event = server.received("/event/messenger").get(0);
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
        MainActivity activity = launch(pick);
        select(activity, 5, 0);
        send(activity);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(shadow.getResultIntent().getData().getPath().endsWith("dogs/dog_1.png"));
        assertTrue(activity.isFinishing());
    }
}
