/*
 * Builds the objects for an event's description from a congress database the caller opened.
 * findDetails fills an EventDetails from the events row and its linked people and materials.
 * findStreams and findLocation read an event's streams and one place. Each method closes its own
 * cursors and leaves the database open.
 */
package pl.bramevex.myconf.data.events;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import pl.bramevex.myconf.people.model.Speaker;

/**
 * Reads events from a congress database; the caller holds its read lock.
 */
public class EventDao {

    public static EventDetails findDetails(Context context, int eventId, SQLiteDatabase db) {
        String[] args = {String.valueOf(eventId)};
        Cursor c = db.rawQuery("SELECT title, description, start_date, end_date, place_id FROM events WHERE id = ?", args);
        // When no events row has this id, the method returns null and reads nothing else.
        if (!c.moveToFirst()) {
            c.close();
            return null;
        }
        EventDetails details = new EventDetails();
        details.title = c.getString(0);
        details.description = c.getString(1);
        details.startDate = c.getString(2);
        details.endDate = c.getString(3);
        details.placeId = c.getString(4);
        c.close();

        // Role "speaker" and "author" fill their lists; any other role names a track group.
        LinkedHashMap<String, TrackGroup> groups = new LinkedHashMap<String, TrackGroup>();
        // Rows come in insertion order, and the LinkedHashMap keeps groups in the order their role
        // first appears: (A, "chair"), (B, "speaker"), (C, "chair") give speakers [B] and one
        // group "chair" with [A, C].
        c = db.rawQuery("SELECT s.id, s.first_name, s.last_name, es.role FROM event_speakers es JOIN speakers s ON s.id = es.speaker_id WHERE es.event_id = ? ORDER BY es.rowid", args);
        while (c.moveToNext()) {
            Speaker speaker = new Speaker(c.getInt(0), c.getString(1), c.getString(2));
            String role = c.getString(3);
            if ("speaker".equals(role)) {
                // Lists are created on first use, so an event without speakers leaves speakers
                // null.
                if (details.speakers == null)
                    details.speakers = new ArrayList<Speaker>();
                details.speakers.add(speaker);
            } else if ("author".equals(role)) {
                if (details.authors == null)
                    details.authors = new ArrayList<Speaker>();
                details.authors.add(speaker);
            } else {
                // A null role matches neither equals test and forms a group named null.
                if (!groups.containsKey(role))
                    groups.put(role, new TrackGroup(role));
                groups.get(role).getSpeakers().add(speaker);
            }
        }
        c.close();
        // trackGroups stays null when every person was a speaker or an author.
        if (!groups.isEmpty())
            details.trackGroups = new ArrayList<TrackGroup>(groups.values());

        c = db.rawQuery("SELECT id, name FROM materials WHERE event_id = ? ORDER BY rowid", args);
        while (c.moveToNext()) {
            if (details.materials == null)
                details.materials = new ArrayList<EventMaterial>();
            details.materials.add(new EventMaterial(c.getString(0), c.getString(1)));
        }
        c.close();
        return details;
    }

    public static List<StreamItem> findStreams(Context context, int eventId, SQLiteDatabase db) {
        List<StreamItem> streams = new ArrayList<StreamItem>();
        // Unlike findDetails, an event with no streams gives an empty list, never null.
        Cursor c = db.rawQuery("SELECT name FROM streams WHERE event_id = ? ORDER BY rowid", new String[]{String.valueOf(eventId)});
        while (c.moveToNext())
            streams.add(new StreamItem(c.getString(0)));
        c.close();
        return streams;
    }

    public static EventLocation findLocation(Context context, int placeId, SQLiteDatabase db) {
        Cursor c = db.rawQuery("SELECT location, session_data, start_date, end_date FROM places WHERE id = ?", new String[]{String.valueOf(placeId)});
        // When no places row has this id, the method returns null.
        EventLocation location = c.moveToFirst() ? new EventLocation(c.getString(0), c.getString(1), c.getString(2), c.getString(3)) : null;
        c.close();
        return location;
    }
}
