/*
 * Lists the records of one point database or route, opened through PathAwayDB, and offers per-row
 * actions through a context menu: show on map, view details, edit, delete, add to route and, for
 * routes, move up or down. loadRecords rebuilds two parallel structures, the RecordEntry list in
 * model and one "true"/"false" string per row in checkedAlerts, and then binds a fresh
 * ThumbnailAdapter over AlertAdapter. Opening a row's menu stores the row's record ID and list
 * position in selectedID and rowID, which onContextItemSelected then acts on. Deletes run on a
 * worker thread and post the reload back through runOnUiThread. Edits pass through the native edit
 * buffer: editPoint loads it, EditPointTest changes the fields, and onActivityResult writes them
 * back and saves.
 */
package com.galnevel.PathAway;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.commonsware.cwac.cache.SimpleWebImageCache;
import com.commonsware.cwac.thumbnail.ThumbnailAdapter;
import com.commonsware.cwac.thumbnail.ThumbnailBus;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

@SuppressWarnings("deprecation")
public class ViewPoints extends ListActivity 
{
	public ProgressDialog pd;
	private static final String TAG = "PointsDialog";
	/**
	 * These constants serve both as context menu item IDs and as request codes for
	 * startActivityForResult, so onActivityResult switches on the same values.
	 */
	private static final int MENU_VIEW_DETAILS = 1;
	private static final int MENU_SHOWONMAP = 2;
	private static final int MENU_ADDTOROUTE =3; 
	private static final int MENU_EDIT = 4;
	private static final int MENU_DELETE = 6;
	private static final int MENU_EXPORT = 7;
	private static final int MENU_NAVIGATETOPOINT = 9;
	private static final int MENU_MOVE = 10;
	private static final int MENU_MOVE_UP =11;
	private static final int MENU_MOVE_DOWN = 12;
	/**
	 * The row view IDs that ThumbnailAdapter treats as image targets in each row.
	 */
	private static final int[] IMAGE_IDS = new int[] {R.id.avatar};
	private ThumbnailAdapter thumbs = null;
	/**
	 * Backs AlertAdapter directly, and its index equals the list position, so rowID can index it.
	 * Clearing or replacing it changes what the adapter shows.
	 */
	private ArrayList<RecordEntry> model = null;
	private String id = "";
	private String accountName = "";
	private String sUsername = "";
	private String sPassword = "";
	/**
	 * Reset to empty at the start of deleteRecords and set to the failure text after any failed
	 * delete. The UI-thread runnables read it to choose between a toast and an error dialog, and
	 * to decide whether to reload.
	 */
	private String moderateErrorMsg = "";
	public HashMap <String,HashMap<?,?>> allAlerts = new HashMap <String, HashMap<?,?>>();
	/**
	 * Only ID_DIALOG_DELETING has its own case in onCreateDialog; other IDs fall through to the
	 * superclass.
	 */
	public int ID_DIALOG_MODERATING = 1; 
	public int ID_DIALOG_REPLYING = 2; 
	public int ID_DIALOG_DELETING = 3; 
	public boolean initializing = true;
	/**
	 * The row view's ID, which populateFrom sets to the record's recordID. It therefore holds the
	 * record ID of the row whose menu was opened, while rowID holds that row's list position.
	 */
	public int selectedID =0;
	public int rowID = 0;
	private int numRecords = 0;
	boolean loadMore = false;
	int totalAlerts = 0;
	/**
	 * The full name reported by nativeLib. The spinner shows only the file stem derived from it.
	 */
	private String gDBName;
    /**
     * Overwritten from the intent extras when present. "pointdb" selects sort argument 3 in
     * loadRecords, and "route" adds the move items to the context menu.
     */
    private String gDBType = "pointdb";

