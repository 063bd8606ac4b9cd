/*
 * Fragments call replaceFragment on their activity to show a fragment in a container given by id,
 * passing a transition and a tag along.
 */
package pl.bramevex.myconf.navigation;

import android.support.v4.app.Fragment;

/**
 * An activity that shows fragments in its containers on request of the fragments it hosts.
 */
public interface AgendaHost {
    void replaceFragment(int container, Fragment fragment, Integer transition, String tag);
}
