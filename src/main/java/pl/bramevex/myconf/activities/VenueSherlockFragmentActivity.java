/*
 * Shows venue information in one of two layouts, chosen by whether the inflated layout contains a
 * hotels container. In the side-by-side layout the venue, hotels and other fragments are each
 * placed in their own container at once. Otherwise the action bar shows tabs, and each tab keeps a
 * stack of fragment tags so that fragments opened inside a tab can be unwound with Back, which
 * returns to the agenda activity once a tab is at its root. A loader's Boolean result decides
 * whether a hotels tab is added after the first two. replaceFragment sends requests either to the
 * ordinary fragment back stack or onto the current tab's stack, and the selected tab and stacks
 * are saved and rebuilt across recreation.
 */
package pl.bramevex.myconf.activities;

import android.app.LoaderManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.mikepenz.aboutlibraries.Libs;
import com.mikepenz.aboutlibraries.LibsBuilder;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;
import java.util.UUID;

import pl.bramevex.myconf.navigation.AgendaHost;
import pl.bramevex.myconf.common.Log;
import pl.bramevex.myconf.common.ClickableHost;
import pl.bramevex.myconf.common.SwitchableFragment;
import pl.bramevex.myconf.fragments.VenueInfoFragment;
import pl.bramevex.myconf.fragments.HotelsFragment;
import pl.bramevex.myconf.fragments.OtherFragment;
import pl.bramevex.myconf.fragments.ChildFragment;
import pl.bramevex.myconf.loaders.VenueLoader;
import pl.bramevex.wels2019.R;

public class VenueSherlockFragmentActivity extends ClickableHost implements LoaderManager.LoaderCallbacks<Boolean>, AgendaHost {

	/**
	 * Null in the side-by-side layout, and other methods test it to tell the two modes apart; in
	 * tab mode each stack holds fragment tags, with the tab's root fragment at the bottom and the
	 * visible fragment on top.
	 */
	private HashMap<VenueTab, Stack<String>> tabStacks;
	private SwitchableFragment contentFragment;
	private int savedTab = 0;
	private ActionBar actionBar;
	
