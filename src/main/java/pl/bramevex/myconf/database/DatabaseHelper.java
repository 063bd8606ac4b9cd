/*
 * Opens the SQLite file "<key>.db" of one congress and creates its eight tables on first open.
 * Each call to getInstance makes a new helper. read wraps that pattern in the shared read lock
 * from DatabaseLocks, and writers such as ClickableHost take the write lock.
 */
package pl.bramevex.myconf.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;

import pl.bramevex.myconf.locks.DatabaseLocks;

/**
 * The database of one congress, named by its key. Each caller gets its own helper and closes it.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private DatabaseHelper(Context context, String key) {
        // The application context keeps the helper from holding an activity. With version fixed at
        // 1, onUpgrade is not called, and the tables come only from onCreate.
        super(context.getApplicationContext(), key + ".db", null, 1);
    }

    public static DatabaseHelper getInstance(Context context, String key) {
        return new DatabaseHelper(context, key);
    }

    public SQLiteDatabase getDatabase() {
        // Opening through this creates the file and the tables when they are missing, even for a
        // caller that only reads.
        return getWritableDatabase();
    }

    /**
     * Runs the query on the congress database under its read lock; each row's columns as text.
     */
    public static List<String[]> read(Context context, String key, String sql, String... args) {
        List<String[]> rows = new ArrayList<String[]>();
        Lock lock = DatabaseLocks.lockFor(key).readLock();
        lock.lock();
        DatabaseHelper helper = getInstance(context, key);
        try {
            Cursor c = helper.getDatabase().rawQuery(sql, args);
            while (c.moveToNext()) {
                // Every column is read with getString, so numbers come back as text and NULL as
                // null; callers parse them, as MyAgendaFragment does with Integer.parseInt on an
                // id.
                String[] row = new String[c.getColumnCount()];
                for (int i = 0; i < row.length; i++)
                    row[i] = c.getString(i);
                rows.add(row);
            }
            c.close();
        } finally {
            helper.close();
            lock.unlock();
        }
        return rows;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY, place_id INTEGER, title TEXT, description TEXT, start_date TEXT, end_date TEXT)");
        db.execSQL("CREATE TABLE places (id INTEGER PRIMARY KEY, location TEXT, session_data TEXT, start_date TEXT, end_date TEXT)");
        db.execSQL("CREATE TABLE speakers (id INTEGER PRIMARY KEY, first_name TEXT, last_name TEXT)");
        db.execSQL("CREATE TABLE event_speakers (event_id INTEGER, speaker_id INTEGER, role TEXT)");
        db.execSQL("CREATE TABLE materials (id TEXT, event_id INTEGER, name TEXT)");
        db.execSQL("CREATE TABLE streams (event_id INTEGER, name TEXT)");
        db.execSQL("CREATE TABLE info (section TEXT, name TEXT, description TEXT)");
        db.execSQL("CREATE TABLE settings (key TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
