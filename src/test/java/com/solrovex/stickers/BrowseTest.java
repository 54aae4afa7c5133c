/*
 * Drives navigation in the launched MainActivity through taps on the Home grid, taps on the footer
 * tab strip and pager moves. Each case is checked against the pager position, the action bar title
 * and the pack of the first sticker shown. The tests expect page 4 to be "cats" and page 5 "dogs".
 */
package com.solrovex.stickers;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;


import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class BrowseTest extends AppTestBase {

    @Test
    public void tappingTheLastPackOnHomeShowsItsOwnPage() throws Exception {
        MainActivity activity = launch();
        GridView home = currentGrid(activity);
        home.performItemClick(home.getChildAt(1), 1, 0);

        assertEquals(5, pager(activity).getCurrentItem());
        assertEquals("dogs", activity.getSupportActionBar().getTitle());
        // Picking the first sticker proves that the grid on screen holds the dogs pack, not only
        // that the title changed.
        assertEquals("dogs", pick(currentGrid(activity), 0).getPackName());
    }

    @Test
    public void everyPackHasAPageAndTheLastFooterTabShowsIt() throws Exception {
        MainActivity activity = launch();
        assertEquals(2 + 4, pager(activity).getAdapter().getCount());

        RecyclerView footer = (RecyclerView) activity.findViewById(R.id.footer_recycle_view);
        // A RecyclerView only has holders for laid-out positions, so tab 5 is scrolled into view
        // and settled before its holder is looked up.
        footer.scrollToPosition(5);
        settle();
        footer.findViewHolderForAdapterPosition(5).itemView.performClick();

        assertEquals(5, pager(activity).getCurrentItem());
        assertEquals("dogs", activity.getSupportActionBar().getTitle());
        assertEquals("dogs", pick(currentGrid(activity), 0).getPackName());
    }

    @Test
    public void swipeKeepsFooterHighlightAndTitleInStep() throws Exception {
        MainActivity activity = launch();
        pager(activity).setCurrentItem(4);
        settle();

        assertEquals("cats", activity.getSupportActionBar().getTitle());
        RecyclerView footer = (RecyclerView) activity.findViewById(R.id.footer_recycle_view);
        ColorDrawable highlight = (ColorDrawable) footer.findViewHolderForAdapterPosition(4).itemView.getBackground();
        assertEquals(activity.getResources().getColor(R.color.selected_color), highlight.getColor());
        // An unselected tab has a background of color 0.
        assertEquals(0, ((ColorDrawable) footer.findViewHolderForAdapterPosition(3).itemView.getBackground()).getColor());

        RecyclerView.ViewHolder recycled = footer.findViewHolderForAdapterPosition(4);
        // Rebinding the highlighted holder to another position must clear its highlight, or a
        // recycled holder would show a stale one.
        footer.getAdapter().bindViewHolder(recycled, 5);
        assertEquals(0, ((ColorDrawable) recycled.itemView.getBackground()).getColor());
    }
}
