/*
 * Lists the databases of one kind held by the native library and lets the user show, follow,
 * activate, edit, export and delete them. The kind is maps, tracks, routes or point databases,
 * chosen by the "dbType" extra. loadFiles is the hub: it copies the native follow, active and
 * store-points names, rebuilds model and checkedFiles, and wraps a FileAdapter in a
 * ThumbnailAdapter. It then starts a background thread that fills each entry's summary and posts
 * refreshes through mHandler. Tapping a row opens its context menu, which stores the row's native
 * index in selectedID; onContextItemSelected and onActivityResult act on that index and then call
 * loadFiles(false, true) to redraw. In bulk-edit mode each row shows a check box, and the ticks
 * stored in checkedFiles drive the moderation bar and deleteFiles.
 */
package com.galnevel.PathAway;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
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
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.commonsware.cwac.cache.SimpleWebImageCache;
import com.commonsware.cwac.thumbnail.ThumbnailAdapter;
import com.commonsware.cwac.thumbnail.ThumbnailBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class ViewTracks extends ListActivity {

	/**
	 * Request codes for the export and import dialogs. MENU_VIEW_DETAILS, MENU_EDIT_DETAILS and
	 * MENU_VIEW_POINTS are also passed as request codes, and onActivityResult tells them apart
	 * only by number, so these two must stay apart from the menu IDs.
	 */
	private final static int EXPORT_REQUEST_SAVE=33;
	private final static int IMPORT_REQUEST_LOAD=34;

	/**
	 * Context menu item IDs, several of which double as startActivityForResult request codes.
	 */
	private final static int MENU_VIEW_DETAILS=1;
	private final static int MENU_FOLLOW_FORWARD=2;
	private final static int MENU_FOLLOW_REVERSE=3;
	private final static int MENU_FOLLOW_OFF=4;
	private final static int MENU_ACTIVATE=5;
	private final static int MENU_DELETE=6;
	private final static int MENU_EXPORT=7;
	private final static int MENU_IMPORT=8;
	private final static int MENU_EDIT_DETAILS=9;
	private final static int MENU_VIEW_POINTS=10;
	private final static int MENU_SHOW=11;

	private static final String TAG = "TracksDialog";

	/**
	 * Row view IDs the ThumbnailAdapter handles as image slots; here only the avatar icon.
	 */
	private static final int[] IMAGE_IDS={
		R.id.avatar
	};
	public int[] changedStatuses;
	ListActivity thisactivity;

	private ThumbnailAdapter thumbs=null;
    private ArrayList<FileEntry> model=null;
	private String id = "";
	private String accountName = "";
	String gDBType;
	int sBlogId;
	private String sUsername = "", sPassword = "", moderateErrorMsg = "";
	int itemCount;
	public Object[] origFiles;
	public HashMap<String, HashMap<?,?>> allFiles = new HashMap<String, HashMap<?,?>>();
	public ProgressDialog pd;
	/**
	 * Dialog IDs for showDialog; onCreateDialog builds only ID_DIALOG_DELETING and passes the
	 * others to the default.
	 */
	public int ID_DIALOG_MODERATING = 1, ID_DIALOG_REPLYING = 2, ID_DIALOG_DELETING = 3;
	public boolean initializing = true;
	/**
	 * selectedID is the native database index of the row whose context menu was opened, read from
	 * the row view's ID that populateFrom sets; rowID is that row's list position.
	 */
	public int selectedID = 0, rowID = 0;
	private int numRecords = 0;
	boolean loadMore = false;
	int totalFiles = 0, alertsToLoad = 30;
    PathAwayDB pathAwayDB;
	private ViewSwitcher switcher;
	/**
	 * Holds one "true" or "false" string per list position, in the same order as model; the row
	 * check boxes write it and showOrHideModerateButtons and deleteFiles read it.
	 */
	private Vector<String> checkedFiles;
	/**
	 * Number of "true" entries found at the last recount; a change across zero decides whether the
	 * moderation bar animates in or out.
	 */
	private int checkedFileTotal = 0;
	/**
	 * True while bulk-edit mode is on; populateFrom reads it so rows bound later match the rows
	 * already on screen.
	 */
	private boolean inModeration = false;
    NativeLib nativeLib;
    /**
     * Native follow state plus the followed, active-track and store-points names, copied at the
     * start of each loadFiles and compared with each entry's fullName when a row is drawn, to add
     * its markers.
     */
    private int gFollowTrack = 0;
    private String gFollowTrackName = "";
    private String gActiveTrackName = "";
    private String gStorePointsName = "";

	/**
	 * Created while the activity is constructed on the main thread, so runnables that the summary
	 * threads post here run on the UI thread, where the adapter may be touched.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * First visible list position, saved before an action that reloads the list so that loadFiles
	 * can scroll back; -1 means there is nothing to restore.
	 */
	private int lastTopVisItem = -1;
    /**
     * Posted once per computed summary, so a list of 20 entries gets 20 redraws as the summaries
     * arrive.
     */
    final Runnable mUpdateFileInfoResults = new Runnable() {
			public void run() {
				thumbs.notifyDataSetChanged();
			}
	    };

	@Override
	public void onCreate(Bundle icicle) {		//		Called when the activity is first created.
		super.onCreate(icicle);
		thisactivity = this;
		setContentView(R.layout.viewdatabaseslist);

		// gDBType is read below without a null check, so this screen expects to be started with
		// extras that include "dbType".
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			id = extras.getString("id");
			accountName = extras.getString("accountName");
			extras.getString("activateTab"); 
			pd = new ProgressDialog(this);
			extras.getBoolean("fromNotification", false);
			gDBType = extras.getString("dbType");
		}
		pathAwayDB = new PathAwayDB(this);

        PathAwayApp appState;
        appState = ((PathAwayApp)getApplicationContext());
        nativeLib = appState.getNativeLib();
        nativeLib.setActiveActivity(this);
		//the footer button flips the view switcher to its progress view
		switcher = new ViewSwitcher(this);
		Button footer = (Button)View.inflate(this, R.layout.list_footer_btn, null);
		footer.setText("load_more");
		footer.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				switcher.showNext();
			}

		});
		View progress = View.inflate(this, R.layout.list_footer_progress, null);
		switcher.addView(footer);
		switcher.addView(progress);
		CharSequence titleStr;
		// "map", "track" and "route" each have their own title; any other type string, such as
		// "pointdb", gets the point-database title.
		if (gDBType.equals("map")) titleStr = getResources().getText(R.string.mapsstring);
		else if (gDBType.equals("track")) titleStr = getResources().getText(R.string.tracksstring);
		else if (gDBType.equals("route")) titleStr = getResources().getText(R.string.routesstring); 
		else titleStr = getResources().getText(R.string.pointdatabasesstring);
		setTitle(titleStr);
		
		// First load, with refreshOnly false so that a new model list is allocated; it runs before
		// the button handlers are wired.
		loadFiles(false, false);

        ImageButton refreshButton = (ImageButton)findViewById(R.id.refreshComments);

        refreshButton.setOnClickListener(new View.OnClickListener() {
			 
        	public void onClick(View v) {
        	}
        });			
        Button bulkEditButton = (Button)findViewById(R.id.bulkEdit);
        bulkEditButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// Flips bulk mode, animates the check boxes on visible rows, then recounts the
        		// ticks so the moderation bar matches.
        		inModeration = !inModeration;
        		showOrHideBulkCheckBoxes();
        		showOrHideModerateButtons();
        	}
        });

        Button newDatabaseButton = (Button)findViewById(R.id.newDatabase);
        // New databases can only be created here for routes and point databases; for other types
        // the button is removed from the layout.
        if (gDBType.equals("route") || gDBType.equals("pointdb")) {
	        newDatabaseButton.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
	    			int newIndex = nativeLib.createNewDatabase(gDBType);
	    			// createNewDatabase returns the new database's index, and a negative value
	    			// means nothing was created. On success the editor opens with the native name
	    			// and activity and empty notes. The list reloads at once and again when the
	    			// editor returns.
	    			if (newIndex>=0) {
	    				String name = nativeLib.getDataInfoString(gDBType, null, newIndex, "name");
	    				String activity = nativeLib.getDataInfoString(gDBType, null, newIndex, "activity");
	    				String notes = "";
	    				editDBInfo(newIndex, name, activity, notes); 
	    				loadFiles(false, true);
	    			}        		
	        	}
	        });
        }
        else newDatabaseButton.setVisibility(View.GONE);
 
        ImageButton deleteFilesButton = (ImageButton)findViewById(R.id.deleteComment);
        deleteFilesButton.setOnClickListener(new View.OnClickListener() {
			 
        	public void onClick(View v) {
            	ListView listView = getListView();
            	// Saving the first visible position lets the reload inside deleteFiles keep the
            	// user near the same place.
            	lastTopVisItem = listView.getFirstVisiblePosition();
        		showDialog(ID_DIALOG_DELETING);
        		deleteFiles();
        	}
        });
 
	}

	/**
	 * Only the row views currently attached to the ListView are animated here; rows bound later
	 * take the mode from inModeration in populateFrom.
	 */
	protected void showOrHideBulkCheckBoxes() {
    	ListView listView = getListView();
    	int loopMax = (listView.getChildCount());
    	for (int i=0; i<loopMax; i++) {
    		View rowView = listView.getChildAt(i);
			RelativeLayout rl = (RelativeLayout)rowView.findViewById(R.id.bulkEditGroup);
			if (inModeration) showBulkCheckBoxes(rl);
			else hideBulkCheckBoxes(rl);
    	}
	}

	protected void hideBulkCheckBoxes(RelativeLayout rl) {

		// Fades the group out over 500 ms while it slides right by its own width.
		AnimationSet set = new AnimationSet(true);
       
		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(500);
		set.addAnimation(animation);

		animation = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f
		);
		animation.setDuration(500);
		set.addAnimation(animation);
        
		rl.startAnimation(set);
		rl.setVisibility(View.GONE);
		// The bar is hidden only when some box is ticked, since with none ticked it is not
		// showing; checkedFileTotal is kept, so turning the mode back on shows the bar again.
		if (checkedFileTotal>0) hideModerationBar();
	}

	protected void showBulkCheckBoxes(RelativeLayout rl) {

		AnimationSet set = new AnimationSet(true);
       
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(500);
		set.addAnimation(animation);

		animation = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f
		);
		animation.setDuration(500);
		set.addAnimation(animation);
        
		// The group is made visible before the animation starts so that the fade-in and slide from
		// the right are drawn.
		rl.setVisibility(View.VISIBLE);
		rl.startAnimation(set);
		if (checkedFileTotal>0) showModerationBar();
	}

	/**
	 * Recounts the ticks and animates only when the count crosses zero. For example, 0 to 1 shows
	 * the bar, 3 to 0 hides it, and 1 to 2 does nothing, so a visible bar is not replayed.
	 */
	protected void showOrHideModerateButtons() {
		int previousTotal = checkedFileTotal;
		checkedFileTotal = 0;
		for (int i=0; i<checkedFiles.size(); i++) {
			if (checkedFiles.get(i).equals("true")) checkedFileTotal++;
		}
		if (checkedFileTotal>0 && (previousTotal==0)) showModerationBar();
		if (checkedFileTotal==0 && (previousTotal>0)) hideModerationBar();
	}
				
	/**
	 * Called on the UI thread by the delete button; it deletes every ticked entry through the
	 * native library, reports the outcome, then reloads.
	 */
	protected void deleteFiles() {

		int count=0;
    	ListView listView = getListView();
    	for (int i=0; i<(checkedFiles.size()); i++) {
    		if (checkedFiles.get(i).equals("true")) {
    			FileEntry listRow = (FileEntry)listView.getItemAtPosition(i);
    			//earlier deletions shift the remaining indexes down
    			nativeLib.deleteDatabaseByIndex(gDBType, listRow.index - count);
    			// count is the number already removed. With positions 2 and 5 ticked, index 2 goes
    			// first, then 5 - 1 = 4, where the old index 5 now sits. This depends on each
    			// entry's index matching its list position, which loadFiles sets up.
    			count++;
    		}
    	}
		dismissDialog(ID_DIALOG_DELETING); 
	
		// Both runnables are handed to runOnUiThread from the UI thread, so each runs at once and
		// in order: the report first, then the reload. Only their run methods are used.
		Thread action = new Thread(){public void run(){
			// With no error message a short toast confirms the deletion. Otherwise the message
			// appears in a dialog, which is skipped if the activity is finishing.
			if (moderateErrorMsg=="") {
				Toast.makeText(ViewTracks.this, getResources().getString(R.string.pw59deleted), Toast.LENGTH_SHORT).show();
			}
			else
			{
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ViewTracks.this);
				dialogBuilder.setTitle("Connection_error");
				dialogBuilder.setMessage(moderateErrorMsg);
				dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton)
					{
	
					}  //end onclick  		    
				});
				dialogBuilder.setCancelable(true);				
			    if (!ViewTracks.this.isFinishing()) dialogBuilder.create().show(); 
			}	    
			}							
		};						
		runOnUiThread(action);		
		
		Thread action2 = new Thread(){public void run(){
			// loadFiles has already cleared every tick and hidden the bar, so zeroing the total
			// first makes the following recount go from 0 to 0 without animating.
			if (moderateErrorMsg=="") {
				pd = new ProgressDialog(ViewTracks.this);
				loadFiles(false, true);
				checkedFileTotal = 0;
				showOrHideModerateButtons();
			}
											
			}							
		};						
		runOnUiThread(action2);				
	}

	/**
	 * Sets the summary text of the entry at a list position, then stores the same object back into
	 * model at that position.
	 */
	private void updateSummary(int position, String summaryStr) {
    	ListView lv = getListView();
    	FileEntry ce = (FileEntry)lv.getItemAtPosition(position);
    	ce.comment = summaryStr;
    	model.set(position, ce);
	}
	
	/**
	 * Builds the italic second line of a row. For maps it is the file size, using integer division
	 * and strict greater-than tests: 2,500,000 bytes gives "2 mb", 1,500 gives "1 kb", and exactly
	 * 1,000 gives "1000 bytes".
	 */
	private String getSummaryStr(int i, String name) {
		String summaryStr = "";
		if (gDBType.equals("map")) {
			int fileSize = 0; 
			fileSize = iGetFileSize(name); 
			String sizeStr;
			if (fileSize>1000000) sizeStr = Integer.toString(fileSize/1000000) + " " + "mb";
			else if (fileSize>1000) sizeStr = Integer.toString(fileSize/1000) + " " + "kb";
			else sizeStr = Integer.toString(fileSize) + " " + "bytes";
			summaryStr = sizeStr;
		} 
		else {
			// For other types the line is the record count, with the creation date and time in
			// front when known; with no database info the summary stays empty.
			DBInfoType fileInfo = pathAwayDB.getDBInfo(this, name);
			if (fileInfo != null) {
				int numRecords = pathAwayDB.getNumRecords(this, fileInfo);
				String recordsStr = Integer.toString(numRecords) + " " + getResources().getText(R.string.pw55ptsstring);
				long unixDate = 0;
				String crDateStr = fileInfo.creationDate;
				if (crDateStr!=null) {
					try {
						// creationDate is read as seconds and multiplied by 1000 for Date's
						// milliseconds, so "1000" becomes 1,000,000 ms. Text that does not parse
						// leaves 0, and the summary is then just the count.
						unixDate = Long.valueOf(crDateStr).longValue()*1000;
					}  catch(Exception e) {	}
				}
				if (unixDate>0) {
					// Date and time follow the device's locale formats and are joined as "date
					// time - count".
					String dateFormatted = DateFormat.getDateFormat(this).format(new Date(unixDate)); 
					String timeFormatted = DateFormat.getTimeFormat(this).format(new Date(unixDate)); 					
					summaryStr = dateFormatted + " " + timeFormatted + " - " + recordsStr;
				}
				else summaryStr = recordsStr;
			}
		}
		return summaryStr;
	}
	
	/**
	 * This runs off the UI thread. It writes the summary into the entry of the load that started
	 * it and then posts a refresh, rather than touching the views directly. The entries are a copy
	 * taken when the thread starts, so a reload that clears and refills model does not change them.
	 */
	private void thGetSummary(ArrayList<FileEntry> entries, int position) {
    	FileEntry ce = entries.get(position);
    	// Runs on the background thread, including the native database lookup or the file-length
    	// read; only the post on the next line reaches the UI thread.
    	ce.comment = getSummaryStr(position, ce.fullName);
		mHandler.post(mUpdateFileInfoResults);
	}
	private void bgGetSummary(final int position) {
		// The copy is made on the calling thread before the thread starts. It holds the same
		// FileEntry objects that model held at that moment, so a summary lands in those objects
		// whether or not model is later cleared.
		final ArrayList<FileEntry> entries = new ArrayList<FileEntry>(model);
        Thread th = new Thread() {
            @Override
            public void run() {
            	thGetSummary(entries, position);
            }
        };
       th.start();
	}
	/**
	 * count must not exceed the size of model when called. loadFiles passes the native count,
	 * which equals the number of entries it added, or is at most 0, in which case the loop does
	 * nothing.
	 */
	private void bgGetAllSummaries(final int count) {
		final ArrayList<FileEntry> entries = new ArrayList<FileEntry>(model);
        Thread th = new Thread() {
            @Override
            public void run() {
            	for (int i=0; i<count; i++) {
            		thGetSummary(entries, i);
            	}
            }
        };
       th.start();
	}	
	/**
	 * Rebuilds the list from the native library and returns true. With refreshOnly set, the
	 * existing model list is cleared and reused; otherwise a new list is created.
	 */
	private boolean loadFiles(boolean addMore, boolean refreshOnly) {
		// These are read before the rows are built, so the markers reflect the state left by
		// whatever action triggered the reload.
		gFollowTrack = nativeLib.getFollowTrackState();
		gFollowTrackName = nativeLib.getFollowRouteName();
		gActiveTrackName = nativeLib.getActiveTrackName();
		gStorePointsName = nativeLib.getStorePointsName();

		numRecords = 0;

		if (refreshOnly) {
			if (model!=null) {
				model.clear();
			}
		}
		else {
			model=new ArrayList<FileEntry>();
		}
        try {
        	Integer.valueOf(Build.VERSION.SDK).intValue();
        }
        catch (Exception e) { }

		// checkedFiles is rebuilt on every load with one "false" per position, so any ticked rows
		// are cleared by each reload, and the recount hides the moderation bar. Its index must stay
		// in step with model positions.
		checkedFiles = new Vector<String>();
		// checkedFiles is empty at this point, so the recount gives 0, and the bar hides if any
		// box had been ticked.
		showOrHideModerateButtons();

		int count = nativeLib.getDataInfoCount(gDBType);
		itemCount = count;
		// The array has at least one slot so that an empty result can hold the placeholder string;
		// that placeholder is never added to model, so the list stays empty.
		String[] fileFilesStrings = new String[count<=0 ? 1 : count];
		Log.d(TAG, "Track count: " + count);
		if (count<=0) fileFilesStrings[0] = getResources().getString(R.string.pw41emptystring);
		else {
			for (int i = 0; i<count; i++) {
				// One slot is added per entry in the same order as model, so position i in both
				// refers to native index i.
				checkedFiles.add(i, "false");
				String name = nativeLib.getDataInfoString(gDBType, null, i, "name");
				String activity = nativeLib.getDataInfoString(gDBType, null, i, "activity");
				String summaryStr = "";
				int fnamePos = 0;
				int extPos = 0;
				// Strips the folder and extension: "/sdcard/tracks/walk.gpx" has its last '/' at
				// 14 and its last '.' at 19, giving "walk". For "a.b/notes" the dot comes before
				// the name starts, so "notes" is kept whole; ".hidden" with no slash also stays
				// whole.
				fnamePos = name.lastIndexOf('/');
				extPos = name.lastIndexOf('.');
				if (fnamePos>=0) fnamePos++; else fnamePos=0;
				if (extPos>fnamePos) 	 
					fileFilesStrings[i] = name.substring(fnamePos, extPos);
				else fileFilesStrings[i] = name.substring(fnamePos); 
				// Covers a refresh requested before any model exists, where the clear above was
				// skipped.
				if (model == null) model=new ArrayList<FileEntry>();
				// The summary starts empty and is filled by the background thread started at the
				// end; the stored index is both the native index and the list position.
				model.add(new FileEntry(i, fileFilesStrings[i], name, summaryStr, "", "", activity));
			} // end for loop
		}

        ListView listView = (ListView)findViewById(android.R.id.list);
		listView.removeFooterView(switcher);

		try {
	        // FileAdapter is built only now, after model is filled, and is backed by model itself,
	        // so later writes to entries appear on the next notifyDataSetChanged. If construction
	        // throws, the stack trace is printed and thumbs keeps its previous value, which is
	        // then set as the adapter.
	        ThumbnailBus bus = new ThumbnailBus();
            thumbs=new ThumbnailAdapter(this, new FileAdapter(), new SimpleWebImageCache<>(null, null, 101, bus), IMAGE_IDS);
        }
        catch (Exception e) { e.printStackTrace(); }
        setListAdapter(thumbs);
        
	        // A tap opens that row's context menu instead of acting directly; the listeners are
	        // set again on every load.
	        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
					int i = adapterView.getFirstVisiblePosition();
					int index = position - i;//Note position is the actual position in the dataset
					// Position 12 with first visible 10 gives child 2; if no child view is
					// attached there, no menu opens.
					View selView = adapterView.getChildAt(index);
					if (selView!=null) adapterView.showContextMenuForChild(selView);	
				}
	        	
	        });
        
        // Menus by type: maps get show, details and delete. Tracks and routes add go-to-start,
        // points, edit, a follow submenu and export, and tracks alone also get activate. Point
        // databases get details, points, edit, delete and export.
        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
 
			public void onCreateContextMenu(ContextMenu menu, View v, 
					ContextMenu.ContextMenuInfo menuInfo) {
				AdapterView.AdapterContextMenuInfo info;
				try {
					// Menu info that is not adapter info produces no menu.
					info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				} catch (ClassCastException e) {
					return;
				}
				// populateFrom sets the row view's ID to the entry's native index. Because that
				// index equals the model position after each load, selectedID also serves as the
				// model index in onContextItemSelected.
				selectedID = info.targetView.getId();
				rowID = info.position;
				menu.setHeaderTitle(getResources().getText(R.string.optionsstring));
					if (gDBType.equals("map")) {
						menu.add(0, MENU_SHOW, 0, getResources().getText(R.string.maplistokbutton));
						menu.add(0, MENU_VIEW_DETAILS, 0, getResources().getText(R.string.pointinfoshowdetails));
						menu.add(0, MENU_DELETE, 0, getResources().getText(R.string.pw42deletestring));
					} 
					else {
						if (gDBType.equals("track") || gDBType.equals("route")) {
							menu.add(0, MENU_SHOW, 0, getResources().getText(R.string.trackdlggotostartlocation));
						}
						menu.add(0, MENU_VIEW_DETAILS, 0, getResources().getText(R.string.pointinfoshowdetails));
						menu.add(0, MENU_VIEW_POINTS, 0, getResources().getText(R.string.pw54viewpointsstring) + "...");
						menu.add(0, MENU_EDIT_DETAILS, 0, getResources().getText(R.string.trackdlgeditdetails));
						if (gDBType.equals("track") || gDBType.equals("route")) {
							SubMenu subMenu = menu.addSubMenu(getResources().getText(R.string.pw50followstring));
							subMenu.add(0, MENU_FOLLOW_FORWARD, 0, getResources().getText(R.string.trackdlgfollowforward));
							subMenu.add(0, MENU_FOLLOW_REVERSE, 0, getResources().getText(R.string.trackdlgfollowreverse));
							subMenu.add(0, MENU_FOLLOW_OFF, 0, getResources().getText(R.string.trackdlgfollowoff));
							if (gDBType.equals("track")) {
								menu.add(0, MENU_ACTIVATE, 0, getResources().getText(R.string.trackdlgactivetracklog));
							}
						}
						menu.add(0, MENU_DELETE, 0, getResources().getText(R.string.pw42deletestring)+ "...");
						menu.add(0, MENU_EXPORT, 0, getResources().getText(R.string.pw55exportstring)+ "...");
					}

				}
 
 			  });

        // Applies the current bulk mode to the rows on screen, then starts the summaries for all
        // count entries.
        showOrHideBulkCheckBoxes();
        bgGetAllSummaries(count);
        // The saved scroll spot is clamped to the new size: 8 after deleting down to 5 entries
        // becomes 4. With no entries it becomes -1 and no scroll happens.
        if (lastTopVisItem>=count) lastTopVisItem = count-1;
        if (lastTopVisItem >= 0) listView.setSelection(lastTopVisItem);
		return (true);
	}

	public void showProgressBar() {
		// The loading layout's children fade in and drop from one height above their place, each
		// starting 0.5 of the 500 ms duration after the previous one.
		AnimationSet set = new AnimationSet(true);
       
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(500);
		set.addAnimation(animation);

		animation = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
		);
		animation.setDuration(500);
		set.addAnimation(animation);
        
		LayoutAnimationController controller =
		new LayoutAnimationController(set, 0.5f);

		RelativeLayout loadingLayout = (RelativeLayout) findViewById(R.id.loading);
		loadingLayout.setVisibility(View.VISIBLE);
		loadingLayout.setLayoutAnimation(controller);
	}

	/**
	 * Fades the loading layout out while it rises by its own height; INVISIBLE keeps its space in
	 * the layout.
	 */
	public void closeProgressBar() {
		AnimationSet set = new AnimationSet(true);
       
		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(500);
		set.addAnimation(animation);

		animation = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f
		);
		animation.setDuration(500);
		set.addAnimation(animation);
        
		RelativeLayout loadingLayout = (RelativeLayout) findViewById(R.id.loading);
		loadingLayout.startAnimation(set);
		loadingLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onDestroy()	{
		super.onDestroy();
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		return(model);  
	}

	/**
	 * Logs the full throwable and shows its toString in a dialog; populateFrom uses it when a row
	 * icon cannot be set.
	 */
	private void goBlooey(Throwable t) {
		Log.e("PW", "Exception!", t);
		
		new AlertDialog.Builder(this).setTitle("Error").setMessage(t.toString()).setPositiveButton("OK", null).show();
	}

	/**
	 * clearAnimation cancels any show animation still running before the hide starts. The bar then
	 * fades and slides down by its own height, and INVISIBLE keeps its space.
	 */
	public void hideModerationBar()	{

		AnimationSet set = new AnimationSet(true);
       
		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(500);
		set.addAnimation(animation);

		animation = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f
		);
		animation.setDuration(500);
		set.addAnimation(animation);
        
		RelativeLayout moderationBarLayout = (RelativeLayout) findViewById(R.id.moderationBar);		
		moderationBarLayout.clearAnimation();
		moderationBarLayout.startAnimation(set);
		moderationBarLayout.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Fades the bar in as it rises from one height below its place.
	 */
	public void showModerationBar() {
		AnimationSet set = new AnimationSet(true);
       
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(500);
		set.addAnimation(animation);

		animation = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f
		);
		animation.setDuration(500);
		set.addAnimation(animation);
        
		RelativeLayout moderationBarLayout = (RelativeLayout) findViewById(R.id.moderationBar);		
		moderationBarLayout.setVisibility(View.VISIBLE);
		moderationBarLayout.startAnimation(set);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog=null;
		// Indeterminate and not cancelable, so it stays up until code dismisses it, as deleteFiles
		// and deleteFile do.
		if(id == ID_DIALOG_DELETING) {
			dialog = new ProgressDialog(this);
			((ProgressDialog)dialog).setMessage(getResources().getString(R.string.deletingstring));
			((ProgressDialog)dialog).setIndeterminate(true);
			((ProgressDialog)dialog).setCancelable(false);
		}  
		else
			dialog = super.onCreateDialog(id);
		return(dialog);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * followFlag is FOLLOWTRACK_FORWARD, FOLLOWTRACK_BACKWARD, or 0 to stop following; the reload
	 * moves the arrow marker to the new followed row.
	 */
	private void followDatabase(int selID, int followFlag)
	{
		nativeLib.followDBIndex(gDBType, selID, followFlag);
		loadFiles(false, true);		
	}

	/**
	 * The list reloads only when the native call returns 0; any other value leaves it as it was.
	 */
	private void activateTrackLog(int selID) {
		int err = nativeLib.activateTrackLog(gDBType, selID);
		if (err==0) loadFiles(false, true);		
	}
	
	/**
	 * Opens EditDBInfo with "isNew" false, including for a just-created database. For point
	 * databases it also passes whether this one is the store-new-points target, by comparing
	 * fullName with gStorePointsName. The result returns under MENU_EDIT_DETAILS, where a returned
	 * "ID" of 0 or more triggers the save.
	 */
	private void editDBInfo(int index, String fullName, String iconStr, String notes)
	{
		Bundle bundle = new Bundle();
		Intent mIntent;

		bundle.putBoolean("isNew", false);
		bundle.putInt("ID", index);
		bundle.putString("name", fullName);
		bundle.putString("notes", notes);
		bundle.putString("iconStr", iconStr);
		bundle.putString("dbType", gDBType);
		if (gDBType.equals("pointdb")) {
			boolean storePoints = false;
			if (fullName.equals(gStorePointsName)) storePoints = true;
			bundle.putBoolean("storeNewPoints", storePoints);
		}
		mIntent = new Intent(getBaseContext(), EditDBInfo.class);
		mIntent.putExtras(bundle);

		startActivityForResult(mIntent, MENU_EDIT_DETAILS);
	}	
	
	private void viewPointsDialog() {
		// selectedID is used as a model index here; the result returns under MENU_VIEW_POINTS.
		String fullname = model.get(selectedID).fullName;
		Bundle bundle = new Bundle();
		Intent viewPostsIntent;

		bundle.putString("accountName", "");
		bundle.putString("id", "");
		bundle.putString("activateTab", "");
		bundle.putString("dbType", gDBType);
		bundle.putString("dbName", fullname);
		viewPostsIntent = new Intent(getBaseContext(), ViewPoints.class);
		viewPostsIntent.putExtras(bundle);
		startActivityForResult(viewPostsIntent, MENU_VIEW_POINTS);		
		
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
    	ListView listView = getListView();
    	// Saved for every action, so any reload it triggers scrolls back to the same place.
    	lastTopVisItem = listView.getFirstVisiblePosition();
		switch (item.getItemId()) {
			case MENU_SHOW:					
			{
				// Asks the native library to show the selected database, then closes this screen
				// with result code 1.
				String name = model.get(selectedID).fullName;
				nativeLib.showMap(name, gDBType, selectedID);
				setResult(1);
				finish();
				handled = true;
				break;
			}
			case MENU_VIEW_DETAILS: 
			{
				Intent viewHtmlIntent = new Intent(this, ViewHtml.class);
				viewHtmlIntent.putExtra("index", selectedID);
				viewHtmlIntent.putExtra("DBType", gDBType);		
				startActivityForResult(viewHtmlIntent, MENU_VIEW_DETAILS);	
				handled = true;
				break;
			}
			case MENU_FOLLOW_FORWARD: {
				followDatabase(selectedID, Globals.FOLLOWTRACK_FORWARD);	
				handled = true;
				break;
			}
			case MENU_FOLLOW_REVERSE: {
				followDatabase(selectedID, Globals.FOLLOWTRACK_BACKWARD);	
				handled = true;
				break;
			}
			case MENU_FOLLOW_OFF: {
				followDatabase(selectedID, 0);	
				handled = true;
				break;
			}
			case MENU_ACTIVATE: {
				activateTrackLog(selectedID);	
				handled = true;
				break;
			}
			case MENU_DELETE: {
				// A single delete: the dialog opens first, and deleteFile's reload dismisses it.
				showDialog(ID_DIALOG_DELETING); 
				deleteFile(selectedID);
				handled = true;
				break;
			}				
			case MENU_EXPORT: {
				// The export dialog starts with the short name without folder or extension, the
				// "/sdcard" folder and kml format; its answer returns under EXPORT_REQUEST_SAVE.
				String fileName = model.get(selectedID).name;
				Intent fbIntent;
				fbIntent = new Intent(getBaseContext(), ExportFormatDialog.class);
				fbIntent.putExtra("folder", "/sdcard");
				fbIntent.putExtra("name", fileName);
				fbIntent.putExtra("format", "kml");
				startActivityForResult(fbIntent, EXPORT_REQUEST_SAVE);									
				handled = true;
				break;
			}				
			case MENU_IMPORT: {
				Intent fbIntent;
				fbIntent = new Intent(getBaseContext(), FileDialog.class);
				fbIntent.putExtra("START_PATH", "/sdcard");
			    //can user select directories or not
				fbIntent.putExtra("SELECTION_MODE", SelectionMode.MODE_OPEN);
				startActivityForResult(fbIntent, IMPORT_REQUEST_LOAD);						
				handled = true;
				break;
			}
			case MENU_EDIT_DETAILS:
			{
				String fullname = model.get(selectedID).fullName;
				String notes = "";
				String iconStr = model.get(selectedID).activity; 
				editDBInfo(selectedID, fullname, iconStr, notes);
				handled = true;				
				break;
			}
			case MENU_VIEW_POINTS:
			{
				viewPointsDialog();
				break;
			}
		}
		return(handled);
	}

	private void changeFileStatus(String newStatus, int selFileID, int position) { }

	/**
	 * Deletes on the calling thread, then posts a reload and dialog dismissal to the UI thread.
	 * From the UI thread the post runs at once; from the background thread in onActivityResult it
	 * is queued.
	 */
	private void deleteFile(int selID) {
	
		nativeLib.deleteDatabaseByIndex(gDBType, selID);
		Thread action = new Thread(){public void run(){
			pd = new ProgressDialog(ViewTracks.this);
			loadFiles(false, true);
			dismissDialog(ID_DIALOG_DELETING); 		
			}							
		};						
		runOnUiThread(action);		
	}

