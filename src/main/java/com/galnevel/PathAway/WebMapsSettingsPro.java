/*
 * Presents a settings screen for choosing an online map source and map type, whether tiles are
 * downloaded and whether cached maps are shown, all read from and written back to the native
 * library held by the application object. createPreferenceHierarchy loads the current values,
 * builds every preference in code and calls setTypeListItems to fill the type list for the chosen
 * source. onPreferenceChange keeps the values in fields as the user edits, rebuilding the type
 * list whenever the source changes. None of the preferences persist, so onStop is where this class
 * hands the values to the native library. For one source, index 4, the type list comes from the
 * account's product list, and an extra account screen launches a login dialog whose saved result
 * re-validates the account and refreshes that list.
 */
package com.galnevel.PathAway;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.widget.Toast;

public class WebMapsSettingsPro extends PreferenceActivity implements Preference.OnPreferenceChangeListener
{
    private static final String TAG = "WebMapsSettings";

    // Web map sources, in the order they appear in the source list
    private static final int WEBMAPSLIST_GOOGLE        = 0;
    private static final int WEBMAPSLIST_TERRASERVER   = 1;
    private static final int WEBMAPSLIST_OPENSTREETMAP = 2;
    private static final int WEBMAPSLIST_OPENCYCLEMAP  = 3;
    private static final int WEBMAPSLIST_XTRAVERSE     = 4;
    private static final int WEBMAPSLIST_ArcGISUSATopo      = 5;
    private static final int WEBMAPSLIST_ArcGISWorldTopo    = 6;
    private static final int WEBMAPSLIST_NRCTOPO            = 7;
    private static final int WEBMAPSLIST_FAA                = 8;
    private static final int WEBMAPSLIST_COUNT              = 9;

    private static final int DOWNLOADMAPS_SDK          = 9;

    private static final int DOWNLOADMAPS_TRIMBLE      = 10;
    private static final int DOWNLOADMAPS_BING          = 11;

    // Bit flags returned by the native XTraverse status
    private static final int XTRAVERSE_ACCOUNTVALIDATED         = 0x01;
    private static final int XTRAVERSE_GETTINGACCOUNTINFO       = 0x02;
    private static final int XTRAVERSE_HAVELOGININFO            = 0x04;
    private static final int XTRAVERSE_ACCOUNTERRORLOGIN        = 0x08;
    private static final int XTRAVERSE_HAVEPRODUCTLIST          = 0x10;
    private static final int XTRAVERSE_ACCOUNTVALIDATEDOFFLINE  = 0x20;
    private static final int XTRAVERSE_ACTIVATINGPRODUCT        = 0x40;

    /**
     * Tracks whether accountSettingsPref is currently inside dialogBasedPrefCat, so
     * setTypeListItems adds it at most once and removes it only when it is present.
     */
    boolean     accountSettingsVisible = false;

    PreferenceCategory dialogBasedPrefCat;
    PreferenceScreen accountSettingsPref;

    /**
     * Working copies of the native settings, edited in onPreferenceChange and sent back in onStop;
     * the two download fields are bit sets in which this screen only touches bit 0x001 and keeps
     * the rest as read.
     */
    int         gWebMapSource;
    int         gWebMapType;
    int         gShowDownloadedMaps;
    int         gDownloadMaps;
    int         xTraverseStatus = 0;

    /**
     * Product names from the last successful product-list fetch, reused as type entries for source
     * 4.
     */
    String xTraverseMapList[];

    NativeLib     nativeLib;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The hierarchy must be built first, because getPreferenceScreen returns null until
        // setPreferenceScreen runs.
        setPreferenceScreen(createPreferenceHierarchy());

