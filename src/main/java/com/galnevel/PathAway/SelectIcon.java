/*
 * Lets the user pick one icon from a fixed list and returns its string ID as the selectedIcon
 * extra with RESULT_OK. iconType 0 selects point-of-interest icons and any other value selects
 * activity icons. loadRecords walks the Util lookups by index, builds RecordEntry rows, records in
 * checkedItem the index whose ID matches the caller's selectedID, and wraps a RecordAdapter in a
 * ThumbnailAdapter. Row checkboxes and list clicks both move checkedItem, the single selection
 * state that saveChangesAndStop reads on Done, back or onStop. A delayed task later scrolls the
 * checked row into view.
 */
package com.galnevel.PathAway;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.commonsware.cwac.cache.SimpleWebImageCache;
import com.commonsware.cwac.thumbnail.ThumbnailAdapter;
import com.commonsware.cwac.thumbnail.ThumbnailBus;

import java.net.URI;
import java.util.ArrayList;

public class SelectIcon extends ListActivity {
	private static final String TAG = "SelectIconDialog";
	/**
	 * View IDs the ThumbnailAdapter manages in each row; only the avatar image.
	 */
	private static final int[] IMAGE_IDS = {R.id.avatar};
	int itemCount;
	private ThumbnailAdapter thumbs = null;
	private ArrayList<RecordEntry> model = null;

	public boolean initializing = true;
	public String selectedID = "";
	public int rowID = 0;
	/**
	 * Index of the chosen row; it stays 0 when no entry's ID matches selectedID, so the first
	 * entry is then returned.
	 */
	int checkedItem = 0;

