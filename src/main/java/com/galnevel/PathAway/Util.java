/*
 * Maps point-of-interest and activity icon ID strings to display titles and drawable resource IDs,
 * using two pairs of parallel static tables where row ix of a string table describes the drawable
 * at index ix of its ID array. Lookups by string scan column 1 linearly and return the first match
 * or a fixed default. Lookups by index return that row, or a sentinel when the index is past the
 * end. Also reads a shortened device identifier and recursively empties a folder on disk. All
 * members are static and no method here writes the tables, so calls need no particular order.
 */
package com.galnevel.PathAway;

import android.content.Context;

import java.io.File;

public class Util
{
	/* These strings are used to find the corresponding name and icon res ID. */
	
	private static final String[][] gPWActivityIconStrings = 	{
	{"N/A","","Icons"},
	{"Airplane","Fly","Icons"},
	{"ATV OffRoad","ATV","GRM"},
	{"Automobile-Road","Auto","GRM"},
	{"Automobile-OffRoad","OffRoad","GRM"},
	{"Birdwatching","Bird","GRM"},
	{"Boating","Boat","GRM"},
	{"Canoeing","Canoe","GRM"},
	{"Camping","Camp","GRM"},
	{"Climbing","Climb","GRM"},
	{"Cycling","Cycle","GRM"},
	{"Diving","Dive","GRM"},
	{"Exploring","Explore","GRM"},
	{"Field Work","Field","GRM"},
	{"Fishing","Fish","GRM"},
	{"Geocaching","Geoc","GRM"},
	{"Golfing","Golf","GRM"},
	{"GIS","GIS","GRM"},
	{"Gliding","Glide","GRM"},
	{"Hiking","Hike","GRM"},
	{"Hang gliding","HangGl","GRM"},
	{"Horseback Riding","Horse","GRM"},
	{"Hunting","Hunt","GRM"},
	{"Inspection","Inspect","GRM"},
	{"Kayaking","Kayak","GRM"},
	{"Mapping","Map","GRM"},
	{"Military","Milit","GRM"},
	{"Mining","Mine","GRM"},
	{"Motorbiking-Road","Motorbike","GRM"},
	{"Motorbiking-OffRoad","Dirtbike","GRM"},
	{"Paragliding","Para","GRM"},
	{"Points","Pts","Main"},
	{"Running","Run","GRM"},
	{"Sailing","Sail","GRM"},
	{"Search and Rescue","Search","GRM"},
	{"Skiing","Ski","GRM"},
	{"Sky Diving","Skydive","GRM"},
	{"Snowboarding","SnowBd","GRM"},
	{"Snowmobiling","SnowMbl","GRM"},
	{"Surveying","Survey","GRM"},
	{"Touring","Tour","GRM"},
	{"Tracking","Track","GRM"},
	{"Traveling","Travel","GRM"},
	{"Training","Train","GRM"},
	{"Ultralite","UltraLt","GRM"},
	{"Wildlife","WildLf","GRM"},
	{"Walking","Walk","GRM"},
	{"X-Country Ski","XSki","GRM"},
	};
	
