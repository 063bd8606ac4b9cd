/*
 * Shows a five-star bar and a send button. A tap reads the whole-star rating and refuses zero with
 * a toast; otherwise it requests the rate URL on a background thread. The server's answer is
 * stored as the item's stats through PreferencesUtils.setRated, and a Handler made on the tapping
 * thread posts the listener call back there. The item id, type and user come from the arguments
 * that newInstance sets, so the dialog must be built through that method. A failed request is only
 * logged, and the dialog stays open.
 */
package pl.bramevex.myconf.fragments.dialogs;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import pl.bramevex.myconf.common.ClickableHost;
import pl.bramevex.myconf.common.Log;
import pl.bramevex.myconf.common.net.NetworkUtils;
import pl.bramevex.myconf.settings.prefs.PreferencesUtils;
import pl.bramevex.wels2019.R;

/**
 * Sends the user's rating of an item to the server, keeps the stats it answers and tells the
 * parent fragment, which dismisses the dialog.
 */
public class RatingDialog extends DialogFragment {
    /**
     * Public, so code holding the dialog can set it; while it is false, send returns before any
     * toast or request.
     */
    public boolean ratingEnabled = true;
    private RatingBar ratingBar;

    /**
     * The parent fragment implements this to learn that a rating was sent and stored; it is called
     * only after both succeed.
     */
    public interface RatingDialogListener {
        void onRatingDismissed(DialogFragment dialog);
    }

    /**
     * The three values travel in the arguments bundle, which survives the fragment being
     * recreated, and send reads them back under the same keys.
     */
    public static RatingDialog newInstance(int id, String type, int userId) {
        RatingDialog dialog = new RatingDialog();
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putString("type", type);
        args.putInt("user", userId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        ratingBar = new RatingBar(getActivity());
        ratingBar.setNumStars(5);
        // A step of 1 over five stars keeps the rating to whole numbers from 0 to 5, so the int
        // cast in send loses nothing.
        ratingBar.setStepSize(1);
        layout.addView(ratingBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Button send = new Button(getActivity());
        send.setText(R.string.rating_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        layout.addView(send);
        return layout;
    }

    private void send() {
        final int value = (int) ratingBar.getRating();
        if (!ratingEnabled)
            return;
        // A value of 0 means no star was chosen; it is refused with a toast and no request is
        // made.
        if (value < 1) {
            Toast.makeText(getActivity(), R.string.rating_none_chosen, Toast.LENGTH_SHORT).show();
            return;
        }
        final Bundle args = getArguments();
        // Example: type event, id 2, user 7 and four stars give the server URL followed by
        // /rate?type=event&id=2&user=7&value=4, with no encoding of the values. The activity must
        // implement ClickableHost, or the cast throws.
        final String url = ((ClickableHost) getActivity()).getSession().getServerUrl() + "/rate?type=" + args.getString("type")
                + "&id=" + args.getInt("id") + "&user=" + args.getInt("user") + "&value=" + value;
        // Made here, on the thread that handles the click, so the worker below can post the
        // listener call back to that thread.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This is a blocking network call, which is why it runs off the click thread.
                    // Its response body is kept as the stats text that RatingUtils.getRateStats
                    // later parses.
                    String stats = NetworkUtils.get(url);
                    PreferencesUtils.setRated(getContext(), args.getInt("user"), args.getString("type"), args.getInt("id"), stats);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The parent is looked up only when the posted call runs; if it does
                            // not implement the listener, nobody is told and the dialog stays.
                            if (getParentFragment() instanceof RatingDialogListener)
                                ((RatingDialogListener) getParentFragment()).onRatingDismissed(RatingDialog.this);
                        }
                    });
                } catch (Exception e) {
                    // Any failure in the request or the store ends here: no stats are saved and
                    // the listener is not called.
                    Log.debug("RatingDialog", "rating not sent: " + e);
                }
            }
        }).start();
    }
}
