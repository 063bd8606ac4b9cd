/*
 * Lists the congress names from a string array resource; a tap starts the agenda screen for that
 * congress and closes this list.
 */
package pl.bramevex.myconf.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import pl.bramevex.myconf.common.ClickableHost;
import pl.bramevex.wels2019.R;

/**
 * The app's congresses; a tap opens the agenda of one.
 */
public class CongressManager extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.congress_names)));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(getApplicationContext(), AgendaSherlockFragmentActivity.class);
		// The tapped position itself becomes the congress id, so the array's order fixes which
		// congress each row opens: row 0 opens congress 0.
		intent.putExtra(ClickableHost.EXTRA_CONGRESS, position);
		startActivity(intent);
		// Finishing takes this list off the back stack, so Back from the agenda does not return
		// here.
		finish();
	}
}
