/*
 * Overrides getSection so that this VenueInfoFragment reports the section "other".
 */
package pl.bramevex.myconf.fragments;

public class OtherFragment extends VenueInfoFragment {
    @Override
    protected String getSection() {
        return "other";
    }
}
