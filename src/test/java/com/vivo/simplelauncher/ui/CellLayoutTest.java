/*
 * Unit tests of CellLayout's cell rules on a page of 2 columns by 4 rows, built directly on the
 * application context. The add helper places views at explicit cells, and its last flag separates
 * real items from views that do not count as items, such as gaps. The page is then laid out at 360
 * by 600 pixels, and the vacant-cell searches, the pixel-based nearest-area and reorder lookups,
 * and the failure on a full page are checked.
 */
package com.vivo.simplelauncher.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.vivo.simplelauncher.LauncherTestSupport;
import com.vivo.simplelauncher.defaults.LauncherEnvironmentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The cell rules of a page (2 x 4 cells): which cells are vacant, where a drop may land.
 */
@RunWith(RobolectricTestRunner.class)
public class CellLayoutTest {
    /**
     * A new page is built in each setUp, so no test sees another's views.
     */
    private CellLayout page;

    @Before
    public void setUp() {
        // The launcher's provider gives the environment its context, as on a device.
        LauncherTestSupport.prepareDevice();
        LauncherEnvironmentManager.getInstance().loadDimens();
        page = new CellLayout(RuntimeEnvironment.getApplication());
    }

    @Test
    public void vacantCellSearchSkipsItemsButNotGaps() {
        // The layout holds an item at (0, 0), a non-item at (1, 0) and a 2 by 1 item across row 2.
        // Rows 1 and 3 are empty.
        add(0, 0, 1, 1, true);
        add(1, 0, 1, 1, false);
        View wide = add(0, 2, 2, 1, true);
        layOut();
        int[] cell = new int[2];
        assertTrue(page.findVacantCell(cell, 1, 1));
        // The plain search from the start takes (1, 0), because a non-item cell counts as vacant.
        assertArrayEquals(new int[]{1, 0}, cell);
        assertTrue(page.findVacantCell(cell, 2, 1));
        assertArrayEquals(new int[]{0, 1}, cell);
        assertTrue(page.findVacantCellFromEnd(cell, 1, 1));
        // Searching from the end gives the last free cell, (1, 3).
        assertArrayEquals(new int[]{1, 3}, cell);
        assertTrue(page.findVacantCellStrict(cell, 1, 1));
        // The strict search returns (0, 3), not the non-item's cell.
        assertArrayEquals(new int[]{0, 3}, cell);
        // Nearest to the lower edge of the wide item: the free cell under it.
        assertArrayEquals(new int[]{0, 3}, page.findNearestArea(wide.getLeft() + 10, wide.getBottom() - 5,
                1, 1, 1, 1, true, null, null));
        // A 2 by 1 view at column 1 would reach column 2 of a 2-column page, so the add is
        // refused.
        assertFalse(page.addViewToCellLayout(new View(page.getContext()), -1, 9,
                new CellLayout.LayoutParams(1, 3, 2, 1), true));

        page.removeView(wide);
        assertTrue(page.canPlaceAt(0, 2, 2, 1));
        // With the wide item removed, rows 1 and 2 are both free, so a 2 by 2 block first fits at
        // (0, 1).
        assertTrue(page.findVacantCell(cell, 2, 2));
        assertArrayEquals(new int[]{0, 1}, cell);
    }

    @Test
    public void aFullPageOffersNoCell() {
        // Items fill all 8 cells of the page.
        for (int y = 0; y < 4; y++) {
            add(0, y, 1, 1, true);
            add(1, y, 1, 1, true);
        }
        layOut();
        int[] cell = new int[2];
        assertFalse(page.findVacantCell(cell, 1, 1));
        assertFalse(page.findVacantCellFromEnd(cell, 1, 1));
        assertFalse(page.findVacantCellStrict(cell, 1, 1));
        // When no cell can take the item, the reorder returns {-1, -1}.
        assertArrayEquals(new int[]{-1, -1}, page.performReorder(10, 10, 1, 1, 1, 1, null, cell, null, 2));
        assertTrue(page.isTargetOccupied(10, 10, 1, 1, null, page.findNearestArea(10, 10, 1, 1, 1, 1,
                false, null, null)));
    }

    private View add(int x, int y, int spanX, int spanY, boolean item) {
        View view = new View(page.getContext());
        // Each placement must succeed, so a setup that goes wrong fails right here rather than in
        // a later check.
        assertTrue(page.addViewToCellLayout(view, -1, 1, new CellLayout.LayoutParams(x, y, spanX, spanY), item));
        return view;
    }

    private void layOut() {
        // Exact specs of 360 by 600 fix the cell geometry, so the pixel points passed to
        // findNearestArea and performReorder fall in known cells.
        page.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 360, 600);
    }
}
