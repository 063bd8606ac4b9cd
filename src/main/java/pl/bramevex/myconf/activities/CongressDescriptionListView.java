/*
 * Lists the info rows of section "congress" in database order, one item per row with the name
 * above the description. The congress comes from the intent's EXTRA_CONGRESS, or 0 when the extra
 * is missing.
 */
package pl.bramevex.myconf.activities;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import pl.bramevex.myconf.common.ClickableHost;
import pl.bramevex.myconf.database.DatabaseHelper;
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
		// read has released its lock and closed its helper before this loop runs, so the list
		// holds only plain strings.
		for (String[] row : DatabaseHelper.read(this, key, "SELECT name, description FROM info WHERE section = ? ORDER BY rowid", "congress"))
			rows.add(row[0] + "\n" + row[1]);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}
}
