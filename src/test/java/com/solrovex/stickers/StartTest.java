/*
 * Checks what one launch of the main screen sets up. The pager opens on page 3, titled "Home". The
 * footer list, the new-pack badge and the banner are shown, data.json is written to storage, and
 * the analytics tracker records the screen name. The server receives install and open reports that
 * carry the push id MasterCache holds.
 */
package com.solrovex.stickers;

import android.view.View;
import android.widget.TextView;

import com.solrovex.stickers.data.cache.MasterCache;
import com.solrovex.stickers.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void opensOnHomeWithTabsTitleBadgeAndBanner() throws Exception {
        MainActivity activity = launch();

        assertEquals(3, pager(activity).getCurrentItem());
        assertEquals("Home", activity.getSupportActionBar().getTitle());
        assertEquals(2 + 4, ((android.support.v7.widget.RecyclerView) activity.findViewById(R.id.footer_recycle_view)).getAdapter().getItemCount());
        TextView badge = (TextView) activity.findViewById(R.id.badge_icon);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge shows the 4 new packs the manager later lists as featured rows.
        assertEquals("4", badge.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertTrue(new File(Utils.getStorageDirPath(activity), "data.json").exists());
        assertEquals("MainActivity", ((SolrovexApplication) activity.getApplication()).getTracker().get("&cd"));
        // No log line may report analytics as disabled, so the tracker check above reflects a
        // working tracker.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("Google Analytics disabled"));
        }
    }

    @Test
    public void reportsInstallThenOpenWithThePushId() throws Exception {
        launch();
        List<Map<String, String>> installs = server.received("/app/install");
        List<Map<String, String>> opens = server.received("/app/open");
        String id = MasterCache.getInstance().getFcmId();
        assertFalse(id.isEmpty());
        // The latest install report must carry the same push id and a non-empty token.
        assertEquals(id, installs.get(installs.size() - 1).get("fcm_id"));
        assertFalse(installs.get(installs.size() - 1).get("fcm_token").isEmpty());
        assertEquals(id, opens.get(opens.size() - 1).get("fcm_id"));
    }
}
