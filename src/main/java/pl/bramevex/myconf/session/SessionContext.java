/*
 * Describes the congress in use by its index. The key is looked up in the congress_keys array on
 * every call; the server URL comes from the default preferences, with the server_url string as
 * fallback; the settings are read fresh from that congress's database each time.
 */
package pl.bramevex.myconf.session;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

import pl.bramevex.myconf.database.DatabaseHelper;
import pl.bramevex.wels2019.R;

/**
 * The open congress: its id is the index in the congress_keys resource.
 */
public class SessionContext {
    private final Context context;
    private final int id;

    public SessionContext(Context context, int id) {
        // Only the application context is kept, so an activity passed in is not held by the
        // session.
        this.context = context.getApplicationContext();
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        // An id outside the array throws ArrayIndexOutOfBoundsException.
        return context.getResources().getStringArray(R.array.congress_keys)[id];
    }

    public String getServerUrl() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("server_url", context.getString(R.string.server_url));
    }

    /**
     * The congress database's settings table.
     */
    public Map<String, String> getSettings() {
        Map<String, String> settings = new HashMap<String, String>();
        for (String[] row : DatabaseHelper.read(context, getKey(), "SELECT key, value FROM settings"))
            settings.put(row[0], row[1]);
        return settings;
    }

    public boolean isCustomApp() {
        // The comparison is case-sensitive, so only the exact text true counts; each call rereads
        // the whole settings table.
        return "true".equals(getSettings().get("custom_app"));
    }
}
