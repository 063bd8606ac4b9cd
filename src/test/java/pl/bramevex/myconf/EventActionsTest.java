/*
 * Robolectric tests of what a user does from an event's description: planning under the three
 * planner modes, with the calendar dialog and stats hits, rating, choosing streams, keeping a note
 * and opening chat. Most tests start the agenda and open an event by its My Agenda position, where
 * 1 is event id 2 and 2 is event id 3. They then act on its buttons or menu, idle the main looper,
 * and check started intents, preferences, dialogs and the hits the stub server records.
 */
package pl.bramevex.myconf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

import pl.bramevex.myconf.activities.NotesFragmentActivity;
import pl.bramevex.myconf.database.DatabaseHelper;
import pl.bramevex.myconf.fragments.dialogs.RatingDialog;
import pl.bramevex.myconf.planner.utils.PlannerUtils;
import pl.bramevex.myconf.settings.prefs.PreferencesUtils;
import pl.bramevex.wels2019.R;

@RunWith(RobolectricTestRunner.class)
public class EventActionsTest extends AppTestCase {
    /**
     * The application context used for preference and planner checks; its getUserId is the user
     * the app stores data under.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Runs a statement directly on the wels2019 congress database, so settings or data can be
     * changed under a running app.
     */
    private void sql(String statement) {
        DatabaseHelper helper = DatabaseHelper.getInstance(app, "wels2019");
        helper.getDatabase().execSQL(statement);
        helper.close();
    }

