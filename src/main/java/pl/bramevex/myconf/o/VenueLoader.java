package pl.bramevex.myconf.o;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.DatabaseUtils;

import java.util.concurrent.locks.Lock;

import pl.bramevex.myconf.database.DatabaseHelper;
import pl.bramevex.myconf.locks.DatabaseLocks;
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
        forceLoad();
    }

    @Override
    public Boolean loadInBackground() {
        Lock lock = DatabaseLocks.lockFor(session.getKey()).readLock();
        lock.lock();
        DatabaseHelper helper = DatabaseHelper.getInstance(getContext(), session.getKey());
        try {
            return DatabaseUtils.queryNumEntries(helper.getDatabase(), "info", "section = ?", new String[]{"hotel"}) > 0;
        } finally {
            helper.close();
            lock.unlock();
        }
    }
}
