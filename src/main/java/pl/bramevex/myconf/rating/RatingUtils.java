/*
 * Reads back what PreferencesUtils keeps about the user's ratings; getRateStats turns the server's
 * stats text stored for an event into a RateStatModel with Gson.
 */
package pl.bramevex.myconf.rating;

import android.content.Context;

import com.google.gson.Gson;

import pl.bramevex.myconf.gson.model.ratings.RateStatModel;
import pl.bramevex.myconf.settings.prefs.PreferencesUtils;

public class RatingUtils {
    public static boolean enabled = true;
    public static final String eventRateType = "event";

    public static boolean isRated(Context context, int userId, int id, String type) {
        return PreferencesUtils.isRated(context, userId, type, id);
    }

    /**
     * The stats stored when the user rated the event, or null.
     */
    public static RateStatModel getRateStats(Context context, int userId, int eventId) {
        String json = PreferencesUtils.getRateStats(context, userId, eventRateType, eventId);
        // No stored text means the event was never rated, so null is returned; text that is not
        // valid JSON makes Gson throw.
        return json == null ? null : new Gson().fromJson(json, RateStatModel.class);
    }
}
