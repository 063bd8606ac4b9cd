/*
 * Sends debug messages to Android's log under the given tag.
 */
package pl.bramevex.myconf.common;

public class Log {
    public static void debug(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
