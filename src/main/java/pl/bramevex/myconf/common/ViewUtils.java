/*
 * Sets how long a view's parent animates appearing or disappearing children, and gives the parent
 * a LayoutTransition when it has none.
 */
package pl.bramevex.myconf.common;

import android.animation.LayoutTransition;
import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {
    /**
     * Mode 1 fades the view in over ms when it is shown, mode 2 fades it out when it is hidden.
     */
    public static void setupView(View view, int mode, int ms) {
        ViewGroup parent = (ViewGroup) view.getParent();
        LayoutTransition transition = parent.getLayoutTransition();
        if (transition == null) {
            transition = new LayoutTransition();
            parent.setLayoutTransition(transition);
        }
        // Any mode other than 1, not only 2, sets the disappearing duration for all children of
        // the parent.
        transition.setDuration(mode == 1 ? LayoutTransition.APPEARING : LayoutTransition.DISAPPEARING, ms);
    }
}
