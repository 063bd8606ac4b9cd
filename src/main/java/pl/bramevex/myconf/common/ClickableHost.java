/*
 * Base activity for the screens of one congress. The congress is read lazily from EXTRA_CONGRESS
 * and cached as a SessionContext, which subclasses and fragments reach through getCongress or
 * getSession. setupToolbar must run after setContentView, because it looks up the drawer views in
 * the layout. checkForUpdates replaces the congress data on a worker thread under the write lock,
 * which keeps readers such as DatabaseHelper.read out while the script runs.
 */
package pl.bramevex.myconf.common;

import android.app.NotificationManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.concurrent.locks.Lock;

import pl.bramevex.myconf.activities.AgendaSherlockFragmentActivity;
import pl.bramevex.myconf.activities.VenueSherlockFragmentActivity;
import pl.bramevex.myconf.common.net.NetworkUtils;
import pl.bramevex.myconf.database.DatabaseHelper;
import pl.bramevex.myconf.locks.DatabaseLocks;
import pl.bramevex.myconf.session.SessionContext;
import pl.bramevex.wels2019.R;

/**
 * A screen of one congress (EXTRA_CONGRESS, its id) with the toolbar, the drawer and data updates.
 */
public abstract class ClickableHost extends AppCompatActivity {
	public static final String EXTRA_CONGRESS = "congress";

	protected DrawerLayout drawerLayout;
	protected View drawerView;
	protected NotificationManager managerInstance;
	protected boolean active;
	protected boolean switchingCongress;
	protected boolean selectionFlag;
	private SessionContext session;

	/**
	 * Created on first use, so it works whenever a subclass first asks; an intent without the
	 * extra gives congress 0.
	 */
	public SessionContext getCongress() {
		if (session == null)
			session = new SessionContext(this, getIntent().getIntExtra(EXTRA_CONGRESS, 0));
		return session;
	}

	public SessionContext getSession() {
		return getCongress();
	}

	public abstract void replaceFragment(int container, Fragment fragment, Integer transition, String tag);

	/**
	 * Sets the action bar's title and icon; a layout with a drawer gets its list of screens.
	 */
	protected void setupToolbar(String title, int icon) {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(title);
		actionBar.setIcon(icon);
		actionBar.setDisplayShowHomeEnabled(true);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerView = findViewById(R.id.drawer_list);
		// A layout without a drawer gets only the title and icon. Home then falls through to the
		// superclass in onOptionsItemSelected.
		if (drawerLayout == null)
			return;
		actionBar.setDisplayHomeAsUpEnabled(true);
		ListView list = (ListView) drawerView;
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.drawer_items)));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				drawerLayout.closeDrawer(drawerView);
				// Row 0 opens the agenda and every other row opens the venue screen, each as a new
				// activity carrying this congress's id.
				Intent intent = new Intent(getApplicationContext(), position == 0 ? AgendaSherlockFragmentActivity.class : VenueSherlockFragmentActivity.class);
				intent.putExtra(EXTRA_CONGRESS, getCongress().getId());
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home && drawerLayout != null) {
			drawerLayout.openDrawer(drawerView);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Downloads the congress data (an SQL script) from the server and runs it in one transaction
	 * under the write lock; then toasts the outcome and, on success, recreates the screen.
	 */
	public void checkForUpdates() {
		final String key = getCongress().getKey();
		final String url = getCongress().getServerUrl() + "/data";
		// Bound to the main looper, so the toast and recreate run on the UI thread while the work
		// runs on a plain thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean updated = false;
				try {
					String script = NetworkUtils.get(url);
					// The download finishes before the lock is taken, so readers are blocked only
					// while the script executes.
					Lock lock = DatabaseLocks.lockFor(key).writeLock();
					lock.lock();
					DatabaseHelper helper = DatabaseHelper.getInstance(ClickableHost.this, key);
					SQLiteDatabase db = helper.getDatabase();
					db.beginTransaction();
					try {
						// Splits at a semicolon followed by optional whitespace and a newline, so
						// a semicolon inside a line stays in its statement; "A;\nB;\n" gives "A"
						// and "B".
						for (String statement : script.split(";\\s*\n"))
							if (statement.trim().length() > 0)
								db.execSQL(statement);
						// A statement that throws skips this line, so endTransaction rolls back
						// the whole script and the old data stays.
						db.setTransactionSuccessful();
						updated = true;
					} finally {
						db.endTransaction();
						helper.close();
						lock.unlock();
					}
				} catch (Exception e) {
					Log.debug("ClickableHost", "update failed: " + e);
				}
				final boolean done = updated;
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), done ? R.string.update_done : R.string.update_failed, Toast.LENGTH_SHORT).show();
						// Recreating rebuilds the screen from the new data; it is skipped once the
						// activity is finishing.
						if (done && !isFinishing())
							recreate();
					}
				});
			}
		}).start();
	}
}
