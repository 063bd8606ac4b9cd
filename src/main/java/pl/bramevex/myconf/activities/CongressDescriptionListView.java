package pl.bramevex.myconf.activities;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;

import pl.bramevex.myconf.common.ClickableHost;
import pl.bramevex.myconf.database.DatabaseHelper;
import pl.bramevex.myconf.locks.DatabaseLocks;
import pl.bramevex.myconf.session.SessionContext;

/**
 * The congress's own info rows (section "congress"), each its name and description.
 */
public class CongressDescriptionListView extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String key = new SessionContext(this, getIntent().getIntExtra(ClickableHost.EXTRA_CONGRESS, 0)).getKey();
		ArrayList<String> rows = new ArrayList<String>();
		Lock lock = DatabaseLocks.lockFor(key).readLock();
		lock.lock();
		DatabaseHelper helper = DatabaseHelper.getInstance(this, key);
		Cursor c = helper.getDatabase().rawQuery("SELECT name, description FROM info WHERE section = ? ORDER BY rowid", new String[]{"congress"});
		while (c.moveToNext())
			rows.add(c.getString(0) + "\n" + c.getString(1));
		c.close();
		helper.close();
		lock.unlock();
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}
}
