/*
 * Builds a stream's address from the session server URL of the activity, then /stream/ and the
 * encoded name, and hands it to NetworkUtils.openUrl; the activity must implement ClickableHost.
 */
package pl.bramevex.myconf.streaming;

import android.app.Activity;
import android.net.Uri;

import pl.bramevex.myconf.common.ClickableHost;
import pl.bramevex.myconf.common.net.NetworkUtils;

/**
 * Views a stream of the congress server.
 */
public class StreamLauncher {
    private final Activity activity;
    private final String name;

    public StreamLauncher(Activity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    public void launch() {
        NetworkUtils.openUrl(activity, ((ClickableHost) activity).getSession().getServerUrl() + "/stream/" + Uri.encode(name));
    }
}