	enum VenueTab { VENUE, HOTELS, OTHER }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.venue_fragment_activity);

		setupToolbar(getString(R.string.main_app_tabs_view_button_venue), 
				R.drawable.info_toolbar_icon_merge);
		
		actionBar = getSupportActionBar();
		
		// Only the side-by-side layout has this container, so null means the single-pane tab
		// layout.
		FrameLayout hotelsContent = (FrameLayout) findViewById(R.id.venue_hotels_fragment);
		if (hotelsContent == null) {
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	
			if (savedInstanceState != null) {
				// The saved map is copied into fresh stacks in iteration order, so the last saved
				// element becomes the top again; if the bundle has no "stacks" entry, tabStacks
				// stays null and the activity behaves as in the side-by-side mode.
				HashMap<VenueTab, Collection<String>> tmpStacks = (HashMap<VenueTab, Collection<String>>) savedInstanceState.getSerializable("stacks");
				if (tmpStacks != null) {
					tabStacks = new HashMap<VenueTab, Stack<String>>();
					for (Iterator<VenueTab> iterator = tmpStacks.keySet().iterator(); iterator.hasNext();) {
						VenueTab tab = iterator.next();
						Stack<String> stack = new Stack<String>();
						stack.addAll(tmpStacks.get(tab));
						tabStacks.put(tab, stack);
					}
				}
			} else {
				// A stack is created for the hotels tab too, even though that tab is only added if
				// the loader reports true.
				tabStacks = new HashMap<VenueTab, Stack<String>>();
				tabStacks.put(VenueTab.VENUE, new Stack<String>());
				tabStacks.put(VenueTab.HOTELS, new Stack<String>());
				tabStacks.put(VenueTab.OTHER, new Stack<String>());
			}
			
			// Loader 1 runs VenueLoader for the current congress; its result arrives in
			// onLoadFinished.
			getLoaderManager().initLoader(1, null, this);
			
	        ActionBar.Tab venueTab = actionBar.newTab().setTag(VenueTab.VENUE);
	        ActionBar.Tab otherTab = actionBar.newTab().setTag(VenueTab.OTHER);
	
	        venueTab.setText(getString(R.string.venue_tabs_view_venue));
	        otherTab.setText(getString(R.string.venue_tabs_view_other));
	        
	        VenueTabListener listener = new VenueTabListener();
	        venueTab.setTabListener(listener);
	        otherTab.setTabListener(listener);
	
	        // Positions 0 and 1 leave index 2 for the hotels tab appended later.
	        actionBar.addTab(venueTab, 0);
	        actionBar.addTab(otherTab, 1);
		} else {
			// Each fragment replaces its own container, and executePendingTransactions runs the
			// three commits immediately instead of waiting for the next main-loop pass.
			VenueInfoFragment venueInfo = new VenueInfoFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.venue_info_fragment, venueInfo).commitAllowingStateLoss();
			
			HotelsFragment hotelsInfo = new HotelsFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.venue_hotels_fragment, hotelsInfo).commitAllowingStateLoss();
	        
	        OtherFragment otherInfo = new OtherFragment();
	        getSupportFragmentManager().beginTransaction().replace(R.id.venue_other_fragment, otherInfo).commitAllowingStateLoss();
	        
	        getSupportFragmentManager().executePendingTransactions();
		}
        
        managerInstance = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        active = true;
	}
	
	@Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
	    return new VenueLoader(this, getCongress());
    }

	@Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
		// The hotels tab is added only for a non-null true result, always at index 2 after the
		// venue and other tabs.
		if (actionBar != null && data != null && data) {
			ActionBar.Tab hotelTab = actionBar.newTab().setTag(VenueTab.HOTELS);
			hotelTab.setText(getString(R.string.venue_tabs_view_hotels));
			hotelTab.setTabListener(new VenueTabListener());
			actionBar.addTab(hotelTab, 2);
		}
    }

	@Override
    public void onLoaderReset(Loader<Boolean> loader) {
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		if (!getCongress().isCustomApp())
			inflater.inflate(R.menu.main_app_menu, menu);
		else
			inflater.inflate(R.menu.custom_app_menu, menu);

		return true;
	}

	@Override
	protected void onDestroy() {
		Log.debug(VenueSherlockFragmentActivity.class.getName(), ": onDestroy");
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here only when the fragment manager's own back stack is empty; otherwise
		// the parent pops that stack.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& getSupportFragmentManager().getBackStackEntryCount() == 0) {
			// An open drawer is closed first and consumes the Back press.
			if (drawerLayout != null && drawerView != null && drawerLayout.isDrawerOpen(drawerView)) {
				drawerLayout.closeDrawer(drawerView);
				return true;
			}
			
			if (tabStacks != null) {
				ActionBar.Tab currentTab = getSupportActionBar().getSelectedTab();
				Stack<String> tabStack = tabStacks.get(currentTab.getTag());
				// A stack of size 0 or 1 means the tab is at its root, so Back opens the agenda
				// for the same congress and finishes this activity.
				if (tabStack.size() < 2) {
					Intent intent = new Intent(getApplicationContext(), AgendaSherlockFragmentActivity.class);
					intent.putExtra(ClickableHost.EXTRA_CONGRESS, getCongress().getId());
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
					finish();
					return true;
				}

				// For example a stack [root, detail] pops detail, removes it, and reattaches root,
				// leaving size 1 so the next Back leaves the activity.
				String cookie = tabStack.pop();
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				Fragment topFragment = getSupportFragmentManager()
						.findFragmentByTag(cookie);
				if (topFragment != null)
					ft.remove(topFragment);
				attachTop(tabStack, ft);
				ft.commitAllowingStateLoss();
				return true;
			} else {
				// Without tab stacks there is nothing to unwind, so Back always leaves to the
				// agenda.
				Intent intent = new Intent(getApplicationContext(), AgendaSherlockFragmentActivity.class);
				intent.putExtra(ClickableHost.EXTRA_CONGRESS, getCongress().getId());
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		
		// The parent handles the item first; this method returns true even for items not matched
		// below.
		switch (item.getItemId()) {

		case R.id.menuCheckUpdate:
			// Manually check for updates
			Toast.makeText(
					getApplicationContext(),
					getString(R.string.update_checking_updates),
					Toast.LENGTH_SHORT).show();
			checkForUpdates();
			return true;

		case R.id.menuRateApp:
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(getString(R.string.google_play_store_c4me_url))));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			return true;

		case R.id.menuAbout:
			startActivity(new Intent(getApplicationContext(), AboutView.class));
			return true;

		case R.id.menuSettings:
			Intent intent = new Intent(getApplicationContext(),
					Preferences.class);
			intent.putExtra(ClickableHost.EXTRA_CONGRESS, getCongress().getId());
			startActivity(intent);
			return true;

		case R.id.menuLicences:
			LibsBuilder aboutLibsFragment = new LibsBuilder();

			aboutLibsFragment.withLicenseShown(true);
			aboutLibsFragment.withVersionShown(true);

			aboutLibsFragment.withActivityStyle(Libs.ActivityStyle.LIGHT_DARK_TOOLBAR);
			// The string resource class fields are handed to the library builder, which reads its
			// library metadata from them.
			aboutLibsFragment.withFields(pl.bramevex.myconf.R.string.class.getFields());
			aboutLibsFragment.start(this);

			return true;

		case R.id.menuCongressInfo:
			Intent congressDetails = new Intent(getApplicationContext(),
					CongressDescriptionListView.class);
			congressDetails.putExtra(ClickableHost.EXTRA_CONGRESS, getCongress().getId());
			startActivity(congressDetails);
			return true;

		case R.id.menuCongresses:
			Intent congressesView = new Intent(getApplicationContext(),
					CongressManager.class);
			startActivity(congressesView);
			// Notifications are cleared and the switching flag set before finishing, since the
			// congress list replaces this activity.
			switchingCongress = true;
			managerInstance.cancelAll();
			finish();
			return true;
		}

		return true;
	}
	
	@Override
	public void replaceFragment(int container, Fragment fragment, Integer transition, String tag) {
		// The side-by-side path uses the normal back stack with the caller's container and tag.
		if (tabStacks == null) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			
			FrameLayout hotelsContent = (FrameLayout) findViewById(R.id.venue_hotels_fragment);
			// Reached when tab mode has no stacks, for example after a restore without saved
			// stacks: content goes into the tab container, and ChildFragment or SwitchableFragment
			// instances get no back-stack entry while others get the tag "Child".
			if (hotelsContent == null) {
				container = android.R.id.tabcontent;
				if (fragment instanceof ChildFragment || fragment instanceof SwitchableFragment)
					tag = null;
				else
					tag = "Child";
			}
			ft.replace(container, fragment);
			if (transition != null)
				ft.setTransition(transition);
			if (tag != null)
				ft.addToBackStack(tag);
			ft.commitAllowingStateLoss();
			// Runs the commit immediately so the new fragment exists when this method returns.
			getSupportFragmentManager().executePendingTransactions();
		} else {
			// In tab mode the fragment is pushed onto the current tab's stack instead.
			showFragment(fragment);
		}
	}
	
	/**
	 * Detaches the visible fragment, keeping its state for a later attach, and adds the new one on
	 * top; the current tab's stack must be non-empty, since Stack.peek throws EmptyStackException
	 * otherwise.
	 */
	private void showFragment(Fragment fragment) {
		ActionBar.Tab currentTab = getSupportActionBar().getSelectedTab();
		Stack<String> tabStack = tabStacks.get(currentTab.getTag());
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		String curFragmentTag = tabStack.peek();
		Fragment curFragment = getSupportFragmentManager().findFragmentByTag(curFragmentTag);
		if (curFragment != null)
			ft.detach(curFragment);

		addFragment(fragment, tabStack, ft);

		ft.commitAllowingStateLoss();
	}
	
	private void addFragment(Fragment fragment, Stack<String> tabStack, FragmentTransaction ft) {
		// A random UUID gives each added fragment a distinct tag, so findFragmentByTag later finds
		// exactly this instance.
		String cookie = UUID.randomUUID().toString();
		ft.add(android.R.id.tabcontent, fragment, cookie);
		tabStack.push(cookie);
	}
	
	private void attachTop(Stack<String> tabStack, FragmentTransaction ft) {
		// Reattaches the fragment whose tag is on top; a tag with no matching fragment is skipped.
		String cookie = tabStack.peek();
		Fragment top = getSupportFragmentManager().findFragmentByTag(cookie);
		if (top != null)
			ft.attach(top);
	}
	
	private class VenueTabListener implements ActionBar.TabListener {

		@Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			// Reselecting a tab drops everything above its root and shows the root again.
			selectionFlag = false;
			Stack<String> tabStack = tabStacks.get(tab.getTag());
			removeAllButRoot(tab, ft, tabStack);
			attachTop(tabStack, ft);
        }

		@Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			if (contentFragment != null)
				contentFragment.setSwitched(true);
			Stack<String> tabStack = tabStacks.get(tab.getTag());
			// An empty stack means the tab has no root yet, so its root fragment is built from the
			// tab's tag and pushed.
			if (tabStack.isEmpty()) {
				Fragment newFragment = null;
				switch ((VenueTab) tab.getTag()) {
				case VENUE:
					newFragment = Fragment.instantiate(VenueSherlockFragmentActivity.this, VenueInfoFragment.class.getName());
					break;
				case HOTELS:
					newFragment = Fragment.instantiate(VenueSherlockFragmentActivity.this, HotelsFragment.class.getName());
					break;
				case OTHER:
					newFragment = Fragment.instantiate(VenueSherlockFragmentActivity.this, OtherFragment.class.getName());
					break;
				default:
					throw new IllegalArgumentException("Unknown tab");
				}
				addFragment(newFragment, tabStack, ft);
			} else {
				attachTop(tabStack, ft);
			}
        }

		@Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			// Pops everything above the root, then pops and removes the root too, leaving the
			// stack empty; for example [root, a, b] removes b, a and root, and the next selection
			// builds a fresh root.
			Stack<String> tabStack = tabStacks.get(tab.getTag());
			removeAllButRoot(tab, ft, tabStack);
			
			String cookie = tabStack.pop();
			Fragment curFragment = getSupportFragmentManager().findFragmentByTag(cookie);
			if (curFragment != null)
				ft.remove(curFragment);
        }
		
		 /**
		  * Pops and removes entries until only the root remains; the removals go into the caller's
		  * transaction, while executePendingTransactions flushes any other transactions already
		  * committed.
		  */
		 private void removeAllButRoot(ActionBar.Tab tab, FragmentTransaction ft, Stack<String> tabStack) {
	        while (tabStack.size() > 1) {
	        	String cookie = tabStack.pop();
	        	Fragment topFragment = getSupportFragmentManager()
						.findFragmentByTag(cookie);
				if (topFragment != null) {
					ft.remove(topFragment);
				}
	        }
	        getSupportFragmentManager().executePendingTransactions();
	    }

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		active = false;
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);

		// Only tab mode restores a tab; the saved index defaults to 0, and selecting a different
		// tab runs the tab listener callbacks.
		if (tabStacks != null && getSupportActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
			savedTab = state.getInt("tab", 0);
			if (savedTab != getSupportActionBar().getSelectedNavigationIndex())
				getSupportActionBar().setSelectedNavigationItem(savedTab);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		active = true;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Saving only in tab mode keeps the side-by-side layout from writing empty tab state; the
		// map is saved as a Serializable and rebuilt in onCreate.
		if (tabStacks != null) {
			outState.putInt("tab", getSupportActionBar().getSelectedNavigationIndex());
			outState.putSerializable("stacks", tabStacks);
		}
	}
}
