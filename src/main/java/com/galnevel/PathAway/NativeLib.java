/*
 * Declares the Java face of the PathAwayLib native library, which is loaded once when the class
 * initializes. The only members with Java bodies are the activeActivity field with its setter and
 * getter, the fixed isExpired result and the private callback; every other member is implemented
 * natively. Each native declaration's name, parameter types, parameter order and return type must
 * therefore match its native counterpart. Arguments cross as JNI types: ints, floats, doubles,
 * booleans, Strings, a Canvas or an Activity.
 */
package com.galnevel.PathAway;

import android.app.Activity;
import android.graphics.Canvas;

/**
 * Java side of the PathAwayLib native library. Each native method binds by JNI name to
 * Java_com_galnevel_PathAway_NativeLib_<method> unless the library registers it explicitly.
 * Renaming a method, this class or its package therefore breaks the link at call time.
 */
public class NativeLib {
	 

	/**
	 * Written only by setActiveActivity and read only by getActiveActivity, starting null; nothing
	 * here synchronizes access to it.
	 */
	Activity activeActivity=null;

	
	static {
		// Runs once, when the class is first initialized. If the library can't be found, the
		// UnsatisfiedLinkError propagates, and later uses of the class fail with
		// NoClassDefFoundError.
		System.loadLibrary("PathAwayLib");
	}

	/**
	 * No method name is overloaded in this class, so each method links by its short JNI name,
	 * which omits the parameter list. A changed Java signature therefore still links, but the
	 * native side then reads the wrong argument types.
	 */
	public native String stringFromJNI();
	public native int add(int v1, int v2);
	public native String hello();
	/**
	 * The Activity arrives in native code as a local reference that lasts only for this call
	 * unless the native side makes it global.
	 */
	public native void nativeMethod(Activity a, int key);
	
	/**
	 * Start returns an int while Move and End return nothing; all three pass x, y and pointerIndex
	 * as jints in that order.
	 */
	public native int nativeTouchStart(int x, int y, int pointerIndex);
	public native void nativeTouchMove(int x, int y, int pointerIndex);
	public native void nativeTouchEnd(int x, int y, int pointerIndex);
	/**
	 * These take a float, so the native side must declare jfloat, not jdouble.
	 */
	public native void nativeTouchScale(float scale);
	public native void nativeTouchScaleEnd(float scale);
	
	public native int setScreenCoords(int xPos, int yPos, int zoom);
	public native void initJNIMethods(Activity a); 
	public native void initJNIDBMethods(Activity a); 
	public native void enterBackgroundMode();
	public native void enterForegroundMode();

	/**
	 * The Canvas is passed as a jobject; left, top, width and height follow as plain ints in that
	 * order.
	 */
	public native int drawToolbarRect(Canvas canvas, int left, int top, int width, int height);
	public native void mapMenuChoose(int menuItem);
	public native int clearWebMapsCache(int forceOption);
	public native int getProgressPct();
	public native void setProgressState(int state);
	public native String getStorePointsName();

	public native String getMessageTitle();
	public native String getMessageText();
	public native int getMessageType();
	public native void clearMessage();
	public native boolean isMessageWaiting();

	/**
	 * drawMapRect and drawVectorRect add a drawOption, and drawDashRect a touchstatus, as a sixth
	 * argument after the rectangle.
	 */
	public native int drawMapRect(Canvas canvas, int left, int top, int width, int height, int drawOption);
	public native int drawVectorRect(Canvas canvas, int left, int top, int width, int height, int drawOption);
	public native int drawDashRect(Canvas canvas, int left, int top, int width, int height, int touchstatus);
	public native int mainDrawRect(Canvas canvas, int left, int top, int width, int height);

	public native int getTotalTrialDays();
	public native int getDaysUsed();
	public native String getCurrentRegKey();	
	public native String getRegistrationType();
	public native boolean isRegistered();	
	public native int getEdition();
	public native void setEdition(int edition);	
	public native void setActivityType(String activityType);	
	public native String getActiveTrackName();	
	public native int getMediaVolumeID();	

	/**
	 * Implemented in Java, not native code: it returns false on every call and consults nothing.
	 */
	public boolean isExpired(){
		return false;
	}

	public native boolean backToPrevious();
	public native boolean onHomeButton();	
	public native void pointMenuChoose(int menuItem);
	public native void launchMainMenu();
	public native void refreshAllMapFiles();
	
	public native void gotoCoords(double lat, double lng);
	public native void onMainActivityDestroy();
	public native void onMainActivityRestart();	
	public native String getCurrentActivityState();

