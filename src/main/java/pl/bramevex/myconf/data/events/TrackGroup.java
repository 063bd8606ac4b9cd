/*
 * Collects people under one role name. EventDao creates one for each new role and adds to the list
 * that getSpeakers returns, which is the live list.
 */
package pl.bramevex.myconf.data.events;

import java.util.ArrayList;
import java.util.List;

import pl.bramevex.myconf.people.model.Speaker;

/**
 * A named group of an event's people other than its speakers and authors.
 */
public class TrackGroup {
    private final String name;
    private final List<Speaker> speakers = new ArrayList<Speaker>();

    public TrackGroup(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<Speaker> getSpeakers() {
        return speakers;
    }
}