	/**
	 * Drawable for each row of gPWActivityIconStrings, in the same order. Inserting or removing a
	 * row in one array without the other shifts every later lookup onto the wrong icon, because
	 * every activity loop below is bounded by this array's length while indexing the strings table
	 * with the same ix.
	 */
	private static final int[] gPWActivityIconIDs = 	{
	R.drawable.empty,
	R.drawable.activities_smallplane,
	R.drawable.activities_atv,
	R.drawable.activities_car,
	R.drawable.activities_jeep,
	R.drawable.activities_bird,
	R.drawable.activities_boat,
	R.drawable.activities_canoe,
	R.drawable.activities_camping,
	R.drawable.activities_climbing,
	R.drawable.activities_bicycle,
	R.drawable.activities_diving,
	R.drawable.activities_explore,
	R.drawable.activities_hard_hat,
	R.drawable.activities_fishing,
	R.drawable.activities_geocache_closed,
	R.drawable.activities_golf,
	R.drawable.activities_mapping,
	R.drawable.activities_glider,
	R.drawable.activities_hiking,
	R.drawable.activities_hang_glider,
	R.drawable.activities_horse,
	R.drawable.activities_hunting,
	R.drawable.activities_inspection,
	R.drawable.activities_kayak,
	R.drawable.activities_mapping,
	R.drawable.activities_military,
	R.drawable.activities_mining,
	R.drawable.activities_motorcycle,
	R.drawable.activities_dirt_bike,
	R.drawable.activities_paraglide,
	R.drawable.point_0,
	R.drawable.activities_run,
	R.drawable.activities_sailboat,
	R.drawable.activities_search_rescue,
	R.drawable.activities_ski,
	R.drawable.activities_sky_diving,
	R.drawable.activities_snowboarder,
	R.drawable.activities_snowmobile,
	R.drawable.activities_survey,
	R.drawable.activities_touring,
	R.drawable.activities_tracking,
	R.drawable.activities_travelling,
	R.drawable.activities_training,
	R.drawable.activities_ultralite,
	R.drawable.activities_wildlife,
	R.drawable.activities_walk,
	R.drawable.activities_xski,
	};

