/*
 * Drives the venue screen under Robolectric, checking its tabs, per-tab back stacks, wide layout,
 * navigation drawer and options-menu entries, on the data prepared when AppTestCase's startAgenda
 * runs. The helpers all read the venue controller field, so startVenue must run before bar, top,
 * select, tapRow, back or clickMenu. Every UI action is followed by running the main looper, so
 * posted fragment transactions and callbacks land before the assertions. Activities the screens
 * launch are seen through the application's queue of started intents, which nextIntent takes from
 * one at a time.
 */
package pl.bramevex.myconf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mikepenz.aboutlibraries.ui.LibsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import pl.bramevex.myconf.activities.AboutView;
import pl.bramevex.myconf.activities.AgendaSherlockFragmentActivity;
import pl.bramevex.myconf.activities.CongressDescriptionListView;
import pl.bramevex.myconf.activities.CongressManager;
import pl.bramevex.myconf.activities.Preferences;
import pl.bramevex.myconf.activities.VenueSherlockFragmentActivity;
import pl.bramevex.myconf.common.ClickableHost;
import pl.bramevex.myconf.database.DatabaseHelper;
import pl.bramevex.myconf.fragments.ChildFragment;
import pl.bramevex.myconf.settings.prefs.PreferencesUtils;
import pl.bramevex.wels2019.R;

@RunWith(RobolectricTestRunner.class)
public class VenueTest extends AppTestCase {
    /**
     * Set by startVenue and replaced when a test starts a second venue screen.
     */
    private ActivityController<VenueSherlockFragmentActivity> venue;

