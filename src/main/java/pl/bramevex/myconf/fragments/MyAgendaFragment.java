/*
 * Lists every event of the host's congress, ordered by its own start date or, when it has none,
 * its place's, and opens the tapped event's description in the agenda content pane. eventIds runs
 * parallel to the adapter's titles, so a tapped position maps back to its event id.
 */
package pl.bramevex.myconf.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import pl.bramevex.myconf.common.ClickableHost;
import pl.bramevex.myconf.database.DatabaseHelper;
import pl.bramevex.myconf.navigation.AgendaHost;
import pl.bramevex.myconf.planner.utils.PlannerUtils;
import pl.bramevex.wels2019.R;

/**
 * The congress's events by time, those in the user's planner marked.
 */
public class MyAgendaFragment extends ListFragment {
    private final ArrayList<Integer> eventIds = new ArrayList<Integer>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ClickableHost host = (ClickableHost) getActivity();
        ArrayList<String> titles = new ArrayList<String>();
        // Cleared first so that a second onActivityCreated, as when the view is rebuilt, does not
        // keep old ids and shift the positions.
        eventIds.clear();
        for (String[] row : DatabaseHelper.read(host, host.getSession().getKey(),
                "SELECT e.id, e.title FROM events e LEFT JOIN places p ON p.id = e.place_id ORDER BY COALESCE(e.start_date, p.start_date), e.id")) {
            int eventId = Integer.parseInt(row[0]);
            eventIds.add(eventId);
            // A planned event's title is wrapped in the my_agenda_planned format string; other
            // titles are shown as they are.
            titles.add(PlannerUtils.isAdded(host, eventId, host.getUserId()) ? getString(R.string.my_agenda_planned, row[1]) : row[1]);
        }
        setListAdapter(new ArrayAdapter<String>(host, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ((AgendaHost) getActivity()).replaceFragment(R.id.agenda_content, EventDescriptionFragment.newInstance(eventIds.get(position)), FragmentTransaction.TRANSIT_FRAGMENT_OPEN, "event");
    }
}
