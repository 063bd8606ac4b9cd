/*
 * Loads, on a background thread, whether the open congress's database has any info row in section
 * hotel; the result is true as soon as the query returns one row.
 */
package pl.bramevex.myconf.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;

import pl.bramevex.myconf.database.DatabaseHelper;
import pl.bramevex.myconf.session.SessionContext;

/**
 * Whether the congress has hotels (info rows of section "hotel").
 */
public class VenueLoader extends AsyncTaskLoader<Boolean> {
    private final SessionContext session;

    public VenueLoader(Context context, SessionContext session) {
        super(context);
        this.session = session;
    }

    @Override
    protected void onStartLoading() {
        // No result is cached, so every start of the loader runs the query again.
        forceLoad();
    }

    @Override
    public Boolean loadInBackground() {
        return !DatabaseHelper.read(getContext(), session.getKey(), "SELECT 1 FROM info WHERE section = ? LIMIT 1", "hotel").isEmpty();
    }
}