    private void offline() {
        // A null active network makes the connectivity manager report no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Opens the event at the position with the planner mode set and taps its planner button. */
    private Fragment plan(String mode, int position) throws Exception {
        // planner_mode is stored with commit before the agenda starts, so the event screen sees it
        // when the button is tapped.
        PreferencesUtils.getPreferences(app).edit().putString("planner_mode", mode).commit();
        startAgenda();
        Fragment event = openEvent(position);
        view(event, R.id.event_description_add_del_planner).performClick();
        idle();
        return event;
    }

    private DialogFragment dialog(String tag) {
        return (DialogFragment) agenda.get().getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Turns a local date and time into epoch milliseconds, the form in which the calendar extras
     * carry them.
     */
    private static long time(String date) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
    }

    @Test
    public void addingInModeZeroAsksAndYesAddsToTheCalendar() throws Exception {
        // Mode 0 plans the event at once, flips the button, stars the list row, and shows a dialog
        // tagged Dialog asking about the calendar.
        Fragment event = plan("0", 1);
        assertEquals("Remove from planner", text(event, R.id.event_description_add_del_planner));
        assertTrue(PlannerUtils.isAdded(app, 2, app.getUserId()));
        assertEquals("★ Heat pumps today", myAgenda().getListAdapter().getItem(1));
        ((AlertDialog) dialog("Dialog").getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Yes starts a calendar insert with the event's own title and times, and afterwards the
        // dialog is gone.
        Intent insert = nextIntent();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("Heat pumps today", insert.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(time("2019-05-16 09:30:00"), insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(time("2019-05-16 10:45:00"), insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertNull(dialog("Dialog"));
    }

    @Test
    public void addingInModeZeroAndNoOnlyCloses() throws Exception {
        plan("0", 1);
        ((AlertDialog) dialog("Dialog").getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // No starts no intent but leaves the event planned.
        assertNull(nextIntent());
        assertNull(dialog("Dialog"));
        assertTrue(PlannerUtils.isAdded(app, 2, app.getUserId()));
    }

    @Test
    public void addingInModeOneAddsThePlaceTimesToTheCalendarAtOnce() throws Exception {
        // Mode 1 skips the dialog and inserts into the calendar at once; event id 3 has no times
        // of its own, so its place's times are sent.
        plan("1", 2);
        Intent insert = nextIntent();
        assertEquals(time("2019-05-16 13:00:00"), insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(time("2019-05-16 15:30:00"), insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertNull(dialog("Dialog"));
    }

    @Test
    public void addingInModeTwoOnlyPlans() throws Exception {
        // Mode 2 plans the event with no calendar step at all.
        plan("2", 2);
        assertNull(nextIntent());
        assertNull(dialog("Dialog"));
        assertTrue(PlannerUtils.isAdded(app, 3, app.getUserId()));
    }

    @Test
    public void removingDropsTheEntryAndEachChangeSendsStats() throws Exception {
        Fragment event = plan("2", 1);
        view(event, R.id.event_description_add_del_planner).performClick();
        idle();
        assertEquals("Add to planner", text(event, R.id.event_description_add_del_planner));
        assertFalse(PlannerUtils.isAdded(app, 2, app.getUserId()));
        assertEquals("Heat pumps today", myAgenda().getListAdapter().getItem(1));
        // The hits are sent asynchronously, so the test waits for both: adding sends action 1 and
        // removing sends action 2, each with the type, event id and the install's stats id for the
        // congress.
        waitFor(() -> server.hits.size() == 2);
        // getStatsId returns the id the app already made, since that id is created only once per
        // congress key.
        String sid = PreferencesUtils.getStatsId(app, "wels2019");
        assertEquals("type=eve&id=2&action=1&sid=" + sid, server.hits.get(0));
        assertEquals("type=eve&id=2&action=2&sid=" + sid, server.hits.get(1));
    }

    @Test
    public void withStatsOffNothingIsSent() throws Exception {
        PreferencesUtils.getPreferences(app).edit().putString("planner_mode", "2").commit();
        startAgenda();
        sql("DELETE FROM settings WHERE key = 'stats'");
        View button = view(openEvent(1), R.id.event_description_add_del_planner);
        button.performClick();
        button.performClick();
        // The sleep and idle give any asynchronous hit time to reach the server before the test
        // asserts that none did.
        Thread.sleep(300);
        idle();
        assertTrue(server.hits.isEmpty());
    }

    @Test
    public void reopenedEventShowsItsStoredPlannerState() throws Exception {
        plan("2", 1);
        // The planner state comes from the stored preferences, so the reopened description offers
        // removal.
        assertEquals("Remove from planner", text(openEvent(1), R.id.event_description_add_del_planner));
    }

    /**
     * Taps rate and returns the child dialog tagged rateDialog, or null when none was shown, as
     * happens offline.
     */
    private RatingDialog rateDialog(Fragment event) {
        view(event, R.id.event_description_rate_button).performClick();
        idle();
        return (RatingDialog) event.getChildFragmentManager().findFragmentByTag("rateDialog");
    }

    @Test
    public void ratingSendsItAndShowsTheStats() throws Exception {
        startAgenda();
        Fragment event = openEvent(1);
        RatingDialog dialog = rateDialog(event);
        ViewGroup layout = (ViewGroup) dialog.getView();
        ((RatingBar) layout.getChildAt(0)).setRating(4);
        // Child 0 is the rating bar and child 1 the send button, in the order RatingDialog adds
        // them; four stars are sent here.
        layout.getChildAt(1).performClick();
        // After the server answers, the event shows the returned stats: one rating with average 4,
        // formatted with two decimals.
        waitFor(() -> view(event, R.id.event_description_stats_view).getVisibility() == View.VISIBLE);
        assertEquals("1", text(event, R.id.event_description_stats_nov));
        assertEquals("4.00", text(event, R.id.event_description_stats_rate));
        assertEquals(View.GONE, view(event, R.id.event_description_rate_button).getVisibility());
        // The dialog ends with ratingEnabled false, so further taps would send nothing.
        assertFalse(dialog.ratingEnabled);
        idle();
        // After idling, the dialog has been dismissed.
        assertNull(event.getChildFragmentManager().findFragmentByTag("rateDialog"));
    }

    @Test
    public void ratingNothingIsRefused() throws Exception {
        startAgenda();
        ((ViewGroup) rateDialog(openEvent(1)).getView()).getChildAt(1).performClick();
        // Sending with no star chosen only shows a toast.
        assertEquals("Choose a rating first.", ShadowToast.getTextOfLatestToast());
        // The sleep lets any stray background request finish before the test checks that nothing
        // was stored.
        Thread.sleep(200);
        assertFalse(PreferencesUtils.isRated(app, app.getUserId(), "event", 2));
    }

    @Test
    public void ratingOfflineOnlyToasts() throws Exception {
        startAgenda();
        offline();
        // Offline, no rating dialog is added at all.
        assertNull(rateDialog(openEvent(1)));
        assertEquals("Rating needs an internet connection.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ratedEventShowsItsStoredStats() throws Exception {
        // Stats stored before the start, a count of 3 and an average of 4.5, show as 3 and 4.50,
        // and the rate button is hidden.
        PreferencesUtils.setRated(app, app.getUserId(), "event", 2, "{\"nov\":3,\"avg\":4.5}");
        startAgenda();
        Fragment event = openEvent(1);
        assertEquals("3", text(event, R.id.event_description_stats_nov));
        assertEquals("4.50", text(event, R.id.event_description_stats_rate));
        assertEquals(View.GONE, view(event, R.id.event_description_rate_button).getVisibility());
    }

    /** The options menu as the activity builds it, with the event's items. */
    private MenuBuilder menu() {
        // A fresh menu each call, filled by the activity's own onCreatePanelMenu, so it reflects
        // the event opened last.
        MenuBuilder menu = new MenuBuilder(agenda.get());
        agenda.get().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    @Test
    public void oneStreamLaunchesAtOnce() throws Exception {
        startAgenda();
        openEvent(0);
        // The event at position 0 has one stream, so the action opens its address with no dialog.
        menu().performIdentifierAction(R.id.event_menu_stream, 0);
        assertEquals(server.url() + "/stream/hall-a", nextIntent().getDataString());
    }

    @Test
    public void severalStreamsArePickedFromADialog() throws Exception {
        startAgenda();
        Fragment event = openEvent(1);
        menu().performIdentifierAction(R.id.event_menu_stream, 0);
        idle();
        assertNull(nextIntent());
        // Several streams put a list dialog, tagged dialog, in the event's child fragments;
        // picking row 1 launches the second stream.
        DialogFragment dialog = (DialogFragment) event.getChildFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) dialog.getDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals(server.url() + "/stream/hall-a-english", nextIntent().getDataString());
    }

    @Test
    public void noteTypedForTheEventIsKept() throws Exception {
        startAgenda();
        openEvent(2);
        MenuBuilder menu = menu();
        // Event id 3 has no streams, so the stream item is hidden.
        assertFalse(menu.findItem(R.id.event_menu_stream).isVisible());
        menu.performIdentifierAction(R.id.event_menu_notes, 0);
        // The notes intent carries type event and id 3.
        Intent intent = nextIntent();
        assertEquals("event", intent.getStringExtra("type"));
        assertEquals(3, intent.getIntExtra("id", 0));
        ActivityController<NotesFragmentActivity> notes = Robolectric.buildActivity(NotesFragmentActivity.class, intent).setup();
        ((EditText) notes.get().findViewById(android.R.id.edit)).setText("bring a torch");
        // Destroying the activity must keep the typed note, so a new activity built from the same
        // intent reads it back.
        notes.pause().stop().destroy();
        notes = Robolectric.buildActivity(NotesFragmentActivity.class, intent).setup();
        assertEquals("bring a torch", ((EditText) notes.get().findViewById(android.R.id.edit)).getText().toString());
    }

    @Test
    public void chatIsHiddenWithoutTheSetting() throws Exception {
        startAgenda();
        // Chat shows when p_chat holds TRUE in upper case, and hides once that row is deleted.
        sql("UPDATE settings SET value = 'TRUE' WHERE key = 'p_chat'");
        openEvent(1);
        assertTrue(menu().findItem(R.id.event_menu_chat).isVisible());
        sql("DELETE FROM settings WHERE key = 'p_chat'");
        openEvent(1);
        assertFalse(menu().findItem(R.id.event_menu_chat).isVisible());
    }

    @Test
    public void chatOfflineOnlyToasts() throws Exception {
        startAgenda();
        openEvent(1);
        offline();
        menu().performIdentifierAction(R.id.event_menu_chat, 0);
        // Offline, the chat action only shows a toast and starts nothing.
        assertEquals("The chat requires an internet connection.", ShadowToast.getTextOfLatestToast());
        assertNull(nextIntent());
    }

    @Test
    public void chatAsksANicknameRegistersItAndOpens() throws Exception {
        startAgenda();
        openEvent(1);
        menu().performIdentifierAction(R.id.event_menu_chat, 0);
        idle();
        ViewGroup layout = (ViewGroup) dialog("fragment_chat_nickname").getView();
        // Child 0 is the nickname field and child 1 the confirm button; confirming an empty
        // nickname only shows a toast.
        layout.getChildAt(1).performClick();
        assertEquals("Enter a nickname.", ShadowToast.getTextOfLatestToast());
        ((EditText) layout.getChildAt(0)).setText("anna");
        layout.getChildAt(1).performClick();
        // Registration runs asynchronously, so the test waits until an activity start is queued;
        // peek leaves that start for nextIntent.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The chat URL carries the room for event id 2, the nickname and the user id; the nickname
        // and a 36-character token are stored.
        assertEquals(server.url() + "/chat?room=presentation-2&user=anna&id=" + app.getUserId(), nextIntent().getDataString());
        assertEquals("anna", PreferencesUtils.getChatUser(PreferencesUtils.getPreferences(app)));
        assertEquals(36, PreferencesUtils.getChatToken(PreferencesUtils.getPreferences(app)).length());
    }

    @Test
    public void chatWithAStoredUserOpensAtOnce() throws Exception {
        PreferencesUtils.setChat(app, "eva", "token");
        startAgenda();
        openEvent(1);
        menu().performIdentifierAction(R.id.event_menu_chat, 0);
        // A stored chat user skips the nickname dialog, and the URL uses that stored name.
        assertEquals(server.url() + "/chat?room=presentation-2&user=eva&id=" + app.getUserId(), nextIntent().getDataString());
    }
}
