/*
 * Exercises the toolbar's search view. Expanding it moves the pager to page 0 and hides the other
 * menu items, typing shows results only for the latest text, and sending a result reports the
 * query as a tag. A late reply is simulated by broadcasting a StickerEvent that carries a
 * "/search" Result whose search_text is the older query. The last test checks that the search page
 * starts from a request with empty text, which shows the stickers sent most.
 */
package com.solrovex.stickers;

import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.GridView;

import com.solrovex.stickers.common.EventBroadcaster;
import com.solrovex.stickers.common.StickerEvent;
import com.solrovex.stickers.util.HttpRequestHelper;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SearchTest extends AppTestBase {

    private static SearchView searchView(MainActivity activity) {
        Menu menu = ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
        // The SearchView is the search item's action view; setIconified(false) expands it as a tap
        // would.
        return (SearchView) menu.findItem(R.id.search).getActionView();
    }

    @Test
    public void focusingTheSearchFieldJumpsToSearchAndHidesTheOtherItems() throws Exception {
        MainActivity activity = launch();
        searchView(activity).setIconified(false);
        settle();

        assertEquals(0, pager(activity).getCurrentItem());
        Menu menu = ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
        assertTrue(menu.findItem(R.id.search).isVisible());
        assertFalse(menu.findItem(R.id.action_remove_ads).isVisible());
        assertFalse(menu.findItem(R.id.action_settings).isVisible());
    }

    @Test
    public void typingShowsTheResultsOfTheLatestTextOnly() throws Exception {
        MainActivity activity = launch();
        searchView(activity).setIconified(false);
        settle();
        // Two queries go out back to back; only the results for "sleep", one sticker, may remain.
        searchView(activity).setQuery("h", false);
        searchView(activity).setQuery("sleep", false);
        settle();
        GridView grid = currentGrid(activity);
        assertEquals(1, shown(grid));

        // a reply to the older text that arrives late is dropped
        HttpRequestHelper.Result late = new HttpRequestHelper.Result("/search");
        late.setData(new JSONObject("{\"status\":1,\"data\":{\"search_text\":\"h\",\"search_results\":"
                + "[{\"pack_name\":\"cats\",\"file_name\":\"cat_1.png\"},{\"pack_name\":\"dogs\",\"file_name\":\"dog_1.png\"}]}}"));
        // Had this reply for "h" been applied, the grid would show two stickers; the count stays
        // 1.
        EventBroadcaster.getInstance().broadcast(new StickerEvent(3, late));
        assertEquals(1, shown(grid));

        // sending the result reports the text as its tag
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        send(activity);
        Map<String, String> tag = server.received("/search/tag").get(0);
        assertEquals("cats", tag.get("pack_name"));
        assertEquals("cat_2.png", tag.get("file_name"));
        assertEquals("sleep", tag.get("tag"));
    }

    @Test
    public void theSearchTabStartsWithTheStickersSentMost() throws Exception {
        MainActivity activity = launch();
        // Sends one dogs sticker, which makes it the only sticker sent so far and the one the
        // search page lists.
        select(activity, 5, 2);
        send(activity);
        pager(activity).setCurrentItem(0);

        GridView grid = currentGrid(activity);
        assertEquals(1, shown(grid));
        // The latest /search request carried empty text, the request the search page opens with.
        assertEquals("", server.received("/search").get(server.received("/search").size() - 1).get("text"));
    }
}
