package pl.bramevex.myconf.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;

import pl.bramevex.myconf.common.ClickableHost;
import pl.bramevex.myconf.database.DatabaseHelper;
import pl.bramevex.myconf.locks.DatabaseLocks;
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
        String key = host.getSession().getKey();
        ArrayList<String> titles = new ArrayList<String>();
        eventIds.clear();
        Lock lock = DatabaseLocks.lockFor(key).readLock();
        lock.lock();
        DatabaseHelper helper = DatabaseHelper.getInstance(host, key);
        Cursor c = helper.getDatabase().rawQuery("SELECT e.id, e.title FROM events e LEFT JOIN places p ON p.id = e.place_id ORDER BY COALESCE(e.start_date, p.start_date), e.id", null);
        while (c.moveToNext()) {
            eventIds.add(c.getInt(0));
            boolean planned = PlannerUtils.isAdded(host, c.getInt(0), host.getUserId());
            titles.add(planned ? getString(R.string.my_agenda_planned, c.getString(1)) : c.getString(1));
        }
        c.close();
        helper.close();
        lock.unlock();
        setListAdapter(new ArrayAdapter<String>(host, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ((AgendaHost) getActivity()).replaceFragment(R.id.agenda_content, EventDescriptionFragment.newInstance(eventIds.get(position)), FragmentTransaction.TRANSIT_FRAGMENT_OPEN, "event");
    }
}
