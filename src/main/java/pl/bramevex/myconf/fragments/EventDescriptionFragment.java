/*
 * Shows one conference event's details. A background thread reads the planner status, event
 * details, streams, place times and location from the session database under a read lock. It then
 * posts a message to a Handler, which fills the views on the fragment's thread and hides the
 * progress bar. The event id comes from the "event_id" argument that newInstance sets and onCreate
 * reads before onCreateView starts the load. The fields the load writes are shared with the
 * options menu, the planner button listener and addToCalendar; the planner listener is attached
 * only after the load has finished. Rating results come back through onRatingDismissed, which
 * swaps the rate button for the statistics row.
 */
package pl.bramevex.myconf.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import pl.bramevex.myconf.activities.NotesFragmentActivity;
import pl.bramevex.myconf.activities.Preferences;
import pl.bramevex.myconf.common.BaseFragment;
import pl.bramevex.myconf.common.ClickableHost;
import pl.bramevex.myconf.common.LinkSpan;
import pl.bramevex.myconf.common.Log;
import pl.bramevex.myconf.common.TextItem;
import pl.bramevex.myconf.common.ViewUtils;
import pl.bramevex.myconf.common.net.NetworkUtils;
import pl.bramevex.myconf.common.ui.RobotoLightTextView;
import pl.bramevex.myconf.common.ui.RobotoTextView;
import pl.bramevex.myconf.common.ui.WebViewFormatted;
import pl.bramevex.myconf.data.events.EventDao;
import pl.bramevex.myconf.data.events.EventDetails;
import pl.bramevex.myconf.data.events.EventLocation;
import pl.bramevex.myconf.data.events.EventMaterial;
import pl.bramevex.myconf.data.events.StreamItem;
import pl.bramevex.myconf.data.events.TrackGroup;
import pl.bramevex.myconf.database.DatabaseHelper;
import pl.bramevex.myconf.fragments.dialogs.ChatNicknameDialog;
import pl.bramevex.myconf.fragments.dialogs.ChatNicknameDialog.ChatHost;
import pl.bramevex.myconf.fragments.dialogs.PlannerDialog;
import pl.bramevex.myconf.fragments.dialogs.RatingDialog;
import pl.bramevex.myconf.fragments.dialogs.StreamsDialog;
import pl.bramevex.myconf.gson.model.ratings.RateStatModel;
import pl.bramevex.myconf.locks.DatabaseLocks;
import pl.bramevex.myconf.navigation.AgendaHost;
import pl.bramevex.myconf.people.model.Speaker;
import pl.bramevex.myconf.planner.utils.CalendarUtils;
import pl.bramevex.myconf.planner.utils.PlannerUtils;
import pl.bramevex.myconf.rating.RatingUtils;
import pl.bramevex.myconf.session.SessionContext;
import pl.bramevex.myconf.settings.prefs.PreferencesUtils;
import pl.bramevex.myconf.stats.StatsTask;
import pl.bramevex.myconf.streaming.StreamLauncher;
import pl.bramevex.wels2019.R;

/**
 * Implements RatingDialog.RatingDialogListener so a RatingDialog shown from the rate button can
 * report back through onRatingDismissed.
 */
public class EventDescriptionFragment extends BaseFragment implements RatingDialog.RatingDialogListener {
    /**
     * Application context taken in onCreate; the planner listener passes it to StatsTask and
     * PreferencesUtils.getStatsId.
     */
    private Context context;
    /**
     * Stays 0 when the fragment was created without an "event_id" argument.
     */
    private int eventId;
    private LinearLayout statsView;
    /**
     * Parsed from the details' string place id by the load thread; used for the location lookup
     * and the session-data link span.
     */
    private int placeId;
    private RobotoTextView titleView;
    private RobotoTextView locationView;
    private RobotoTextView sessionDataLabel;
    private RobotoTextView sessionDataView;
    private RobotoTextView authorsLabel;
    private RobotoTextView speakersLabel;
    private RobotoTextView authorsView;
    private RobotoTextView speakersView;
    private RobotoTextView othersView;
    private RobotoTextView othersLabel;
    private RobotoTextView startDate;
    private RobotoTextView endDate;
    private WebViewFormatted descriptionView;
    private TextView documentsLabel;
    private Button plannerButton;
    private View speakersSeparator;
    private ScrollView scrollView;
    private ProgressBar progressBar;
    private ImageButton rateBtn;
    private TextView novView;
    private TextView rateView;
    /**
     * Written by the load thread from PlannerUtils.isAdded, then read by the handler to label the
     * planner button and flipped by plannerClickListener on each successful add or remove.
     */
    private PlannerState plannerState;
    /**
     * Null until the load runs, and also null when EventDao finds no details; the handler shows
     * content only when it is non-null.
     */
    private EventDetails details;
    /**
     * Stream list for the event; the stream menu item appears only when this is non-empty, so the
     * menu has to be rebuilt after the load fills it.
     */
    private List<StreamItem> streams;
    /**
     * Start and end times of the event's place, read by index 0 and 1; set only when the details
     * carry a place id, otherwise null, which skips the planner dialog and calendar path.
     */
    private String[] times;
    /**
     * Parser for full start/end timestamps in addToCalendar, built once in onCreate.
     */
    private DateFormat dfm;
    /**
     * Location row for the place id; stays null when the details have no place id.
     */
    private EventLocation location;

