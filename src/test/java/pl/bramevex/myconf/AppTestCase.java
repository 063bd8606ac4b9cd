/*
 * Base class for the Robolectric app tests. Before each test it starts a stub congress server
 * built from an SQL script and points the server_url preference at it; after each test it stops
 * the server. Helpers start the agenda activity, wait on conditions while running the main looper,
 * open events from My Agenda and find fragments and their views.
 */
package pl.bramevex.myconf;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.concurrent.Callable;

import pl.bramevex.myconf.activities.AgendaSherlockFragmentActivity;
import pl.bramevex.myconf.fragments.MyAgendaFragment;
import pl.bramevex.myconf.settings.prefs.PreferencesUtils;
import pl.bramevex.wels2019.R;
import stubs.CongressServer;

/**
 * Starts the stub congress server, points the app at it and starts the agenda screen, which
 * downloads the congress data.
 */
public abstract class AppTestCase {
    protected CongressServer server;
    protected ActivityController<AgendaSherlockFragmentActivity> agenda;

    @Before
    public void startServer() throws Exception {
        // The script path is relative, so it is resolved from the test's working directory.
        server = new CongressServer(0, Paths.get("stubs/congress.sql"));
        // commit, not apply, so the URL is stored before any activity reads it through
        // SessionContext.getServerUrl.
        PreferencesUtils.getPreferences(RuntimeEnvironment.getApplication()).edit().putString("server_url", server.url()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls up to 500 times, 10 ms apart, about five seconds, idling the main looper between
     * checks so posted work runs; the final assertion fails the test if the condition never became
     * true.
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /** Starts the agenda and waits until the downloaded data is shown (the toast, then the recreated screen). */
    protected AgendaSherlockFragmentActivity startAgenda() throws Exception {
        agenda = Robolectric.buildActivity(AgendaSherlockFragmentActivity.class).setup();
        // Robolectric resets the latest toast for each test, so the first toast shown ends this
        // wait.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return agenda.get();
    }

    protected MyAgendaFragment myAgenda() {
        return (MyAgendaFragment) agenda.get().getSupportFragmentManager().findFragmentById(R.id.agenda_my_agenda_fragment);
    }

    protected static View view(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    protected static String text(Fragment fragment, int id) {
        return ((TextView) view(fragment, id)).getText().toString();
    }

    protected Fragment content() {
        return agenda.get().getSupportFragmentManager().findFragmentById(R.id.agenda_content);
    }

    /** Taps the event at the position in My Agenda and waits for its description to load. */
    protected Fragment openEvent(int position) throws Exception {
        // The click goes straight to the list fragment's handler with row id 0, and the
        // description then takes the content pane.
        myAgenda().onListItemClick(myAgenda().getListView(), null, position, 0);
        final Fragment event = content();
        // The large progress bar turning GONE marks the end of loading.
        waitFor(() -> view(event, R.id.event_description_progress_large).getVisibility() == View.GONE);
        return event;
    }
}
