package pl.bramevex.myconf;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AgendaTest extends AppTestCase {

    @Test
    public void startsOnTheAgendaWithTheCongressEvents() throws Exception {
        startAgenda();
        ListAdapter events = myAgenda().getListAdapter();
        assertEquals(3, events.getCount());
        assertEquals("Welcome address", events.getItem(0));
        assertEquals("Hands-on insulation", events.getItem(2));
    }
}