	/**
	 * 0 routes every lookup helper to the POI lists; any other value routes them to the activity
	 * lists.
	 */
	int gIconType = 0;

	
	private int numRecords = 0;
	
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		setContentView(R.layout.viewiconslist);
	
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
		    // Without extras, the type stays 0 and the POI list is shown.
		    selectedID = extras.getString("selectedID");
		    gIconType = extras.getInt("iconType", 0);
		    
		}	
		
		String titleName = getDialogTitle();
    	setTitle(titleName);
    	
		ListView lv = getListView();
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv.setItemsCanFocus(false);
		
		// runOnUiThread receives the Thread only as a Runnable; called from onCreate on the main
		// thread, it runs at once, so the list is filled before Done is wired.
		Thread action = new Thread() {
			public void run() {
				
				loadRecords(false,false);
			}
		};
		runOnUiThread(action);

		// mFinalTask runs about one second later on the main looper and scrolls to checkedItem.
		mHandler.postDelayed(mFinalTask, 1000L);		

		Button doneButton = (Button)findViewById(R.id.doneButton);
		doneButton.setVisibility(View.VISIBLE);
		doneButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Sets the result before finishing; onStop then sets the same result again.
				saveChangesAndStop();
				finish();
			}
        });
		
	}

	/**
	 * Sets RESULT_OK with the string ID at checkedItem. It also runs from onStop, so the result is
	 * set again every time the activity stops, and before the back key finishes the screen, since
	 * a result set after finish is not delivered.
	 */
	private void saveChangesAndStop() {
        String selectedIcon = getStrID(checkedItem);
       
        Bundle bundle = new Bundle();
        bundle.putString("selectedIcon", selectedIcon);
                
        Intent mIntent = new Intent();
        mIntent.putExtras(bundle);
        setResult(RESULT_OK, mIntent);		
		

	}
	
	@Override
	protected void onStop(){
		saveChangesAndStop();
	    super.onStop();
	}

	@Override
	public void onBackPressed() {
		saveChangesAndStop();
		super.onBackPressed();
	}
	
	private String getDialogTitle() {
		if(gIconType == 0) {
			return "Select Icon";
		} else {
			return "Select Activity";
		}
	}
	
	/**
	 * These four helpers share one test on gIconType, so a given index always refers to the same
	 * list for count, title, resource and ID.
	 */
	private int getCount() {
		if(gIconType == 0) {
			return Util.getPOICount();
		} else {
			return Util.getActivityIconCount();
		}
	}
	
	private String getTitle(int index) {
		if(gIconType == 0) {
			return Util.getPOITitleFromIndex(index);
		} else {
			return Util.getActivityTitleFromIndex(index);
		}
	}
	private int getResID(int index) {
		if(gIconType == 0) {
			return Util.getPOIResIDFromIndex(index);
		} else {
			return Util.getActivityResIDFromIndex(index);
		}
	}
	private String getStrID(int index) {
		if(gIconType == 0) {
			return Util.getPOIIDFromIndex(index);
		} else {
			return Util.getActivityIDFromIndex(index);
		}
	}

	
	/**
	 * Rebuilds model for indices 0 to getCount()-1; refreshOnly clears the existing list instead
	 * of replacing it. Example: 5 entries with selectedID matching index 3 set checkedItem to 3,
	 * and that row is selected and checked.
	 */
	private boolean loadRecords(boolean addMore, boolean refreshOnly) {
		
		numRecords = 0;
		
		if(refreshOnly) {
			if (model != null) {
				model.clear(); 
			}
		}
		else {
			model = new ArrayList<RecordEntry>();
		}
		
		String title = "";
		int iconRES = 0;
		String sID = "";
		
		itemCount = getCount();

		// add the icons
		for(int i=0;i<itemCount;i++) {

			title = getTitle(i);
			iconRES = getResID(i);
			sID = getStrID(i);

			// If several entries share the ID, the last match wins; with no match, checkedItem
			// keeps its previous value.
			if(sID.equals(selectedID))
				checkedItem = i;
			
			if(model == null) {
				model = new ArrayList<RecordEntry>();
			}

			// Each entry gets the same non-null URI, which is all populateFrom tests before it
			// sets the bundled resource image.
			model.add(new RecordEntry(i, title,sID, iconRES,
	       			URI.create("http://gravatar.com/avatar/")));	
		}

		ListView listView = (ListView)findViewById(android.R.id.list);
		
		// Set the current item
		
		listView.setSelection(checkedItem);
		// Marks checkedItem in the list's single-choice state so that isItemChecked reports it.
		listView.setItemChecked(checkedItem, true);
		
		// If the adapter or cache constructor throws, the stack trace is printed and thumbs keeps
		// its previous value, null on the first load, which is then set as the adapter.
		try {
			ThumbnailBus bus = new ThumbnailBus();
			thumbs = new ThumbnailAdapter(this, new RecordAdapter(),
					new SimpleWebImageCache<>(null, null, 101, bus), IMAGE_IDS);
		} 
		catch (Exception ee) {
			ee.printStackTrace();
		}

		setListAdapter(thumbs);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// update the checker for that entry

				ListView lv = getListView();
				
				// Clicking the already-checked row changes nothing; otherwise the old row is
				// unchecked only when its index is above 0, and the new row is checked.
				if(checkedItem != position) {

					// any item other than the first one (index 0)
					if(checkedItem > 0 ) {						
						lv.setItemChecked(checkedItem, false);
					} 
					checkedItem = position;
					lv.setItemChecked(checkedItem, true);
				}
			}
		});
		return true;
	}
	
	private Handler mHandler = new Handler();

    /**
     * Moves the selection past any header, then places checkedItem 24 pixels below the list's top
     * edge.
     */
    private Runnable mFinalTask = new Runnable() {
    
        public void run() {
        	
        	ListView lv = getListView(); 
			lv.setSelectionAfterHeaderView ();
			lv.setSelectionFromTop(checkedItem, 24);
         }
    
    };

	
	@Override
	public void onDestroy() {
		super.onDestroy();

	}
	

	/**
	 * Hands the current model list to the replacement instance across a configuration change.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		return (model);
	}
	
	/**
	 * Logs under tag PW and shows the exception text in an OK alert; populateFrom calls it when
	 * setting a row image fails.
	 */
	private void goBlooey(Throwable t) {
		Log.e("PW", "Exception!", t);
		
		new AlertDialog.Builder(this).setTitle("Error")
				.setMessage(t.toString()).setPositiveButton("OK", null).show();
	}
	
	/**
	 * Backed directly by model, so it must be created after loadRecords has filled model.
	 */
	class RecordAdapter extends ArrayAdapter<RecordEntry> {

		RecordAdapter() {

			super(SelectIcon.this, R.layout.icon_row, model);
		}
		
	
		/**
		 * When the list passes back a recycled row, its cached wrapper is reused, so view lookups
		 * happen once per row view; the background selector is set again on every bind.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			View row = convertView;
			RecordEntryWrapper wrapper;
			
			if (row == null) {
				
				LayoutInflater inflater = getLayoutInflater();

				row = inflater.inflate(R.layout.icon_row, null);
				wrapper = new RecordEntryWrapper(row);
				row.setTag(wrapper);
			} else {
				wrapper = (RecordEntryWrapper)row.getTag();
			}
			
			RecordEntry r = getItem(position);

			row.setBackgroundDrawable(SelectIcon.this.getResources()
					.getDrawable(R.drawable.list_bg_selector));

			wrapper.populateFrom(r,position);

			return (row);
		}
	}
	
	/**
	 * Caches one row's child views lazily; since rows are recycled, populateFrom resets the title,
	 * ID, checkbox state and click listener on every bind.
	 */
	class RecordEntryWrapper {
		
		private TextView  postTitle = null;		
		private ImageView avatar = null;
		private View row = null;		
		private CheckBox  bulkCheck = null;
		private RelativeLayout bulkEditGroup = null;


		RecordEntryWrapper(View row) {
			
			this.row = row;
			}
		
		
		void populateFrom(final RecordEntry r, final int position) {
			
			getPostTitle().setText(r.name);		
			row.setId(r.index);
			
			// Recomputed on each bind, so a recycled row does not keep a stale check.
			getBulkCheck().setChecked(position == checkedItem);			
			getBulkCheck().setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					CheckBox cb = getBulkCheck();
					
					// A click on a checked box would uncheck it; it is forced back on so the
					// selection cannot be cleared.
					if(!cb.isChecked())
						cb.setChecked(true);
	
					// if clicked on a new entry then
					if(checkedItem != position) {
						
						// uncheck the previously checked entry
						if(checkedItem >= 0 ) {
							
							// Clears the previous row's checked state in the ListView before
							// checkedItem moves to this row.
							ListView lv = getListView();
							lv.setItemChecked(checkedItem, false);
						} 
						checkedItem = position;					
						getListView().setItemChecked(checkedItem, true);
					}
				}
			});

			// loadRecords always sets profileImageUrl, so every row gets its bundled icon
			// resource; any failure goes to goBlooey.
			if (r.profileImageUrl != null) {

				try {					
					// Set the correct image from the lists
					getAvatar().setImageResource(r.iconResID);
				}
				catch (Throwable t) {
					goBlooey(t);
				}
			}
		}
		
		TextView getPostTitle()
		{
			if (postTitle == null) {
				postTitle = (TextView)row.findViewById(R.id.postTitle); 
			}
			return (postTitle);
		}
		
		
		ImageView getAvatar() {
			
			if (avatar == null) {
				avatar = (ImageView)row.findViewById(R.id.avatar);
			}
			return (avatar);
		}	

		CheckBox getBulkCheck() {
			
			if (bulkCheck == null) {
				bulkCheck = (CheckBox)row.findViewById(R.id.bulkCheck);
			}			
			return (bulkCheck);
		}

	
	}
	
	/**
	 * One list row: its position, display title, the string ID returned to the caller, and its
	 * drawable resource ID.
	 */
	class RecordEntry {
		
		int index  = 0;
		String  name = "";
		String  strID = "";
		int  iconResID = 0;				
		URI profileImageUrl = null;

		RecordEntry(int index, String name, String strID, int iconResID, URI profileImageUrl) {
			
			this.index = index;
			this.name = name;
			this.strID = strID;			
			this.profileImageUrl = profileImageUrl;	
			this.iconResID = iconResID;
		}	
	}
}
