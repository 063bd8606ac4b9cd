/*
 * Shows the info rows of section "hotel" through VenueInfoFragment.
 */
package pl.bramevex.myconf.fragments;

public class HotelsFragment extends VenueInfoFragment {
    @Override
    protected String getSection() {
        return "hotel";
    }
}