    /**
     * Runs the tasks queued on the main looper now; without it, fragment changes and results
     * posted from background work would not yet show.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the "wels2019" database through the helper, runs one statement and closes it again.
     * Running it between startAgenda and building the venue means the venue screen reads the
     * changed rows.
     */
    private void sql(String statement) {
        DatabaseHelper helper = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication(), "wels2019");
        helper.getDatabase().execSQL(statement);
        helper.close();
    }

    /**
     * Removes and returns the oldest intent passed to startActivity, or null when none is queued.
     */
    private Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the agenda (for the data), runs the SQL, then starts the venue screen. */
    private VenueSherlockFragmentActivity startVenue(String... statements) throws Exception {
        // The agenda runs first so the SQL edits act on its data rather than being overwritten by
        // it.
        startAgenda();
        for (String statement : statements)
            sql(statement);
        // Drops one queued start intent, if any, so later nextIntent calls see only what the venue
        // screen launches.
        nextIntent();
        venue = Robolectric.buildActivity(VenueSherlockFragmentActivity.class).setup();
        return venue.get();
    }

    private ActionBar bar() {
        return venue.get().getSupportActionBar();
    }

    private void select(int tab) {
        bar().selectTab(bar().getTabAt(tab));
        idle();
    }

    private Fragment top(int container) {
        return venue.get().getSupportFragmentManager().findFragmentById(container);
    }

    /**
     * Assumes the fragment is a ListFragment whose adapter items are strings.
     */
    private static String row(Fragment list, int position) {
        return (String) ((ListFragment) list).getListAdapter().getItem(position);
    }

    /**
     * Clicks position 0 (the first row) with a null view and id 0.
     */
    private void tapRow(int container) {
        ListFragment list = (ListFragment) top(container);
        list.onListItemClick(list.getListView(), null, 0, 0);
        idle();
    }

    /**
     * In Android's Activity the back action fires on key up, while key down only reports whether
     * back is claimed, so both are sent; the result is that of the down event.
     */
    private boolean back() {
        boolean handled = venue.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        venue.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        return handled;
    }

    /**
     * A back press at a list root must be claimed, must launch the agenda with congress extra 0
     * and must finish the venue. The default of -1 makes a missing extra fail.
     */
    private void assertBackOpensTheAgenda() {
        assertTrue(back());
        Intent intent = nextIntent();
        assertEquals(AgendaSherlockFragmentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra(ClickableHost.EXTRA_CONGRESS, -1));
        assertTrue(venue.get().isFinishing());
    }

    /**
     * Narrow layout: tabs 0, 1 and 2 show the info, parking and hotel lists. Hotel Ring is
     * expected at row 1 of the hotel list.
     */
    @Test
    public void tabsShowTheirListsAndHotelsOnlyWhenThereAreHotels() throws Exception {
        startVenue();
        waitFor(() -> bar().getTabCount() == 3);
        assertEquals("Hotels", bar().getTabAt(2).getText());
        assertEquals("Congress centre", row(top(android.R.id.tabcontent), 0));
        select(1);
        assertEquals("Parking", row(top(android.R.id.tabcontent), 0));
        select(2);
        assertEquals("Hotel Ring", row(top(android.R.id.tabcontent), 1));

        // The first screen is torn down before venue is replaced; startVenue then runs startAgenda
        // again and deletes the hotel rows.
        venue.pause().stop().destroy();
        startVenue("DELETE FROM info WHERE section = 'hotel'");
        // A fixed wait with no condition to poll, followed by a looper run, so the tabs are built
        // before they are counted.
        Thread.sleep(300);
        idle();
        assertEquals(2, bar().getTabCount());
        assertEquals("Other", bar().getTabAt(1).getText());
    }

    /**
     * Tapping the first venue row replaces the list with a ChildFragment showing name and address,
     * and back returns to the list.
     */
    @Test
    public void eachTabHasItsOwnStack() throws Exception {
        startVenue();
        tapRow(android.R.id.tabcontent);
        ChildFragment child = (ChildFragment) top(android.R.id.tabcontent);
        assertEquals("Congress centre\nMesseplatz 1, Wels", ((TextView) child.getView()).getText().toString());
        assertTrue(back());
        assertEquals("Congress centre", row(top(android.R.id.tabcontent), 0));

        // Reselecting the current tab brings back its list over an open child.
        tapRow(android.R.id.tabcontent);
        select(0);
        assertEquals("Congress centre", row(top(android.R.id.tabcontent), 0));

        // Leaving for tab 1 and returning to tab 0 also shows the list. With the list at the root,
        // back leaves the screen.
        tapRow(android.R.id.tabcontent);
        select(1);
        select(0);
        assertEquals("Congress centre", row(top(android.R.id.tabcontent), 0));
        assertBackOpensTheAgenda();
    }

    /**
     * After a tap on tab 1, recreating the activity must restore both the selected index 1 and the
     * open child, and back must then pop to the parking list.
     */
    @Test
    public void recreatingKeepsTheSelectedTabAndItsStack() throws Exception {
        startVenue();
        select(1);
        tapRow(android.R.id.tabcontent);
        venue.recreate();
        idle();
        assertEquals(1, bar().getSelectedNavigationIndex());
        assertTrue(top(android.R.id.tabcontent) instanceof ChildFragment);
        assertTrue(back());
        assertEquals("Parking", row(top(android.R.id.tabcontent), 0));
    }

    /**
     * The w800dp qualifier selects the wide layout: there are no tabs, and each list has its own
     * container. A tap replaces only the hotel container's content with the first hotel's detail
     * text, and back restores that list.
     */
    @Test
    @Config(qualifiers = "w800dp")
    public void wideLayoutShowsTheListsSideBySide() throws Exception {
        startVenue();
        assertEquals(0, bar().getTabCount());
        assertEquals("Congress centre", row(top(R.id.venue_info_fragment), 0));
        assertEquals("Parking", row(top(R.id.venue_other_fragment), 0));
        tapRow(R.id.venue_hotels_fragment);
        assertEquals("Hotel Rosa\nFive minutes on foot.", ((TextView) top(R.id.venue_hotels_fragment).getView()).getText().toString());
        assertTrue(back());
        idle();
        assertEquals("Hotel Rosa", row(top(R.id.venue_hotels_fragment), 0));
        assertBackOpensTheAgenda();
    }

    /**
     * Drawer row 0 is the agenda; clicking row 1 opens the venue screen for congress 0.
     */
    @Test
    public void drawerOpensTheScreensAndBackClosesIt() throws Exception {
        ListView drawer = (ListView) startAgenda().findViewById(R.id.drawer_list);
        assertEquals("Agenda", drawer.getAdapter().getItem(0));
        drawer.performItemClick(null, 1, 1);
        Intent intent = nextIntent();
        assertEquals(VenueSherlockFragmentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra(ClickableHost.EXTRA_CONGRESS, -1));

        DrawerLayout layout = (DrawerLayout) startVenue().findViewById(R.id.drawer_layout);
        // The drawer opens without animation so it is open at once. Back must then close it: the
        // press is claimed, yet nothing is started and the screen stays.
        layout.openDrawer(venue.get().findViewById(R.id.drawer_list), false);
        assertTrue(back());
        assertFalse(venue.get().isFinishing());
        assertNull(nextIntent());
    }

    /**
     * Returns null when the item starts no activity, as check-for-updates does.
     */
    private Intent clickMenu(int id) {
        shadowOf(venue.get()).clickMenuItem(id);
        return nextIntent();
    }

    /**
     * Checks that the intent targets the expected class, then builds that activity with it and
     * runs the create-through-resume lifecycle via setup.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The venue row is renamed before the screen opens. The first toast must show right after the
     * click, and once the success toast appears the list again reads Congress centre, so the
     * update replaced the stored data.
     */
    @Test
    public void checkForUpdatesReplacesTheData() throws Exception {
        startVenue("UPDATE info SET name = 'Old hall' WHERE section = 'venue'");
        assertEquals("Old hall", row(top(android.R.id.tabcontent), 0));
        clickMenu(R.id.menuCheckUpdate);
        assertEquals("Checking for updates…", ShadowToast.getTextOfLatestToast());
        waitFor(() -> "The congress data is up to date.".equals(ShadowToast.getTextOfLatestToast()));
        idle();
        assertEquals("Congress centre", row(top(android.R.id.tabcontent), 0));
    }

    @Test
    public void checkForUpdatesWithTheServerDownKeepsTheData() throws Exception {
        startVenue("UPDATE info SET name = 'Old hall' WHERE section = 'venue'");
        // Points the app at a port the test expects to refuse connections, so the update fails and
        // the renamed row must stay.
        PreferencesUtils.getPreferences(venue.get()).edit().putString("server_url", "http://localhost:1").commit();
        clickMenu(R.id.menuCheckUpdate);
        waitFor(() -> "The congress data could not be updated.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Old hall", row(top(android.R.id.tabcontent), 0));
    }

    @Test
    public void customAppMenuHasNoRateAppNorCongresses() throws Exception {
        // Seven items by default. After the custom_app setting row is inserted, a fresh menu has
        // five items, without rate-app and congresses, so the setting is read each time the menu
        // is built.
        MenuBuilder menu = new MenuBuilder(startVenue());
        venue.get().onCreateOptionsMenu(menu);
        assertEquals(7, menu.size());
        sql("INSERT INTO settings VALUES ('custom_app', 'true')");
        menu = new MenuBuilder(venue.get());
        venue.get().onCreateOptionsMenu(menu);
        assertEquals(5, menu.size());
        assertNull(menu.findItem(R.id.menuRateApp));
        assertNull(menu.findItem(R.id.menuCongresses));
    }

    @Test
    public void rateAppViewsTheStorePage() throws Exception {
        startVenue();
        // The store link is built from the package name pl.bramevex.wels2019.
        assertEquals("market://details?id=pl.bramevex.wels2019", clickMenu(R.id.menuRateApp).getDataString());
    }

    @Test
    public void aboutShowsTheAppsNameAndVersion() throws Exception {
        startVenue();
        AboutView about = start(AboutView.class, clickMenu(R.id.menuAbout));
        // The text is the first child of the content view and joins app name and version with a
        // newline.
        TextView text = (TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("WELS 2019\nVersion 1.0", text.getText().toString());
    }

    @Test
    public void settingsKeepThePlannerModeAndTheServerAddress() throws Exception {
        startVenue();
        Intent intent = clickMenu(R.id.menuSettings);
        // The settings intent carries congress 0. The planner-mode value set on the list
        // preference is read back through Preferences.getPlannerMode, and the server field shows
        // the test server's URL.
        assertEquals(0, intent.getIntExtra(ClickableHost.EXTRA_CONGRESS, -1));
        Preferences settings = start(Preferences.class, intent);
        ((ListPreference) settings.findPreference("planner_mode")).setValue("1");
        assertEquals("1", Preferences.getPlannerMode(settings));
        assertEquals(server.url(), ((EditTextPreference) settings.findPreference("server_url")).getText());
    }

    @Test
    public void licencesListTheLibraries() throws Exception {
        startVenue();
        LibsActivity licences = start(LibsActivity.class, clickMenu(R.id.menuLicences));
        RecyclerView list = (RecyclerView) licences.findViewById(com.mikepenz.aboutlibraries.R.id.cardListView);
        // Waits for the library list to hold more than one entry; this waiting is the whole check.
        waitFor(() -> list.getAdapter().getItemCount() > 1);
    }

    @Test
    public void congressInfoListsTheCongressRows() throws Exception {
        startVenue();
        CongressDescriptionListView info = start(CongressDescriptionListView.class, clickMenu(R.id.menuCongressInfo));
        // The first row joins the congress name and its description with a newline.
        assertEquals("WELS 2019\nThe congress of energy efficiency.", info.getListAdapter().getItem(0));
    }

    @Test
    public void congressesCancelNotificationsAndOpenTheChosenAgenda() throws Exception {
        startVenue();
        // Posts notification 1 first. Once the congress list is up, the notification is gone and
        // the venue is finishing. Clicking row 0 then opens the agenda for congress 0.
        NotificationManager notifications = (NotificationManager) venue.get().getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(1, new Notification());
        CongressManager congresses = start(CongressManager.class, clickMenu(R.id.menuCongresses));
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(venue.get().isFinishing());
        assertEquals("WELS 2019", congresses.getListAdapter().getItem(0));
        congresses.getListView().performItemClick(null, 0, 0);
        Intent agenda = nextIntent();
        assertEquals(AgendaSherlockFragmentActivity.class.getName(), agenda.getComponent().getClassName());
        assertEquals(0, agenda.getIntExtra(ClickableHost.EXTRA_CONGRESS, -1));
    }
}
