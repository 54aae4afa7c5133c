/*
 * Checks how launch syncs catalogue data with the fake server. server.catalogue() is edited before
 * launch to change the data version, the server address, a pack's deleted mark or the app version.
 * The tests then read which requests arrived, the pack names MasterCache holds in order, the
 * pager's page count, and the upgrade dialog.
 */
package com.solrovex.stickers;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.solrovex.stickers.common.EventBroadcaster;
import com.solrovex.stickers.data.cache.MasterCache;
import com.solrovex.stickers.data.entity.StickerPackEntity;
import com.solrovex.stickers.util.Preferences;
import com.solrovex.stickers.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SyncTest extends AppTestBase {

    private static List<String> packNames() {
        List<String> names = new ArrayList<>();
        for (StickerPackEntity pack : MasterCache.getInstance().getStickerPacks()) {
            names.add(pack.getName());
        }
        return names;
    }

    @Test
    public void aNewerDataVersionPullsMasterAndANewAddressIsStored() throws Exception {
        // A newer data version causes exactly one /master fetch, loads all four packs (4 + 4
        // pages) and stores the new address.
        server.catalogue().put("data_version", 2).put("server_address", "http://cache2.example");
        MainActivity activity = launch();

        assertEquals(1, server.received("/master").size());
        assertEquals("[cats, birds, dogs, robots]", packNames().toString());
        assertEquals(4 + 4, pager(activity).getAdapter().getCount());
        assertEquals("http://cache2.example", MasterCache.getInstance().getStaticServerAddress());
    }

    @Test
    public void theSameDataVersionOnlyDropsDeletedPacks() throws Exception {
        JSONObject dogs = server.catalogue().getJSONArray("packs").getJSONObject(1);
        // Marks dogs as deleted while the data version stays the same.
        dogs.put("deleted", 1750000000);
        MainActivity activity = launch();

        assertEquals(0, server.received("/master").size());
        // /master is not fetched. The deleted-pack request carries an empty last_delete_time when
        // no earlier delete was recorded, and only cats remains, leaving 4 + 1 pages.
        assertEquals("", server.received("/pack/deleted").get(0).get("last_delete_time"));
        assertEquals("[cats]", packNames().toString());
        assertEquals(4 + 1, pager(activity).getAdapter().getCount());
    }

    @Test
    public void aConfigWithoutAnAddressKeepsTheStoredOne() throws Exception {
        // Without server_address in the config, the address already stored is kept.
        server.catalogue().remove("server_address");
        launch();

        assertEquals(1, server.received("/configs").size());
        assertEquals("http://cache.example", MasterCache.getInstance().getStaticServerAddress());
    }

    @Test
    public void aCorruptDataFileIsFilledAgainFromTheServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // "{" makes the stored data unparseable. The old cache is unregistered before initialize
        // so only the new instance receives broadcasts; launch then refills all four packs from
        // the server.
        Utils.saveTextToFile(new File(Utils.getStorageDirPath(app), "data.json"), "{");
        EventBroadcaster.getInstance().unregister(MasterCache.getInstance());
        MasterCache.initialize(app);
        MainActivity activity = launch();

        assertEquals("[cats, birds, dogs, robots]", packNames().toString());
        assertEquals(4 + 4, pager(activity).getAdapter().getCount());
    }

    @Test
    public void aNewerAppVersionOffersTheUpgradeAndNeverAfterTwoAsks() throws Exception {
        // Version 11 is offered as an upgrade. The first ask hides never, and neutral just
        // dismisses it.
        server.catalogue().put("android_version", 11);
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.never_button).getVisibility());
        dialog.findViewById(R.id.neutral_button).performClick();

        launch();
        // Two more launches ask again; by now never is shown, and pressing it stores 11 as
        // ignored_version.
        launch();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.never_button).getVisibility());
        dialog.findViewById(R.id.never_button).performClick();
        assertEquals(11, Preferences.getInstance().getInt("ignored_version", 0));

        int shown = ShadowDialog.getShownDialogs().size();
        launch();
        // Once the version is ignored, launching shows no dialog.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