@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        Bundle extras;
        // A result with no Intent is ignored for every request code, even when resultCode is
        // RESULT_OK.
        if (data!=null) {
			extras = data.getExtras();
			String returnStatus;
			switch (requestCode)
			{
			case MENU_DELETE: //call back from delete dialog activity
				// comment_id is parsed as a native index, and the deletion runs on a new thread
				// that hands its reload back to the UI thread through deleteFile.
				if (resultCode==RESULT_OK) {
					String comment_id = extras.getString("comment_id");
					extras.getInt("position");
					String action = extras.getString("action");

					if (action.equals("delete")) {
						final int alertID_del = Integer.parseInt(comment_id);
						showDialog(ID_DIALOG_DELETING); 
						new Thread() {
							public void run() {
								deleteFile(alertID_del);
							}
						}.start();
					}
				}
				break;
			case MENU_EDIT_DETAILS:  //call back from edit details activity
				if (resultCode==RESULT_OK) {
					String oldName = data.getStringExtra("oldname");
					String name = data.getStringExtra("name");
					String notes = data.getStringExtra("notes");
					String iconStr = data.getStringExtra("iconStr");
					boolean storePoints = data.getBooleanExtra("storeNewPoints", false);
					int selID = data.getIntExtra("ID", -1);
					if (selID >= 0) {
						// The old name is passed along with the new one so the native library can
						// find the database being renamed; the reload then redraws names and
						// markers.
						nativeLib.saveDBInfo(gDBType, oldName, name, iconStr, notes, storePoints);
						gStorePointsName = nativeLib.getStorePointsName();
						
						loadFiles(false, true);
					}
				}
				break;
			case MENU_VIEW_POINTS:   //call back from view points activity
			{
				// This case runs whatever the result code. A "modified" flag tells the native
				// library the database changed. "POINTS_SHOWONMAP" reloads only if something was
				// modified; any other status is taken as a chosen point, so the map moves to its
				// coordinates and this screen closes.
				returnStatus = extras.getString("returnStatus");
				String typeStr = extras.getString("dbType");
				String dbName = extras.getString("dbName");
				Boolean dbModified = extras.getBoolean("modified");
				if (dbModified) nativeLib.databaseModified(typeStr, dbName);
				if (returnStatus.equals("POINTS_SHOWONMAP")) {
					if (dbModified) loadFiles(false, true);
				}
				else {
					float latitude, longitude;
					latitude = extras.getFloat("latitude");
					longitude = extras.getFloat("longitude");
					nativeLib.gotoCoords(latitude, longitude);
					this.finish();
				}
			}
				break;
			case EXPORT_REQUEST_SAVE:       //call back from export dialog
				if (resultCode==RESULT_OK) {
					String exfilePath = data.getStringExtra("folder");
					String exformat = data.getStringExtra("format");
					String exname = data.getStringExtra("name");
					// The output path is folder + "/" + name, so "/sdcard" and "walk" give
					// "/sdcard/walk"; the source is the database selected when the menu opened.
					String fullDBName = model.get(this.selectedID).fullName;
					boolean zipAllFiles = false;
					doExportDataFile(exfilePath, exformat, exname, fullDBName, zipAllFiles);
				}
				break;
			case IMPORT_REQUEST_LOAD:       //call back from file dialog
				if (resultCode==RESULT_OK) {
					System.out.println("Loading...");
					data.getStringExtra("RESULT_PATH");
				}
				break;
			}
		}
    }

	private void doExportDataFile(final String exfilePath,
			final String exformat, final String exname, final String fullDBName,
			final boolean zipAllFiles) 
	{
		// Runs on the UI thread via runOnUiThread. A message waiting in the native library takes
		// precedence over the result code and is cleared after being shown; otherwise a nonzero
		// result reports an error and 0 reports completion.
		Thread action = new Thread(){public void run(){
			int result = nativeLib.exportToDataFile(gDBType, fullDBName, exfilePath + "/" + exname, exformat, zipAllFiles);
			if (nativeLib.isMessageWaiting()) {
				iMessageBoxOK(nativeLib.getMessageTitle(), nativeLib.getMessageText());
				nativeLib.clearMessage();
			}
			else if (result != 0) {
				iMessageBoxOK(getResources().getString(R.string.errorstring), getResources().getString(R.string.pw55exportstring));
			}
			else {
				iMessageBoxOK(getResources().getString(R.string.completedstring), getResources().getString(R.string.pw55exportstring));
			}
			
			}							
		};						
		runOnUiThread(action);				
	}

	/**
	 * Shows a cancelable box whose OK button just closes it; the return value is always 0.
	 */
	private int iMessageBoxOK(String title, String msg)
	{
		AlertDialog.Builder alertbox = new AlertDialog.Builder(ViewTracks.this);
		alertbox.setTitle(title);
		alertbox.setMessage(msg);
		alertbox.setPositiveButton("OK",
			new DialogInterface.OnClickListener() {
			     public void onClick(DialogInterface arg0, int arg1) { }
			});
		alertbox.setCancelable(true);
		alertbox.create().show();
		return 0;
	}
	
	private int iGetFileSize(String pcName) 
	{
		// File.length gives 0 for a missing file, so such a map shows "0 bytes"; the long length
		// is cast to int.
		File fileRef = new File(pcName);
		return (int)fileRef.length();
	}
	
	class FileAdapter extends ArrayAdapter<FileEntry> 
	{
		FileAdapter()
		{
			// Backed directly by model, so entries added to or changed in that list are what the
			// rows show.
			super(ViewTracks.this, R.layout.row, model);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row = convertView;
			FileEntryWrapper wrapper;
					
			// A row is inflated only when no recycled view is offered; its wrapper rides in the
			// tag so the child lookups are cached across reuse.
			if (row==null)
			{
				row=getLayoutInflater().inflate(R.layout.row, null);
				
				wrapper = new FileEntryWrapper(row);
				row.setTag(wrapper);
			}
			else
			{
				wrapper =(FileEntryWrapper)row.getTag();
			}
			FileEntry fileEntry=getItem(position);
			
			row.setBackgroundDrawable(ViewTracks.this.getResources().getDrawable(R.drawable.list_bg_selector)); 
			wrapper.populateFrom(fileEntry, position);
			return(row);
		}
	}

