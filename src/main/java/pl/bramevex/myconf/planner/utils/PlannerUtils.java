/*
 * Keeps a user's planned event ids as text in a per-user set in the preferences.
 * PreferencesUtils.getPlanner returns a fresh copy of that set, so canAdd and canRemove change the
 * copy and write it back only when it changed, returning whether it did. getTimes reads a place's
 * times from a congress database.
 */
package pl.bramevex.myconf.planner.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Set;

import pl.bramevex.myconf.settings.prefs.PreferencesUtils;

/**
 * The user's planner: the events they added, kept per user.
 */
public class PlannerUtils {

    public static boolean isAdded(Context context, int eventId, int userId) {
        // Event ids are stored as their decimal text, so event 2 is found as "2".
        return PreferencesUtils.getPlanner(context, userId).contains(String.valueOf(eventId));
    }

    /**
     * Adds the event unless it is in the planner already; true when it was added.
     */
    public static boolean canAdd(int userId, int eventId, Context context) {
        Set<String> planner = PreferencesUtils.getPlanner(context, userId);
        // Set.add returns false for an id already present, so adding the same event twice writes
        // nothing and returns false.
        if (!planner.add(String.valueOf(eventId)))
            return false;
        PreferencesUtils.setPlanner(context, userId, planner);
        return true;
    }

    /**
     * Removes the event if it is in the planner; true when it was removed.
     */
    public static boolean canRemove(int userId, int eventId, Context context) {
        Set<String> planner = PreferencesUtils.getPlanner(context, userId);
        if (!planner.remove(String.valueOf(eventId)))
            return false;
        PreferencesUtils.setPlanner(context, userId, planner);
        return true;
    }

    /**
     * The place's start and end, or null when the place is not found.
     */
    public static String[] getTimes(Context context, int placeId, SQLiteDatabase db) {
        Cursor c = db.rawQuery("SELECT start_date, end_date FROM places WHERE id = ?", new String[]{String.valueOf(placeId)});
        // Only the first matching row is read, and both values come back as their stored text.
        String[] times = c.moveToFirst() ? new String[]{c.getString(0), c.getString(1)} : null;
        c.close();
        return times;
    }
}
