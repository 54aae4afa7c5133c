package com.solrovex.stickers;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrovex.stickers.activity.GetCoinActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CoinsTest extends AppTestBase {

    /**
     * Opens the coin screen from the Home tab's get-coins button.
     */
    private static GetCoinActivity openCoinScreen(MainActivity main) throws Exception {
        currentPage(main).findViewById(R.id.button_get_coin).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The test expects the coin screen to be requested with code 3.
        assertEquals(3, request.requestCode);
        return Robolectric.buildActivity(GetCoinActivity.class, request.intent).setup().get();
    }

    /**
     * The balance view heads the coin screen.
     */
    private static String balance(Activity activity) {
        // The balance view is found by position, as the first child of the layout that holds the
        // rate button.
        return ((TextView) ((ViewGroup) activity.findViewById(R.id.rate_button).getParent()).getChildAt(0)).getText().toString();
    }

    @Test
    public void ratingGivesCoinsOnce() throws Exception {
        MainActivity main = launch();
        GetCoinActivity coins = openCoinScreen(main);
        coins.findViewById(R.id.rate_button).performClick();
        settle();

        // Rating sends the user to the market page of this app's package.
        assertEquals("market://details?id=com.solrovex.stickers", shadowOf(coins).getNextStartedActivity().getDataString());
        assertEquals("1100.0", balance(coins));
        assertEquals(View.GONE, coins.findViewById(R.id.rate_button).getVisibility());
        // received gives the parameters of each request to a path, and the first common event must
        // name the reward.
        assertEquals("rate", server.received("/event/common").get(0).get("extra_message"));
        // A newly built coin screen also hides the button, so the once-only state outlives the
        // activity instance.
        assertEquals(View.GONE, openCoinScreen(main).findViewById(R.id.rate_button).getVisibility());
    }

    @Test
    public void sharingGivesCoins() throws Exception {
        GetCoinActivity coins = openCoinScreen(launch());
        coins.findViewById(R.id.share_button).performClick();
        // The reward is checked only after the share dialog reports a post.
        shareSucceeds(coins);

        assertEquals("600.0", balance(coins));
        assertEquals(View.GONE, coins.findViewById(R.id.share_button).getVisibility());
        assertEquals("share", server.received("/event/common").get(0).get("extra_message"));
    }
}
