/*
 * Drives the pack manager under Robolectric by opening it from the main screen's add button, then
 * checks listing, buying, previewing and deleting packs. The helpers keep the main activity and
 * the intent it started for a result in fields, so openManager or openManagerAgain must run before
 * goBack, which hands a cancelled result back for that same intent. After acting, each test reads
 * the balance under the Preferences key "coin" and the requests the fake server recorded. After
 * going back, it checks the main pager, whose page count the tests write as 4 plus the packs in
 * use.
 */
package com.solrovex.stickers;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovex.stickers.activity.GetCoinActivity;
import com.solrovex.stickers.activity.PackManagerActivity;
import com.solrovex.stickers.activity.PackPreviewActivity;
import com.solrovex.stickers.util.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PackManagerTest extends AppTestBase {
    /**
     * Set by openManager, or by launch in deleteWhileOnTheLastTab, before goBack uses them: the
     * result must go to this activity for this exact request intent.
     */
    private MainActivity main;
    private Intent request;

    /**
     * Opens the pack manager from the main screen's add button.
     */
    private PackManagerActivity openManager() throws Exception {
        main = launch();
        return openManagerAgain();
    }

    /**
     * Reuses the current main activity, so a test can change the main screen first, as
     * deleteWhileOnTheLastTab does. It builds the manager from the very intent the add button
     * started, so the later result matches it.
     */
    private PackManagerActivity openManagerAgain() throws Exception {
        main.findViewById(R.id.add_button).performClick();
        request = shadowOf(main).getNextStartedActivityForResult().intent;
        PackManagerActivity manager = Robolectric.buildActivity(PackManagerActivity.class, request).setup().get();
        // Lets pending work run before callers read the manager's lists.
        settle();
        return manager;
    }

    private void goBack() throws Exception {
        // A cancelled result with no data stands for pressing back; the tab counts checked after
        // it show the main screen still refreshes its pages.
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        settle();
    }

    private static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    /**
     * The default of 100 is the starting balance, so a key never written reads as a fresh
     * install's coins.
     */
    private static float coins() {
        return Preferences.getInstance().getFloat("coin", 100);
    }

    @Test
    public void listsTheNewPacksFromTheServer() throws Exception {
        ListView featured = list(openManager(), R.id.featured_list);
        assertEquals(4, featured.getAdapter().getCount());
        assertEquals("birds", ((TextView) featured.getChildAt(2).findViewById(R.id.pack_name)).getText().toString());
        // Opening the manager resets the new-pack count, the number StartTest sees as the badge
        // "4", to 0.
        assertEquals(0, Preferences.getInstance().getInt("new_pack_count", -1));
    }

    @Test
    public void buyingAPackTheBalanceCoversDownloadsItAndGivesItATab() throws Exception {
        PackManagerActivity manager = openManager();
        ListView featured = list(manager, R.id.featured_list);
        // Row 2 is birds, as listsTheNewPacksFromTheServer shows.
        ImageButton buy = (ImageButton) featured.getChildAt(2).findViewById(R.id.action_button);
        buy.performClick();
        settle();

        // 100 starting coins minus birds' price of 50, the "50.0 coins" the preview shows, leaves
        // 50.
        assertEquals(50f, coins(), 0);
        assertEquals("birds", server.received("/sticker/download").get(0).get("pack_name"));
        assertEquals("birds", server.received("/pack/download").get(0).get("pack_name"));
        assertEquals(R.drawable.ic_done_black_48dp, shadowOf(buy.getDrawable()).getCreatedFromResId());
        // Rebinding row 2's view for position 3 must switch the same button back to the download
        // icon, so the icon follows the position bound and not the view's earlier state.
        featured.getAdapter().getView(3, featured.getChildAt(2), featured);
        assertEquals(R.drawable.ic_file_download_black_48dp, shadowOf(buy.getDrawable()).getCreatedFromResId());
        goBack();
        // Page 5 is the second pack tab after the four fixed ones, so birds sits between cats and
        // dogs.
        assertEquals(4 + 3, pager(main).getAdapter().getCount());
        assertEquals("birds", pager(main).getAdapter().getPageTitle(5));
    }

    @Test
    public void aPackCostingMoreThanTheBalanceOpensTheCoinScreen() throws Exception {
        PackManagerActivity manager = openManager();
        // Row 3 costs more than the 100-coin balance, so no coins are taken and GetCoinActivity is
        // started instead.
        list(manager, R.id.featured_list).getChildAt(3).findViewById(R.id.action_button).performClick();
        settle();

        assertEquals(100f, coins(), 0);
        assertEquals(GetCoinActivity.class.getName(), shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingAPackOpensItsPreview() throws Exception {
        PackManagerActivity manager = openManager();
        list(manager, R.id.featured_list).getChildAt(3).performClick();

        Intent preview = shadowOf(manager).getNextStartedActivity();
        assertEquals(PackPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The row index reaches the preview as its "position" extra.
        assertEquals(3, preview.getIntExtra("position", -1));
    }

    @Test
    public void deletingAPackRemovesItFromTheListAndTheTabs() throws Exception {
        PackManagerActivity manager = openManager();
        ListView yours = list(manager, R.id.your_stickers_list);
        yours.getChildAt(1).findViewById(R.id.action_button).performClick();
        settle();

        // The list held two packs before the delete.
        assertEquals(1, yours.getAdapter().getCount());
        goBack();
        assertEquals(4 + 1, pager(main).getAdapter().getCount());
    }

    /**
     * With cats, birds (bought) and dogs in use and the main screen left on the last pack's tab,
     * deletes one of your packs; back on the main screen the page shown exists and is in step.
     */
    private void deleteWhileOnTheLastTab(int yourPack, String deleted) throws Exception {
        main = launch();
        buy(main, 2);
        // After buying birds, page 6 is the last pack tab: 4 fixed pages, then cats, birds and
        // dogs.
        pager(main).setCurrentItem(6, false);
        ListView yours = list(openManagerAgain(), R.id.your_stickers_list);
        // yourPack 2 deletes dogs, the tab shown; yourPack 1 deletes birds, the tab before it,
        // which shifts dogs down one page.
        yours.getChildAt(yourPack).findViewById(R.id.action_button).performClick();
        settle();
        goBack();

        int page = pager(main).getCurrentItem();
        CharSequence title = pager(main).getAdapter().getPageTitle(page);
        assertEquals(4 + 2, pager(main).getAdapter().getCount());
        // The page must fall below the new count of 6 and must not show the deleted pack. The
        // action bar title and the first sticker's pack must also match that page's title, so a
        // pager index left unshifted fails.
        assertTrue(page < 4 + 2 && !deleted.equals(title));
        assertEquals(title, main.getSupportActionBar().getTitle());
        assertEquals(title, pick(currentGrid(main), 0).getPackName());
    }

    @Test
    public void deletingThePackShownLeavesTheMainScreenOnAPageThatExists() throws Exception {
        deleteWhileOnTheLastTab(2, "dogs");
    }

    @Test
    public void deletingThePackBeforeTheOneShownKeepsTheMainScreenInStep() throws Exception {
        deleteWhileOnTheLastTab(1, "birds");
    }
}
