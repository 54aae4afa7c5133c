/*
 * Checks the rate and share prompts that launch shows, choosing which prompt appears by writing
 * the share count to Preferences before each launch. At a count of 5 the rate prompt shows and
 * rating pays 1000 coins; at 11 the share prompt shows and a completed share pays 500. At 17 no
 * dialog appears once both options are stored as 2. A "never" button is offered only after two
 * earlier asks, and it stores 1.
 */
package com.solrovex.stickers;

import android.app.Dialog;
import android.view.View;

import com.solrovex.stickers.util.Preferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PromptsTest extends AppTestBase {

    private static Preferences preferences() {
        return Preferences.getInstance();
    }

    @Test
    public void theSixthShareAsksToRateThenToShareAndEachRewards() throws Exception {
        // A stored count of 5 is enough for this launch to open the rate prompt.
        preferences().writeInt("efm_share_count", 5);
        launch();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, rate.findViewById(R.id.never_button).getVisibility());
        rate.findViewById(R.id.rate_button).performClick();
        // 100 starting coins plus the 1000 rating reward gives 1100; option 2 records that the
        // user rated.
        assertEquals(1100f, preferences().getFloat("coin", 0), 0);
        assertEquals(2, preferences().getInt("efm_rate_option", 0));

        preferences().writeInt("efm_share_count", 11);
        MainActivity activity = launch();
        // The share prompt's positive button uses the rate_button id too; the 500 reward is
        // checked only after shareSucceeds finishes the share, for 1100 + 500 = 1600.
        ShadowDialog.getLatestDialog().findViewById(R.id.rate_button).performClick();
        shareSucceeds(activity);
        assertEquals(1600f, preferences().getFloat("coin", 0), 0);
        assertEquals(2, preferences().getInt("efm_share_option", 0));

        preferences().writeInt("efm_share_count", 17);
        int shown = ShadowDialog.getShownDialogs().size();
        launch();
        // With both options set, launching adds no dialog.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void neverIsOfferedAfterTwoAsks() throws Exception {
        preferences().writeInt("efm_share_count", 5);
        // Two earlier asks make the never button appear, unlike the first ask in the test above,
        // where it is GONE.
        preferences().increaseAskCount();
        preferences().increaseAskCount();
        launch();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.never_button).performClick();
        assertEquals(1, preferences().getInt("efm_rate_option", 0));
    }
}
