/*
 * Stores the server address from the -Dserver system property (default localhost:8080) in the
 * app's preferences, then builds and resumes the agenda activity with Robolectric. It then
 * alternates 10 ms sleeps with main-looper runs until a toast appears or 500 rounds (about five
 * seconds) pass. Finally it prints the action-bar title, the toast text and each row of the
 * my-agenda list.
 */
package pl.bramevex.myconf;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import pl.bramevex.myconf.activities.AgendaSherlockFragmentActivity;
import pl.bramevex.myconf.fragments.MyAgendaFragment;
import pl.bramevex.myconf.settings.prefs.PreferencesUtils;
import pl.bramevex.wels2019.R;

/**
 * Starts the app's launcher against the congress server given as -Dserver and prints what the
 * agenda shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // commit writes synchronously, so the address is stored before the activity is built and
        // reads it.
        PreferencesUtils.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server_url", System.getProperty("server", "http://localhost:8080")).commit();
        ActivityController<AgendaSherlockFragmentActivity> agenda = Robolectric.buildActivity(AgendaSherlockFragmentActivity.class).setup();
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
            // The sleep gives background work time to finish, and the idle call then runs whatever
            // that work posted back to the main thread.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more run picks up work posted together with the toast before anything is read below.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(agenda.get().getSupportActionBar().getTitle() + ": " + ShadowToast.getTextOfLatestToast());
        MyAgendaFragment myAgenda = (MyAgendaFragment) agenda.get().getSupportFragmentManager().findFragmentById(R.id.agenda_my_agenda_fragment);
        ListAdapter events = myAgenda.getListAdapter();
        for (int i = 0; i < events.getCount(); i++)
            System.out.println("  " + events.getItem(i));
    }
}