	/**
	 * Column 1 is the key every POI lookup matches with equals; if an ID string appeared twice,
	 * lookups would always resolve to its first row. The index-based getters expose rows in
	 * exactly this listed order.
	 */
	private static final String[][] gPWIconTableStrings = 	{

	//Title, icon ID string, icon group

	{"Airport","Icons:Airport","Icons"},
	{"Airport 2","GRM:16384","GRM"},
	{"Amusement Park","GRM:8204","GRM"},
	{"Anchorage","GRM:0","GRM"},
	{"Bank","GRM:6","GRM"},
	{"Bar Winery","GRM:13","GRM"},
	{"Beach","GRM:8244","GRM"},
	{"Bell School","GRM:1","GRM"},
	{"Boat Ramp","GRM:150","GRM"},
	{"Bowling","GRM:8205","GRM"},
	{"Bridge","Icons:Bridge","Icons"},
	{"Bridge 2","GRM:8233","GRM"},
	{"Building Resort","GRM:8234","GRM"},
	{"Building","1","Main"},
	{"Buoy Green Red","Icons:Green-Red Marker","Icons"},
	{"Buoy Green","Icons:Green Marker","Icons"},
	{"Buoy Red Green","Icons:Red-Green Marker","Icons"},
	{"Buoy Red","Icons:Red Marker","Icons"},
	{"Buoy Yellow","Icons:Yellow Marker","Icons"},
	{"Burst Hollow","Icons:Burst Hollow","Icons"},
	{"Burst Solid","Icons:Burst","Icons"},
	{"Campground","GRM:151","GRM"},
	{"Capital City","GRM:8203","GRM"},
	{"Car Rental","GRM:8206","GRM"},
	{"Car Repair","GRM:8207","GRM"},
	{"Car","GRM:170","GRM"},
	{"Cemetery","GRM:8235","GRM"},
	{"Church","GRM:8236","GRM"},
	{"Circle with X","GRM:179","GRM"},
	{"City Large","GRM:8200","GRM"},
	{"City Medium","GRM:8199","GRM"},
	{"City Small","GRM:8198","GRM"},
	{"Civil","GRM:8237","GRM"},
	{"Conservation Area","Icons:Conservation","Icons"},
	{"Controlled Area","GRM:165","GRM"},
	{"Convenience","GRM:8220","GRM"},
	{"Crossing","GRM:8238","GRM"},
	{"Dam","GRM:164","GRM"},
	{"Danger Area","GRM:166","GRM"},
	{"Department Store","GRM:8218","GRM"},
	{"Diamond Green","GRM:2","GRM"},
	{"Diamond Red","GRM:3","GRM"},
	{"Diamond White","GRM:17","GRM"},
	{"Diver Down Flag 1","GRM:4","GRM"},
	{"Diver Down Flag 2","GRM:5","GRM"},
	{"Dot Black","4","Main"},
	{"Dot Blue","DotBlue","Main"},
	{"Dot Red","DotRed","Main"},
	{"Drinking Water","GRM:154","GRM"},
	{"Exit","GRM:177","GRM"},
	{"Fast Food","GRM:8208","GRM"},
	{"Fishing Area","GRM:7","GRM"},
	{"Fitness Center","GRM:8209","GRM"},
	{"Flag","GRM:178","GRM"},
	{"Forest Gardens","GRM:8245","GRM"},
	{"Gas Station 2","GRM:8","GRM"},
	{"Gas Station","Icons:Gas Station","Icons"},
	{"Geocache found","GRM:8256","GRM"},
	{"Geocache","GRM:8255","GRM"},
	{"Ghost Town","GRM:8239","GRM"},
	{"Glider Area","GRM:16393","GRM"},
	{"Golf Course","GRM:8197","GRM"},
	{"Heliport","GRM:16388","GRM"},
	{"Horn","GRM:9","GRM"},
	{"Hospital","Icons:Hospital","Icons"},
	{"Hotel","GRM:173","GRM"},
	{"House","GRM:10","GRM"},
	{"Hunting","GRM:171","GRM"},
	{"Information","GRM:157","GRM"},
	{"Intersection","2","Main"},
	{"Landmark","3","Main"},
	{"Levee","GRM:8240","GRM"},
	{"Light","GRM:12","GRM"},
	{"Live Theater","GRM:8221","GRM"},
	{"Man Overboard","GRM:21","GRM"},
	{"Marker","Icons:Marker","Icons"},
	{"Medical Facility","GRM:156","GRM"},
	{"Mile Marker","GRM:8195","GRM"},
	{"Mine","GRM:174","GRM"},
	{"Movie Theater","GRM:8210","GRM"},
	{"Museum","GRM:8211","GRM"},
	{"Navaid Amber","GRM:22","GRM"},
	{"Navaid Black","GRM:23","GRM"},
	{"Navaid Blue","GRM:24","GRM"},
	{"Navaid Green Red","GRM:26","GRM"},
	{"Navaid Green White","GRM:27","GRM"},
	{"Navaid Green","GRM:25","GRM"},
	{"Navaid Orange","GRM:28","GRM"},
	{"Navaid Red Green","GRM:30","GRM"},
	{"Navaid Red White","GRM:31","GRM"},
	{"Navaid Red","GRM:29","GRM"},
	{"Navaid Violet","GRM:32","GRM"},
	{"Navaid White Green","GRM:34","GRM"},
	{"Navaid White Red","GRM:35","GRM"},
	{"Navaid White","GRM:33","GRM"},
	{"Oil Field","GRM:8242","GRM"},
	{"Parachute Area","GRM:16395","GRM"},
	{"Parking Area","GRM:158","GRM"},
	{"Pharmacy","GRM:8212","GRM"},
	{"Picnic Area","GRM:160","GRM"},
	{"Pizza","GRM:8213","GRM"},
	{"Point","0","Main"},
	{"Post Office","GRM:8214","GRM"},
	{"Private Field","GRM:16389","GRM"},
	{"Radio Beacon","GRM:37","GRM"},
	{"Restaurant","GRM:11","GRM"},
	{"Restaurant 2","Icons:Restaurant","Icons"},
	{"Restricted Area","GRM:167","GRM"},
	{"Restroom","GRM:152","GRM"},
	{"Rocks Summit","GRM:8246","GRM"},
	{"RV Park","GRM:8215","GRM"},
	{"Scales","GRM:8226","GRM"},
	{"Scenic Tourist Area","GRM:161","GRM"},
	{"School","GRM:8216","GRM"},
	{"Seaplane Base","GRM:16402","GRM"},
	{"Shooting Military","GRM:8241","GRM"},
	{"Shopping Area","GRM:172","GRM"},
	{"Short Tower","GRM:16392","GRM"},
	{"Shower","GRM:153","GRM"},
	{"Skiing Area","GRM:162","GRM"},
	{"Skull and Crossbones","GRM:14","GRM"},
	{"Soft Field","GRM:16390","GRM"},
	{"Sports Park","GRM:169","GRM"},
	{"Square Green","GRM:15","GRM"},
	{"Square Red","GRM:16","GRM"},
	{"Square White","GRM:36","GRM"},
	{"Square","GRM:20","GRM"},
	{"Stadium","GRM:8217","GRM"},
	{"Star","Icons:Star","Icons"},
	{"Stop Light","Icons:Stop Light","Icons"},
	{"Sunken Wreck","GRM:19","GRM"},
	{"Swimming Area","GRM:163","GRM"},
	{"Tall Tower","GRM:16391","GRM"},
	{"Telephone","GRM:155","GRM"},
	{"Toll Booth","GRM:8227","GRM"},
	{"Trackback Point","GRM:8196","GRM"},
	{"Trail Head","GRM:175","GRM"},
	{"Tree Park","GRM:159","GRM"},
	{"Truck Stop","GRM:176","GRM"},
	{"Tunnel","GRM:8243","GRM"},
	{"Ultralight Area","GRM:16394","GRM"},
	{"Waypoint","GRM:18","GRM"},
	{"Zoo","GRM:8219","GRM"},
	};

