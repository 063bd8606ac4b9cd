/*
 * Base for fragments that need their ClickableHost; onAttach casts the context, so attaching to
 * any other activity throws ClassCastException.
 */
package pl.bramevex.myconf.common;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * A fragment of a ClickableHost; eventHost is set once it is attached.
 */
public class BaseFragment extends Fragment {
    protected ClickableHost eventHost;
    protected boolean loaded;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        eventHost = (ClickableHost) context;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
