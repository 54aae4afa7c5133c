/*
 * Drives the remove-ads purchase from the main screen's menu item through RemoveAdsActivity and
 * back. BillingService's static paid field is set by reflection to choose the billing outcome.
 * buy() passes the purchase screen's result code to the main activity for the exact intent it
 * started, so the main screen reacts as it would on a real return. The @After method resets paid
 * to false because a static field would otherwise carry into later tests.
 */
package com.solrovex.stickers;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.android.vending.billing.BillingService;
import com.solrovex.stickers.activity.RemoveAdsActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RemoveAdsTest extends AppTestBase {

    private static MenuItem removeAdsItem(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu().findItem(R.id.action_remove_ads);
    }

    /**
     * Buys from the remove-ads screen that the menu item opens, and hands its result back.
     */
    private static RemoveAdsActivity buy(MainActivity main) throws Exception {
        // The handler is called directly with the toolbar's item, so no menu click is simulated.
        main.onOptionsItemSelected(removeAdsItem(main));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        RemoveAdsActivity removeAds = Robolectric.buildActivity(RemoveAdsActivity.class, request.intent).setup().get();
        removeAds.findViewById(R.id.purchase_button).performClick();
        // Whatever result code the purchase screen set, cancelled or not, is passed through
        // unchanged with no data.
        shadowOf(main).receiveResult(request.intent, shadowOf(removeAds).getResultCode(), null);
        settle();
        return removeAds;
    }

    private static void setPaid(boolean paid) throws Exception {
        // setAccessible lets the test write the field whatever its visibility. The null target
        // works because the field is static.
        Field field = BillingService.class.getDeclaredField("paid");
        field.setAccessible(true);
        field.set(null, paid);
    }

    @After
    public void unpaid() throws Exception {
        setPaid(false);
    }

    @Test
    public void anUnpaidPurchaseChangesNothing() throws Exception {
        MainActivity main = launch();
        RemoveAdsActivity removeAds = buy(main);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(removeAds).getResultCode());
        // An unpaid purchase cancels, shows a toast, and leaves both the banner and the menu item
        // visible.
        assertEquals(removeAds.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());
        assertTrue(removeAdsItem(main).isVisible());
    }

    @Test
    public void aPaidPurchaseHidesTheBannerAndTheMenuItem() throws Exception {
        setPaid(true);
        MainActivity main = launch();
        RemoveAdsActivity removeAds = buy(main);

        assertTrue(removeAds.isFinishing());
        // A paid purchase hides the banner by fading it to alpha 0; its visibility is not what is
        // checked.
        assertEquals(0f, main.findViewById(R.id.adView).getAlpha(), 0);
        assertFalse(removeAdsItem(main).isVisible());
    }
}
