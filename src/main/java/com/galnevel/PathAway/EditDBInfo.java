/*
 * Edits a database's name, icon and, for point databases, whether new points are stored there. The
 * extras seed the fields, and the path given as name is split into folder and file name. The icon
 * button opens SelectIcon, and its result replaces the icon string, title and image. Save needs a
 * non-empty name and returns the fields with a DB_ADDED or DB_SAVED status from a background
 * thread. Cancel returns a DBINFOEDIT_CANCELLED status.
 */
package com.galnevel.PathAway;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

public class EditDBInfo extends Activity {
	public String thumbnailPath = null;
	public String imagePath = null;
	public String imageTitle = null;
	public String finalResult = null;
	public Boolean newStart = true;
	
	public Boolean storeNewPointsHere = true;
	
	private Boolean isNew = false;
	public Boolean isLargeScreen = false;
	public Boolean isCustomPubDate = false;
	

	int styleStart = -1;
	int cursorLoc = 0;
	int screenDensity = 0;
	int coordIndex = 0;

	NativeLib nativeLib;
	
	String gDBType = "";
	String folder = "";
	String name = "";
	String notes = "";
	String iconStr = "";
	int returnID = 0;
	
	/**
	 * Full path from the extras. It is returned unchanged as oldname, so it still holds the path
	 * from before any rename.
	 */
	String originalName = "";
		
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
         		
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
 			
  			isNew =  bundle.getBoolean("isNew", false);
  			returnID =  bundle.getInt("ID");
  			gDBType =  bundle.getString("dbType");
  			
  			originalName = bundle.getString("name");
  			// An empty name leaves folder and name empty. A path such as a/b/c.db splits into
  			// folder a/b and name c.db, and a name with no slash gives a null folder from
  			// getParent.
  			if (originalName.length() > 0) {
  				File fl = new File(originalName);
  				folder = fl.getParent();
  				name = fl.getName();
  			}
  			
  			notes =  bundle.getString("notes");
  			
  			iconStr =  bundle.getString("iconStr");