	/**
	 * dbType and dbName arrive as jstrings that the native side must convert before use; a null
	 * Java String arrives as a null jstring.
	 */
	public native int editPointInfo(String dbType, String dbName, int recordID);	
	public native int addNewPoint(String dbName, String pntName);
	public native void editPointSetName(String editPointName);
	public native String editPointGetName();
	public native void editPointSetDesc(String editPointDesc);
	public native String editPointGetDesc();
	public native void editPointSetIconStr(String editPointIconStr);
	public native String editPointGetIconStr();
	public native void editPointSetImagesListStr(String editPointImagesListStr);
	public native String editPointGetImagesListStr();
	public native void savePointInfo();

	public native void editPointSetEastingStr(String editPointEastingStr);
	public native String editPointGetEastingStr();
	public native void editPointSetNorthingStr(String editPointNorthingStr);
	public native String editPointGetNorthingStr();
	public native void editPointSetGridStr(String editPointGridStr);
	public native String editPointGetGridStr();
	public native void editPointSetElevationStr(String editPointElevationStr);
	public native String editPointGetElevationStr();
	public native String getElevationUnitsFullStr();
	public native void editPointSetStorageLocation(int editPointIndex);
	public native void editPointSetFormattedLocation(int format);


	/**
	 * zipAllFiles arrives as a jboolean after the four strings, in this order.
	 */
	public native int exportToDataFile(String dbType, String dbName, String pathNoExt, String format, boolean zipAllFiles); 
	
	public native void startNewTrip(int formatIndex, int followActiveRoute, int tripEleFormatIndex, int resetTrip);

	  // invoked from native code
	  private void callback (int value) {
	    // This private method has no Java caller in the class, but JNI reaches it regardless of
	    // access as long as the name callback and the signature (I)V stay as they are. Values
	    // below 5 print two lines: for example, 3 prints both depth-3 lines. Values of 5 or more
	    // print only the limit line.
	    if (value < 5)
	    {
	      System.out.println ("In Java, depth = " + value + ", about to enter C");
	      System.out.println ("In Java, depth = " + value + ", back from C");
	    }
	    else
	      System.out.println ("In Java, depth = " + value + ", limit exceeded");
	  } // end of callback


	public void setActiveActivity(Activity inActiveActivity){
		activeActivity=inActiveActivity;
	}
	
	public Activity getActiveActivity(){
		return activeActivity;
	}
	public native String getBuildMode();	
	/**
	 * Its err, url and fileName parameters line up with HttpGetFileInfo's err, urlAddress and
	 * outFileName, so a download result can be handed over field for field.
	 */
	public native void httpRequestCompleted(int err, String url, String fileName);
	/**
	 * The parameters line up with HttpGetStringInfo's err, urlAddress, outString and idRef, with
	 * idRef last here. outStr may be null after a failed request.
	 */
	public native void httpStringRequestCompleted(int err, String url, String outStr, int idRef);
	public native void nativeHttpRequestCompleted(int err);
	public native String getCoordNameStr(int displayIndex);
	public native String getCoordDatumName(int index);
	public native boolean isGridFormat(int index);

	public native String[] getDatumStringList();
	public native void showMap(String mapName, String dbType, int pointIndex);
	public native String getDistUnitsLabel();
	public native String[] getXTraverseMapList();
	public native void setXTraverseAccountInfo(String accountName, String password);
	public native String getXTraverseAccountName();
	public native String getXTraversePassword();
	public native void validateXTraverseAccount();
	public native int getXTraverseStatus();

	public native String getDataInfoString(String dbType, String dbName,int index,String tag);
	public native void setNavigateToSelectedPoint();
	public native int routeMoveRecord(String dbType, String dbName, int recordID, int direction);
	public native void newRouteAtSelectedPoint();	
	public native void addSelectedPointToCurrentRoute();	
	public native void newRouteFromCurrentToSelectedPoint();	
	public native void followDBIndex(String dbType, int index, int direction);
	public native int isMapDirty();	
	public native void setMapDirty(int newVal);
	/**
	 * storePoints arrives as a jboolean after five jstrings, so argument order must match the
	 * native declaration exactly.
	 */
	public native int saveDBInfo(String dbType, String oldName, String newName, String activity, String notes, boolean storePoints);

