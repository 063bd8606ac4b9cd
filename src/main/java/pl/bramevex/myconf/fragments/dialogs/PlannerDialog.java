/*
 * Builds a yes/no alert for the event description fragment that opened it. Yes calls back into
 * that fragment's addToCalendar and no into its dismissDialog, so the dialog keeps no state of its
 * own and all follow-up work lives in the target fragment. The dialog must be made through create,
 * because onCreateDialog reads the event back from the target fragment.
 */
package pl.bramevex.myconf.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import pl.bramevex.myconf.fragments.EventDescriptionFragment;
import pl.bramevex.wels2019.R;

/**
 * Asks whether an event just added to the planner goes into the calendar too.
 */
public class PlannerDialog extends DialogFragment {

    public static PlannerDialog create(EventDescriptionFragment event) {
        PlannerDialog dialog = new PlannerDialog();
        // The fragment is stored as the target fragment rather than in a field, so
        // getTargetFragment in onCreateDialog can find it again; request code 0 is never read
        // here.
        dialog.setTargetFragment(event, 0);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast holds only for dialogs made through create; with no target, the cast passes but
        // the first button click throws a NullPointerException.
        final EventDescriptionFragment event = (EventDescriptionFragment) getTargetFragment();
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.planner_dialog_message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        event.addToCalendar();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        event.dismissDialog();
                    }
                })
                .create();
    }
}