	/**
	 * Drawable for each row of gPWIconTableStrings at the same index; getPOICount and every POI
	 * loop take their bound from this array's length.
	 */
	private static final int[] gPWIconTableIDs = 	{
	R.drawable.icons_airport,
	R.drawable.grm_airport_16384,
	R.drawable.grm_amusement_park_8204,
	R.drawable.grm_anchorage_0,
	R.drawable.grm_bank_6,
	R.drawable.grm_bar_winery_13,
	R.drawable.grm_beach_8244,
	R.drawable.grm_bell_school_1,
	R.drawable.grm_boat_ramp_150,
	R.drawable.grm_bowling_8205,
	R.drawable.icons_bridge,
	R.drawable.grm_bridge_8233,
	R.drawable.grm_building_resort_8234,
	R.drawable.building_1,
	R.drawable.icons_green_red_marker,
	R.drawable.icons_green_marker,
	R.drawable.icons_red_green_marker,
	R.drawable.icons_red_marker,
	R.drawable.icons_yellow_marker,
	R.drawable.icons_burst_hollow,
	R.drawable.icons_burst,
	R.drawable.grm_campground_151,
	R.drawable.grm_capital_city_8203,
	R.drawable.grm_car_rental_8206,
	R.drawable.grm_car_repair_8207,
	R.drawable.grm_car_170,
	R.drawable.grm_cemetery_8235,
	R.drawable.grm_church_8236,
	R.drawable.grm_circle_with_x_179,
	R.drawable.grm_city_large_8200,
	R.drawable.grm_city_medium_8199,
	R.drawable.grm_city_small_8198,
	R.drawable.grm_civil_8237,
	R.drawable.icons_conservation,
	R.drawable.grm_controlled_area_165,
	R.drawable.grm_convenience_8220,
	R.drawable.grm_crossing_8238,
	R.drawable.grm_dam_164,
	R.drawable.grm_danger_area_166,
	R.drawable.grm_department_store_8218,
	R.drawable.grm_green_diamond_2,
	R.drawable.grm_red_diamond_3,
	R.drawable.grm_white_diamond_17,
	R.drawable.grm_diver_down_flag_4,
	R.drawable.grm_diver_down_flag_5,
	R.drawable.black_point_4,
	R.drawable.icons_bluedot,
	R.drawable.icons_reddot,
	R.drawable.grm_drinking_water_154,
	R.drawable.grm_exit_177,
	R.drawable.grm_fast_food_8208,
	R.drawable.grm_fishing_area_7,
	R.drawable.grm_fitness_center_8209,
	R.drawable.grm_flag_178,
	R.drawable.grm_forest_gardens_8245,
	R.drawable.grm_gas_station_8,
	R.drawable.icons_gas_station,
	R.drawable.grm_geocache_found_8256,
	R.drawable.grm_geocache_8255,
	R.drawable.grm_ghost_town_8239,
	R.drawable.grm_glider_area_16393,
	R.drawable.grm_golf_course_8197,
	R.drawable.grm_heliport_16388,
	R.drawable.grm_horn_9,
	R.drawable.icons_hospital,
	R.drawable.grm_hotel_173,
	R.drawable.grm_house_10,
	R.drawable.grm_hunting_171,
	R.drawable.grm_information_157,
	R.drawable.intersection_2,
	R.drawable.landmark_3,
	R.drawable.grm_levee_8240,
	R.drawable.grm_light_12,
	R.drawable.grm_live_theater_8221,
	R.drawable.grm_man_overboard_21,
	R.drawable.icons_marker,
	R.drawable.grm_medical_facility_156,
	R.drawable.grm_mile_marker_8195,
	R.drawable.grm_mine_174,
	R.drawable.grm_movie_theater_8210,
	R.drawable.grm_museum_8211,
	R.drawable.grm_navaid_amber_22,
	R.drawable.grm_navaid_black_23,
	R.drawable.grm_navaid_blue_24,
	R.drawable.grm_navaid_green_red_26,
	R.drawable.grm_navaid_green_white_27,
	R.drawable.grm_navaid_green_25,
	R.drawable.grm_navaid_orange_28,
	R.drawable.grm_navaid_red_green_30,
	R.drawable.grm_navaid_red_white_31,
	R.drawable.grm_navaid_red_29,
	R.drawable.grm_navaid_violet_32,
	R.drawable.grm_navaid_white_green_34,
	R.drawable.grm_navaid_white_red_35,
	R.drawable.grm_navaid_white_33,
	R.drawable.grm_oil_field_8242,
	R.drawable.grm_parachute_area_16395,
	R.drawable.grm_parking_area_158,
	R.drawable.grm_pharmacy_8212,
	R.drawable.grm_picnic_area_160,
	R.drawable.grm_pizza_8213,
	R.drawable.point_0,
	R.drawable.grm_post_office_8214,
	R.drawable.grm_private_field_16389,
	R.drawable.grm_radio_beacon_37,
	R.drawable.grm_food_restaurant_11,
	R.drawable.icons_restaurant,
	R.drawable.grm_restricted_area_167,
	R.drawable.grm_restroom_152,
	R.drawable.grm_rocks_summit_8246,
	R.drawable.grm_rv_park_8215,
	R.drawable.grm_scales_8226,
	R.drawable.grm_scenic_tourist_area_161,
	R.drawable.grm_school_8216,
	R.drawable.grm_seaplane_base_16402,
	R.drawable.grm_shooting_military_8241,
	R.drawable.grm_shopping_area_172,
	R.drawable.grm_short_tower_16392,
	R.drawable.grm_shower_153,
	R.drawable.grm_skiing_area_162,
	R.drawable.grm_skull_and_crossbones_14,
	R.drawable.grm_soft_field_16390,
	R.drawable.grm_sports_ball_park_169,
	R.drawable.grm_green_square_15,
	R.drawable.grm_red_square_16,
	R.drawable.grm_white_dot_36,
	R.drawable.grm_square_20,
	R.drawable.grm_stadium_8217,
	R.drawable.icons_star,
	R.drawable.icons_stop_light,
	R.drawable.grm_sunken_wreck_19,
	R.drawable.grm_swimming_area_163,
	R.drawable.grm_tall_tower_16391,
	R.drawable.grm_telephone_155,
	R.drawable.grm_toll_booth_8227,
	R.drawable.grm_tracks_trackback_point_8196,
	R.drawable.grm_trail_head_175,
	R.drawable.grm_tree_park_159,
	R.drawable.grm_truck_stop_176,
	R.drawable.grm_tunnel_8243,
	R.drawable.grm_ultralight_area_16394,
	R.drawable.grm_waypoint_18,
	R.drawable.grm_zoo_8219,
	};

