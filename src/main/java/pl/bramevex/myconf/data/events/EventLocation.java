/*
 * A value read from one places row by EventDao.findLocation; each field is the column's text, or
 * null where the column is NULL.
 */
package pl.bramevex.myconf.data.events;

/**
 * A place (a room and its session) with its times.
 */
public class EventLocation {
    private final String location;
    private final String sessionData;
    private final String startDate;
    private final String endDate;

    /**
     * The argument order follows the query's column order: location, session_data, start_date,
     * end_date.
     */
    public EventLocation(String location, String sessionData, String startDate, String endDate) {
        this.location = location;
        this.sessionData = sessionData;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public String getLocation() {
        return location;
    }

    public String getSessionData() {
        return sessionData;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }
}
