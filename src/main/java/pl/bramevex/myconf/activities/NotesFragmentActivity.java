/*
 * Edits one note stored through PreferencesUtils, keyed by the intent's "type" and "id" (0 when
 * missing). The text is loaded on create and written back on every pause.
 */
package pl.bramevex.myconf.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import pl.bramevex.myconf.settings.prefs.PreferencesUtils;

/**
 * Edits the user's note of one item ("type" and "id"); it is kept when the screen pauses.
 */
public class NotesFragmentActivity extends AppCompatActivity {
	private EditText note;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		note = new EditText(this);
		// A fixed id lets the framework save and restore the typed text when the activity is
		// recreated.
		note.setId(android.R.id.edit);
		note.setText(PreferencesUtils.getNote(this, getIntent().getStringExtra("type"), getIntent().getIntExtra("id", 0)));
		setContentView(note);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PreferencesUtils.setNote(this, getIntent().getStringExtra("type"), getIntent().getIntExtra("id", 0), note.getText().toString());
	}
}