	int alertsToLoad = 30;
	/**
	 * The number of "true" entries at the last recount. showOrHideModerateButtons compares it
	 * before and after recounting to detect a change between zero and non-zero.
	 */
	private int checkedAlertTotal = 0;
	/**
	 * Bulk-edit mode, flipped by the bulkEdit button. It decides whether each row's bulkEditGroup
	 * is visible, both when rows are bound and when they are toggled live.
	 */
	private boolean inModeration = false;
	/**
	 * Set after any delete, and returned to the caller as "modified" when the user picks
	 * show-on-map.
	 */
	private boolean gDBModified = false;
	/**
	 * visBar holds one of these two values, or 0 when neither top bar is showing.
	 */
	private int TOPBAR_DATABASES	= 1;
	private int TOPBAR_SEARCH		= 2;
	int visBar = TOPBAR_DATABASES;
    /**
     * The first visible list position, captured before a delete or a context action. loadRecords
     * restores it after rebuilding the list, clamped to the new row count.
     */
    private int lastTopVisItem = -1;
	private ViewSwitcher switcher;
	public int[] changedStatuses;
	/**
	 * One entry per loaded row, indexed by list position; it is filled in the same loop as model.
	 */
	private Vector <String> checkedAlerts;
	public Object[] origAlerts;	
	int sBlogId;
	int itemCount;
	NativeLib nativeLib;
	/**
	 * Reads the database type and name from the launching intent, loads the records, and then
	 * wires the top bars, the database spinner, bulk edit and delete.
	 */
	public void onCreate(Bundle icicle) 
    {
        super.onCreate(icicle);               
        setContentView(R.layout.viewpointslist);
        // Without extras, gDBType stays "pointdb", gDBName stays null and pd stays null.
        Bundle extras = getIntent().getExtras(); 
        if(extras!=null)
        {
        	id = extras.getString("id");
        	accountName = extras.getString("accountName");
        	extras.getString("activateTab");
        	pd = new ProgressDialog(this);
        	extras.getBoolean("fromNotification",false);
        	gDBType = extras.getString("dbType");
        	gDBName = extras.getString("dbName");
        }
        
        nativeLib = ((PathAwayApp)this.getApplicationContext()).getNativeLib();
        // Registers this activity with the native layer before any nativeLib data call below.
        nativeLib.setActiveActivity(this);
 		

        switcher = new ViewSwitcher(this);
        Button footer = (Button) View.inflate(this, R.layout.list_footer_btn, null);
		footer.setText("load_more");		
		footer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The ViewSwitcher has exactly two children, added just below, so showNext
				// alternates between the button and the progress view.
				switcher.showNext(); //Switches between Load more... and the ProgressBar
			}
		});
		
		View progress = View.inflate(this, R.layout.list_footer_progress, null);
      	
		switcher.addView(footer);
		switcher.addView(progress);
		String titleName;
        titleName = getResources().getString(R.string.poilistform);

    	this.setTitle(titleName);
 
    	// The first load uses gDBName from the intent; setDatabasesSpinner then selects the
    	// matching entry.
    	loadRecords(false,false);
        
        ImageButton refresh = (ImageButton) findViewById(R.id.refreshComments);
    	refresh.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    		}
    	});	
    	refresh.setVisibility(View.GONE);
    	
    	
    	Button bulkEdit = (Button) findViewById(R.id.bulkEdit);
		bulkEdit.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) 
		{
			// Flips the mode and then animates only the rows currently on screen. Rows bound later
			// take the mode from populateFrom.
			inModeration = !inModeration;
			showOrHideBulkCheckBoxes();
			showOrHideModerateButtons();
		}
		});
		RelativeLayout databasesBar = (RelativeLayout) findViewById(R.id.databasesBar);
		// The databases bar starts visible and the search bar hidden, which matches visBar's
		// initial value.
		visBar = TOPBAR_DATABASES;
		databasesBar.setVisibility(View.VISIBLE);
    	RelativeLayout searchBar = (RelativeLayout) findViewById(R.id.searchBar);
   		searchBar.setVisibility(View.GONE);
		
		setDatabasesSpinner();
		Spinner databasesList = (Spinner) findViewById(R.id.databasesID);

		// Fires for user choices and also for the selection the spinner reports when it is first
		// laid out, so each firing reloads the list.
		databasesList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
			{
				// position indexes the same native data-info list that setDatabasesSpinner walked,
				// so spinner order and native order agree.
				gDBName = nativeLib.getDataInfoString(gDBType,null, position, "name");
				loadRecords(false,false);
			}
			public void onNothingSelected(AdapterView<?> parent) {}

		});
    	
    	Button newPointButton = (Button) findViewById(R.id.newPoint);
    	newPointButton.setVisibility(View.GONE);
    	ImageButton deleteRecords = (ImageButton) findViewById(R.id.deleteComment);
		deleteRecords.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) 
		{
			ListView listView = getListView();
			// Saves the scroll position so that the reload after the delete can restore it.
			lastTopVisItem = listView.getFirstVisiblePosition();
			// The non-cancelable dialog goes up on the UI thread before the worker starts;
			// deleteRecords dismisses it.
			showDialog(ID_DIALOG_DELETING);
			new Thread()
			{
				public void run()
				{
					// Gives this worker thread a message queue, which Android APIs need when they
					// create a Handler on the calling thread.
					Looper.prepare();
					deleteRecords();
					
				}
			}.start();
		}
		});
    	ImageButton searchButton = (ImageButton) findViewById(R.id.searchButton);
		searchButton.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) 
		{
	    	// Tapping search while it is shown hides it and leaves visBar at 0. Otherwise any open
	    	// databases bar is hidden first, so at most one bar is visible.
	    	if (visBar == TOPBAR_SEARCH)
	    	{
	    		showSearchBar(false);
	    		visBar = 0;
	    	}
	    	else
	    	{
	    		if (visBar == TOPBAR_DATABASES)showDatabasesBar(false);
	    		showSearchBar(true);
	    		visBar = TOPBAR_SEARCH;
	    	}
		}
    	});
		ImageButton button = (ImageButton) findViewById(R.id.databasesButton);
		button.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) 
		{
	    	// Mirrors the search toggle: tapping while the databases bar is shown hides it;
	    	// otherwise the search bar is closed before this bar opens.
	    	if (visBar == TOPBAR_DATABASES)
	    	{
	    		showDatabasesBar(false);
	    		visBar = 0;
	    	}
	    	else
	    	{
	    		if (visBar == TOPBAR_SEARCH)showSearchBar(false);
	    		showDatabasesBar(true);
	    		visBar = TOPBAR_DATABASES;
	    	}
		}
		});
    }
	
	/**
	 * Fills the spinner with one label per native database of gDBType. Each label is the name with
	 * any path before the last '/' and any extension after a later '.' removed. For example,
	 * "maps/Trails.pdb" becomes "Trails", "notes" stays "notes", and "dir.v2/file" becomes "file",
	 * because that period comes before the slash.
	 */
	private void setDatabasesSpinner()
	{
		
		int count = nativeLib.getDataInfoCount(gDBType);
		ArrayList<CharSequence> loadTextArray = new ArrayList<CharSequence>();
		loadTextArray.clear();
		int posOfSlash;
		int period;
		int selected = 0;
		for (int i=0;i<count;i++)
		{
			String name = nativeLib.getDataInfoString(gDBType,null, i, "name");
			// The returned value is not used.
			nativeLib.getDataInfoString(gDBType,null, i, "activity");

			posOfSlash = name.lastIndexOf('/');
			period = name.lastIndexOf('.');
			// After this step posOfSlash is the index where the file name starts: 0 when there is
			// no slash, otherwise one past it.
			if (posOfSlash<0)posOfSlash = 0; else posOfSlash++;
			if (period>posOfSlash)
				loadTextArray.add(name.substring(posOfSlash,period));
			else
				loadTextArray.add(name.substring(posOfSlash));
			// When no name matches, including when gDBName is null, selected stays 0 and the first
			// entry is chosen.
			if(name.equals(gDBName))selected = i;
		}
		Spinner databasesList = (Spinner) findViewById(R.id.databasesID);

		ArrayAdapter<CharSequence> databasesAdapter = new ArrayAdapter<CharSequence>(this,	android.R.layout.simple_spinner_item, loadTextArray);

		databasesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		databasesList.setAdapter(databasesAdapter);

		databasesList.setSelection(selected);
	}
	
	/**
	 * Slides the search bar by its own height over 500 ms, down into place when showing and up
	 * when hiding. The fade always runs from transparent to opaque, in both directions.
	 */
	public void showSearchBar(boolean showit)
	   {
	    	AnimationSet set = new AnimationSet(true);
	    	Animation animation = new AlphaAnimation(0.0f, 1.0f);
	    	animation.setDuration(500);
	    	set.addAnimation(animation);

	    	animation = new TranslateAnimation(
		            Animation.RELATIVE_TO_SELF, 0.0f,
		            Animation.RELATIVE_TO_SELF, 0.0f,
		            Animation.RELATIVE_TO_SELF, showit?-1.0f:0.0f,
		            Animation.RELATIVE_TO_SELF, showit?0.0f:-1.0f
		     );
		     animation.setDuration(500);
		     set.addAnimation(animation);
		     
	    	RelativeLayout itemList = (RelativeLayout) findViewById(R.id.searchBar);
	    	itemList.setVisibility(showit?View.VISIBLE:View.GONE);
	    	itemList.startAnimation(set);
	   }
		
	/**
	 * Same slide as showSearchBar, but with no fade.
	 */
	public void showDatabasesBar(boolean showit)
	   {
	    	AnimationSet set = new AnimationSet(true);
	    	Animation animation;
	    	animation = new TranslateAnimation(
		            Animation.RELATIVE_TO_SELF, 0.0f,
		            Animation.RELATIVE_TO_SELF, 0.0f,
		            Animation.RELATIVE_TO_SELF, showit?-1.0f:0.0f,
		            Animation.RELATIVE_TO_SELF, showit?0.0f:-1.0f
		     );
		     animation.setDuration(500);
		     set.addAnimation(animation);
		     
	    	RelativeLayout databasesList = (RelativeLayout) findViewById(R.id.databasesBar);
	    	databasesList.setVisibility(showit?View.VISIBLE:View.GONE);
	    	databasesList.startAnimation(set);
	   }
	   
	   /**
	    * Walks only the row views currently attached to the list; getChildAt indexes visible
	    * children, not adapter positions.
	    */
	   protected void showOrHideBulkCheckBoxes() 
	   {
			ListView listView = getListView();
			int loopmax = listView.getChildCount();
			for (int i =0;i<loopmax;i++)
			{
				View row = listView.getChildAt(i);
				RelativeLayout rl = (RelativeLayout) row.findViewById(R.id.bulkEditGroup);
				if (inModeration) showBulkCheckBoxes(rl);
	    		else hideBulkCheckBoxes(rl);
			}
		}

	   /**
	    * Recounts the checked rows. The moderation bar is shown only when the count rises from
	    * zero and hidden only when it falls to zero. For example, going from 2 checked to 1
	    * changes nothing, and from 1 to 0 hides the bar.
	    */
	   protected void showOrHideModerateButtons() 
	   {
			int previousTotal = checkedAlertTotal;
			checkedAlertTotal = 0;
			for(int i=0;i<checkedAlerts.size();i++)
			{
				if (checkedAlerts.get(i).equals("true"))checkedAlertTotal++;
			}
	    	if ((checkedAlertTotal > 0)&&(previousTotal == 0))
	    		showModerationBar();
			if ((checkedAlertTotal == 0)&&(previousTotal > 0))
	    		hideModerationBar();
		}


	   /**
	    * Fades the group out while sliding it right by its own width. If rows are checked, the
	    * moderation bar is hidden too; checkedAlertTotal keeps its value, so showBulkCheckBoxes
	    * brings the bar back when the mode is re-entered.
	    */
	   protected void hideBulkCheckBoxes(RelativeLayout rl)
	   {
	    	AnimationSet set = new AnimationSet(true);
	    	Animation animation;

	    	animation = new AlphaAnimation(1.0f, 0.0f);
	    	animation.setDuration(500);
	    	set.addAnimation(animation);

	     
	    	animation = new TranslateAnimation(
		            Animation.RELATIVE_TO_SELF, 0.0f,
		            Animation.RELATIVE_TO_SELF, 1.0f,
		            Animation.RELATIVE_TO_SELF, 0.0f,
		            Animation.RELATIVE_TO_SELF, 0.0f
		     );
		     animation.setDuration(500);
		     set.addAnimation(animation);
		     
		    rl.startAnimation(set);
	    	rl.setVisibility(View.GONE);
	    	if (checkedAlertTotal > 0)hideModerationBar();
	   }

	   /**
	    * The reverse of hideBulkCheckBoxes: the group slides in from the right while fading in.
	    * The view is made visible before the animation starts.
	    */
	   protected void showBulkCheckBoxes(RelativeLayout rl)
	   {
	    	AnimationSet set = new AnimationSet(true);
	    	Animation animation;

	    	animation = new AlphaAnimation(0.0f, 1.0f);
	    	animation.setDuration(500);
	    	set.addAnimation(animation);

	     
	    	animation = new TranslateAnimation(
		            Animation.RELATIVE_TO_SELF, 1.0f,
		            Animation.RELATIVE_TO_SELF, 0.0f,
		            Animation.RELATIVE_TO_SELF, 0.0f,
		            Animation.RELATIVE_TO_SELF, 0.0f
		     );
		     animation.setDuration(500);
		     set.addAnimation(animation);
		     
	    	rl.setVisibility(View.VISIBLE);
		    rl.startAnimation(set);
		    	if (checkedAlertTotal > 0)showModerationBar();
	   }
		
	   /**
	    * Runs on the delete worker thread. It deletes every row whose checkedAlerts entry is
	    * "true", using that position to find the row's RecordEntry and record ID, then closes the
	    * database, dismisses the progress dialog and posts two UI-thread runnables: one for
	    * feedback and one for the reload and recount.
	    */
	   protected void deleteRecords() 
		{
			PathAwayDB pathAwayDB = new PathAwayDB(this);
			DBInfoType fileInfo = pathAwayDB.openSortedByName(this,gDBName,0,0);
			int gDatabaseID = fileInfo.id;
			RecordEntry listRow;
			
			int result;
			int deletedCount = 0;
			moderateErrorMsg = "";
			// With nothing checked, the database is simply closed and the dialog dismissed.
			if (checkedAlerts.size() != 0)
			{
				for(int i=0;i<checkedAlerts.size();i++)
				{
					if (checkedAlerts.get(i).equals("true"))
			    	{
						// Position i in checkedAlerts maps to the same list position, because
						// loadRecords fills both in one loop.
						listRow = (RecordEntry)getListView().getItemAtPosition(i);
						int curID = listRow.recordID;
			    		result = deleteRecordID(pathAwayDB, gDatabaseID, curID);
						// A result of 0 is counted as a successful delete; any other result is reported.
						if (result == 0)deletedCount++;						
						else moderateErrorMsg = getResources().getString(R.string.pw59deletefailed);
						
			    	}
				}
				// The database is closed before any UI work is posted.
				pathAwayDB.closeDB(this, fileInfo);
				gDBModified = true;
			    dismissDialog(ID_DIALOG_DELETING);
				Thread action = new Thread() {
					public void run() {
						if(moderateErrorMsg  == ""){
							Toast.makeText(ViewPoints.this, getResources().getString(R.string.pw59deleted), Toast.LENGTH_SHORT).show();    					
						}else{
							  AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ViewPoints.this);
								dialogBuilder.setTitle(R.string.errorstring);
								dialogBuilder.setMessage(getResources().getString(R.string.pw59deletefailed));
								dialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
					    	        }
					    	    });

							dialogBuilder.setCancelable(true);

							// Skipped while the activity is finishing, since a dialog cannot
							// attach to a closing window.
							if (!isFinishing()) dialogBuilder.create().show();
						}
					}
				};
				// The Thread object is only used as a Runnable here; runOnUiThread calls its run
				// method on the UI thread, and it is never started.
				runOnUiThread(action);
				Thread action2 = new Thread() {
					public void run() {
						// On success the list is rebuilt, which resets every checkbox. On failure
						// it is not rebuilt: the count is set to 0 and then recomputed from the
						// unchanged checkedAlerts, so with, say, 3 rows still checked, the 0-to-3
						// change shows the moderation bar again.
						if(moderateErrorMsg  == ""){
							pd = new ProgressDialog(ViewPoints.this);
							loadRecords(false,true);
						}
						checkedAlertTotal = 0;
				    	showOrHideModerateButtons();
					}
				};
				runOnUiThread(action2);
			}			
			else
			{
				// An empty list still releases the database and the deleting dialog.
				pathAwayDB.closeDB(this, fileInfo);
				dismissDialog(ID_DIALOG_DELETING);
			}
		}
		/**
		 * Callers treat a result of 0 as success.
		 */
		private int deleteRecordID(PathAwayDB pathAwayDB, int databaseID, int recordID)
		{
			return pathAwayDB.deleteDBRecord(this,databaseID,recordID);
		}
		/**
		 * Opens and closes the database itself, for single-record deletes, and marks the database
		 * as modified.
		 */
		private int deleteDBRecord(int recordID)
		{
			PathAwayDB pathAwayDB = new PathAwayDB(this);
			DBInfoType fileInfo = pathAwayDB.openSortedByName(this,gDBName,0,0);
			int gDatabaseID = fileInfo.id;
			int result = deleteRecordID(pathAwayDB, gDatabaseID, recordID);
			pathAwayDB.closeDB(this, fileInfo);
			gDBModified = true;
			return result;
		}
		/**
		 * Appends the record to the end of a route through the native layer and returns the native
		 * status.
		 */
		private int addToRoute(int recordID)
		{
			return nativeLib.addPointToEndOfRoute(gDBType, gDBName, recordID);
		}
		
		
		private Context dbContext() {
			return this.getApplicationContext();
		}
		
	
	/**
	 * Rebuilds model and checkedAlerts from the database named gDBName and binds a new adapter.
	 * With refreshOnly, the existing model list is cleared in place; otherwise it is replaced. If
	 * the database cannot be opened, nothing is rebound and the method still returns true.
	 */
	private boolean loadRecords(boolean addMore, boolean refreshOnly) 
	{
		numRecords = 0;
		if(refreshOnly)
		{
			if (model!=null) model.clear();
		}
		else
		{
			model = new ArrayList<RecordEntry>();
		}
		try {
			Integer.valueOf(Build.VERSION.SDK).intValue();
		} catch (Exception e) {		
		}
		// Rebuilding this resets every bulk checkbox to unchecked on each load, including the
		// refreshes after delete, edit or move, and the recount hides the moderation bar.
		checkedAlerts = new Vector<String>();
		showOrHideModerateButtons();
		
		PathAwayDB pathAwayDB = new PathAwayDB(this);
		int status;
		String []listItems;
		int orderBy;
        // Point databases pass 3 as the sort argument and every other type passes 2.
        if (gDBType.equals("pointdb"))orderBy = 3;
        else orderBy = 2;
		DBInfoType fileInfo = pathAwayDB.openSortedByName(this,gDBName,0,orderBy);
		if (fileInfo!=null)
		{
			int count = fileInfo.ptCursor.getCount();
			itemCount = count;
			Log.d(TAG, "Track count: " + count);			
			// Holds at least one slot, so a count of 0 gives a one-element array with the
			// empty-list text.
			listItems = new String[(count <= 0 ? 1 : count)];		
			if (count <= 0)
			{
				listItems[0] = getResources().getString(R.string.pw41emptystring);
			} 
			else
			{
				// A non-zero status means the cursor is not on a first record, and the list is
				// left empty.
				status=pathAwayDB.seekPointFirst(this,fileInfo);
				if (status == 0)
					{
						for (int i = 0; i < count; i++)
						{
								// Adds one "false" entry per record in the same pass as model.
								// Breaking early below keeps the two lists the same length.
								checkedAlerts.add(i, "false");
								listItems[i]= pathAwayDB.getPointName(fileInfo.ptCursor);
								if (model == null)
								{
									model = new ArrayList<RecordEntry>();									
								}
								// The name is passed twice, as name and as postTitle; populateFrom
								// displays postTitle. status is empty, so the default row
								// background is used, and the non-null URI makes populateFrom set
								// the icon from iconStr.
								RecordEntry recordEntry = new RecordEntry(i, pathAwayDB.getPointID(fileInfo.ptCursor),pathAwayDB.getPointName(fileInfo.ptCursor),pathAwayDB.getPointLatitude(fileInfo.ptCursor), pathAwayDB.getPointLongitude (fileInfo.ptCursor), "", "", "", pathAwayDB.getPointName(fileInfo.ptCursor), "", "", pathAwayDB.getPointIcon(fileInfo.ptCursor), "1", URI.create("http://gravatar.com/avatar/"));
								model.add(recordEntry);
								status = pathAwayDB.seekPointNext(this,fileInfo);
								if (status !=0)
									break;
						}
					}
				}
			pathAwayDB.closeDB(this, fileInfo);
			ListView listView = (ListView)findViewById(android.R.id.list);
			// Detaches the load-more footer before the adapter is replaced.
			listView.removeFooterView(switcher);
			ThumbnailBus bus = null;
			try {
				// If construction throws, thumbs keeps its previous value, which is null on the
				// first load, and setListAdapter receives that.
				bus = new ThumbnailBus();
				thumbs =
					new ThumbnailAdapter(this,
										 new AlertAdapter(), new SimpleWebImageCache<>(
																							  null, null, 101, bus), IMAGE_IDS);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			setListAdapter(thumbs);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) 
			{
				// Converts the adapter position to a child index. For example, first visible 10
				// and position 12 give child 2. A null child, meaning the row is off screen, is
				// ignored.
				int start = adapterView.getFirstVisiblePosition();
				int index = position-start;
				View childView = adapterView.getChildAt(index);
				if (childView != null)
				{
					// A tap opens the same context menu as a long press.
					adapterView.showContextMenuForChild(childView);
				}
			}
			});
			listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
			{
				AdapterView.AdapterContextMenuInfo info;
				try 
				{
					info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				} 
				catch (ClassCastException e) 
				{					
					// A menu request without adapter info gets no items.
					return;
				}
				// populateFrom set the row view's ID to the record ID.
				selectedID = info.targetView.getId();
				rowID = info.position;
				menu.setHeaderTitle(getResources().getText(R.string.optionsstring));
				menu.add(0, MENU_SHOWONMAP, 0, getResources().getText(R.string.pw42showonmapstring));
				menu.add(0, MENU_VIEW_DETAILS, 0, getResources().getText(R.string.pointinfoshowdetails));
				menu.add(0, MENU_EDIT, 0, getResources().getText(R.string.editpointstring) + "...");
				menu.add(0, MENU_DELETE, 0, getResources().getText(R.string.pw42deletepointstring) + "...");
				menu.add(0, MENU_ADDTOROUTE, 0, getResources().getText(R.string.pointinfoaddtoroutebutton) + "...");
				// Only routes offer reordering, through routeMoveRecord in movePoint.
				if (gDBType.equals("route")) 
				{
					menu.add(0, MENU_MOVE_UP, 0, getResources().getText(R.string.pointdlgmoveup));
					menu.add(0, MENU_MOVE_DOWN, 0, getResources().getText(R.string.pointdlgmovedown));
				}
			}
			});

			// Clamps the saved scroll position to the new size. For example, 20 with 15 rows
			// becomes 14, and with 0 rows it becomes -1 and no selection is made.
			if (lastTopVisItem >= count) lastTopVisItem = count - 1;
            if (lastTopVisItem >= 0) listView.setSelection(lastTopVisItem);

		}
		return true;
	}
	/**
	 * Shows the loading panel and gives its children a fade-and-slide-down layout animation. Each
	 * child starts half an animation duration after the previous one.
	 */
	public void showProgressBar()
	  {
	  	AnimationSet set = new AnimationSet(true);
	  	Animation animation;

	  	animation = new AlphaAnimation(0.0f, 1.0f);
	  	animation.setDuration(500);
	  	set.addAnimation(animation);

	   
	  	animation = new TranslateAnimation(
		            Animation.RELATIVE_TO_SELF, 0.0f,
		            Animation.RELATIVE_TO_SELF, 0.0f,
		            Animation.RELATIVE_TO_SELF, -1.0f,
		            Animation.RELATIVE_TO_SELF, 0.0f
		     );
	     animation.setDuration(500);
	     set.addAnimation(animation);
	     
	  	LayoutAnimationController controller =   
	  		new LayoutAnimationController(set, 0.5f);
	  	RelativeLayout loading = (RelativeLayout) findViewById(R.id.loading);
	  	loading.setVisibility(View.VISIBLE);
	  	loading.setLayoutAnimation(controller);

	  }
	  /**
	   * Fades and slides the loading panel upward, then marks it invisible so it keeps its layout
	   * space.
	   */
	  public void closeProgressBar()
	  {
	  	AnimationSet set = new AnimationSet(true);
	  	Animation animation;

	  	animation = new AlphaAnimation(1.0f, 0.0f);
	  	animation.setDuration(500);
	  	set.addAnimation(animation);

	   
	  	animation = new TranslateAnimation(
		            Animation.RELATIVE_TO_SELF, 0.0f,
		            Animation.RELATIVE_TO_SELF, 0.0f,
		            Animation.RELATIVE_TO_SELF, 0.0f,
		            Animation.RELATIVE_TO_SELF, -1.0f
		     );
	     animation.setDuration(500);
	     set.addAnimation(animation);
	     
	    	RelativeLayout loading = (RelativeLayout) findViewById(R.id.loading);
	    	loading.startAnimation(set);
	    	loading.setVisibility(View.INVISIBLE);

	  }
	  
	  public void onDestroy()
	  {
		  super.onDestroy();
	  }
	  
	/**
	 * Hands the current model list to the framework across a configuration change.
	 */
	public Object onRetainNonConfigurationInstance() 
     {
          return(model);
     }
	
	/**
	 * Logs the throwable and shows its text in a simple error dialog; populateFrom uses it when
	 * the icon lookup fails.
	 */
	private void goBlooey(Throwable t) 
    {
          Log.e("PW", "Exception!", t);
          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder
                    .setTitle("Error")
                    .setMessage(t.toString())
                    .setPositiveButton("OK", null)
                    .show();
    }
	
	/**
	 * Fades the moderation bar out while sliding it down by its own height, leaving it INVISIBLE
	 * so the layout does not shift.
	 */
	public void hideModerationBar()
    {
    	AnimationSet set = new AnimationSet(true);
    	Animation animation;

    	animation = new AlphaAnimation(1.0f, 0.0f);
    	animation.setDuration(500);
    	set.addAnimation(animation);

     
    	animation = new TranslateAnimation(
	            Animation.RELATIVE_TO_SELF, 0.0f,
	            Animation.RELATIVE_TO_SELF, 0.0f,
	            Animation.RELATIVE_TO_SELF, 0.0f,
	            Animation.RELATIVE_TO_SELF, 1.0f
	     );
	     animation.setDuration(500);
	     set.addAnimation(animation);
	     
    	RelativeLayout moderationBar = (RelativeLayout)findViewById(R.id.moderationBar);
    	// Cancels any slide still running from an earlier call, so repeated calls, such as one per
    	// row from hideBulkCheckBoxes, restart cleanly.
    	moderationBar.clearAnimation();
    	moderationBar.startAnimation(set);
    	moderationBar.setVisibility(View.INVISIBLE);
   	
   }
    /**
     * The reverse of hideModerationBar: the bar becomes visible, then slides up into place while
     * fading in.
     */
    public void showModerationBar()
    {
    	AnimationSet set = new AnimationSet(true);
    	Animation animation;

    	animation = new AlphaAnimation(0.0f, 1.0f);
    	animation.setDuration(500);
    	set.addAnimation(animation);

     
    	animation = new TranslateAnimation(
	            Animation.RELATIVE_TO_SELF, 0.0f,
	            Animation.RELATIVE_TO_SELF, 0.0f,
	            Animation.RELATIVE_TO_SELF, 1.0f,
	            Animation.RELATIVE_TO_SELF, 0.0f
	     );
	     animation.setDuration(500);
	     set.addAnimation(animation);
    	RelativeLayout moderationBar = (RelativeLayout)findViewById(R.id.moderationBar);
    	moderationBar.setVisibility(View.VISIBLE);
    	moderationBar.startAnimation(set);
   	
   }
	
   /**
    * The deleting dialog is indeterminate and not cancelable, so it stays up until the delete code
    * dismisses it.
    */
   protected Dialog onCreateDialog(int id) 
    {
            Dialog dialog;
            if (id==ID_DIALOG_DELETING)
            {
            	dialog = new ProgressDialog(this);
                ((ProgressDialog)dialog).setMessage(getResources().getText(R.string.deletingstring)+"...");
                ((ProgressDialog)dialog).setIndeterminate(true);
                ((ProgressDialog)dialog).setCancelable(false);
            }
            else
            	dialog = super.onCreateDialog(id);
            return dialog;
    }
	
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
  

	
	/**
	 * Packs the point's fields into extras and starts EditPointTest under request code MENU_EDIT.
	 * The bundle marks the point as new.
	 */
	private void iEditPointDialogParam(final String name, final String notes, final String iconStr, 
			final String gridStr, final String northingStr, final String eastingStr,
			final String eleStr, final String datumStr, final String imagesList, boolean isGridFormat,
            final String eleUnits, final String coordName)
	{
    	Bundle bundle = new Bundle();
        bundle.putString("accountName","");
        bundle.putBoolean("isNew", true);

     	int index = 0;
    	// Sets the native formatted location to coordinate format index 0 before the edit starts.
    	nativeLib.editPointSetFormattedLocation(index);
        bundle.putString("name", name);
        bundle.putString("notes", notes);
        bundle.putString("iconStr", iconStr);
        bundle.putString("datumName", datumStr);
        bundle.putString("gridStr", gridStr);
        bundle.putString("northingStr", northingStr);
        bundle.putString("eastingStr", eastingStr);
        bundle.putString("eleStr", eleStr);
        bundle.putString("images", imagesList);
        bundle.putBoolean("isGrid", isGridFormat);
 
        bundle.putString("eleUnits", eleUnits);
        bundle.putString("CoordName", coordName);
        
        Intent intent = new Intent(getBaseContext(), EditPointTest.class);
        intent.putExtras(bundle);
		// MENU_EDIT's case in onActivityResult writes the edited fields back.
		startActivityForResult(intent,MENU_EDIT);
	}
	/**
	 * Loads record selectedID into the native edit buffer first; every getter below reads from
	 * that buffer, so editPointInfo must come before them. Index 0 selects the coordinate format
	 * used for the grid, datum and coordinate name.
	 */
	private void editPoint()
	{
		nativeLib.editPointInfo(gDBType, gDBName, selectedID);
		int index = 0;
		nativeLib.editPointSetFormattedLocation(index);

		String name = nativeLib.editPointGetName();
		String notes = nativeLib.editPointGetDesc();
		String iconStr = nativeLib.editPointGetIconStr();
		boolean isGridFormat = nativeLib.isGridFormat(index);
		String datumName = nativeLib.getCoordDatumName(index);
		String gridStr = nativeLib.editPointGetGridStr();
		String northingStr = nativeLib.editPointGetNorthingStr();
		String eastingStr = nativeLib.editPointGetEastingStr();
		String eleStr = nativeLib.editPointGetElevationStr();
		String imagesList = nativeLib.editPointGetImagesListStr();
		String eleUnits = nativeLib.getElevationUnitsFullStr();
		String coordName = nativeLib.getCoordNameStr(index);
		
		iEditPointDialogParam(name, notes, iconStr, gridStr, northingStr, eastingStr, eleStr, datumName, imagesList, isGridFormat, eleUnits, coordName);
	}
	/**
	 * The direction is -1 for up and 1 for down. The list is reloaded only when the native move
	 * returns 0.
	 */
	private void movePoint(int direction)
	{
		int status = 0;
		
		status = nativeLib.routeMoveRecord(gDBType, gDBName, selectedID, direction);
		
		if (status == 0)
			loadRecords(false,true);
	}
	@Override
    public boolean onContextItemSelected(MenuItem item) 
	{
        boolean handled = false;
       ListView listView = getListView();
		// Saved before any action so a later reload can restore the scroll position.
		lastTopVisItem = listView.getFirstVisiblePosition();
        switch (item.getItemId()) {
            case MENU_VIEW_DETAILS:
            {
            	Intent intent = new Intent(getBaseContext(), ViewHtml.class);
				// The record ID, not the list position, is passed as "index".
				intent.putExtra("index",selectedID);
				intent.putExtra("DBType",gDBType);
				intent.putExtra("DBName",gDBName);
				intent.putExtra("infoType","point");
				startActivityForResult(intent, MENU_VIEW_DETAILS);
                handled = true;
                break;
            }
            case MENU_EDIT:
                editPoint();

                handled = true;
                break;
            case MENU_DELETE:
            {
            	// The same worker pattern as the bulk delete: the dialog goes up first, then the
            	// delete runs off the UI thread with a prepared Looper.
            	showDialog(ID_DIALOG_DELETING);
            	new Thread()
            	{
            		@SuppressWarnings("synthetic-access")
					public void run()
            		{
            			Looper.prepare();
            			deleteRecord(selectedID);           			
            		}
            	}.start(); 
	            handled = true;
	            break;
            }
            // Reports the item as handled without any further action.
            case MENU_EXPORT:
                handled = true;
                break;
            case MENU_ADDTOROUTE:
            {
            	// Records the chosen point in the native layer. The command returned under
            	// MENU_ADDTOROUTE acts on it.
            	nativeLib.setSelectedPoint(gDBType, gDBName,selectedID,false,false);
            	
        		Intent intent = new Intent(ViewPoints.this, NewRouteDialog.class );
        		intent.putExtra("hasCurrentPosition", false);
        		startActivityForResult(intent,MENU_ADDTOROUTE);

                handled = true;
                break;
            }
            case MENU_SHOWONMAP:
            {
            	Bundle bundle = new Bundle();
            	// Returns the chosen point to the calling activity and closes this list. The
            	// caller receives the database identity, the modified flag and the point's
            	// coordinates.
            	bundle.putString("returnStatus", "SHOWONMAP");
            	bundle.putInt("index", rowID);
            	bundle.putInt("recordID", selectedID);
				bundle.putBoolean("modified", gDBModified);
            	bundle.putString("dbType",gDBType);
            	bundle.putString("dbName",gDBName);
            	// rowID indexes model, whose order matches the list positions.
            	bundle.putFloat("latitude", model.get(rowID).latitude);
            	bundle.putFloat("longitude", model.get(rowID).longitude);
				Intent mIntent = new Intent();
				mIntent.putExtras(bundle);
				setResult(RESULT_OK,mIntent);
				finish();
            	break;
            }
            case MENU_MOVE_UP:
            {
            	movePoint(-1);
            }
            break;
            case MENU_MOVE_DOWN:
            {
            	movePoint(1);
            }
            break;
            
        }
        return handled;
    }
		
	
	private void changeAlertStatus(String string, int selAlertID, int position) 
	{
	}
	/**
	 * Runs on a worker thread and deletes synchronously. The reload and the dialog dismissal are
	 * posted together, reload first, so the list is rebuilt by the time the dialog closes.
	 */
	private void deleteRecord(int selID)
	{
		deleteDBRecord(selID);
		Thread action = new Thread() {
			public void run() {
				pd = new ProgressDialog(ViewPoints.this);
				loadRecords(false,true);
				dismissDialog(ID_DIALOG_DELETING);
			}
		};
		runOnUiThread(action);
	}

	
	protected void onActivityResult(int requestCode, int resultCode,
            final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
       // A result with no data is ignored whatever the result code. MENU_VIEW_DETAILS has no
       // case.
       if (data!=null)
      {
		// The extras are read without a null check inside each case.
		Bundle extras = data.getExtras();
		switch (requestCode) {
				
			case MENU_DELETE:
				if (resultCode == RESULT_OK)
				{
					String comment_id = extras.getString("comment_id"); 
					extras.getInt("position");	
					String action = extras.getString("action");
					
					if(action.equals("delete")){
						// comment_id must be a decimal integer string for Integer.parseInt to
						// succeed.
						final int ID_del = Integer.parseInt(comment_id);
						showDialog(ID_DIALOG_DELETING);
						new Thread()
			        	{
			        		public void run()
			        		{
			        			deleteRecord(ID_del);
			        		}
			        	}.start();
					}
				}
				break;
		
			case MENU_EDIT:
				if (resultCode == RESULT_OK)
				{
					String returnStatus = extras.getString("returnStatus");
					// Any return status other than "POINTEDIT_CANCELLED" saves the point.
					if (!returnStatus.equals("POINTEDIT_CANCELLED"))
					{
		        		String name = extras.getString("name");
		        		nativeLib.editPointSetName(name);
		           		String notes = extras.getString("notes");
		           		nativeLib.editPointSetDesc(notes); 
		        		String iconStr = extras.getString("iconStr");
		        		nativeLib.editPointSetIconStr(iconStr);
		    	        String gridStr = extras.getString("gridStr");
		                nativeLib.editPointSetGridStr(gridStr);
		        	    String northingStr = extras.getString("northingStr");
		                nativeLib.editPointSetNorthingStr(northingStr);
		                String eastingStr = extras.getString("eastingStr");
		                nativeLib.editPointSetEastingStr(eastingStr);
		                int coords_index = 0;
		                // The storage location is set to coordinate index 0, the same index
		                // editPoint read the fields with.
		                nativeLib.editPointSetStorageLocation(coords_index);
		                String eleStr = extras.getString("eleStr");
		                nativeLib.editPointSetElevationStr(eleStr);
		                String imagesList = extras.getString("images");
		                nativeLib.editPointSetImagesListStr(imagesList);
		                // Commits everything written to the native edit buffer above, so it must
		                // come after all the setters.
		                nativeLib.savePointInfo();
		
						Thread action = new Thread() 
						{
			    			public void run() 
			    			{
			    				// The reload is posted to the UI thread because it rebinds the
			    				// list adapter.
			    				pd = new ProgressDialog(ViewPoints.this);
			    				loadRecords(false,true);
			    			}
			    	     };
			    	     runOnUiThread(action);
					}
				}
				break;

		
			case MENU_ADDTOROUTE://route list
				if (resultCode == RESULT_OK)
				{
					// Four commands are recognized. Any other command does nothing, but the toast
					// below is still shown.
					String returnCommand = extras.getString("command");
					if(returnCommand.equals("addToCurrent"))
					{
						nativeLib.addSelectedPointToCurrentRoute();
					}
		        	else if(returnCommand.equals("newRouteToSelected"))
		        	{
		        		nativeLib.newRouteFromCurrentToSelectedPoint();
		        	}
		        	else if(returnCommand.equals("newRouteAtSelected"))
		        	{
		        		nativeLib.newRouteAtSelectedPoint();
		        	}
		        	else if(returnCommand.equals("navigateToPoint"))
		        	{
		        		nativeLib.setNavigateToSelectedPoint();
		        	}
					Toast.makeText(this, "Point added to route", Toast.LENGTH_SHORT).show();
				}
			   	break;
       }
      }
	}
	
	
	
		
	/**
	 * Uses model itself as its backing list, so loadRecords' clear-and-refill changes what this
	 * adapter shows.
	 */
	class AlertAdapter extends ArrayAdapter<RecordEntry> 
	{
		AlertAdapter() 
		{
			super(ViewPoints.this, R.layout.row, model);
		}
		
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View row=convertView;
			RecordEntryWrapper wrapper;
			
			// A recycled row already carries its wrapper in the tag, so view lookups happen once
			// per inflated row.
			if (row==null) 
			{
				row=getLayoutInflater().inflate(R.layout.row, null);
				
				wrapper=new RecordEntryWrapper(row);
				row.setTag(wrapper);
			}
			else 
			{
				wrapper=(RecordEntryWrapper)row.getTag();
			}
			
			RecordEntry recordEntry=getItem(position);
			
			// A "hold" status gets the pending background; loadRecords always passes an empty
			// status, so its rows use the default background.
			if ("hold".equals(recordEntry.status)) {
				row.setBackgroundDrawable(getResources().getDrawable(R.drawable.comment_pending_bg_selector));
				
			} else {
				row.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_bg_selector));
			}
		
			wrapper.populateFrom(recordEntry, position);
			return(row);
		}
	}
	/**
	 * A plain holder for one list row. index is the position when loaded, and recordID is the
	 * database record ID used by every action.
	 */
	class RecordEntry
	{
		int index = 0;
		int recordID = -1;
		String name = "";
		String emailURL=""; 
		String status = ""; 
		String comment="";
		String postTitle="";
		String authorURL = "";
		String authorEmail = "";
		String dateCreated = "";
		String iconStr = "0";
		String isRead = "";
		URI profileImageUrl = null;
		float latitude;
		float longitude;
		
		RecordEntry(int index, int recordID, String name, float latitude, float longitude, String dateCreated, String comment, 
					String status, 	String postTitle, String authorURL, String authorEmail, String iconStr, 
					String isRead,URI profileImageUrl)
		{
			this.index = index;
			this.recordID = recordID;
			this.name = name;
			this.latitude = latitude;
			this.longitude = longitude;
			// emailURL receives the authorEmail argument.
			this.emailURL = authorEmail;
			this.status = status;
			this.comment = comment;
			this.postTitle = postTitle;
			this.authorURL = authorURL;
			this.authorEmail = authorEmail;
			this.profileImageUrl = profileImageUrl;
			this.dateCreated = dateCreated;
			this.isRead = isRead;
			this.iconStr = iconStr;
		}
	}
	
	/**
	 * Finds each child view of a row once and caches it in a field.
	 */
	class RecordEntryWrapper 
	{
		private TextView postAuthor=null;
		private TextView comment=null;
		private TextView categories=null;
		private TextView timeLabel=null;
		private TextView status=null;
		private TextView postTitle=null;
		private ImageView avatar=null;
		private View row=null;
		private CheckBox bulkCheck = null;
		private RelativeLayout bulkEditGroup = null;
		RecordEntryWrapper(View row) 
		{
			this.row=row;
		}
		
		void populateFrom(final RecordEntry s, final int position) 
		{
			// Shows latitude and longitude in italics. For example, 47.5 and -122.25 become the
			// markup "<i>47.5 -122.25</i>".
			getTimeLabel().setText(Html.fromHtml("<i>"+Float.toString(s.latitude) +" "+ Float.toString(s.longitude) +"</i>"));

			getComment().setVisibility(View.GONE);	
			getPostTitle().setText(s.postTitle);
			// The context menu reads this ID back as selectedID.
			row.setId(s.recordID);
			if (inModeration)
			{
	    		getBulkEditGroup().setVisibility(View.VISIBLE);
			}
	    	else
	    	{
	    		getBulkEditGroup().setVisibility(View.GONE);
	    	}
			// Recycled rows keep their previous checkbox state, so it is restored from
			// checkedAlerts on every bind.
			getBulkCheck().setChecked(checkedAlerts.get(position).equalsIgnoreCase("true"));
			getBulkCheck().setTag(Integer.valueOf(position));
			// A new listener is attached on every bind, capturing this row's position. It stores
			// the new state and recounts to show or hide the moderation bar.
			getBulkCheck().setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				checkedAlerts.set(position,getBulkCheck().isChecked()?"true":"false");
				showOrHideModerateButtons();
			}
			});		
			// The icon comes from the record's iconStr through Util.getPOIResID; any throwable is
			// reported through goBlooey instead of propagating.
			if (s.profileImageUrl != null)
			{
				try {
					int myImageID = Util.getPOIResID(s.iconStr);
					getAvatar().setImageResource(myImageID);
				} catch (Throwable t) {
					goBlooey(t);
				}
			}			
		}
		
		TextView getTimeLabel()
		{
			if (timeLabel==null)
			{
				timeLabel=(TextView)row.findViewById(R.id.timeLabel);
			}
			return(timeLabel);
		}
		
		TextView getComment()
		{
			if (comment==null)
			{
				comment=(TextView)row.findViewById(R.id.comment);
			}
			return(comment);
		}
		
		/**
		 * Applies text size 10 on every call, not only on the first lookup.
		 */
		TextView getStatus()
		{
			if (status==null)
			{
				status=(TextView)row.findViewById(R.id.status);
			}
			status.setTextSize(10);

			return(status);
		}
		
		TextView getPostTitle()
		{
			if (postTitle==null)
			{
				postTitle=(TextView)row.findViewById(R.id.postTitle);
			}
			return (postTitle);
		}
		
		ImageView getAvatar()
		{
			if (avatar==null)
			{
				avatar=(ImageView)row.findViewById(R.id.avatar);
			}
			return(avatar);
		}
		
		CheckBox getBulkCheck()
		{
			if (bulkCheck==null)
			{
				bulkCheck=(CheckBox)row.findViewById(R.id.bulkCheck);
			}
			return(bulkCheck);
		}
		
		RelativeLayout getBulkEditGroup()
		{
			if (bulkEditGroup==null)
			{
				bulkEditGroup=(RelativeLayout)row.findViewById(R.id.bulkEditGroup);
			}
			return(bulkEditGroup);
		}
	
	
	}
}
