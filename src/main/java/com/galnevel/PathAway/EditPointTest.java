/*
 * Lets the user create or edit one map point. onCreate copies the point fields from the launching
 * intent's extras into member fields and then into the form. The icon button round-trips through
 * SelectIcon to change iconStr, and Save or Cancel finish the activity with a result bundle.
 * saveData reads the form back into the same member fields, tidies the notes HTML, and will not
 * finish while the name is empty. Every exit reports RESULT_OK, so the caller can tell add, save
 * and cancel apart only by the returnStatus extra.
 */
package com.galnevel.PathAway;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class EditPointTest extends Activity {
	public String thumbnailPath = null;
	public String imagePath = null;
	public String imageTitle = null;
	public String finalResult = null;
	public Boolean newStart = true;
	public String newID;
	public String imgHTML;
	public String sImagePlacement;
	public String sMaxImageWidth;
	private int selectedImageCtr = 0;
	private int ID_DIALOG_POSTING = 1;
	private int ID_DIALOG_LOADING = 2;
	private Boolean isNew = false;
	public Boolean isLargeScreen = false;
	public Boolean isCustomPubDate = false;
	
	int styleStart = -1;
	int cursorLoc = 0;
	int screenDensity = 0;
	
	int coordIndex = 0;
	
	String name = "Point Name";	
	String notes = "";
	String iconStr = "";
	String gridStr = "";
	String northingStr = "";
	String eastingStr = "";
	String eleStr = "";
	String imagesList = "";
	Boolean isGrid = false;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	        
	    // Without extras, the field initialisers stay. With extras, any string key the sender left
	    // out reads back as null and overwrites the default, while the two booleans fall back to
	    // false.
	    Bundle extras = getIntent().getExtras();
		if (extras != null) {
	    	isNew = extras.getBoolean("isNew", false);
	    	name = extras.getString("name");
	    	notes = extras.getString("notes");
	    	iconStr = extras.getString("iconStr");
	    	
	    	isGrid = extras.getBoolean("isGrid", false);
	    	extras.getString("datumName");
	    	gridStr = extras.getString("gridStr");
	    	northingStr = extras.getString("northingStr");
	    	eastingStr = extras.getString("eastingStr");
	    	eleStr = extras.getString("eleStr");
	    	imagesList = extras.getString("images");
		}
	    setContentView(R.layout.editpoint);  // this creates the point title and description views
	    if (isNew)
	    	setTitle("New Point");
	    else
	    	setTitle("Edit Point");
	    
        // Gathers the whole form fill into one Runnable. Notes arrive as HTML and Html.fromHtml
        // renders them as styled text, and Util turns the icon key into both a display title and a
        // drawable resource.
        Thread action = new Thread() {  // this updates the point title and description from the incoming intent
	        public void run() {
	    	    EditText titleET = (EditText)findViewById(R.id.name);
	    	    EditText contentET = (EditText)findViewById(R.id.notes);
	    	    TextView iconET = (TextView)findViewById(R.id.icon);
	    	    EditText gridET = (EditText)findViewById(R.id.grid);
	    	    EditText northingET = (EditText)findViewById(R.id.northing);
	    	    EditText eastingET = (EditText)findViewById(R.id.easting);
	    	    EditText elevationET = (EditText)findViewById(R.id.elevation);

    	    	titleET.setText(name);
    	    	contentET.setText(Html.fromHtml(notes));
    	    	iconET.setText(Util.getPOITitle(iconStr));
    	    	gridET.setText(gridStr);
    	    	eastingET.setText(eastingStr);
    	    	northingET.setText(northingStr);
    	    	elevationET.setText(eleStr);
    	    	
    			ImageView avatar = (ImageView)findViewById(R.id.avatar);
    			int iconResID = Util.getPOIResID(iconStr);
    			avatar.setImageResource(iconResID);
	        }
        };
        // onCreate already runs on the UI thread, so runOnUiThread executes run() immediately and
        // no separate thread is started. The views can be found because setContentView has already
        // been called.
        runOnUiThread(action); // update the point title and description with the data passed in from the point form
	    
		Button selectIcon = (Button) findViewById(R.id.selectIconButton); 
		selectIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
    	    	Bundle bundle = new Bundle();
    	    	// The current icon key is passed as selectedID so the picker can mark it. Request
    	    	// code 5 is the one onActivityResult handles for the reply.
    	    	bundle.putString("selectedID", iconStr);
    			Intent i = new Intent(EditPointTest.this, SelectIcon.class);
    			i.putExtras(bundle);
    		    startActivityForResult(i,5);
			}
		});
	        
	    Button saveButton = (Button) findViewById(R.id.save); 
	    saveButton.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    	    saveData();
			}
	    });

	    Button cancelButton = (Button) findViewById(R.id.cancel); 
	    cancelButton.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
    	    	Bundle bundle = new Bundle();
    	    	// Cancel also reports RESULT_OK. Only the POINTEDIT_CANCELLED status marks it, and
    	    	// no point fields are returned.
    	    	bundle.putString("returnStatus", "POINTEDIT_CANCELLED");
    			Intent mIntent = new Intent();
    			mIntent.putExtras(bundle);
    			setResult(RESULT_OK, mIntent);
    			finish();
	    	}
	    });
	}
	        
	public boolean checkSettings() {
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    if (data != null || requestCode == 4) { 
			switch(requestCode) {
				case 0:
					data.getExtras();
					break;
		    	// Reply from SelectIcon: the chosen key arrives as selectedIcon and replaces
		    	// iconStr, so a later save returns it. Both the icon title and the avatar image
		    	// are refreshed to match.
		    	case 5:
		    		Bundle extras = data.getExtras();
		    		iconStr = extras.getString("selectedIcon");
		    	    final TextView iconET = (TextView)findViewById(R.id.icon);
		    	    iconET.setText(Util.getPOITitle(iconStr));
	    			final ImageView avatar = (ImageView)findViewById(R.id.avatar);
	    			int iconResID = Util.getPOIResID(iconStr);
	    			avatar.setImageResource(iconResID);
		    		break;
				default:
					break;
			}
	    }
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Only ID_DIALOG_LOADING builds a dialog here, an indeterminate spinner the user can
		// cancel. Every other id falls through to the default Activity behaviour.
		if (id == ID_DIALOG_LOADING) { 
			ProgressDialog progressDialog = new ProgressDialog(this); 
			progressDialog.setMessage(getResources().getText(R.string.jloading));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			dialog = progressDialog;
		} 
		else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}


	public boolean saveData() {
	    EditText titleET = (EditText)findViewById(R.id.name);
	    EditText contentET = (EditText)findViewById(R.id.notes);
	    EditText gridET = (EditText)findViewById(R.id.grid);
	    EditText northingET = (EditText)findViewById(R.id.northing);
	    EditText eastingET = (EditText)findViewById(R.id.easting);
	    EditText elevationET = (EditText)findViewById(R.id.elevation);
	    
    	name = titleET.getText().toString();
		// Turns the styled notes back into HTML with Html.toHtml, then passes the markup through
		// EscapeUtils so entity escapes become the characters they stand for before storage.
		notes = EscapeUtils.unescapeHtml(Html.toHtml(contentET.getText()));
		gridStr = gridET.getText().toString();
    	northingStr = northingET.getText().toString();
    	eastingStr = eastingET.getText().toString();
    	eleStr = elevationET.getText().toString();
		// Each replace is a single left-to-right pass over non-overlapping matches, so a run of
		// doubled tags shrinks by one level only. For example, "<br><br><br>" becomes "<br><br>",
		// not "<br>".
		notes = notes.replace("<p><p>","<p>");
		notes = notes.replace("</p></p>","</p>");
		notes = notes.replace("<br><br>","<br>");
	    
		boolean success = false;

		boolean enteredSettings = checkSettings();
    	if (!enteredSettings) 
    	{
    		finalResult = "invalidSettings";
    	}
    	else if (name.equals("")) { 
    		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(EditPointTest.this);
    		dialogBuilder.setTitle("Incomplete Entry");
    		dialogBuilder.setMessage("Point name required");
    		dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int whichButton) {
        	    
        		}
        	});
    		dialogBuilder.setCancelable(true);
    		dialogBuilder.create().show();
    	}
    	else { // success, so far
			// The result bundle is built from the member fields just refreshed from the form.
			// returnStatus is POINT_ADDED when the activity was launched with isNew, and
			// POINT_SAVED otherwise.
			Thread t = new Thread() {
				public void run() {
	    	    	Bundle bundle = new Bundle();
	    	    	bundle.putString("returnStatus", isNew ? "POINT_ADDED" : "POINT_SAVED");
					bundle.putString("name", name);
	    			bundle.putString("notes", notes);
					bundle.putString("iconStr", iconStr);
					bundle.putString("gridStr", gridStr);
	    			bundle.putString("northingStr", northingStr);
	    			bundle.putString("eastingStr", eastingStr);
	    			bundle.putString("eleStr", eleStr);
	    	    	// isGrid and the images list are returned exactly as they were received.
	    	    	bundle.putBoolean("isGrid", isGrid);
	    	    	bundle.putString("images", imagesList);
	    			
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
