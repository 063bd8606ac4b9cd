/*
 * Passes an event to the calendar app through an insert intent; this code writes nothing to the
 * calendar itself.
 */
package pl.bramevex.myconf.planner.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.CalendarContract;

public class CalendarUtils {
    /**
     * Asks the calendar app to insert the event; begin and end are epoch milliseconds.
     */
    public static void addEvent(String title, String description, Long begin, Long end, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, title)
                .putExtra(CalendarContract.Events.DESCRIPTION, description)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
