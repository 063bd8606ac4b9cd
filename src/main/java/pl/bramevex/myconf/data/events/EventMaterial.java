/*
 * Immutable pair of a materials row's text id and name, built by EventDao.findDetails in table
 * order.
 */
package pl.bramevex.myconf.data.events;

/**
 * A material of an event; its id is its address.
 */
public class EventMaterial {
    private final String id;
    private final String name;

    public EventMaterial(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