	public native void handleGPSCompassHeading(double heading);
	public native void handleGPSLocationTimer(double time);
	/**
	 * accuracy, hspeed and vspeed are floats and the other four are doubles, so the native
	 * parameters must use jfloat and jdouble in exactly this mix and order.
	 */
	public native void setGPSLocation(float accuracy, double latitude, double longitude, double altitude, double bearing, float hspeed, float vspeed);
	public native void setGPSStatusChange(int status);
	public native void setGPSSatelliteInfo(int satsInView, int satsWithFix);
	/**
	 * Same float-then-double pattern as setGPSLocation, with only accuracy, latitude and
	 * longitude.
	 */
	public native void setRoughGPSLocation(float accuracy, double latitude, double longitude);

	public native void turnOffGPS();
	public native void startTapAndHold();
	/**
	 * The two trailing booleans arrive as jbooleans after the two strings and the record ID.
	 */
	public native int setSelectedPoint(String dbType, String dbName, int recordID, boolean isNewPoint, boolean isComingFromDataManager);
	public native int dashItemGetSetting(int dashItemNum);
	public native void dashItemSetSetting(int dashIndex, int setting, int dataID, int dataFont, int unitsFont);


	public native int getTrackingTimeIntervalIndex();
	public native int setTrackingTimeIntervalIndex(int newIndex);
	public native float getTrackingDistInterval();
	public native int setTrackingDistInterval(float newVal);
	 public native float getTrackingElevationCorrection();
	public native int setTrackingElevationCorrection(float newVal);
	public native void notifyFileChange(String fileType, String fileName, String updateType);

	public native String getPointInfoData(String dbType, String dbName,int recordID,String dataType);
	public native int getDataInfoCount(String dbType);
	public native int activateTrackLog(String dbType, int index);
	public native int importDataFile(String fileName, String dbName);
	public native int addPointToEndOfRoute(String dbType, String dbName, int recordID);

	public native void deleteDatabaseByIndex(String dbType, int index);
	public native void databaseModified(String updateType, String dbName);
	public native int createNewDatabase(String dbType);

	
	/**
	 * Six ints passed by position; swapping two of them still compiles and links, so the order
	 * must be kept in step with the native side by hand.
	 */
	public native void setPrefsGeneral(int autoRotate, int preferedDistUnitsIndex, int prefsDefaultElevationUnit, 
			int prefsOnStartup, int prefsStayLit, int prefsRecOpt);	
	public native int getPrefsGeneralAutoRotateScreen();
	public native int getPrefsGeneralDistUnits();
	public native int getPrefsGeneralEleUnits();
	public native int getPrefsGeneralStartupPrefs();
	public native int getPrefsGeneralStayOn();
	public native int getPrefsGeneralTrackRecordBy();

	public native void setPrefsCoords(int datumIndex, int locPositionFormat);	
	public native int getPrefsCoordsDefaultDatumIndex();
	public native int getPrefsCoordsLocPositionFormat();

	public native int initPrefsMapDisplay();
	public native void setPrefsMapDisplay();
	public native int getPrefsMapDisplayStringID(int mapDisplayIndex);
	public native int getPrefsMapDisplayFlags(int mapDisplayIndex);
	public native int getPrefsMapDisplayState(int mapDisplayIndex);
	public native void setPrefsMapDisplayFlag(int mapDisplayIndex, int flags);
	public native void setPrefsMapDisplayState(int mapDisplayIndex, int state);

	public native int initPrefsAlarmsDisplay();
	public native void setPrefsAlarmsDisplay();
	public native int getPrefsAlarmsDisplayStringID(int alarmsDisplayIndex);
	public native int getPrefsAlarmsDisplayFlags(int alarmsDisplayIndex);
	public native int getPrefsAlarmsDisplayState(int alarmsDisplayIndex);
	public native void setPrefsAlarmsDisplayFlag(int alarmsDisplayIndex, int flags);
	public native void setPrefsAlarmsDisplayState(int alarmsDisplayIndex, int state);
	
	public native String getFollowRouteName();
	public native int getFollowTrackState();
	public native String getFollowPointName();	

	public native void nativeTouchCancel();

	public native void setWebMapSource(int source, int type, int downloadState, int showCachedState);
	public native int getWebMapSource();
	public native int getWebMapType();
	public native int getWebMapDownloadState();
	public native String getWebMapsFolder();
	public native int setWebMapsFolder(String cacheFolderPath);
	public native int getWebMapShowCachedMapsState();

	public native int register(String regNumber);

	public native int startApplication(Activity this_, int display_width,int  display_height);
	public native void stopApplication();
	
	public native void processEmulationTimer();
}
