/*
 * Dialog that registers a chat nickname before a room opens. newInstance stores the user id, room
 * type and room id as arguments. The send button passes the trimmed nickname to register, which
 * calls the server's /chat/register on a worker thread. On success the trimmed response is stored
 * with the nickname, the dialog closes, and a ChatHost activity opens the room.
 */
package pl.bramevex.myconf.fragments.dialogs;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import pl.bramevex.myconf.common.ClickableHost;
import pl.bramevex.myconf.common.Log;
import pl.bramevex.myconf.common.net.NetworkUtils;
import pl.bramevex.myconf.settings.prefs.PreferencesUtils;
import pl.bramevex.wels2019.R;

/**
 * Asks the user's chat nickname, registers it at the server, keeps the user and token and opens
 * the chat.
 */
public class ChatNicknameDialog extends DialogFragment {
    private EditText nickname;

    /**
     * An activity that opens the chat of a room (type and id) for a chat user.
     */
    public interface ChatHost {
        /**
         * AgendaSherlockFragmentActivity implements this by handing the chat URL to an app that
         * views it.
         */
        void openChat(String user, int userId, String type, int id);
    }

    public static ChatNicknameDialog newInstance(int userId, String type, int id) {
        ChatNicknameDialog dialog = new ChatNicknameDialog();
        Bundle args = new Bundle();
        args.putInt("user", userId);
        args.putString("type", type);
        args.putInt("id", id);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        nickname = new EditText(getActivity());
        nickname.setHint(R.string.chat_nickname_hint);
        layout.addView(nickname);
        Button send = new Button(getActivity());
        send.setText(R.string.chat_nickname_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register(nickname.getText().toString().trim());
            }
        });
        layout.addView(send);
        return layout;
    }

    private void register(final String nick) {
        // An empty or all-space nickname only shows a toast; nothing is sent.
        if (nick.length() == 0) {
            Toast.makeText(getActivity(), R.string.chat_nickname_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Captured now on the UI thread, so the worker does not call getActivity later, when the
        // fragment may be detached.
        final FragmentActivity activity = getActivity();
        final Bundle args = getArguments();
        // Only the nickname is encoded: user 5 and nick "Ann B" give ?user=5&nick=Ann%20B.
        final String url = ((ClickableHost) activity).getSession().getServerUrl() + "/chat/register?user="
                + args.getInt("user") + "&nick=" + Uri.encode(nick);
        // Created in a click handler, so it is bound to the main looper, and the posted dismiss
        // and openChat run on the UI thread.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PreferencesUtils.setChat(activity, nick, NetworkUtils.get(url).trim());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Allows state loss because the response may arrive after the activity
                            // has saved its state.
                            dismissAllowingStateLoss();
                            if (activity instanceof ChatHost)
                                ((ChatHost) activity).openChat(nick, args.getInt("user"), args.getString("type"), args.getInt("id"));
                        }
                    });
                } catch (Exception e) {
                    // Any failure is only logged, and the dialog stays open so the user can press
                    // send again.
                    Log.debug("ChatNicknameDialog", "not registered: " + e);
                }
            }
        }).start();
    }
}
