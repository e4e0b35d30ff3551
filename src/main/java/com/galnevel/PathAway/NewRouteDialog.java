/*
 * Shows a single-choice list of route commands and returns the chosen command string. addChoice
 * appends each label and its command together, so the position checked on OK indexes commands
 * directly. The first entry is checked at start, so OK has a selection even if the user taps
 * nothing.
 */
package com.galnevel.PathAway;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Asks what to do with the selected point. OK finishes with RESULT_OK and the chosen "command";
 * the route from the current position is offered only when "hasCurrentPosition" is true.
 */
public class NewRouteDialog extends ListActivity {

	/**
	 * Command strings in the same order as the labels shown; with "hasCurrentPosition" false it
	 * holds three entries and position 1 is "newRouteAtSelected".
	 */
	private final ArrayList<String> commands = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simplelist);
		setTitle(R.string.newrouteform);

		boolean hasCurrentPosition = getIntent().getBooleanExtra("hasCurrentPosition", false);
		ArrayList<CharSequence> labels = new ArrayList<CharSequence>();
		addChoice(labels, R.string.newrouteaddtocurrentcheckbox, "addToCurrent");
		// Adding this entry only conditionally shifts the later positions, which is why commands
		// are recorded alongside labels rather than at fixed indexes.
		if (hasCurrentPosition) addChoice(labels, R.string.newroutetoselectedcheckbox, "newRouteToSelected");
		addChoice(labels, R.string.newrouteatselectedcheckbox, "newRouteAtSelected");
		addChoice(labels, R.string.newroutetopointonlycheckbox, "navigateToPoint");

		final ListView listView = getListView();
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		setListAdapter(new ArrayAdapter<CharSequence>(this, R.layout.radiobutton, R.id.radiobutton, labels));
		// Checks the first row so getCheckedItemPosition returns 0 rather than an invalid position
		// if OK is pressed at once.
		listView.setItemChecked(0, true);

		Button okButton = (Button)findViewById(R.id.ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.putExtra("command", commands.get(listView.getCheckedItemPosition()));
				setResult(RESULT_OK, mIntent);
				finish();
			}
		});

		Button cancelButton = (Button)findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	private void addChoice(ArrayList<CharSequence> labels, int labelID, String command) {
		labels.add(getText(labelID));
		commands.add(command);
	}
}
