/*
 * Declares the single callback, setSwitched, that a host calls with the new state.
 */
package pl.bramevex.myconf.common;

/**
 * A fragment told when its screen switches to another tab.
 */
public interface SwitchableFragment {
    void setSwitched(boolean switched);
}
