/*
 * Checks that ClickDebouncer times taps separately for each widget ID. An immediate repeat for one
 * ID is rapid, while a different ID, a wait or removing the widget each make the next tap count as
 * fresh.
 */
package net.zenbetia.photowidget.widgets;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClickDebouncerTest {

    @Test
    public void onlyASecondTapWithin200MillisIsRapid() throws InterruptedException {
        assertFalse(ClickDebouncer.isRapidClick(7));
        assertTrue(ClickDebouncer.isRapidClick(7));
        // another widget keeps its own time
        assertFalse(ClickDebouncer.isRapidClick(8));
        // Waits longer than the rapid window, so the next tap for 7 is not rapid even though 7
        // tapped last.
        Thread.sleep(250);
        assertFalse(ClickDebouncer.isRapidClick(7));
        // The tap just above stored a new time for 7, so without this removal the next tap for 7
        // would be rapid.
        ClickDebouncer.removeWidget(7);
        assertFalse(ClickDebouncer.isRapidClick(7));
    }
}
