/*
 * Wraps the default shared preferences with typed getters and setters. Keys are built from a
 * prefix plus user id, item type and item id, so each getter and its setter must build the same
 * key. Writes use apply, which returns before the data reaches disk. The planner set is copied
 * before it is handed out, so callers may change it and store it back with setPlanner.
 */
package pl.bramevex.myconf.settings.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * What is kept per user and per install; the user is the device's (Context.getUserId()).
 */
public class PreferencesUtils {
    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The install's random id for the congress's stats, made once.
     */
    public static String getStatsId(Context context, String key) {
        SharedPreferences prefs = getPreferences(context);
        // The key ends in the congress key, so each congress gets its own id; the first call makes
        // and stores it, and later calls return the same text.
        String value = prefs.getString("stats_id_" + key, null);
        if (value == null) {
            value = UUID.randomUUID().toString();
            prefs.edit().putString("stats_id_" + key, value).apply();
        }
        return value;
    }

    public static String getChatUser(SharedPreferences prefs) {
        return prefs.getString("chat_user", null);
    }

    public static String getChatToken(SharedPreferences prefs) {
        return prefs.getString("chat_token", null);
    }

    public static void setChat(Context context, String user, String token) {
        getPreferences(context).edit().putString("chat_user", user).putString("chat_token", token).apply();
    }

    public static Set<String> getPlanner(Context context, int userId) {
        // The copy matters: a set returned by getStringSet must not be changed in place, and
        // PlannerUtils adds and removes on whatever it gets from here.
        return new HashSet<String>(getPreferences(context).getStringSet("planner_" + userId, new HashSet<String>()));
    }

    public static void setPlanner(Context context, int userId, Set<String> eventIds) {
        getPreferences(context).edit().putStringSet("planner_" + userId, eventIds).apply();
    }

    public static boolean isRated(Context context, int userId, String type, int id) {
        // Example: user 7 and event 2 give the key rated_7_event_2, the same key setRated writes.
        return getPreferences(context).getBoolean("rated_" + userId + "_" + type + "_" + id, false);
    }

    public static String getRateStats(Context context, int userId, String type, int id) {
        return getPreferences(context).getString("rate_stats_" + userId + "_" + type + "_" + id, null);
    }

    /**
     * Marks the item rated by the user and keeps the stats the server returned.
     */
    public static void setRated(Context context, int userId, String type, int id, String stats) {
        String suffix = userId + "_" + type + "_" + id;
        // Both values go into one edit, so the flag and the stats are applied together.
        getPreferences(context).edit().putBoolean("rated_" + suffix, true).putString("rate_stats_" + suffix, stats).apply();
    }

    /**
     * Notes are keyed by type and id only, without the user, so every user on the install shares
     * them.
     */
    public static String getNote(Context context, String type, int id) {
        return getPreferences(context).getString("note_" + type + "_" + id, "");
    }

    public static void setNote(Context context, String type, int id, String note) {
        getPreferences(context).edit().putString("note_" + type + "_" + id, note).apply();
    }
}