    public EventDescriptionFragment() {
        super();
    }


    /**
     * Reads the event id before onCreateView starts the background load, which depends on it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
        // Full timestamp pattern, so a value such as one ending in 09:30:00 parses down to the
        // second when a calendar entry is made.
        dfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Bundle b = getArguments();
        // Missing or empty arguments leave eventId at its default of 0.
        if (b != null && !b.isEmpty() && b.containsKey("event_id")) {
            eventId = b.getInt("event_id");
        }
    }

    /**
     * Builds the event menu each time the host asks for it, so items that depend on loaded data
     * appear only after the handler invalidates the menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.event_menu, menu);

        // On the first build, before the load has finished, streams is still null and the stream
        // item stays hidden.
        if (streams != null && !streams.isEmpty()) {
            MenuItem stream = menu.findItem(R.id.event_menu_stream);
            stream.setVisible(true);
            stream.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem arg0) {
                    // A single stream is launched directly by name; two or more open a dialog
                    // listing the names so the user can pick one.
                    if (streams.size() < 2) {
                        new StreamLauncher(getActivity(), streams.get(0).getName()).launch();
                    } else {
                        ArrayList<String> streamNames = new ArrayList<String>();

                        for (StreamItem item : streams) {
                            streamNames.add(item.getName());
                        }

                        // Shown through the child fragment manager, so the dialog belongs to this
                        // fragment rather than to the activity.
                        StreamsDialog.newInstance(streamNames).show(getChildFragmentManager(), "dialog");
                    }

                    return true;
                }
            });
        }
        // Notes are always offered; the intent tells NotesFragmentActivity the target is an event
        // with this id and that it was not opened from the drawer.
        MenuItem notes = menu.findItem(R.id.event_menu_notes);
        notes.setVisible(true);
        notes.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent i = new Intent(EventDescriptionFragment.this.getContext(), NotesFragmentActivity.class);
                i.putExtra("type", "event");
                i.putExtra("id", eventId);
                i.putExtra("fromDrawer", false);
                startActivity(i);

                return true;
            }
        });

        // eventHost comes from BaseFragment and supplies the session whose settings gate the chat
        // item.
        SessionContext session = eventHost.getSession();
        // The chat item shows only when the session setting "p_chat" equals "true", ignoring case.
        if (session.getSettings() != null && session.getSettings().containsKey("p_chat") && session.getSettings().get("p_chat").equalsIgnoreCase("true")) {
            MenuItem chat = menu.findItem(R.id.event_menu_chat);
            chat.setVisible(true);
            chat.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Chat needs a network connection; offline, a long toast is shown and nothing
                    // else happens.
                    if (NetworkUtils.isOnline(getActivity().getApplicationContext())) {
                        SharedPreferences prefs = PreferencesUtils.getPreferences(getActivity().getApplicationContext());
                        String user = PreferencesUtils.getChatUser(prefs);
                        String token = PreferencesUtils.getChatToken(prefs);

                        // If either the stored chat user or the token is missing, the nickname
                        // dialog runs first, keyed by user id, the type "presentation" and the
                        // event id.
                        if (user == null || token == null) {
                            FragmentManager fm = getFragmentManager();
                            ChatNicknameDialog dialog = ChatNicknameDialog.newInstance(eventHost.getUserId(), "presentation", eventId);
                            dialog.show(fm, "fragment_chat_nickname");
                        } else {
                            FragmentActivity activity = getActivity();

                            // Chat opens only when the activity implements ChatHost; otherwise the
                            // click is consumed with no effect.
                            if (activity != null && activity instanceof ChatHost) {
                                ((ChatHost)activity).openChat(user, eventHost.getUserId(), "presentation", eventId);
                            }
                        }
                    }
                    else{
                        Toast.makeText(getActivity().getApplicationContext(), R.string.chat_requires_internet_connection, Toast.LENGTH_LONG).show();
                    }

                    return true;
                }
            });
        }

        // Called last so the superclass sees the menu after this fragment's items are set up.
        super.onCreateOptionsMenu(menu, inflater);

    }

    /**
     * Binds every view field, then starts the background load unless BaseFragment reports the data
     * as already loaded.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.debug("EventDescriptionFragment", "onCreateView");
        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.new_event_description, container,
                false);

        titleView = (RobotoTextView) view.findViewById(R.id.event_description_title);
        locationView = (RobotoTextView) view.findViewById(R.id.event_description_location);
        sessionDataLabel = (RobotoTextView) view.findViewById(R.id.event_description_session_data_label);
        sessionDataView = (RobotoTextView) view.findViewById(R.id.event_description_session_data);
        authorsLabel = (RobotoTextView) view.findViewById(R.id.event_description_authors_label);
        authorsView = (RobotoTextView) view.findViewById(R.id.event_description_authors);
        speakersLabel = (RobotoTextView) view.findViewById(R.id.event_description_speakers_label);
        speakersView = (RobotoTextView) view.findViewById(R.id.event_description_speakers);
        othersView = (RobotoTextView) view.findViewById(R.id.event_description_others);
        othersLabel = (RobotoTextView) view.findViewById(R.id.event_description_others_label);
        startDate = (RobotoTextView) view.findViewById(R.id.event_description_start_date);
        endDate = (RobotoTextView) view.findViewById(R.id.event_description_end_date);
        descriptionView = (WebViewFormatted) view.findViewById(R.id.event_description_desc);
        documentsLabel = (TextView) view.findViewById(R.id.event_description_documents_label);
        plannerButton = (Button) view.findViewById(R.id.event_description_add_del_planner);
        speakersSeparator = view.findViewById(R.id.event_description_speakers_separator);
        scrollView = (ScrollView) view.findViewById(R.id.event_description_scrollview);
        progressBar = (ProgressBar) view.findViewById(R.id.event_description_progress_large);
        statsView = (LinearLayout) view.findViewById(R.id.event_description_stats_view);
        novView = (TextView) view.findViewById(R.id.event_description_stats_nov);
        rateView = (TextView) view.findViewById(R.id.event_description_stats_rate);
        rateBtn = (ImageButton) view.findViewById(R.id.event_description_rate_button);
        // scrollView and progressBar are set up here; the handler later shows the scroll view and
        // hides the progress bar.
        ViewUtils.setupView(scrollView, 1, 200);
        ViewUtils.setupView(progressBar, 2, 50);

        // The runnable reports back through the handler, so the views bound above must exist
        // before it can finish.
        if (!isLoaded()) {
            new Thread(loadRunnable).start();
        }

        return view;
    }

    /**
     * Adds nothing; the menu items handle their own clicks through the listeners set in
     * onCreateOptionsMenu.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    // Loads the event data from the database off the UI thread and notifies the handler.
    private Runnable loadRunnable = new Runnable() {

        // Runs on a plain thread and touches no views; the UI work happens in the handler once it
        // receives message 1.
        @Override
        public void run() {
            FragmentActivity activity = getActivity();

            // Returns when the fragment is no longer attached; no message is sent then, so the
            // progress bar stays up.
            if (activity == null) {
                return;
            }

            // Takes the read lock for this session's database before opening it, so readers can
            // share it while a writer using the same lock has to wait.
            ReentrantReadWriteLock.ReadLock dbRead = DatabaseLocks.lockFor(eventHost.getSession().getKey()).readLock();
            dbRead.lock();
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(activity, eventHost.getSession().getKey());
            SQLiteDatabase db = dbHelper.getDatabase();
            // The planner check uses the activity and user id rather than the db handle opened
            // here.
            if (PlannerUtils.isAdded(activity, eventId, eventHost.getUserId())) {
                plannerState = PlannerState.ADDED;
            } else {
                plannerState = PlannerState.ALLOWED;
            }

            details = EventDao.findDetails(activity, eventId, db);
            streams = EventDao.findStreams(activity, eventId, db);

            // The place id is stored as a string and parsed once for the times query and again for
            // the field and the location lookup.
            if (details != null && details.getPlaceId() != null) {
                times = PlannerUtils.getTimes(activity, Integer.parseInt(details.getPlaceId()), db);
                placeId = Integer.parseInt(details.getPlaceId());
                location = EventDao.findLocation(activity, placeId, db);
            }

            // The message is posted even when the event has no details or no place id, so the
            // handler always leaves the loading state; the content shows only with details.
            Message msg = handler.obtainMessage();
            msg.what = 1;
            handler.sendMessage(msg);
            // The message is sent before the helper closes and the lock is released, so the
            // handler may start reading the fields while this thread is still cleaning up.
            dbHelper.close();
            dbRead.unlock();
        }
    };

    /**
     * Turns a yyyy-MM-dd day into the EEE, MMM d pattern in the default locale, giving the short
     * weekday, short month and day of month. A parse failure is printed and in_date stays null.
     */
    private String formatDate(String date) {
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat out = new SimpleDateFormat("EEE, MMM d");
        Date in_date = null;
        try {
            in_date = in.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return out.format(in_date);
    }

    /**
     * Each material's view carries the material id as its tag; a click passes that id as a string
     * to NetworkUtils.openUrl.
     */
    private OnClickListener tagClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            NetworkUtils.openUrl(getActivity(),  v.getTag().toString());
        }
    };

    /**
     * True for null, empty or whitespace-only strings.
     */
    private static boolean isBlank(String filter) {
        return filter == null || filter.trim().equals("");
    }

    /**
     * Attached to the planner button only once the handler has content to show, so details is
     * non-null whenever this runs.
     */
    private OnClickListener plannerClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // Only ALLOWED and ADDED have cases; in the DENIED state a click does nothing.
            switch (plannerState) {
                case ALLOWED:
                    // The add goes ahead only when PlannerUtils.canAdd allows this user and event;
                    // if it refuses, the state and button stay as they are.
                    if (canAddToPlanner()) {
                        // The stats hit is sent only when the session setting "stats" equals "on"
                        // exactly; any exception while building or starting it is swallowed so the
                        // planner change still goes through.
                        try {
                            SessionContext session = eventHost.getSession();
                            if (session.getSettings() != null && session.getSettings().containsKey("stats") && session.getSettings().get("stats").equals("on")) {
                                // The add branch passes 1 to StatsTask.buildUrl and the remove
                                // branch passes 2, both with the type "eve" and this event id.
                                new StatsTask(context).execute(new String[]{
                                        session.getKey(),
                                        StatsTask.buildUrl(
                                                session.getServerUrl(), eventId, "eve", 1, PreferencesUtils.getStatsId(context, session.getKey()))

                                });
                            }
                        } catch (Exception e) {
                            //ignore
                        }
                        // The state and button switch to the remove form at once, so the next
                        // click takes the ADDED branch.
                        plannerState = PlannerState.ADDED;
                        Button btn = ((Button) v);
                        btn.setText(getString(R.string.session_event_list_view_del_from_planner));
                        btn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.del_from_planer), null, null,
                                null);
                        // The planner mode preference decides what follows the add. It is compared
                        // against the R.string.zero and R.string.one strings.
                        String value = Preferences.getPlannerMode(getActivity());
                        String eventStart = details.getStartDate();
                        String eventEnd = details.getEndDate();

                        // Missing event start or end times are filled from the place times, but
                        // only when the place times exist; without them neither the dialog nor the
                        // calendar step runs.
                        if (times != null) {
                            if (eventStart == null && eventEnd == null) {
                                eventStart = times[0];
                                eventEnd = times[1];
                            } else if (eventStart == null && eventEnd != null) {
                                eventStart = times[0];
                            } else if (eventStart != null && eventEnd == null) {
                                eventEnd = times[1];
                            }
                            // Mode zero asks the user through PlannerDialog, shown under the tag
                            // "Dialog" that addToCalendar and dismissDialog look up. Mode one
                            // writes the calendar entry directly. Any other value does neither.
                            if (value.equals(getString(R.string.zero))) {
                                PlannerDialog p = PlannerDialog.create(EventDescriptionFragment.this);
                                p.show(getActivity().getSupportFragmentManager(), "Dialog");
                            } else if (value.equals(getString(R.string.one))) {
                                addToCalendar();
                            }

                            // When the activity shows the My Agenda pane and is an AgendaHost,
                            // that pane is replaced with a fresh MyAgendaFragment so it reflects
                            // the change.
                            if(EventDescriptionFragment.this.getActivity().getSupportFragmentManager().findFragmentById(R.id.agenda_my_agenda_fragment)!=null
                                    && EventDescriptionFragment.this.getActivity() instanceof AgendaHost){
                                ((AgendaHost)EventDescriptionFragment.this.getActivity()).replaceFragment(R.id.agenda_my_agenda_fragment, new MyAgendaFragment(), FragmentTransaction.TRANSIT_NONE, null);
                            }
                        }
                    }
                    break;
                case ADDED:
                    // Removal goes ahead only when PlannerUtils.canRemove allows it; otherwise the
                    // state and button stay in ADDED.
                    if (canRemoveFromPlanner()) {
                        SessionContext session = eventHost.getSession();
                        if (session.getSettings() != null && session.getSettings().containsKey("stats") && session.getSettings().get("stats").equals("on")) {
                            new StatsTask(context).execute(new String[]{
                                    session.getKey(),
                                    StatsTask.buildUrl(
                                            session.getServerUrl(), eventId, "eve",  2, PreferencesUtils.getStatsId(context, session.getKey()))

                            });
                        }
                        plannerState = PlannerState.ALLOWED;
                        Button btn = ((Button) v);
                        btn.setText(getString(R.string.session_event_list_view_add_to_planner));
                        btn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.add_to_planer), null, null,
                                null);
                    }
                    // The My Agenda refresh here runs whether or not the removal was permitted.
                    if(EventDescriptionFragment.this.getActivity().getSupportFragmentManager().findFragmentById(R.id.agenda_my_agenda_fragment)!=null
                            && EventDescriptionFragment.this.getActivity() instanceof AgendaHost){
                        ((AgendaHost)EventDescriptionFragment.this.getActivity()).replaceFragment(R.id.agenda_my_agenda_fragment, new MyAgendaFragment(), FragmentTransaction.TRANSIT_NONE, null);
                    }
                    break;
            }
        }
    };

    /**
     * Delegates the add rule to PlannerUtils with the current user, this event and the application
     * context.
     */
    private boolean canAddToPlanner() {
        return PlannerUtils.canAdd(eventHost.getUserId(), eventId, getActivity().getApplicationContext());
    }

    /**
     * Same as canAddToPlanner, but for removal.
     */
    private boolean canRemoveFromPlanner() {
        return PlannerUtils.canRemove(eventHost.getUserId(), eventId, getActivity().getApplicationContext());
    }

    /**
     * Builds a calendar entry from the event's title, description and times, then dismisses any
     * dialog tagged "Dialog". Nothing is written when the place times are null.
     */
    public void addToCalendar() {

        String eventStart = details.getStartDate();
        String eventEnd = details.getEndDate();

        // Missing start or end values are filled from the place times in the same way as in the
        // planner listener: both missing take both place times, and a single missing value takes
        // only its own.
        if (times != null) {
            if (eventStart == null && eventEnd == null) {
                eventStart = times[0];
                eventEnd = times[1];
            } else if (eventStart == null && eventEnd != null) {
                eventStart = times[0];
            } else if (eventStart != null && eventEnd == null) {
                eventEnd = times[1];
            }

            // Boxed so that a ParseException on either value leaves it null; the partly parsed
            // values are still passed to CalendarUtils.addEvent.
            Long startMillis = null;
            Long endMillis = null;
            try {
                startMillis = dfm.parse(eventStart).getTime();
                endMillis = dfm.parse(eventEnd).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            CalendarUtils.addEvent(details.getTitle(), details.getDescription(), startMillis, endMillis, getActivity());

        }
        // The dialog lookup uses the tag given when PlannerDialog was shown; when no such dialog
        // exists, nothing is dismissed.
        DialogFragment dialog = (DialogFragment) this.getFragmentManager().findFragmentByTag("Dialog");
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Closes the planner mode dialog by its "Dialog" tag, if one is showing.
     */
    public void dismissDialog() {
        DialogFragment dialog = (DialogFragment) this.getFragmentManager().findFragmentByTag("Dialog");
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    /**
     * A Handler built without a looper attaches to the thread that constructs the fragment; all
     * view updates from the load happen in handleMessage.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // A message that arrives after the fragment has detached is dropped, since the
            // resources and views below need an activity.
            if (getActivity() == null) {
                return;
            }

            if (msg.what == 1) {
                // Rebuilds the menu so onCreateOptionsMenu can now see the loaded streams and show
                // the stream item.
                if (streams != null && !streams.isEmpty()) {
                    getActivity().supportInvalidateOptionsMenu();
                }
                // With no details, only the progress bar is hidden at the end and the scroll view
                // stays invisible.
                if (details != null) {
                    if (details.getTitle() != null) {
                        titleView.setText(details.getTitle());
                        titleView.setVisibility(View.VISIBLE);
                    }

                    SpannableString others_spans = null;

                    // Each track group becomes a map entry from the track name to its linked
                    // speaker names. A later group with the same name replaces the earlier one.
                    if (details.getTrackGroups() != null) {

                        HashMap<String, List<TextItem>> trackGroups = new HashMap<String, List<TextItem>>();

                        for (int i = 0; i < details.getTrackGroups().size(); i++) {
                            TrackGroup track = details.getTrackGroups().get(i);
                            List<TextItem> spans = new ArrayList<TextItem>();
                            // Names are first and last names joined by a space and trimmed; a name
                            // that trims to empty is dropped. The LinkSpan links the speaker id
                            // through the activity, which is cast to ClickableHost.
                            for (Speaker speaker : track.getSpeakers()) {
                                String speaker_name = speaker.getFirstName() + " " + speaker.getLastName();
                                TextItem item = new TextItem();

                                item.text = speaker_name.trim();
                                item.span = new LinkSpan(speaker.getId(), (ClickableHost) getActivity(), item.text.toString());
                                item.start = 0;
                                item.end = item.text.length();
                                if (item.text.length() > 0) {
                                    spans.add(item);
                                }
                            }
                            trackGroups.put(track.getName(), spans);
                        }

                        others_spans = new SpannableString("");
                        if (trackGroups != null) {
                            // Tracks come out in HashMap order, not list order. Each track adds
                            // its name on one line and its speakers joined by ", " on the next; a
                            // track "Chairs" with two speakers gives "Chairs\nA B, C D\n".
                            for (String trackName : trackGroups.keySet()) {
                                others_spans = new SpannableString(TextUtils.concat(others_spans, trackName + "\n"));
                                SpannableString speakersSpan = new SpannableString("");
                                for (int i = 0; i < trackGroups.get(trackName).size(); i++) {
                                    TextItem item = trackGroups.get(trackName).get(i);

                                    SpannableString speakerSpan = new SpannableString(item.text);
                                    speakerSpan.setSpan(item.span, item.start, item.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    // The first speaker starts the string and each later one is
                                    // appended after ", ", so no separator leads or trails.
                                    if (i == 0) {
                                        speakersSpan = new SpannableString(speakerSpan);
                                    } else {
                                        speakersSpan = new SpannableString(TextUtils.concat(speakersSpan, ", ", speakerSpan));
                                    }
                                }

                                others_spans = new SpannableString(TextUtils.concat(others_spans, speakersSpan, "\n"));
                            }

                            // The link colour and LinkMovementMethod make the spans tappable;
                            // without the movement method the links would not receive clicks.
                            othersView.setLinkTextColor(getResources().getColor(R.color.new_holo_background));
                            othersView.setText(others_spans);
                            othersView.setMovementMethod(LinkMovementMethod.getInstance());
                            othersLabel.setVisibility(View.VISIBLE);
                            othersView.setVisibility(View.VISIBLE);
                        }
                    }

                    // Rating UI appears only when RatingUtils.enabled is set.
                    if (RatingUtils.enabled) {
                        RateStatModel statModel = RatingUtils.getRateStats(getActivity(), eventHost.getUserId(), eventId);
                        boolean rated = RatingUtils.isRated(getActivity(), eventHost.getUserId(), eventId, RatingUtils.eventRateType);
                        // A rated event with stats shows the vote count and the average to two
                        // decimals in the default locale, for example 4.333 shown as 4.33.
                        if (rated && statModel != null) {
                            novView.setText(String.valueOf(statModel.getNov()));
                            rateView.setText(String.format("%1$.2f", statModel.getAvg()));
                            statsView.setVisibility(View.VISIBLE);
                        } else if (!RatingUtils.isRated(getActivity(), eventHost.getUserId(), eventId, RatingUtils.eventRateType)) {
                            rateBtn.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Rating needs a connection; offline, a short toast is shown
                                    // instead of the dialog.
                                    if (!NetworkUtils.isOnline(getActivity().getApplicationContext())) {
                                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.session_event_list_view_offline_mode), Toast.LENGTH_SHORT).show();
                                    } else {
                                        RatingDialog r = RatingDialog.newInstance(eventId, RatingUtils.eventRateType, eventHost.getUserId());
                                        r.show(getChildFragmentManager(), "rateDialog");
                                    }
                                }
                            });
                            rateBtn.setVisibility(View.VISIBLE);
                        }
                    }

                    // Each location part shows only when it is non-null; the location name is
                    // wrapped in bold through Html.fromHtml.
                    if (location != null) {
                        if (location.getLocation() != null) {
                            locationView.setText(Html.fromHtml(getString(R.string.my_agenda_location_string) + " <b>" + location.getLocation() + "</b>"));
                            locationView.setVisibility(View.VISIBLE);
                        }
                        // The session data becomes one link whose span carries the text, the place
                        // id and the activity as ClickableHost.
                        if (location.getSessionData() != null) {
                            String sessionData = String.valueOf(location.getSessionData());

                            TextItem item = new TextItem();

                            item.text = sessionData.trim();
                            item.span = new LinkSpan(item.text.toString(), placeId, (ClickableHost) getActivity());
                            item.start = 0;
                            item.end = item.text.length();
                            SpannableString spn_string = new SpannableString(item.text);

                            spn_string.setSpan(item.span, item.start, item.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            sessionDataView.setLinkTextColor(getResources().getColor(R.color.new_holo_background));
                            sessionDataView.setText(spn_string);
                            sessionDataView.setMovementMethod(LinkMovementMethod.getInstance());
                            sessionDataLabel.setVisibility(View.VISIBLE);
                            sessionDataView.setVisibility(View.VISIBLE);

                        }
                    }
                    // The button is labelled from plannerState. DENIED has no case, so it keeps
                    // the layout's default text and icon.
                    plannerButton.setVisibility(View.VISIBLE);
                    plannerButton.setOnClickListener(plannerClickListener);
                    SpannableString authorsText = null;

                    switch (plannerState) {
                        case ALLOWED:
                            plannerButton.setText(getString(R.string.session_event_list_view_add_to_planner));
                            plannerButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.add_to_planer), null, null, null);
                            break;
                        case ADDED:
                            plannerButton.setText(getString(R.string.session_event_list_view_del_from_planner));
                            plannerButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.del_from_planer), null, null, null);
                            break;
                    }
                    plannerButton.setVisibility(View.VISIBLE);

                    ArrayList<TextItem> speakers = null;
                    // Built like the track speakers: trimmed first and last names, each linked by
                    // speaker id, with blank names dropped.
                    if (details.getSpeakers() != null) {
                        speakers = new ArrayList<TextItem>();


                        for (Speaker speaker : details.getSpeakers()) {
                            String speakerName = speaker.getFirstName() + " " + speaker.getLastName();
                            // The joined name always contains the space, so it is never null or
                            // empty here; blank names are filtered by the trimmed length check
                            // below.
                            if (speakerName == null || speakerName.length() == 0) {
                                continue;
                            }

                            TextItem item = new TextItem();

                            item.text = speakerName.trim();
                            item.span = new LinkSpan(speaker.getId(), (ClickableHost) getActivity(), item.text.toString());
                            item.start = 0;
                            item.end = item.text.length();
                            if (item.text.length() > 0) {
                                speakers.add(item);
                            }
                        }
                    }
                    SpannableString string = null;
                    // The speakers section becomes visible whenever getSpeakers is non-null, even
                    // if every name was dropped and the text stays null.
                    if (speakers != null) {
                        for (TextItem s : speakers) {
                            SpannableString tempString = new SpannableString(s.text);
                            tempString.setSpan(s.span, s.start, s.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            if (string == null) {
                                string = new SpannableString(tempString);
                            } else {
                                string = new SpannableString(TextUtils.concat(string, ", ",
                                        tempString));
                            }
                        }
                        speakersView.setLinkTextColor(getResources().getColor(R.color.new_holo_background));
                        speakersView.setText(string);
                        speakersView.setMovementMethod(LinkMovementMethod.getInstance());
                        speakersSeparator.setVisibility(View.VISIBLE);
                        speakersLabel.setVisibility(View.VISIBLE);
                        speakersView.setVisibility(View.VISIBLE);
                    }

                    ArrayList<TextItem> authors = null;

                    // Authors use the same Speaker type and the same trimming, linking and
                    // blank-name rules as the speakers.
                    if (details.getAuthors() != null) {
                        authors = new ArrayList<TextItem>();

                        for (Speaker author : details.getAuthors()) {
                            String author_name = author.getFirstName() + " " + author.getLastName();
                            if (author_name == null || author_name.length() == 0) {
                                continue;
                            }

                            TextItem item = new TextItem();

                            item.text = author_name.trim();
                            item.span = new LinkSpan(author.getId(), (ClickableHost) getActivity(), item.text.toString());
                            item.start = 0;
                            item.end = item.text.length();
                            if (item.text.length() > 0) {
                                authors.add(item);
                            }
                        }
                    }
                    // Authors are joined into authorsText the same way the speakers are joined.
                    if (authors != null) {
                        for (TextItem a : authors) {
                            SpannableString authorSpan = new SpannableString(a.text);
                            authorSpan.setSpan(a.span, a.start, a.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            if (authorsText == null) {
                                authorsText = new SpannableString(authorSpan);
                            } else {
                                authorsText = new SpannableString(TextUtils.concat(authorsText, ", ",
                                        authorSpan));
                            }
                        }

                        authorsView.setLinkTextColor(getResources().getColor(R.color.new_holo_background));
                        authorsView.setText(authorsText);
                        authorsView.setMovementMethod(LinkMovementMethod.getInstance());
                        authorsLabel.setVisibility(View.VISIBLE);
                        authorsView.setVisibility(View.VISIBLE);
                    }

                    String s_date = "";
                    String s_time = "";
                    // Event times are used only when both start and end are set. Otherwise the
                    // times come from the place's location, shown without the orange colour, and
                    // stay hidden when the place has no location record.
                    if (!isBlank(details.getStartDate()) && !isBlank(details.getEndDate())) {
                        // For a start value shaped yyyy-MM-dd HH:mm:ss with the time 09:30:00, the
                        // last space is at index 10. The substring up to length - 1 is " 09:30:0",
                        // and cutting it at the last ":" leaves " 09:30". The first 10 characters
                        // go to formatDate.
                        s_date = details.getStartDate();

                        int space = s_date.lastIndexOf(' ');
                        s_time = s_date.substring(space, s_date.length() - 1);
                        s_date = s_date.substring(0, space);

                        startDate.setText(Html.fromHtml(formatDate(s_date) + ", <b><font color=\"#FFA500\">" + s_time.substring(0, s_time.lastIndexOf(":")) + "</font></b> -"));
                        startDate.setVisibility(View.VISIBLE);

                        // The end value goes through the same last-space and last-colon cuts, so
                        // only its hours and minutes are shown.
                        s_time = details.getEndDate();
                        s_time = s_time.substring(s_time.lastIndexOf(' '), s_time.length() - 1);

                        endDate.setText(Html.fromHtml("<b><font color=\"#FFA500\">" + s_time.substring(0, s_time.lastIndexOf(":")) + "</font></b>"));
                        endDate.setVisibility(View.VISIBLE);
                    } else if (location != null) {
                        s_date = location.getStartDate();

                        int space = s_date.lastIndexOf(' ');
                        s_time = s_date.substring(space, s_date.length() - 1);
                        s_date = s_date.substring(0, space);


                        startDate.setText(Html.fromHtml(formatDate(s_date) + ", <b>" + s_time.substring(0, s_time.lastIndexOf(":")) + "</b> -"));
                        startDate.setVisibility(View.VISIBLE);

                        s_time = location.getEndDate();
                        s_time = s_time.substring(s_time.lastIndexOf(' '), s_time.length() - 1);

                        endDate.setText(Html.fromHtml("<b>" + s_time.substring(0, s_time.lastIndexOf(":")) + "</b>"));
                        endDate.setVisibility(View.VISIBLE);
                    }

                    // A description that is blank after trimming leaves the web view hidden.
                    String desc = details.getDescription();
                    if (!isBlank(desc)) {
                        descriptionView.setContent(desc);
                        descriptionView.setVisibility(View.VISIBLE);
                    }

                    // The documents label and one download entry per material appear whenever the
                    // material list is non-null.
                    if (details.getMaterials() != null) {
                        documentsLabel.setVisibility(View.VISIBLE);
                        for (EventMaterial am : details.getMaterials()) {
                            TextView tagview = new RobotoLightTextView(getActivity());

                            RelativeLayout.LayoutParams tagviewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                            tagview.setLayoutParams(tagviewLayoutParams);
                            String tagname = am.getName();
                            // A blank material name shows the generic download label; otherwise
                            // the trimmed name is shown in upper case.
                            if (isBlank(am.getName())) {
                                tagview.setText(getResources().getString(
                                        R.string.event_description_download_materials));
                            } else {
                                tagview.setText(tagname.trim().toUpperCase());
                            }
                            tagview.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                            // The tag holds the material id, which tagClickListener turns into a
                            // string to open.
                            tagview.setTag(am.getId());
                            tagview.setTextColor(getResources().getColor(R.color.tab_bg_blue_active));
                            tagview.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                                    R.dimen.presentation_doc_font));
                            tagview.setPadding(3, 5, 5, 5);
                            tagview.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                            tagview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.av_download, 0, 0, 0);
                            tagview.setOnClickListener(tagClickListener);
                            // The container is looked up through the activity, not the fragment's
                            // view, and entries are appended each time this code runs.
                            LinearLayout linksContainer = (LinearLayout) getActivity().findViewById(
                                    R.id.event_description_links_container);
                            linksContainer.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                                    LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(10,2,0,0);
                            linksContainer.addView(tagview, layoutParams);
                        }
                    }

                    // Shown only once details exist, after every section above has been filled.
                    scrollView.setVisibility(View.VISIBLE);
                }
                // Hidden for every message 1, whether or not details were found, so the loading
                // state always ends.
                progressBar.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Stores the id under the same "event_id" key that onCreate reads.
     */
    public static EventDescriptionFragment newInstance(int eventId) {
        EventDescriptionFragment f = new EventDescriptionFragment();

        Bundle args = new Bundle();
        args.putInt("event_id", eventId);
        f.setArguments(args);

        return f;
    }

    /**
     * Refreshes the stats from RatingUtils after a rating dialog closes. When stats exist, the
     * rate button is hidden, the stats row is shown and the dialog is dismissed; when they don't,
     * the dialog is left open.
     */
    @Override
    public void onRatingDismissed(DialogFragment r) {
        RateStatModel statModel = RatingUtils.getRateStats(getActivity(), eventHost.getUserId(), eventId);
        if (statModel != null) {
            novView.setText(String.valueOf(statModel.getNov()));
            rateView.setText(String.format("%1$.2f", statModel.getAvg()));
            rateBtn.setVisibility(View.GONE);
            statsView.setVisibility(View.VISIBLE);
            // Only a RatingDialog has ratingEnabled, which is switched off before the dismiss.
            if (r instanceof RatingDialog) {
                ((RatingDialog) r).ratingEnabled = false;
            }
            r.dismiss();
        }
    }

    /**
     * The load sets only ALLOWED or ADDED. DENIED has no case in either switch, so it leaves the
     * button label unset and makes clicks do nothing.
     */
    public enum PlannerState {
        ALLOWED, DENIED, ADDED
    }
}
