/*
 * Asks for an export folder, file name and format, starting from values passed in the intent, and
 * returns the choice to the caller. The spinner shows mStrings while the result carries the
 * matching mFormatIDs entry, so the two arrays must keep the same length and order. The Select
 * button hands off to FileDialog in create mode. Its reply rewrites the folder and name on screen,
 * and OK then reads them back.
 */
package com.galnevel.PathAway;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;

public class ExportFormatDialog extends Activity {
    /**
     * These are display labels only; index i here names the same format as mFormatIDs[i].
     */
    private static final String[] mStrings = { "GPX",  "KML", "KMZ", "PathAway CSV" };
    private static final String[] mFormatIDs = { "gpx",  "kml", "kmz", "pw" };
    int gLastExportFormat = 0;
    
	public String gFolder = "";
	public String gName = "";
	public String gFormatStr = "GPX";  
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.export_format_dialog);
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			gFormatStr = extras.getString("format");
			gFolder = extras.getString("folder");
			gName = extras.getString("name");

			// Maps the incoming format id to a spinner index. An id not found in mFormatIDs leaves
			// the index at 0, so the dialog opens on GPX.
			for (int i=0; i < mFormatIDs.length; i++) {
				if (mFormatIDs[i].equals(gFormatStr)) {
					gLastExportFormat = i;
					break;
				}
			}
		}
		// An empty folder falls back to /sdcard before it is shown and before it is passed to
		// FileDialog as the start path.
		if (gFolder.length() == 0) gFolder = "/sdcard";
		TextView tvFolder = (TextView) findViewById(R.id.l_folder);
		tvFolder.setText(gFolder);		
		EditText etFilename = (EditText) findViewById(R.id.filename);
		etFilename.setText(gName);
		Spinner fileFormatList = (Spinner) findViewById(R.id.fileformatlist);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mStrings);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fileFormatList.setAdapter(adapter);
        fileFormatList.setSelection(gLastExportFormat);

		Button okButton = (Button) findViewById(R.id.ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                EditText etFilename = (EditText) findViewById(R.id.filename);
                gName = etFilename.getText().toString();
                Spinner fileFormatList = (Spinner) findViewById(R.id.fileformatlist);
                // The spinner position indexes mFormatIDs directly, so the returned format is the
                // short id, such as kmz, not its label.
                gLastExportFormat = fileFormatList.getSelectedItemPosition();
		    	Bundle bundle = new Bundle();
		    	bundle.putString("returnStatus", "OK");
		    	bundle.putString("format", mFormatIDs[gLastExportFormat]);
		    	bundle.putString("folder", gFolder);
		    	bundle.putString("name", gName);
				Intent mIntent = new Intent();
				mIntent.putExtras(bundle);
				setResult(RESULT_OK, mIntent);
				finish();
			}
		 });

		Button cancelButton = (Button) findViewById(R.id.cancel);
    	cancelButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    	    	// Finishing without setResult leaves the default RESULT_CANCELED and no extras for
    	    	// the caller.
    	    	finish();
    		}  
        });  
  
		Button selectFileButton = (Button) findViewById(R.id.select);
    	selectFileButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), FileDialog.class);
				intent.putExtra("START_PATH", gFolder);
				intent.putExtra("START_FILE", gName);
				// selection mode for the file dialog
				intent.putExtra("SELECTION_MODE", SelectionMode.MODE_CREATE);
    	    	startActivityForResult(intent, 1);
    		}  
        });  
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    if (data != null) { 
		    data.getExtras();
			switch(requestCode) {
			    case 1:  // returned from the FileDialog activity with the selected file
                     if(resultCode == Activity.RESULT_OK){
                    	 System.out.println("Saving...");
                    	 String fullFilePath = data.getStringExtra("RESULT_PATH"); 
                    	 File fFile = new File(fullFilePath);
                    	 // The selected file's parent directory becomes the new export folder.
                    	 gFolder = fFile.getParent();
                    	 
                    	 // The name is split on every dot and only the first piece is kept:
                    	 // "track.gpx" gives "track", but "my.route.gpx" gives "my". A name with
                    	 // no dot is kept whole.
                    	 String sections[] = fFile.getName().split("\\."); // get rid of file extension
                    	 if (sections.length > 1) gName = sections[0];
                    	 else gName = fFile.getName();
                    	 TextView tvFolder = (TextView) findViewById(R.id.l_folder);
                    	 tvFolder.setText(gFolder);
	            		 EditText etFilename = (EditText) findViewById(R.id.filename);
	            		 etFilename.setText(gName);
                     }
			    	break;
				default: 
					break;				
			}
	    }
	}
}
