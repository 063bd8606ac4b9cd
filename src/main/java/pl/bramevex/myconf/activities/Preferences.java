/*
 * Shows the preference screen from an XML resource and gives other code the stored "planner_mode"
 * string through a static getter.
 */
package pl.bramevex.myconf.activities;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import pl.bramevex.myconf.settings.prefs.PreferencesUtils;
import pl.bramevex.wels2019.R;

/**
 * The planner mode ("0" ask, "1" calendar, "2" planner only) and the server address.
 */
public class Preferences extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}

	public static String getPlannerMode(Context context) {
		// When no mode has been stored yet, the default is the R.string.zero resource.
		return PreferencesUtils.getPreferences(context).getString("planner_mode", context.getString(R.string.zero));
	}
}
