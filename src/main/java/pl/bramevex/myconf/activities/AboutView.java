/*
 * Builds a plain text screen in code: the app name on one line, then the version line with the
 * package's versionName filled into its format string.
 */
package pl.bramevex.myconf.activities;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import pl.bramevex.wels2019.R;

/**
 * The app's name and version.
 */
public class AboutView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String version;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Falls back to an empty version so the text is still built and shown.
			version = "";
		}
		TextView text = new TextView(this);
		text.setPadding(16, 16, 16, 16);
		text.setText(getString(R.string.app_name) + "\n" + getString(R.string.about_version, version));
		setContentView(text);
	}
}
