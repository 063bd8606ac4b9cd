/*
 * Hosts the agenda screen of one congress. On a fresh start it puts the agenda list into its pane
 * and starts a background data update. Fragments call it to swap panes and to open a chat room.
 * replaceFragment applies its transaction at once, so a caller can rely on the new fragment being
 * in place when the call returns.
 */
package pl.bramevex.myconf.activities;

import android.app.NotificationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import pl.bramevex.myconf.common.ClickableHost;
import pl.bramevex.myconf.common.net.NetworkUtils;
import pl.bramevex.myconf.fragments.MyAgendaFragment;
import pl.bramevex.myconf.fragments.dialogs.ChatNicknameDialog.ChatHost;
import pl.bramevex.myconf.navigation.AgendaHost;
import pl.bramevex.wels2019.R;

/**
 * The launcher: My Agenda beside the content pane, where an event's description shows.
 */
public class AgendaSherlockFragmentActivity extends ClickableHost implements AgendaHost, ChatHost {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.agenda_fragment_activity);
		setupToolbar(getString(R.string.main_app_tabs_view_button_agenda), R.drawable.info_toolbar_icon_merge);

		// A successful update calls recreate(), which comes back with a saved state, so this guard
		// keeps the update from looping and from rerunning on every rotation.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.agenda_my_agenda_fragment, new MyAgendaFragment()).commit();
			checkForUpdates();
		}
		managerInstance = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		active = true;
	}

	@Override
	public void replaceFragment(int container, Fragment fragment, Integer transition, String tag) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(container, fragment);
		if (transition != null)
			ft.setTransition(transition);
		if (tag != null)
			ft.addToBackStack(tag);
		ft.commitAllowingStateLoss();
		getSupportFragmentManager().executePendingTransactions();
	}

	@Override
	public void openChat(String user, int userId, String type, int id) {
		// The room is "<type>-<id>" and only the user name is encoded: type "event", id 7 and user
		// "Ann B" give room=event-7&user=Ann%20B.
		NetworkUtils.openUrl(this, getCongress().getServerUrl() + "/chat?room=" + type + "-" + id
				+ "&user=" + Uri.encode(user) + "&id=" + userId);
	}
}
