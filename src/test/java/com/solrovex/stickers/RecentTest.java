/*
 * Sends stickers from the pack tabs and checks that the recent tab on page 2 lists each sent
 * sticker once, newest first. The grid is read again after returning to page 2 because the tab
 * starts with no grid.
 */
package com.solrovex.stickers;

import android.widget.GridView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class RecentTest extends AppTestBase {

    @Test
    public void recentTabShowsSentStickersNewestFirst() throws Exception {
        MainActivity activity = launch();
        pager(activity).setCurrentItem(2, false);
        settle();
        // With nothing sent, the recent tab shows no grid at all.
        assertNull(currentGrid(activity));

        select(activity, 4, 0);
        send(activity);
        select(activity, 5, 1);
        send(activity);
        // Sending cat_1 again moves it to the front instead of adding a second entry, so the list
        // is cat_1, dog_2.
        select(activity, 4, 0);
        send(activity);
        pager(activity).setCurrentItem(2, false);

        GridView grid = currentGrid(activity);
        assertEquals(2, shown(grid));
        assertEquals("cat_1.png", pick(grid, 0).getFileName());
        assertEquals("dog_2.png", pick(grid, 1).getFileName());
    }
}
