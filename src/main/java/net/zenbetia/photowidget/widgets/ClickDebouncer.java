/*
 * Records, per widget id, the time of its last click, so that a click within 200 ms of the
 * previous one counts as rapid. The map is static and shared by all calls, and an entry stays
 * until removeWidget drops it.
 */
package net.zenbetia.photowidget.widgets;

import android.util.SparseArray;

public class ClickDebouncer {
    private static final SparseArray<Long> lastClickTimes = new SparseArray<>();
    private static final Long NO_TIME = -1L;
    private static final Long DEBOUNCE_MILLIS = 200L;

    static void removeWidget(int appWidgetId) {
        lastClickTimes.remove(appWidgetId);
    }

    /**
     * @return true if rapid click is detected
     */
    static boolean isRapidClick(int appWidgetId){
        Long lastClickTime = lastClickTimes.get(appWidgetId, NO_TIME);
        Long currentClickTime = System.nanoTime();
        if (lastClickTime.longValue()==NO_TIME.longValue()){
            lastClickTimes.append(appWidgetId, currentClickTime);
            return false;
        }
        // Converts nanoseconds to milliseconds: a gap of 150,000,000 ns gives 150, which is at
        // most 200, so the click is rapid.
        Long elapsedTime = (currentClickTime-lastClickTime)/1000000;

        // The current time is stored even for a rapid click, so each click is measured against the
        // one just before it.
        lastClickTimes.append(appWidgetId, currentClickTime);

        if (elapsedTime<=DEBOUNCE_MILLIS){
            return true;
        } else {
            return false;
        }
    }
}