	/**
	 * Scans the ID column of the POI table and returns the drawable of the first row whose ID
	 * string equals iconStr, e.g. "GRM:8255" finds the Geocache row and yields grm_geocache_8255.
	 * A string that matches no row falls back to point_0, the same drawable the "0" Point row has.
	 * A null iconStr throws NullPointerException because equals is called on it.
	 */
	public static int getPOIResID(String iconStr)
	{
		int matchResID = R.drawable.point_0;
		
		for (int ix=0; ix < gPWIconTableIDs.length; ix++)
		{
			if (iconStr.equals(gPWIconTableStrings[ix][1]))
			{
				matchResID = gPWIconTableIDs[ix];
				break;
			}
		}
		
		return matchResID;
	}
	
	/**
	 * Number of POI rows, usable as the exclusive upper bound for the POI FromIndex getters when
	 * enumerating the table.
	 */
	public static int getPOICount( )
	{
		return gPWIconTableIDs.length;
	}
	
	/**
	 * Same scan as getPOIResID but returns column 0, e.g. "Icons:Star" gives "Star"; unmatched
	 * strings give "Point", the title of the "0" row, and null throws NullPointerException.
	 */
	public static String getPOITitle(String iconStr)
	{
		String matchStr = "Point";
		
		for (int ix=0; ix < gPWIconTableIDs.length; ix++)
		{
			if (iconStr.equals(gPWIconTableStrings[ix][1]))
			{
				matchStr = gPWIconTableStrings[ix][0];
				break;
			}
		}
		
		return matchStr;
	}
	
