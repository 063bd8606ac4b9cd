/*
 * Lists the stream names passed to newInstance in an alert. On a pick, it hands the chosen name
 * and the hosting activity to StreamLauncher, which opens that stream. The names travel in the
 * arguments bundle, so the list survives the dialog being recreated.
 */
package pl.bramevex.myconf.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.ArrayList;

import pl.bramevex.myconf.streaming.StreamLauncher;
import pl.bramevex.wels2019.R;

/**
 * Lets the user pick one of an event's streams and launches it.
 */
public class StreamsDialog extends DialogFragment {

    public static StreamsDialog newInstance(ArrayList<String> names) {
        StreamsDialog dialog = new StreamsDialog();
        Bundle args = new Bundle();
        args.putStringArrayList("names", names);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ArrayList<String> names = getArguments().getStringArrayList("names");
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.event_menu_stream)
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped row, so it points into the same list
                        // the rows were built from.
                        new StreamLauncher(getActivity(), names.get(which)).launch();
                    }
                })
                .create();
    }
}
