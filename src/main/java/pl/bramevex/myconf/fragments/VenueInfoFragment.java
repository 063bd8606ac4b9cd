/*
 * Lists the names of one section's info rows: "venue" by default, or another section when a
 * subclass overrides getSection. A tap replaces this fragment's own container with the row's name
 * and description and puts the change on the back stack under "info".
 */
package pl.bramevex.myconf.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import pl.bramevex.myconf.common.ClickableHost;
import pl.bramevex.myconf.database.DatabaseHelper;

/**
 * The congress's info rows of one section; a tap shows the row's description.
 */
public class VenueInfoFragment extends ListFragment {
    /**
     * Parallel to the adapter's names: index i holds the description of row i.
     */
    private final ArrayList<String> descriptions = new ArrayList<String>();

    protected String getSection() {
        return "venue";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ClickableHost host = (ClickableHost) getActivity();
        ArrayList<String> names = new ArrayList<String>();
        descriptions.clear();
        for (String[] row : DatabaseHelper.read(host, host.getCongress().getKey(), "SELECT name, description FROM info WHERE section = ? ORDER BY rowid", getSection())) {
            names.add(row[0]);
            descriptions.add(row[1]);
        }
        setListAdapter(new ArrayAdapter<String>(host, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // getId() is the container this fragment was added to, so the child takes the list's place
        // and Back brings the list back.
        ChildFragment child = ChildFragment.newInstance((String) l.getItemAtPosition(position), descriptions.get(position));
        ((ClickableHost) getActivity()).replaceFragment(getId(), child, null, "info");
    }
}