        getPreferenceScreen().setOnPreferenceChangeListener(this);
    }

    /**
     * Turns a list's new value into its index and shows the matching entry as the summary. This
     * works because every list here uses entry values "0", "1", ... in entry order, so value "2"
     * selects entries[2]; a non-numeric value throws NumberFormatException and one past the
     * entries throws ArrayIndexOutOfBoundsException.
     */
    private int setListSummaryChange(String key, Object newVal)
    {
        ListPreference listPrefType = (ListPreference) getPreferenceScreen().findPreference(key);

        String newStr = newVal.toString();
        int value = Integer.parseInt(newStr);

        CharSequence[] liststrs = listPrefType.getEntries();
        listPrefType.setSummary(liststrs[value]);
        return value;
    }

    /**
     * Returning true lets the preference store the new value; false rejects it, as for unknown
     * keys. The summary is updated before the list commits, which is why setListSummaryChange
     * takes the new value rather than reading the list.
     */
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        boolean handled = true;

        String key = preference.getKey();
        if (key.equals("webmapSource")) {
            //This will trigger the code to reset the items to the first one
            ListPreference listPrefType = (ListPreference) getPreferenceScreen().findPreference("webmapType");
            int webMapSource = setListSummaryChange(key, newValue);
            // Choosing the already selected source leaves the type untouched; a new source resets
            // the type to 0 because type indexes mean different things per source, for example 1
            // is satellite for source 0 but has no entry for source 2.
            if (gWebMapSource != webMapSource) {
                gWebMapType = 0;
                gWebMapSource = webMapSource;
                setTypeListItems(listPrefType, gWebMapSource, gWebMapType);
            }
        }
        else if (key.equals("webmapType")) {
            gWebMapType = setListSummaryChange(key, newValue);
        }
        else if (key.equals("download_preference")) {
            // Checkbox values arrive as Boolean objects; toString gives "true" or "false", which
            // parseBoolean maps back.
            String newStr = newValue.toString();
            boolean state = Boolean.parseBoolean(newStr);
            // Only bit 0x001 changes, so with a stored value of 0x003, unchecking gives 0x002 and
            // checking restores 0x003.
            if (state)
                gDownloadMaps |= 0x001;
            else
                gDownloadMaps &= ~0x001;
        }
        else if (key.equals("offline_preference")) {
            String newStr = newValue.toString();
            boolean state = Boolean.parseBoolean(newStr);
            if (state)
                gShowDownloadedMaps |= 0x001;
            else
                gShowDownloadedMaps &= ~0x001;
        }
        else if (key.equals("cache_size_preference")) {
            Toast.makeText(this,"Not implemented",Toast.LENGTH_SHORT).show();
            handled = false;
        }
        else {
            handled = false;
        }

        return handled;
    }

    /**
     * Rebuilds the type list for a source: fills its entries, adds or removes the account screen,
     * numbers the values and selects webMapType or, if out of range, 0. It relies on nativeLib,
     * dialogBasedPrefCat and accountSettingsPref already existing, which is why
     * createPreferenceHierarchy calls it only after creating all three.
     */
    private void setTypeListItems(ListPreference listPrefType, int webMapSource, int webMapType)
    {
        int listItemCount = 0;
        String[] listItemsType = null;

        // Sources without a case of their own, including any index above 8, get the same three
        // entries as source 0.
        switch(webMapSource) {
            case WEBMAPSLIST_OPENSTREETMAP:
                listItemCount = 1;
                listItemsType = new String[listItemCount];
                listItemsType[0] = getResources().getString(R.string.pw42mapstring);
                break;

            case WEBMAPSLIST_OPENCYCLEMAP:
            case WEBMAPSLIST_ArcGISUSATopo:
            case WEBMAPSLIST_ArcGISWorldTopo:
            case WEBMAPSLIST_NRCTOPO:
                listItemCount = 1;
                listItemsType = new String[listItemCount];
                listItemsType[0] = getResources().getString(R.string.pw42topostring);
            break;

            case WEBMAPSLIST_FAA:
                listItemCount = 1;
                listItemsType = new String[listItemCount];
                listItemsType[0] = getResources().getString(R.string.pw59aerostring);
                break;

            case WEBMAPSLIST_XTRAVERSE:
                // The count starts at 1 so the placeholder below has a slot; it grows only when a
                // non-empty product list is returned.
                listItemCount = 1;
                // Validation runs on every rebuild for this source, so the status read afterwards
                // reflects the current account; without the product-list bit, listItemsType stays
                // null and the placeholder is used.
                nativeLib.validateXTraverseAccount();
                xTraverseStatus = nativeLib.getXTraverseStatus();
                if ((xTraverseStatus & XTRAVERSE_HAVEPRODUCTLIST) != 0) {
                    xTraverseMapList = nativeLib.getXTraverseMapList();
                    listItemsType = xTraverseMapList;
                    if (xTraverseMapList != null && xTraverseMapList.length > 0)
                        listItemCount = xTraverseMapList.length;
                }
                if (listItemsType == null || listItemsType.length == 0) {
                    listItemsType = new String[listItemCount];
                    // A single placeholder entry keeps entries and values at one item each when
                    // there is no product list, or the list is missing or empty.
                    listItemsType[0] = "No products found";
                }
                break;

            case WEBMAPSLIST_TERRASERVER:
                listItemCount = 4;
                listItemsType = new String[listItemCount];
                listItemsType[0] = getResources().getString(R.string.pw42topostring);
                listItemsType[1] = getResources().getString(R.string.pw42satellitestring);
                listItemsType[2] = getResources().getString(R.string.pw42aerialphotograystring);
                listItemsType[3] = getResources().getString(R.string.pw42aerialphotocolorstring);
                break;

            case WEBMAPSLIST_GOOGLE:
            default:
                listItemCount = 3;
                listItemsType = new String[listItemCount];
                listItemsType[0] = getResources().getString(R.string.pw42mapstring);
                listItemsType[1] = getResources().getString(R.string.pw42satellitestring);
                listItemsType[2] = getResources().getString(R.string.pw50terrainstring);

                break;
        }

        // The account screen belongs only to source 4; switching away removes it, and switching
        // back re-adds the same instance created in createPreferenceHierarchy.
        switch (webMapSource) {
            case WEBMAPSLIST_XTRAVERSE:
                if (!accountSettingsVisible) {
                    dialogBasedPrefCat.addPreference(accountSettingsPref);
                    accountSettingsPref.setOrder(1);
                    accountSettingsPref.setEnabled(true);
                }
                accountSettingsVisible = true;
                break;
            default:
                if (accountSettingsVisible) {
                    dialogBasedPrefCat.removePreference(accountSettingsPref);
                }
                accountSettingsVisible = false;
                break;
        }

        listPrefType.setEntries(listItemsType);

        int selection;
        // A type past the end of this source's list, such as Google's 3, falls back to the first
        // entry
        if (webMapType >= listItemCount)
            selection = 0;
        else
            selection = webMapType;

        // Values are the positions as strings, so a product list of 5 names yields "0" to "4" and
        // setListSummaryChange can index entries directly.
        String[] listTypeValues = new String[listItemCount];

        for (int i = 0; i < listItemCount; i++) {
            listTypeValues[i] = Integer.toString(i);
        }

        // The type list is reconfigured here as well, so the rebuilt list stays non-persistent and
        // keeps reporting changes to onPreferenceChange.
        listPrefType.setPersistent(false);
        listPrefType.setOnPreferenceChangeListener(this);
        listPrefType.setEntryValues(listTypeValues);

        listPrefType.setSummary(listItemsType[selection]);
        // The value index is set after entries and values, since setValueIndex looks up the entry
        // value array.
        listPrefType.setValueIndex(selection);
    }

    /**
     * Reads all starting state from the native library, then builds three categories: the two
     * download checkboxes, the source and type lists with the optional account screen, and the
     * cache screen. Registering this activity with the native library comes first.
     */
    private PreferenceScreen createPreferenceHierarchy()
    {
        PathAwayApp appState = (PathAwayApp)getApplicationContext();
        nativeLib = appState.getNativeLib();

        nativeLib.setActiveActivity(this);

        gDownloadMaps = nativeLib.getWebMapDownloadState();
        gShowDownloadedMaps = nativeLib.getWebMapShowCachedMapsState();

        gWebMapSource = nativeLib.getWebMapSource();
        gWebMapType = nativeLib.getWebMapType();

        xTraverseStatus = nativeLib.getXTraverseStatus();

        // Root
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
        setTitle(R.string.pw57webmapsstring);

        // Inline preferences
        PreferenceCategory inlinePrefCat = new PreferenceCategory(this);
        inlinePrefCat.setTitle(R.string.pw42gpslogsettingsbutton);
        inlinePrefCat.setPersistent(false);
        root.addPreference(inlinePrefCat);

        // Toggle preference
        CheckBoxPreference downloadPref = new CheckBoxPreference(this);
        downloadPref.setKey("download_preference");
        downloadPref.setPersistent(false);
        downloadPref.setOnPreferenceChangeListener(this);
        downloadPref.setTitle(R.string.pw42googleprefsdownloadcheckbox);
        downloadPref.setSummary(R.string.pw42googleprefsdownloadcheckbox);
        // Only bit 0x001 drives each checkbox; a stored value of 0x002 shows unchecked.
        downloadPref.setChecked( (gDownloadMaps & 0x001) == 1);
        inlinePrefCat.addPreference(downloadPref);

        CheckBoxPreference showOfflinePref = new CheckBoxPreference(this);
        showOfflinePref.setKey("offline_preference");
        showOfflinePref.setPersistent(false);
        showOfflinePref.setOnPreferenceChangeListener(this);
        showOfflinePref.setTitle(R.string.pw42googleprefsshowcheckbox);
        showOfflinePref.setSummary(R.string.pw42googleprefsshowcheckbox);
        showOfflinePref.setChecked( (gShowDownloadedMaps & 0x001) == 1);
        inlinePrefCat.addPreference(showOfflinePref);

        dialogBasedPrefCat = new PreferenceCategory(this);
        dialogBasedPrefCat.setTitle(R.string.pw57webmapsformatstring);
        dialogBasedPrefCat.setPersistent(false);
        root.addPreference(dialogBasedPrefCat);

        ListPreference listPref = new ListPreference(this);
        // Fills exactly WEBMAPSLIST_COUNT entries in index order; adding a source needs a new
        // constant, a higher count and a string here at the matching position.
        String[] listItems = new String[WEBMAPSLIST_COUNT];
        // The stored source is used directly as an index, so it must lie between 0 and 8 or the
        // summary lookup below throws.
        int selection = gWebMapSource;
        int itemCount = 0;

        listItems[itemCount++] = getResources().getString(R.string.pw42googlestring);
        listItems[itemCount++] = getResources().getString(R.string.pw42terraserverstring);
        listItems[itemCount++] = getResources().getString(R.string.pw50openstreetmapstring);
        listItems[itemCount++] = getResources().getString(R.string.pw55opencyclemapstring);
        listItems[itemCount++] = getResources().getString(R.string.pw55xtraversestring);
        listItems[itemCount++] = getResources().getString(R.string.pw59arcgisusatopostring);
        listItems[itemCount++] = getResources().getString(R.string.pw59arcgisworldtopostring);
        listItems[itemCount++] = getResources().getString(R.string.pw59nrctopostring);
        listItems[itemCount++] = getResources().getString(R.string.pw59faasectionalsstring);

        listPref.setEntries(listItems);

        String[] listValues = new String[WEBMAPSLIST_COUNT];

        for (int i = 0; i < WEBMAPSLIST_COUNT; i++) {
            listValues[i] = Integer.toString(i);
        }

        listPref.setEntryValues(listValues);

        listPref.setDialogTitle(R.string.pw57webmapssourcestring);
        listPref.setKey("webmapSource");
        listPref.setPersistent(false);
        listPref.setOnPreferenceChangeListener(this);
        listPref.setTitle(R.string.pw57webmapssourcestring);
        listPref.setSummary(listItems[selection]);
        listPref.setValueIndex(selection);
        dialogBasedPrefCat.addPreference(listPref);

        // This screen should be removed if webMapSource is not set to Xtraverse, so only create this once.
        accountSettingsPref = getPreferenceManager().createPreferenceScreen(this);
        accountSettingsPref.setKey("accountSettings");
        accountSettingsPref.setPersistent(false);
        accountSettingsPref.setTitle(R.string.pw55accountsettingsstring);

        // When this preference is clicked the account login dialog is shown
        accountSettingsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {
                // The stored account name and password prefill the login dialog; request code 1
                // routes its result to the account branch of onActivityResult.
                Intent intent = new Intent(getBaseContext(),
                        AccountLoginDialog.class);

                String accountName = nativeLib.getXTraverseAccountName();
                String pwd = nativeLib.getXTraversePassword();

                intent.putExtra("username", accountName);
                intent.putExtra("password", pwd);
                startActivityForResult(intent, 1);

                return true;
            }
        });

        ListPreference listPrefType = new ListPreference(this);
        listPrefType.setDialogTitle(R.string.pw57webmapstypestring);
        listPrefType.setKey("webmapType");
        listPrefType.setPersistent(false);
        listPrefType.setOnPreferenceChangeListener(this);
        listPrefType.setTitle(R.string.pw57webmapstypestring);
        dialogBasedPrefCat.addPreference(listPrefType);

        // Fills the type list and sets its summary and selection from the stored type, falling
        // back to 0 if that type is out of range for the stored source.
        setTypeListItems(listPrefType, gWebMapSource, gWebMapType);
        
        PreferenceCategory cachePrefCat = new PreferenceCategory(this);
        cachePrefCat.setTitle(R.string.pw59cacheoptions);
        cachePrefCat.setPersistent(false);
        root.addPreference(cachePrefCat);

        // When this preference is clicked the offline cache dialog is shown
        PreferenceScreen webMapCachePref = getPreferenceManager().createPreferenceScreen(this);
        webMapCachePref.setKey("manageCache");
        webMapCachePref.setPersistent(false);
        webMapCachePref.setTitle(R.string.pw59manageofflinecache);

        webMapCachePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                                                         public boolean onPreferenceClick(Preference preference) {
                                                             // Request code 0 has no branch of its own in
                                                             // onActivityResult, so nothing happens when the
                                                             // cache dialog returns.
                                                             Intent intent = new Intent(getBaseContext(),
                                                                     WebMapsCacheDialog.class);

                                                             startActivityForResult(intent, 0);
                                                             return true;
                                                         }
                                                     });
        cachePrefCat.addPreference(webMapCachePref);
        return root;
    }

    /**
     * Every preference here is non-persistent, so this call is the only place where this class
     * hands the edited source, type and download bits back; it runs each time the activity stops.
     */
    @Override
    protected void onStop()
    {
        // Tell the native library that the web map source has been altered
        nativeLib.setWebMapSource(gWebMapSource, gWebMapType, gDownloadMaps, gShowDownloadedMaps);

        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Bundle extras = null;

        if (data != null) {
            extras = data.getExtras();
        }

        // Only a login dialog result whose "result" extra equals "Save" changes anything; a
        // cancelled dialog or missing extras leave the account as it was.
        switch(requestCode) {
            case 1:
                if (extras != null && "Save".equals(extras.getString("result"))) {
                    String username = extras.getString("username");
                    String password = extras.getString("password");
                    nativeLib.setXTraverseAccountInfo(username, password);
                    // Validation follows storing the new credentials, so the status and product
                    // list reflect the new account, and a failed login leaves the earlier cached
                    // list in place.
                    nativeLib.validateXTraverseAccount();
                    xTraverseStatus = nativeLib.getXTraverseStatus();
                    if ((xTraverseStatus & XTRAVERSE_HAVEPRODUCTLIST) != 0) {
                        xTraverseMapList = nativeLib.getXTraverseMapList();
                    }
                    // The type list shows the new account's products.
                    if (gWebMapSource == WEBMAPSLIST_XTRAVERSE)
                        setTypeListItems((ListPreference) getPreferenceScreen().findPreference("webmapType"), gWebMapSource, gWebMapType);
                }
                break;

            default:
                break;
        }
    }
}
