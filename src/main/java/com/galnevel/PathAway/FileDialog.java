/*
 * Runs a file chooser screen. onCreate reads the start folder, suggested name and mode from the
 * intent, then getDir fills the list for a folder and keeps a paths list aligned by position with
 * the adapter rows. Tapping a folder row lists that folder, tapping a file row records it and
 * enables Select, and Select or Create hands a full path back through returnPath. The result is
 * set to cancelled first, so leaving by Cancel or Back reports RESULT_CANCELED.
 */
package com.galnevel.PathAway;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Chooses a file: in SelectionMode.MODE_OPEN an existing one, in MODE_CREATE a new name in a
 * folder. It finishes with RESULT_OK and RESULT_PATH, the chosen file's full path.
 */
public class FileDialog extends ListActivity {

	public static final String START_PATH = "START_PATH";
	public static final String START_FILE = "START_FILE";
	public static final String SELECTION_MODE = "SELECTION_MODE";
	public static final String RESULT_PATH = "RESULT_PATH";

	private static final String ITEM_KEY = "key";
	private static final String ITEM_IMAGE = "image";
	private static final String PARENT = "..";

	/**
	 * Full path of each list row in display order; onListItemClick looks up the tapped position
	 * here, so it must be rebuilt together with the adapter items.
	 */
	private List<String> paths;
	/**
	 * Changes only when getDir succeeds, so Create after a failed listing uses the last folder
	 * that could be read.
	 */
	private String currentPath = "/";
	private File selectedFile = null;
	private int selectionMode = SelectionMode.MODE_CREATE;

	private TextView myPath;
	private EditText mFileName;
	private LinearLayout layoutSelect;
	private LinearLayout layoutCreate;
	private Button selectButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before anything else so that any exit other than returnPath leaves a cancelled
		// result carrying the original intent.
		setResult(RESULT_CANCELED, getIntent());
		setContentView(R.layout.file_dialog_main);

		myPath = (TextView)findViewById(R.id.path);
		mFileName = (EditText)findViewById(R.id.fdEditTextFile);
		layoutSelect = (LinearLayout)findViewById(R.id.fdLinearLayoutSelect);
		layoutCreate = (LinearLayout)findViewById(R.id.fdLinearLayoutCreate);

		selectionMode = getIntent().getIntExtra(SELECTION_MODE, SelectionMode.MODE_CREATE);
		String startPath = getIntent().getStringExtra(START_PATH);
		String startFile = getIntent().getStringExtra(START_FILE);
		if (startFile != null) mFileName.setText(startFile);

		selectButton = (Button)findViewById(R.id.fdButtonSelect);
		// Stays disabled until a file row is tapped, so Select can't fire without a selectedFile.
		selectButton.setEnabled(false);
		selectButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (selectedFile != null) returnPath(selectedFile.getPath());
			}
		});

		Button newButton = (Button)findViewById(R.id.fdButtonNew);
		newButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// New only switches the visible panel; the current folder and typed name stay as
				// they are.
				showCreate(true);
			}
		});

		Button cancelButton = (Button)findViewById(R.id.fdButtonCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Button createButton = (Button)findViewById(R.id.fdButtonCreate);
		createButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Trimmed, so a name of only spaces counts as empty and is refused with an error
				// on the field plus a toast.
				String name = mFileName.getText().toString().trim();
				if (name.length() == 0) {
					mFileName.setError(getText(R.string.file_name));
					Toast.makeText(FileDialog.this, R.string.file_name, Toast.LENGTH_SHORT).show();
				} else {
					// Joins folder and name with "/", so with currentPath /sdcard and name hike
					// the result is /sdcard/hike.
					returnPath(currentPath + "/" + name);
				}
			}
		});

		showCreate(selectionMode == SelectionMode.MODE_CREATE);
		// Falls back to the root when no start path is given or it can't be listed; if the root
		// can't be read either, a second toast shows and no rows are set.
		if (startPath == null || !getDir(startPath)) getDir("/");
	}

	private void showCreate(boolean create) {
		layoutCreate.setVisibility(create ? View.VISIBLE : View.GONE);
		layoutSelect.setVisibility(create ? View.GONE : View.VISIBLE);
	}

	private void returnPath(String path) {
		Intent result = getIntent();
		result.putExtra(RESULT_PATH, path);
		setResult(RESULT_OK, result);
		finish();
	}

	/** Lists a folder: ".." first, then its folders, then its files; false if it can't be read. */
	private boolean getDir(String dirPath) {
		File dir = new File(dirPath);
		// listFiles returns null for a missing path, a plain file or a folder that can't be read,
		// and each of these is the failure case here.
		File[] files = dir.listFiles();
		if (files == null) {
			Toast.makeText(this, getText(R.string.cant_read_folder) + " " + dirPath, Toast.LENGTH_SHORT).show();
			return false;
		}
		currentPath = dir.getPath();
		myPath.setText(getText(R.string.location) + ": " + currentPath);

		// File compares by path, so folders and files are each listed in the order File.compareTo
		// gives their names.
		Arrays.sort(files);
		paths = new ArrayList<String>();
		List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		// The root has no parent, so its listing gets no ".." row.
		if (dir.getParent() != null) addItem(items, PARENT, dir.getParent(), R.drawable.folder);
		for (File file : files) {
			if (file.isDirectory()) addItem(items, file.getName() + "/", file.getPath(), R.drawable.folder);
		}
		for (File file : files) {
			if (!file.isDirectory()) addItem(items, file.getName(), file.getPath(), R.drawable.file);
		}
		// The two keys map each row's name and icon onto the row layout's text and image views.
		setListAdapter(new SimpleAdapter(this, items, R.layout.file_dialog_row,
				new String[] { ITEM_KEY, ITEM_IMAGE }, new int[] { R.id.fdrowtext, R.id.fdrowimage }));
		return true;
	}

	private void addItem(List<HashMap<String, Object>> items, String name, String path, int imageId) {
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put(ITEM_KEY, name);
		item.put(ITEM_IMAGE, imageId);
		items.add(item);
		paths.add(path);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes paths directly, which holds because addItem appends to items and paths
		// together.
		File file = new File(paths.get(position));
		if (file.isDirectory()) {
			getDir(file.getPath());
		} else {
			// Picking a file also copies its name into the name field, so switching to Create
			// afterwards offers that name in the current folder.
			selectedFile = file;
			selectButton.setEnabled(true);
			mFileName.setText(file.getName());
		}
	}
}
