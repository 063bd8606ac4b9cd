/*
 * A clickable text span that, when tapped, queries the event titles of one speaker or one place
 * and shows them under the link's name in the agenda content pane. The two public constructors
 * differ only in the query they store; the id is bound as that query's single argument.
 */
package pl.bramevex.myconf.common;

import android.support.v4.app.FragmentTransaction;
import android.text.style.ClickableSpan;
import android.view.View;

import pl.bramevex.myconf.database.DatabaseHelper;
import pl.bramevex.myconf.fragments.ChildFragment;
import pl.bramevex.wels2019.R;

/**
 * A link to a speaker or to a session (place); a click shows the titles of their events.
 */
public class LinkSpan extends ClickableSpan {
    private final String name;
    private final String sql;
    private final int id;
    private final ClickableHost host;

    public LinkSpan(int speakerId, ClickableHost host, String name) {
        // GROUP BY e.id lists an event once even when the speaker has several roles in it.
        this(name, "SELECT e.title FROM events e JOIN event_speakers es ON es.event_id = e.id WHERE es.speaker_id = ? GROUP BY e.id ORDER BY e.start_date", speakerId, host);
    }

    public LinkSpan(String name, int placeId, ClickableHost host) {
        this(name, "SELECT title FROM events WHERE place_id = ? ORDER BY start_date", placeId, host);
    }

    private LinkSpan(String name, String sql, int id, ClickableHost host) {
        this.name = name;
        this.sql = sql;
        this.id = id;
        this.host = host;
    }

    @Override
    public void onClick(View widget) {
        StringBuilder titles = new StringBuilder();
        for (String[] row : DatabaseHelper.read(host, host.getSession().getKey(), sql, String.valueOf(id)))
            titles.append(row[0]).append('\n');
        host.replaceFragment(R.id.agenda_content, ChildFragment.newInstance(name, titles.toString().trim()), FragmentTransaction.TRANSIT_FRAGMENT_OPEN, "link");
    }
}