/**
 * index is the native database index and the list position; name is the display name; fullName is
 * the native name used for marker comparisons and passed back to the native library; comment holds
 * the summary. loadFiles sets status and dateCreated to "".
 */
class FileEntry {
    int index = 0;
	String name = "";
	String fullName = "";
	String status = "";
	String comment = "";
	String dateCreated = "";
	String activity = "";

	FileEntry(int index, String name, String fullName, String comment, String status, String dateCreated, String activity) {
		this.index = index;
		this.name = name;
		this.fullName = fullName;
		this.status = status;
		this.comment = comment;
		this.dateCreated = dateCreated;
		this.activity = activity;
	}
}

class FileEntryWrapper {
	private TextView author=null;
	private TextView comment=null;
	private TextView categories=null;
	private TextView timeLabel=null;
	private TextView status=null;
	private TextView postTitle=null;
	private ImageView avatar=null;
	private View row=null;
	private CheckBox bulkCheck=null;
	private RelativeLayout bulkEditGroup=null;
	
	FileEntryWrapper(View row)
	{
		this.row=row;
	}
	void populateFrom(FileEntry pItem, final int position)
	{
		// The suffix starts with a space. A track that is both active and followed forward gets "
		// (" + forward symbol + ")(*)" after its name.
		String nameAddOn = " ";
		getTimeLabel().setText(Html.fromHtml("<i>" + pItem.comment + "</i>"));
		getComment().setVisibility(View.GONE);
		getStatus().setVisibility(View.GONE);

		if (gDBType.equals("track") || gDBType.equals("route")) {
			if ((gFollowTrack==Globals.FOLLOWTRACK_FORWARD || gFollowTrack==Globals.FOLLOWTRACK_BACKWARD) && pItem.fullName.equals(gFollowTrackName)) {
				if (gFollowTrack==Globals.FOLLOWTRACK_FORWARD) nameAddOn += "(" + getResources().getString(R.string.forwardsymbolstring) + ")";
				else if (gFollowTrack==Globals.FOLLOWTRACK_BACKWARD) nameAddOn += "(" + getResources().getString(R.string.reversesymbolstring) + ")";
			}
			if (gDBType.equals("track") && pItem.fullName.equals(gActiveTrackName)) {
				nameAddOn += "(*)";
			}
		}
		else {
			// For types other than track and route, the database that stores new points gets the
			// "(*)" marker.
			if (pItem.fullName.equals(gStorePointsName)) {
				nameAddOn += "(*)";
			}
		}
		getPostTitle().setText(pItem.name + nameAddOn);		
		// The context menu reads this ID into selectedID.
		row.setId(pItem.index);
		if (ViewTracks.this.inModeration) getBulkEditGroup().setVisibility(View.VISIBLE);
		else getBulkEditGroup().setVisibility(View.GONE);
       
		// The listener captures this bind's position and is replaced on each bind, so a recycled
		// row writes to the slot it currently shows.
		getBulkCheck().setChecked(Boolean.parseBoolean(checkedFiles.get(position)));
		getBulkCheck().setTag(Integer.valueOf(position));
		getBulkCheck().setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				checkedFiles.set(position, String.valueOf(getBulkCheck().isChecked()));
				showOrHideModerateButtons();
			}
       	});

		try {
			// An activity with no icon, where the lookup returns 0, gets the placeholder; any
			// throwable is reported through goBlooey.
			int iconID = Util.getActivityIconResID(pItem.activity);
			if (iconID == 0) getAvatar().setImageResource(R.drawable.placeholder); 
			else getAvatar().setImageResource(iconID);
		}
		catch (Throwable t) {
			goBlooey(t);
		}
	}

	/**
	 * Each getter looks up its child view once per row view and caches it.
	 */
	TextView getTimeLabel() {
		if (timeLabel==null)
		{
			timeLabel=(TextView)row.findViewById(R.id.timeLabel);
		}
		return(timeLabel);
	}
	
	TextView getComment() {
		if (comment==null)
		{
			comment=(TextView)row.findViewById(R.id.comment);
		}
		return(comment);
	}

	TextView getStatus() {
		if (status==null)
		{
			status=(TextView)row.findViewById(R.id.status);
		}
		// The text size is reset to 10 on every call, not just on the first lookup.
		status.setTextSize(10);
		return(status);
	}

	TextView getPostTitle() {
		if (postTitle==null)
		{
			postTitle=(TextView)row.findViewById(R.id.postTitle);
		}
		return(postTitle);
	}

	ImageView getAvatar() {
		if (avatar==null) {
			avatar=(ImageView)row.findViewById(R.id.avatar);
		}
		return(avatar);
	}

	CheckBox getBulkCheck() {
		if(bulkCheck == null) {
			bulkCheck = (CheckBox)row.findViewById(R.id.bulkCheck);
		}
		return(bulkCheck);
	}
	
	RelativeLayout getBulkEditGroup() { 
		if (bulkEditGroup == null) {
			bulkEditGroup = (RelativeLayout)row.findViewById(R.id.bulkEditGroup);
		}
		return(bulkEditGroup);
	}
}

}
