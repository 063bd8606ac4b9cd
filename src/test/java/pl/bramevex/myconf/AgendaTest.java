/*
 * Robolectric tests of the agenda screen against the stub congress data. They cover the list order
 * and the planner star, each part of an event's description, the fallback to the place's times,
 * the material links, and the name and session links to their event lists. Each test starts the
 * agenda through AppTestCase, which waits for the download, then opens events by their list
 * position in My Agenda.
 */
package pl.bramevex.myconf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.bramevex.myconf.common.ui.WebViewFormatted;
import pl.bramevex.myconf.database.DatabaseHelper;
import pl.bramevex.myconf.planner.utils.PlannerUtils;
import pl.bramevex.wels2019.R;

@RunWith(RobolectricTestRunner.class)
public class AgendaTest extends AppTestCase {

    @Test
    public void startsOnTheAgendaWithTheEventsByTimeAndThePlannedOnesMarked() throws Exception {
        // Event id 2 is planned before the agenda starts, so its row, at position 1, is drawn with
        // the star prefix.
        PlannerUtils.canAdd(RuntimeEnvironment.getApplication().getUserId(), 2, RuntimeEnvironment.getApplication());
        startAgenda();
        ListAdapter events = myAgenda().getListAdapter();
        // Three events in start-time order; only the planned one carries the star.
        assertEquals(3, events.getCount());
        assertEquals("Welcome address", events.getItem(0));
        assertEquals("★ Heat pumps today", events.getItem(1));
        assertEquals("Hands-on insulation", events.getItem(2));
    }

    @Test
    public void eventDescriptionShowsEveryPart() throws Exception {
        startAgenda();
        Fragment event = openEvent(1);
        assertEquals("Heat pumps today", text(event, R.id.event_description_title));
        assertEquals("Location: Hall A", text(event, R.id.event_description_location));
        assertEquals("Opening session", text(event, R.id.event_description_session_data));
        assertEquals("Jan Kowalski", text(event, R.id.event_description_speakers));
        assertEquals("Anna Nowak", text(event, R.id.event_description_authors));
        assertEquals("Chairs\nEva Huber\n", text(event, R.id.event_description_others));
        // The start text holds weekday, date, time and a trailing dash, while the end text holds
        // only the time.
        assertEquals("Thu, May 16, 09:30 -", text(event, R.id.event_description_start_date));
        assertEquals("10:45", text(event, R.id.event_description_end_date));
        Spanned start = (Spanned) ((TextView) view(event, R.id.event_description_start_date)).getText();
        // One colour span on the start text for this event, unlike the place-time event in the
        // next test, which has none.
        assertEquals(1, start.getSpans(0, start.length(), ForegroundColorSpan.class).length);
        // The description HTML is checked as it was loaded into the web view.
        assertEquals("<p>Where heat pumps stand.</p>",
                shadowOf((WebViewFormatted) view(event, R.id.event_description_desc)).getLastLoadDataWithBaseURL().data);
        LinearLayout links = (LinearLayout) view(event, R.id.event_description_links_container);
        assertEquals("SLIDES", ((TextView) links.getChildAt(0)).getText().toString());
        assertEquals("DOWNLOAD", ((TextView) links.getChildAt(1)).getText().toString());
        assertEquals("Add to planner", text(event, R.id.event_description_add_del_planner));
        assertEquals(View.VISIBLE, view(event, R.id.event_description_scrollview).getVisibility());
    }

    @Test
    public void eventWithoutItsOwnTimesShowsItsPlacesTimesAndNoSpeakers() throws Exception {
        startAgenda();
        // Position 2 is an event with no times of its own, so its place's times are shown, without
        // the colour span.
        Fragment event = openEvent(2);
        assertEquals("Thu, May 16, 13:00 -", text(event, R.id.event_description_start_date));
        assertEquals("15:30", text(event, R.id.event_description_end_date));
        Spanned start = (Spanned) ((TextView) view(event, R.id.event_description_start_date)).getText();
        assertEquals(0, start.getSpans(0, start.length(), ForegroundColorSpan.class).length);
        // With no speakers, authors or documents, these views are hidden rather than left empty.
        assertEquals(View.GONE, view(event, R.id.event_description_speakers).getVisibility());
        assertEquals(View.GONE, view(event, R.id.event_description_authors).getVisibility());
        assertEquals(View.GONE, view(event, R.id.event_description_documents_label).getVisibility());

        // Emptying places removes the fallback times; the reopened event then hides the start
        // date, while the description still shows.
        DatabaseHelper.getInstance(agenda.get(), agenda.get().getSession().getKey()).getDatabase().execSQL("DELETE FROM places");
        event = openEvent(2);
        assertEquals(View.GONE, view(event, R.id.event_description_start_date).getVisibility());
        assertEquals(View.VISIBLE, view(event, R.id.event_description_scrollview).getVisibility());
    }

    @Test
    public void materialRowOpensItsAddress() throws Exception {
        startAgenda();
        LinearLayout links = (LinearLayout) view(openEvent(1), R.id.event_description_links_container);
        // Tapping the first material row must start a VIEW intent for the material's address on
        // the stub server.
        links.getChildAt(0).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://localhost:8080/materials/heat-pumps.pdf", intent.getDataString());
    }

    /**
     * Calls onClick of the first ClickableSpan in the view's text, as a tap on that link would;
     * the view must hold Spanned text with at least one such span.
     */
    private void clickLink(Fragment event, int id) {
        TextView view = (TextView) view(event, id);
        Spanned text = (Spanned) view.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
    }

    @Test
    public void speakerAndSessionLinksShowTheirEvents() throws Exception {
        startAgenda();
        clickLink(openEvent(1), R.id.event_description_authors);
        // The authors link fills the content pane with the person followed by their events; the
        // session link does the same for the session.
        assertEquals("Anna Nowak\nWelcome address\nHeat pumps today", ((TextView) content().getView()).getText().toString());
        clickLink(openEvent(1), R.id.event_description_session_data);
        assertEquals("Opening session\nWelcome address\nHeat pumps today", ((TextView) content().getView()).getText().toString());
    }
}
