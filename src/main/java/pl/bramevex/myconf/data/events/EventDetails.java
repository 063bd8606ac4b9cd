/*
 * Holds one event's description data. The fields are package-private, so EventDao fills them
 * directly and code outside the package reads them only through the getters.
 */
package pl.bramevex.myconf.data.events;

import java.util.List;

import pl.bramevex.myconf.people.model.Speaker;

/**
 * An event as the description shows it. A list with nothing in it is null.
 */
public class EventDetails {
    String title;
    String description;
    String startDate;
    String endDate;
    /**
     * Kept as the cursor's text, while findLocation takes an int.
     */
    String placeId;
    List<Speaker> speakers;
    List<Speaker> authors;
    List<TrackGroup> trackGroups;
    List<EventMaterial> materials;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getPlaceId() {
        return placeId;
    }

    /**
     * Returns the list itself, so a caller's changes show in this object.
     */
    public List<Speaker> getSpeakers() {
        return speakers;
    }

    public List<Speaker> getAuthors() {
        return authors;
    }

    public List<TrackGroup> getTrackGroups() {
        return trackGroups;
    }

    public List<EventMaterial> getMaterials() {
        return materials;
    }
}