	/**
	 * Returns the ID string of row ix, so together with getPOICount a caller can enumerate every
	 * POI and feed each result back to getPOIResID or getPOITitle. Only the upper bound is
	 * checked: an ix at or past the end returns "0", the Point row's ID, while a negative ix
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static String getPOIIDFromIndex(int ix)
	{
		if (ix < gPWIconTableIDs.length)
			return gPWIconTableStrings[ix][1];
		else
			return "0";
	}
	
	/**
	 * Title of row ix; an ix at or past the end returns the string "0" rather than a title, and a
	 * negative ix throws ArrayIndexOutOfBoundsException.
	 */
	public static String getPOITitleFromIndex(int ix)
	{
		if (ix < gPWIconTableIDs.length)
			return gPWIconTableStrings[ix][0];
		else
			return "0";
	}
	
	/**
	 * Drawable of row ix; past the end it returns 0 instead of an entry from the table, and a
	 * negative ix throws ArrayIndexOutOfBoundsException.
	 */
	public static int getPOIResIDFromIndex(int ix)
	{
		if (ix < gPWIconTableIDs.length)
			return gPWIconTableIDs[ix];
		else
			return 0;
	}
	
	/**
	 * Activity counterpart of getPOIResID: matches iconStr against column 1 of the activity table,
	 * e.g. "Hike" returns activities_hiking, and falls back to R.drawable.empty, the first row's
	 * drawable, when nothing matches. Null input throws NullPointerException.
	 */
	public static int getActivityIconResID(String iconStr)
	{
		int matchResID = R.drawable.empty;
		
		for (int ix=0; ix < gPWActivityIconIDs.length; ix++)
		{
			if (iconStr.equals(gPWActivityIconStrings[ix][1]))
			{
				matchResID = gPWActivityIconIDs[ix];
				break;
			}
		}
		
		return matchResID;
	}

