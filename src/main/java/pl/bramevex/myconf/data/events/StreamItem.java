/*
 * Holds a stream's name as read from the streams table.
 */
package pl.bramevex.myconf.data.events;

public class StreamItem {
    private final String name;

    public StreamItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
