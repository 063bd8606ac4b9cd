/*
 * Runs a GET of the URL in the second parameter on the AsyncTask worker, but only when the device
 * is online; any error is logged with the first parameter and otherwise ignored.
 */
package pl.bramevex.myconf.stats;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import pl.bramevex.myconf.common.Log;
import pl.bramevex.myconf.common.net.NetworkUtils;

/**
 * Sends one usage hit, params {congress key, url}, to the congress server.
 */
public class StatsTask extends AsyncTask<String, Void, Void> {
    private final Context context;

    public StatsTask(Context context) {
        this.context = context;
    }

    /**
     * action 1 is an add to the planner, 2 a removal.
     */
    public static String buildUrl(String serverUrl, int id, String type, int action, String statsId) {
        // Only the stats id is URL-encoded; the type goes in as is. Example: id 2, type eve,
        // action 1 and sid s give the server URL followed by /stats?type=eve&id=2&action=1&sid=s.
        return serverUrl + "/stats?type=" + type + "&id=" + id + "&action=" + action + "&sid=" + Uri.encode(statsId);
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            if (NetworkUtils.isOnline(context))
                NetworkUtils.get(params[1]);
        } catch (Exception e) {
            Log.debug("StatsTask", params[0] + ": " + e);
        }
        return null;
    }
}