	/**
	 * Returns the row position of the first activity whose ID string equals iconStr, e.g. "Hike"
	 * gives 19, which getActivityIDFromIndex(19) maps back to "Hike". An unmatched string returns
	 * 0, the same as the "N/A" row, so callers cannot tell the two cases apart.
	 */
	public static int getActivityIndex(String iconStr)
	{
		int matchIndex = 0;
		
		for (int ix=0; ix < gPWActivityIconIDs.length; ix++)
		{
			if (iconStr.equals(gPWActivityIconStrings[ix][1]))
			{
				matchIndex = ix;
				break;
			}
		}
		
		return matchIndex;
	}

	/**
	 * Number of activity rows; the exclusive bound for the activity FromIndex getters.
	 */
	public static int getActivityIconCount( )
	{
		return gPWActivityIconIDs.length;
	}
	
	/**
	 * Title for an activity ID string, e.g. "Cycle" gives "Cycling"; unmatched input yields "N/A",
	 * the first row's title, and null throws NullPointerException.
	 */
	public static String getActivityIconTitle(String iconStr)
	{
		String matchStr = "N/A";
		
		for (int ix=0; ix < gPWActivityIconIDs.length; ix++)
		{
			if (iconStr.equals(gPWActivityIconStrings[ix][1]))
			{
				matchStr = gPWActivityIconStrings[ix][0];
				break;
			}
		}
		
		return matchStr;
	}
	
	/**
	 * ID string of activity row ix; past the end it returns an empty string, and a negative ix
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static String getActivityIDFromIndex(int ix)
	{
		if (ix < gPWActivityIconIDs.length)
			return gPWActivityIconStrings[ix][1];
		else
			return "";
	}
	
	/**
	 * Title of activity row ix; past the end it returns "0", unlike getActivityIDFromIndex, which
	 * returns an empty string there.
	 */
	public static String getActivityTitleFromIndex(int ix)
	{
		if (ix < gPWActivityIconIDs.length)
			return gPWActivityIconStrings[ix][0];
		else
			return "0";
	}
	
	/**
	 * Drawable of activity row ix, or 0 past the end; a negative ix throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int getActivityResIDFromIndex(int ix)
	{
		if (ix < gPWActivityIconIDs.length)
			return gPWActivityIconIDs[ix];
		else
			return 0;
	}
	
	/**
	 * Reads the platform's ANDROID_ID for this device, logs it through Globals.LogD, and returns
	 * its first 10 characters in upper case, e.g. "abcdef0123456789" becomes "ABCDEF0123". A value
	 * shorter than 10 characters makes substring throw StringIndexOutOfBoundsException, and a null
	 * value makes toUpperCase throw NullPointerException.
	 */
	public static String getUID( Context appContext )
	{
		String uid = android.provider.Settings.Secure.getString(appContext.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
		Globals.LogD("PathAway","UID: "+uid);
		
		return uid.toUpperCase().substring(0,10); //Limit to 10 chars
	}
	
	/**
	 * Deletes every file and subfolder inside downloadpath while leaving the folder itself in
	 * place. listFiles returns null when the path is not a readable directory, and then the method
	 * returns 0 without touching anything. Each subdirectory is emptied by the recursive call
	 * before its own delete, because File.delete removes a directory only when it is empty.
	 */
	public static int iEraseAllFilesInFolder(String downloadpath)
	{
		int result = 0;
		int err = 0;
		
		File searchFileFolder = new File(downloadpath);
		File[] file = searchFileFolder.listFiles();
		if(file!=null)
			{
			// err is overwritten on each pass, so the result is 0 or -1 according to the delete of
			// the last listed entry only. Results of the recursive calls are discarded, and an
			// empty folder returns 0.
			for(int i=0; i<file.length; i++)
				{
				if( file[i].isFile() ) {};
				if( file[i].isDirectory() )
					{
					iEraseAllFilesInFolder( file[i].getAbsolutePath() );
					}
				if( file[i].delete() )
					err = 0;
				else
					err = (-1);
				}
			return(err);
			}
		else
			{ result = 0; }

		return(result);
	}
}