  			storeNewPointsHere = bundle.getBoolean("storeNewPoints", false);
		}

		setContentView(R.layout.editdbinfo);
		if (isNew) setTitle("New");
		else setTitle("Edit");
		
        // Populate the text fields with the existing data (if any)
        EditText titleET = (EditText)findViewById(R.id.name);
        EditText contentET = (EditText)findViewById(R.id.notes);
        // The notes editor is hidden but still filled below, so saveData returns the existing
        // notes after a round trip through HTML.
        contentET.setVisibility(View.GONE);

        TextView iconET = (TextView)findViewById(R.id.icon);
        TextView folderET = (TextView)findViewById(R.id.folder);
        
        titleET.setText(name);
        contentET.setText(Html.fromHtml(notes));

        iconET.setText(Util.getActivityIconTitle(iconStr));
        folderET.setText(folder);
  
        ImageView avatar = (ImageView) findViewById(R.id.avatar);
		int iconResID = Util.getActivityIconResID(iconStr);
        avatar.setImageResource(iconResID);
 		
        CheckBox storeNewPointsHereCB = (CheckBox)findViewById(R.id.storenewpointshere);
        
        // The store-new-points option and its heading appear only for the pointdb type. For other
        // types the checkbox stays in the layout, hidden, and saveData still reads its state.
        if (gDBType.equals("pointdb")) storeNewPointsHereCB.setChecked(storeNewPointsHere);
        else {
        	storeNewPointsHereCB.setVisibility(View.GONE);
            TextView l_options = (TextView)findViewById(R.id.l_options);
        	l_options.setVisibility(View.GONE);
        }
        
        Button selectIcon = (Button)findViewById(R.id.selectIconButton);
		selectIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
    	    	Bundle extras = new Bundle();
    			extras.putString("selectedID", iconStr);
    			extras.putInt("iconType", 1);
           	    Intent i = new Intent(EditDBInfo.this, SelectIcon.class);
          	    i.putExtras(extras);
           	    // Request code 5 sends the chosen icon back into the matching case of
           	    // onActivityResult.
           	    startActivityForResult(i, 5);
			}
		 });

        Button saveButton = (Button)findViewById(R.id.save);
        saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
   				saveData();
			}
		});
        
        Button cancelButton = (Button)findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
         		Bundle bundle = new Bundle();
         		bundle.putString("returnStatus", "DBINFOEDIT_CANCELLED");
         		Intent mIntent = new Intent();
         		mIntent.putExtras(bundle);
         		// Cancel also returns RESULT_OK, so the caller tells it apart only by the
         		// returnStatus string.
         		setResult(RESULT_OK, mIntent);
         		finish();
			}
		});
   		
     }
    
 	
	public boolean checkSettings() {
        return true;
	}
	
 	@Override
 	protected void onActivityResult(int requestCode, int resultCode,
 			Intent data) {
 		super.onActivityResult(requestCode, resultCode, data);

 		Bundle extras = null;
 		// Request code 4 enters the switch even with null data, but only cases 0 and 5 act, so it
 		// ends in default.
 		if ((data != null) || (requestCode == 4)) {
 			switch (requestCode) {
 			case 0: // result for adding a note/photo
 				extras = data.getExtras();
 				break;

  			case 5:	// result from icon selection
					extras = data.getExtras();
	            	// The chosen icon replaces iconStr, and its title and image are refreshed with
	            	// the same Util lookups as in onCreate.
	            	iconStr = extras.getString("selectedIcon");
			        TextView iconET = (TextView)findViewById(R.id.icon);
			        iconET.setText(Util.getActivityIconTitle(iconStr));
			        
			        ImageView avatar = (ImageView) findViewById(R.id.avatar);
					int iconResID = Util.getActivityIconResID(iconStr);
					avatar.setImageResource(iconResID);
					break;

				default:
 				break;
 			}
 		}
 	}
 	    
    public boolean saveData() {

        EditText titleET = (EditText)findViewById(R.id.name);
        EditText contentET = (EditText)findViewById(R.id.notes);
        
        name = titleET.getText().toString();
        // Converts the styled editor text back to HTML, then unescapes HTML entities with
        // EscapeUtils before storing it as notes.
        notes = EscapeUtils.unescapeHtml(Html.toHtml(contentET.getText()));
    
        CheckBox storeNewPointsHereCB = (CheckBox)findViewById(R.id.storenewpointshere);
        storeNewPointsHere = storeNewPointsHereCB.isChecked();
        
        boolean success = false;
        
		boolean enteredSettings = checkSettings();
		if (!enteredSettings) {
			finalResult = "invalidSettings";
		}
        else if( name.equals("")) {
			// An empty name shows an alert and leaves the activity open so the user can enter one.
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle("Incomplete Entry");
			dialogBuilder.setMessage("Database name required");
			dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			dialogBuilder.setCancelable(true);
			dialogBuilder.create().show();
		} else {
  		  
 			// The result is built and the activity finished on a new thread, so saveData returns
 			// false at once on every path, before the activity closes.
 			Thread t = new Thread() {
 				public void run() {
   			 		
			   			
 					String fullName = folder + "/" + name;
   			        Bundle bundle = new Bundle();
   			        // DB_ADDED marks a new database and DB_SAVED an edit; ID echoes the value
   			        // received in the extras.
   			        bundle.putString("returnStatus", (isNew) ? "DB_ADDED" : "DB_SAVED");
   			        bundle.putInt("ID", returnID);
  			        bundle.putString("oldname", originalName);
   			        bundle.putString("folder", folder);
   			        bundle.putString("name", name);
   			        bundle.putString("notes", notes);

   					bundle.putString("iconStr", iconStr);
   					bundle.putBoolean("storeNewPoints", storeNewPointsHere);
   					Intent mIntent = new Intent();
        			mIntent.putExtras(bundle);
        			setResult(RESULT_OK, mIntent);
         			finish();
 				}
 			};
 			t.start();
  		}
		return success;
   	}
   	
}
