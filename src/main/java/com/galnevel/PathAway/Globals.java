/*
 * Holds constants and mutable static settings shared across the app. The constants are numeric
 * codes for activities, editions, point types, property fields, track following, track recording
 * and ad sources. The mutable fields are the current edition, the registration channel and the
 * debug flag. The purchase, upgrade and help lookups read edition and regtype each time they are
 * called, so any change to those fields affects every later lookup. LogD gates debug logging on
 * DEBUG.
 */
package com.galnevel.PathAway;

import android.content.Context;
import android.util.Log;

public class Globals {


	/**
	 * Values run 1 through 20 with no repeats, so a new entry needs an unused number to stay
	 * distinguishable from the rest.
	 */
	public static final int ACTIVITY_TRACKS=1;
	public static final int ACTIVITY_EDITPOINT=2;
	public static final int ACTIVITY_POINTS=3;
	public static final int ACTIVITY_IMPORT=4;
	public static final int ACTIVITY_EXPORT=5;
	public static final int ACTIVITY_DASHITEM=6;
	public static final int ACTIVITY_WEBMAPS=7;
	public static final int ACTIVITY_SETTINGS=8;
	public static final int ACTIVITY_NEWROUTE=9;
	public static final int ACTIVITY_NEWTRIP=10;
	public static final int ACTIVITY_RESETTRIP=11;
	public static final int ACTIVITY_MAPS=12;
	public static final int ACTIVITY_VIEW_POINTINFO=13;
	public static final int ACTIVITY_VIEW_DBINFO=14;
	public static final int ACTIVITY_REGISTRATION=15;
	public static final int ACTIVITY_HELP=16;
	public static final int ACTIVITY_PURCHASE=17;
	public static final int ACTIVITY_TRIAL=18;
	public static final int ACTIVITY_SHOW_MEDIA=19;
	public static final int ACTIVITY_ADDPICTUREPOINT=20;

	static public boolean DEBUG=false;
	static public boolean REGKEYREQUIRED=true;



	/**
	 * Starts as the EXP edition. It can be used here before its own declaration because
	 * EDITION_EXP is a compile-time constant.
	 */
	static public int edition=Globals.EDITION_EXP;
	static public String regtype="market";
	static public boolean showAds=false;

	static public final int EDITION_EXP=25;
	static public final int EDITION_PRO=35;
	static public final int EDITION_STD=30;

	static public final int EDITION_FREE=5;
	static public final int EDITION_TRK=6;
	static public final int EDITION_PTS=7;
	static public final int EDITION_RTE=8;
	static public final int EDITION_REM=9;
	static public final int EDITION_SPORT=15;
	static public final int EDITION_LE=20;

	/**
	 * The edition picks the product: EXP gives the PathAway package, and every other edition
	 * value, including PRO and STD, gives the LE one. The regtype value "market" gives a market
	 * URI, and anything else gives the web shop URL with the device UID appended as Bname.
	 * Util.getUID runs even on the market branch, which ignores its result.
	 */
	static public String getPurchaseURL(Context ctx){
		String uid=Util.getUID(ctx);

		if(edition==EDITION_EXP){
			if(regtype.equals("market")){
				return "market://details?id=com.galnevel.PathAway";
			} else {
				return "https://shop.example/cgi-bin/purch4.cgi?purchaseType=PW5EXPAndroid&mobile=1&Bname="+uid;
			}
		} else {
			if(regtype.equals("market")){
				return "market://details?id=com.galnevel.PathAwayLE";
			} else {
				return "https://shop.example/cgi-bin/purch4.cgi?purchaseType=PW5LEAndroid&mobile=1&Bname="+uid;
			}
		}
	}

	/**
	 * Both edition branches return the same EXP targets, so only regtype changes the result here.
	 */
	static public String getUpgradeURL(Context ctx){
		String uid=Util.getUID(ctx);

		if(edition==EDITION_EXP){
			if(regtype.equals("market")){
				return "market://details?id=com.galnevel.PathAway";
			} else {
				return "https://shop.example/cgi-bin/purch4.cgi?purchaseType=PW5EXPAndroid&mobile=1&Bname="+uid;
			}
		} else {
			if(regtype.equals("market")){
				return "market://details?id=com.galnevel.PathAway";
			} else {
				return "https://shop.example/cgi-bin/purch4.cgi?purchaseType=PW5EXPAndroid&mobile=1&Bname="+uid;
			}
		}
	}

	/**
	 * Only EDITION_LE gets the LE manual; every other edition, FREE and STD included, gets the EXP
	 * manual.
	 */
	static public String getHelpFilename(){

		if(edition==EDITION_LE){
			return "PW5LEAndroidManual.html";

		} else {
			return "PW5EXPAndroidManual.html";
		}
	}


	static int POWER_STAYON=1;
	static int POWER_BACKLIGHTON=2;
	static int POWER_RUNINBACKGROUND=4;


	public static final int POINTTYPE_Survey=1;
	public static final int POINTTYPE_Picture=2;

	public static final int PROP_CSV=0;

	
	
	public static final int PROP_LONGITUDE=1;
	public static final int PROP_DATETIME=2;
	public static final int PROP_NAME=3;
	public static final int PROP_TIME=4;
	public static final int PROP_NMDIST=5; 
	public static final int PROP_FLAGS=6;
	public static final int PROP_HDOP=7;
	public static final int PROP_PDOP=8;
	public static final int PROP_VDOP=9;
	public static final int PROP_LATITUDE=10; 
	public static final int PROP_ELEVATION=11; 	
	

	public static final int FOLLOWTRACK_FORWARD = 1;
	public static final int FOLLOWTRACK_BACKWARD = -1;
	public static final int FOLLOWTRACK_TOPOINT = 2;
	
	
	/**
	 * OFF is 0 and the rest are separate bits, so they can be OR-ed together: for example 1|4|16 =
	 * 21. TRACKTIMER_MANUALSTART at 0x40 uses a bit none of these use.
	 */
	public static final int TRACKRECORD_OFF = 0;
	public static final int TRACKRECORD_ON = 1;
	public static final int TRACKRECORD_BYTIME = 4;
	public static final int TRACKRECORD_BYDIST = 8;
	public static final int TRACKRECORD_3DONLY = 16;

	public static final int TRACKTIMER_MANUALSTART = 0x40;
	
	static final int ADSOURCE_ADMOB=0x1;
	static final int ADSOURCE_AIRPUSH=0x2;
	static final int ADSOURCE_INMOBI=0x4;

	static public int adSource=ADSOURCE_ADMOB;

	/**
	 * The caller builds the message string before this check, so the concatenation cost is paid
	 * even when DEBUG is false.
	 */
	static public void LogD(String TAG,String msg){
		if(DEBUG){
			Log.d(TAG, msg);
		}
	}
}
