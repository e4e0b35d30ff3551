/*
 * STAND-IN for the native engine "PathAwayLib" (maps, GPS, drawing, data), which is not part of
 * this project and is not rebuilt. Under Robolectric this shadow answers NativeLib's native
 * methods with plain Java: it keeps the engine's state for one app run and works on the app's
 * own data (PathAwayDB and files on external storage). It draws nothing and talks to no device.
 */
package com.galnevel.PathAway;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.format.DateFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.text.StringEscapeUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSystem;

@Implements(NativeLib.class)
public class ShadowNativeLib {

	@RealObject NativeLib realLib;

	/** The type codes of the databases table's rows. */
	static final int TYPE_POINTDB = 1;
	static final int TYPE_TRACK = 2;
	static final int TYPE_ROUTE = 3;

	static final int TRIAL_DAYS = 14;
	static final long DAY_MS = 24L * 60 * 60 * 1000;

	boolean started = false;

	int followState = 0;
	String followRouteName = "";
	String activeTrackName = "";
	String storePointsName = "";
	String shownName = "";
	double centerLat, centerLng;

	String lastRouteName = "";
	String followPointName = "";

	// Settings: general, coordinates and tracking.
	int distUnits = 0, eleUnits = 1, stayOn = 0, autoRotate = 0, startupPrefs = 0;
	int trackRecordBy = Globals.TRACKRECORD_ON | Globals.TRACKRECORD_BYTIME;
	int datumIndex = 0, locPositionFormat = 0;
	int trackingTimeIntervalIndex = 1;
	float trackingDistInterval = 0.1f, trackingElevationCorrection = 0f;

	/**
	 * The map display and alarm trees: StringTable id and flags (level, radio group, checked) of
	 * each entry, as Settings' PWSLFLAG_* constants read them. "pending" holds what Settings hands
	 * back until it commits them.
	 */
	static final int LEVEL1 = 1, RADIOSTART = 0x0010, RADIOSTOP = 0x0040, CHECKED = 0x1000;
	static final int[] MAP_DISPLAY_STRINGS = { 1232, 1272, 1273, 1281, 1282, 1264, 1271 };
	int[] mapDisplayFlags = { CHECKED, LEVEL1 | RADIOSTART | CHECKED, LEVEL1 | RADIOSTOP, CHECKED, LEVEL1 | CHECKED, CHECKED, 0 };
	int[] pendingMapDisplay = mapDisplayFlags.clone();
	static final int[] ALARM_STRINGS = { 622, 626, 369, 1392, 868 };
	int[] alarmFlags = { CHECKED, LEVEL1 | CHECKED, CHECKED, LEVEL1 | RADIOSTART | CHECKED, LEVEL1 | RADIOSTOP };
	int[] pendingAlarms = alarmFlags.clone();
	int allAlarms = 1, pendingAllAlarms = 1;

	/** Trip resets so far, and the setting of each dash item: setting, data id, data font, units font. */
	int tripResets = 0;
	Map<Integer, int[]> dashItems = new HashMap<Integer, int[]>();

	/** The app that starts HTTP requests, and the last results it handed back. */
	Activity httpHost;
	Object[] lastFileResult, lastStringResult;

	// Web maps and the map service account.
	int webMapSource = 0, webMapType = 0, webMapDownloadState = 0, webMapShowCachedState = 1;
	String accountName = "", accountPassword = "";
	boolean validationTried = false;

	/** The point being edited, the selected point and their database. */
	PointInfoType editPoint = null;
	String editDbName = "";
	String northingStr = "", eastingStr = "", gridStr = "", elevationStr = "";
	PointInfoType selectedPoint = null;

	/** The one queued message. */
	boolean messageWaiting = false;
	String messageTitle = "", messageText = "";

	Context context() {
		return realLib.getActiveActivity().getApplicationContext();
	}

	/** What outlives an app run: the trial's first-start date. */
	SharedPreferences storage() {
		return context().getSharedPreferences("PathAwayEngine", Context.MODE_PRIVATE);
	}

	long firstStartMillis() {
		SharedPreferences prefs = storage();
		if (!prefs.contains("firstStart")) prefs.edit().putLong("firstStart", ShadowSystem.currentTimeMillis()).commit();
		return prefs.getLong("firstStart", 0);
	}

	void queueMessage(int titleID, int textID) {
		messageTitle = context().getString(titleID);
		messageText = context().getString(textID);
		messageWaiting = true;
	}

	@Implementation
	public int startApplication(Activity this_, int display_width, int display_height) {
		started = true;
		firstStartMillis();
		return 0;
	}

	@Implementation
	public void stopApplication() {
		started = false;
	}

	@Implementation
	public boolean isRegistered() {
		return false;
	}

	@Implementation
	public int getTotalTrialDays() {
		return TRIAL_DAYS;
	}

	@Implementation
	public int getDaysUsed() {
		return (int)((ShadowSystem.currentTimeMillis() - firstStartMillis()) / DAY_MS);
	}

	@Implementation
	public String getCurrentRegKey() {
		return "";
	}

	/** Stands in for the licence server: every key is refused. */
	@Implementation
	public int register(String regNumber) {
		queueMessage(R.string.aboutregisterbutton, R.string.cantregisteralert);
		return -1;
	}

	@Implementation
	public boolean isMessageWaiting() {
		return messageWaiting;
	}

	@Implementation
	public String getMessageTitle() {
		return messageTitle;
	}

	@Implementation
	public String getMessageText() {
		return messageText;
	}

	@Implementation
	public void clearMessage() {
		messageWaiting = false;
		messageTitle = "";
		messageText = "";
	}

	@Implementation
	public int getMediaVolumeID() {
		return Environment.getExternalStorageDirectory().getAbsolutePath().hashCode();
	}

	// ---- databases: rows of PathAwayDB's databases table; maps: files in PathAway/Maps ----

	static int typeCode(String dbType) {
		if ("track".equals(dbType)) return TYPE_TRACK;
		if ("route".equals(dbType)) return TYPE_ROUTE;
		return TYPE_POINTDB;
	}

	static File appFolder() {
		return new File(Environment.getExternalStorageDirectory(), "PathAway");
	}

	static File typeFolder(String dbType) {
		String[] names = { "Points", "Tracks", "Routes" };
		return new File(appFolder(), "map".equals(dbType) ? "Maps" : names[typeCode(dbType) - 1]);
	}

	PathAwayDB pathAwayDB() {
		return new PathAwayDB(context());
	}

	DBInfoType[] databases(String dbType) {
		DBInfoType[] list = pathAwayDB().getDatabasesDBInfo(context(), null, typeCode(dbType), 0);
		return list == null ? new DBInfoType[0] : list;
	}

	File[] maps() {
		File[] files = typeFolder("map").listFiles(File::isFile);
		if (files == null) return new File[0];
		Arrays.sort(files);
		return files;
	}

	String nameAt(String dbType, int index) {
		return "map".equals(dbType) ? maps()[index].getPath() : databases(dbType)[index].name;
	}

	/** The points of a database in its list order: routes and tracks by time, point databases by name. */
	List<PointInfoType> readPoints(String dbType, String dbName) {
		List<PointInfoType> points = new ArrayList<PointInfoType>();
		PathAwayDB db = pathAwayDB();
		DBInfoType info = db.openSortedByName(context(), dbName, 0, "pointdb".equals(dbType) ? 3 : 2);
		if (info == null) return points;
		if (info.numRecords > 0 && db.seekPointFirst(context(), info) == 0) {
			do {
				PointInfoType pt = new PointInfoType();
				pt.id = db.getPointID(info.ptCursor);
				pt.dbID = info.id;
				pt.name = db.getPointName(info.ptCursor);
				pt.desc = db.getPointDesc(info.ptCursor);
				pt.iconStr = db.getPointIcon(info.ptCursor);
				pt.imagesList = db.getPointImagesList(info.ptCursor);
				pt.latitude = info.ptCursor.getDouble(PathAwayDB.PTINDEX_LAT);
				pt.longitude = info.ptCursor.getDouble(PathAwayDB.PTINDEX_LONG);
				pt.elevation = info.ptCursor.getDouble(PathAwayDB.PTINDEX_ELE);
				pt.creationDate = db.getPointDate(info.ptCursor);
				pt.timeStamp = db.getPointTimeStamp(info.ptCursor);
				pt.timeZoneOffset = db.getPointTimeZone(info.ptCursor);
				pt.iFlags = db.getPointFlags(info.ptCursor);
				pt.iNMDist = db.getPointNMDist(info.ptCursor);
				points.add(pt);
			} while (db.seekPointNext(context(), info) == 0);
		}
		db.closeDB(context(), info);
		return points;
	}

	String dateText(long seconds) {
		Date date = new Date(seconds * 1000);
		return DateFormat.getDateFormat(context()).format(date) + " " + DateFormat.getTimeFormat(context()).format(date);
	}

	@Implementation
	public int getDataInfoCount(String dbType) {
		return "map".equals(dbType) ? maps().length : databases(dbType).length;
	}

	@Implementation
	public String getDataInfoString(String dbType, String dbName, int index, String tag) {
		if (index < 0 || index >= getDataInfoCount(dbType)) return null;
		if ("map".equals(dbType)) {
			File map = maps()[index];
			if ("name".equals(tag)) return map.getPath();
			if ("html".equals(tag)) {
				return "<html><body><h2>" + StringEscapeUtils.escapeHtml4(map.getName()) + "</h2><p>"
						+ map.length() + " bytes</p></body></html>";
			}
			return "";
		}
		DBInfoType info = databases(dbType)[index];
		if ("name".equals(tag)) return info.name;
		String activity = info.activity == null ? "" : info.activity;
		if ("activity".equals(tag)) return activity;
		if ("html".equals(tag)) {
			String created = "";
			try { created = dateText(Long.parseLong(info.creationDate)); } catch (Exception e) { }
			return "<html><body><h2>" + StringEscapeUtils.escapeHtml4(new File(info.name).getName()) + "</h2>"
					+ "<p>Activity: " + StringEscapeUtils.escapeHtml4(Util.getActivityIconTitle(activity)) + "</p>"
					+ "<p>" + pathAwayDB().getNumPointRecords(context(), info.id) + " points</p>"
					+ "<p>Created: " + created + "</p></body></html>";
		}
		return "";
	}

	@Implementation
	public int createNewDatabase(String dbType) {
		String base = "route".equals(dbType) ? "Route" : "track".equals(dbType) ? "Track" : "Points";
		List<String> names = new ArrayList<String>();
		for (DBInfoType info : databases(dbType)) names.add(info.name);
		String name;
		int n = 1;
		do {
			name = new File(typeFolder(dbType), base + " " + n++).getPath();
		} while (names.contains(name));
		pathAwayDB().addDatabase(context(), name, typeCode(dbType), 0, 1, "",
				(int)(ShadowSystem.currentTimeMillis() / 1000), 0);
		return names.size();
	}

	@Implementation
	public void deleteDatabaseByIndex(String dbType, int index) {
		String name = nameAt(dbType, index);
		if ("map".equals(dbType)) {
			new File(name).delete();
		} else {
			int id = databases(dbType)[index].id;
			PathAwayDB db = pathAwayDB();
			SQLiteDatabase sql = db.getSQLDatabase(context());
			sql.delete("points", "dbID=?", new String[] { Integer.toString(id) });
			db.closeSQLDatabase();
			db.deleteDatabase(context(), id);
		}
		if (name.equals(followRouteName)) { followRouteName = ""; followState = 0; }
		if (name.equals(activeTrackName)) activeTrackName = "";
		if (name.equals(storePointsName)) storePointsName = "";
	}

	/** As ViewTracks calls it: type, old full name, new name, activity, notes, store-points flag. */
	@Implementation
	public int saveDBInfo(String dbType, String oldName, String newName, String activity, String notes, boolean storePoints) {
		DBInfoType info = pathAwayDB().getDBInfo(context(), oldName);
		if (info == null) return -1;
		String fullName = new File(new File(oldName).getParent(), newName).getPath();
		pathAwayDB().updateDatabase(context(), info.id, fullName, activity);
		if (oldName.equals(followRouteName)) followRouteName = fullName;
		if (oldName.equals(activeTrackName)) activeTrackName = fullName;
		if (storePoints) storePointsName = fullName;
		else if (oldName.equals(storePointsName)) storePointsName = "";
		return 0;
	}

	@Implementation
	public String getStorePointsName() {
		return storePointsName;
	}

	@Implementation
	public void followDBIndex(String dbType, int index, int direction) {
		followState = direction;
		followRouteName = direction == 0 ? "" : nameAt(dbType, index);
	}

	@Implementation
	public int getFollowTrackState() {
		return followState;
	}

	@Implementation
	public String getFollowRouteName() {
		return followRouteName;
	}

	@Implementation
	public int activateTrackLog(String dbType, int index) {
		activeTrackName = nameAt(dbType, index);
		return 0;
	}

	@Implementation
	public String getActiveTrackName() {
		return activeTrackName;
	}

	@Implementation
	public void showMap(String mapName, String dbType, int pointIndex) {
		shownName = mapName;
	}

	@Implementation
	public void gotoCoords(double lat, double lng) {
		centerLat = lat;
		centerLng = lng;
	}

	@Implementation
	public void databaseModified(String updateType, String dbName) {
	}

	/** As ViewTracks calls it: type, database name, folder + "/" + name without extension, format, zip. */
	@Implementation
	public int exportToDataFile(String dbType, String dbName, String pathNoExt, String format, boolean zipAllFiles) {
		List<PointInfoType> points = readPoints(dbType, dbName);
		String title = StringEscapeUtils.escapeXml10(new File(dbName).getName());
		StringBuilder out = new StringBuilder();
		if ("pw".equals(format)) {
			out.append("name,latitude,longitude,elevation,notes\n");
			for (PointInfoType pt : points) {
				out.append(StringEscapeUtils.escapeCsv(pt.name)).append(',').append(pt.latitude).append(',')
						.append(pt.longitude).append(',').append(pt.elevation).append(',')
						.append(StringEscapeUtils.escapeCsv(pt.desc == null ? "" : pt.desc)).append('\n');
			}
		} else if ("gpx".equals(format)) {
			String[] tags = "route".equals(dbType) ? new String[] { "<rte>", "", "rtept", "", "</rte>" }
					: "track".equals(dbType) ? new String[] { "<trk>", "<trkseg>", "trkpt", "</trkseg>", "</trk>" }
					: new String[] { "", "", "wpt", "", "" };
			out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\"PathAway\">\n")
					.append(tags[0]).append(tags[0].isEmpty() ? "" : "<name>" + title + "</name>").append(tags[1]).append('\n');
			for (PointInfoType pt : points) {
				out.append(String.format(Locale.US, "<%s lat=\"%.6f\" lon=\"%.6f\"><ele>%.1f</ele><name>%s</name></%s>\n",
						tags[2], pt.latitude, pt.longitude, pt.elevation, StringEscapeUtils.escapeXml10(pt.name), tags[2]));
			}
			out.append(tags[3]).append(tags[4]).append("</gpx>\n");
		} else {
			out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><name>")
					.append(title).append("</name>\n");
			for (PointInfoType pt : points) {
				out.append(String.format(Locale.US, "<Placemark><name>%s</name><Point><coordinates>%.6f,%.6f,%.1f</coordinates></Point></Placemark>\n",
						StringEscapeUtils.escapeXml10(pt.name), pt.longitude, pt.latitude, pt.elevation));
			}
			out.append("</Document></kml>\n");
		}
		String ext = "pw".equals(format) ? "csv" : format;
		try (OutputStream file = new FileOutputStream(pathNoExt + "." + ext)) {
			byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
			if ("kmz".equals(format)) {
				ZipOutputStream zip = new ZipOutputStream(file);
				zip.putNextEntry(new ZipEntry("doc.kml"));
				zip.write(bytes);
				zip.finish();
			} else {
				file.write(bytes);
			}
			return 0;
		} catch (IOException e) {
			queueMessage(R.string.errorstring, R.string.writedbfailedstring);
			return -1;
		}
	}

	// ---- points ----

	static final String[] DATUMS = { "WGS 84", "NAD27", "NAD83", "ED50", "OSGB36" };
	static final double[] METRES_PER_ELEVATION_UNIT = { 0.3048, 1.0, 0.9144 };
	static final int[] ELEVATION_UNIT_NAMES = { R.string.pw41feetstring, R.string.pw41metresstring, R.string.pw41yardsstring };
	static final int[] COORD_FORMAT_NAMES = { R.string.pw43ddmmmmmstring, R.string.pw43ddmmssstring, R.string.pw43ddddddstring };

	/** The latitude/longitude format in use: the one chosen, or DD.DDDDD for a grid format. */
	int coordFormat() {
		return locPositionFormat < COORD_FORMAT_NAMES.length ? locPositionFormat : 2;
	}

	static String formatCoord(double value, char pos, char neg, int format) {
		char hemisphere = value < 0 ? neg : pos;
		double deg = Math.abs(value);
		if (format == 2) return String.format(Locale.US, "%c%.5f", hemisphere, deg);
		int whole = (int)deg;
		double min = (deg - whole) * 60;
		if (format == 0) return String.format(Locale.US, "%c%d %06.3f", hemisphere, whole, min);
		int wholeMin = (int)min;
		return String.format(Locale.US, "%c%d %02d %04.1f", hemisphere, whole, wholeMin, (min - wholeMin) * 60);
	}

	/** Reads "N47 30.000", "N47 30 00.0", "N47.50000" or a signed number back to degrees. */
	static double parseCoord(String text, char neg) {
		String t = text.trim().toUpperCase(Locale.US).replaceAll("[^0-9NSEW.\\- ]", " ").trim();
		double sign = 1;
		if (!t.isEmpty() && "NSEW".indexOf(t.charAt(0)) >= 0) {
			if (t.charAt(0) == neg) sign = -1;
			t = t.substring(1).trim();
		}
		if (t.startsWith("-")) { sign = -sign; t = t.substring(1); }
		String[] parts = t.trim().split("\\s+");
		double value = 0;
		for (int i = 0; i < parts.length && i < 3; i++) value += Double.parseDouble(parts[i]) / Math.pow(60, i);
		return sign * value;
	}

	PointInfoType findPoint(String dbType, String dbName, int recordID) {
		for (PointInfoType pt : readPoints(dbType, dbName)) if (pt.id == recordID) return pt;
		return null;
	}

	String positionText(PointInfoType pt) {
		return formatCoord(pt.latitude, 'N', 'S', coordFormat()) + " " + formatCoord(pt.longitude, 'E', 'W', coordFormat());
	}

	String elevationText(double metres) {
		return String.format(Locale.US, "%.1f", metres / METRES_PER_ELEVATION_UNIT[eleUnits]);
	}

	@Implementation
	public int editPointInfo(String dbType, String dbName, int recordID) {
		editPoint = findPoint(dbType, dbName, recordID);
		editDbName = dbName;
		return editPoint == null ? -1 : 0;
	}

	@Implementation
	public void editPointSetFormattedLocation(int format) {
		if (editPoint == null) return;
		northingStr = formatCoord(editPoint.latitude, 'N', 'S', coordFormat());
		eastingStr = formatCoord(editPoint.longitude, 'E', 'W', coordFormat());
		gridStr = "";
		elevationStr = elevationText(editPoint.elevation);
	}

	@Implementation
	public boolean isGridFormat(int index) {
		return false;
	}

	@Implementation
	public String getCoordNameStr(int displayIndex) {
		return context().getString(COORD_FORMAT_NAMES[coordFormat()]);
	}

	@Implementation
	public String getCoordDatumName(int index) {
		return DATUMS[datumIndex];
	}

	@Implementation
	public String getElevationUnitsFullStr() {
		return context().getString(ELEVATION_UNIT_NAMES[eleUnits]);
	}

	@Implementation public String editPointGetName() { return editPoint.name; }
	@Implementation public void editPointSetName(String v) { editPoint.name = v; }
	@Implementation public String editPointGetDesc() { return editPoint.desc; }
	@Implementation public void editPointSetDesc(String v) { editPoint.desc = v; }
	@Implementation public String editPointGetIconStr() { return editPoint.iconStr; }
	@Implementation public void editPointSetIconStr(String v) { editPoint.iconStr = v; }
	@Implementation public String editPointGetImagesListStr() { return editPoint.imagesList; }
	@Implementation public void editPointSetImagesListStr(String v) { editPoint.imagesList = v; }
	@Implementation public String editPointGetNorthingStr() { return northingStr; }
	@Implementation public void editPointSetNorthingStr(String v) { northingStr = v; }
	@Implementation public String editPointGetEastingStr() { return eastingStr; }
	@Implementation public void editPointSetEastingStr(String v) { eastingStr = v; }
	@Implementation public String editPointGetGridStr() { return gridStr; }
	@Implementation public void editPointSetGridStr(String v) { gridStr = v; }
	@Implementation public String editPointGetElevationStr() { return elevationStr; }
	@Implementation public void editPointSetElevationStr(String v) { elevationStr = v; }
	@Implementation public void editPointSetStorageLocation(int editPointIndex) { }

	/** Parses the texts back and writes the point; a text that can't be read keeps the old value. */
	@Implementation
	public void savePointInfo() {
		if (editPoint == null) return;
		try {
			editPoint.latitude = parseCoord(northingStr, 'S');
			editPoint.longitude = parseCoord(eastingStr, 'W');
		} catch (NumberFormatException e) { }
		try {
			editPoint.elevation = Double.parseDouble(elevationStr.trim()) * METRES_PER_ELEVATION_UNIT[eleUnits];
		} catch (NumberFormatException e) { }
		writePoint(editDbName, editPoint.id, editPoint);
	}

	int writePoint(String dbName, int updateID, PointInfoType pt) {
		PathAwayDB db = pathAwayDB();
		DBInfoType info = db.getDBInfo(context(), dbName);
		pt.dbID = info.id;
		return db.writePoint(context(), info, updateID, pt);
	}

	@Implementation
	public String getPointInfoData(String dbType, String dbName, int recordID, String dataType) {
		PointInfoType pt = findPoint(dbType, dbName, recordID);
		if (pt == null) return null;
		return "<html><body><h2>" + StringEscapeUtils.escapeHtml4(pt.name) + "</h2>"
				+ "<p>" + positionText(pt) + "</p>"
				+ "<p>" + elevationText(pt.elevation) + " " + getElevationUnitsFullStr() + "</p>"
				+ "<p>" + (pt.desc == null ? "" : pt.desc) + "</p></body></html>";
	}

	@Implementation
	public int setSelectedPoint(String dbType, String dbName, int recordID, boolean isNewPoint, boolean isComingFromDataManager) {
		selectedPoint = findPoint(dbType, dbName, recordID);
		return selectedPoint == null ? -1 : 0;
	}

	/** Appends a copy of a point after the last point of a route, in its time order. */
	void appendToRoute(String routeName, PointInfoType pt) {
		List<PointInfoType> points = readPoints("route", routeName);
		PointInfoType copy = new PointInfoType();
		copy.name = pt.name;
		copy.desc = pt.desc;
		copy.iconStr = pt.iconStr;
		copy.imagesList = pt.imagesList;
		copy.latitude = pt.latitude;
		copy.longitude = pt.longitude;
		copy.elevation = pt.elevation;
		copy.creationDate = (int)(ShadowSystem.currentTimeMillis() / 1000);
		copy.timeStamp = points.isEmpty() ? 1 : points.get(points.size() - 1).timeStamp + 1;
		writePoint(routeName, -1, copy);
		lastRouteName = routeName;
	}

	String newRoute() {
		return nameAt("route", createNewDatabase("route"));
	}

	@Implementation
	public void addSelectedPointToCurrentRoute() {
		if (selectedPoint == null) return;
		String route = lastRouteName;
		DBInfoType followed = pathAwayDB().getDBInfo(context(), followRouteName);
		if ((followState == Globals.FOLLOWTRACK_FORWARD || followState == Globals.FOLLOWTRACK_BACKWARD)
				&& followed != null && followed.type == TYPE_ROUTE) {
			route = followRouteName;
		}
		if (route.isEmpty() || pathAwayDB().getDBInfo(context(), route) == null) route = newRoute();
		appendToRoute(route, selectedPoint);
	}

	@Implementation
	public void newRouteAtSelectedPoint() {
		if (selectedPoint != null) appendToRoute(newRoute(), selectedPoint);
	}

	/** A new route from the last position given to gotoCoords to the selected point. */
	@Implementation
	public void newRouteFromCurrentToSelectedPoint() {
		if (selectedPoint == null) return;
		String route = newRoute();
		PointInfoType start = new PointInfoType();
		start.name = "Start";
		start.desc = "";
		start.iconStr = "0";
		start.latitude = centerLat;
		start.longitude = centerLng;
		appendToRoute(route, start);
		appendToRoute(route, selectedPoint);
	}

	@Implementation
	public void setNavigateToSelectedPoint() {
		if (selectedPoint == null) return;
		followState = Globals.FOLLOWTRACK_TOPOINT;
		followPointName = selectedPoint.name;
	}

	@Implementation
	public String getFollowPointName() {
		return followPointName;
	}

	/** As ViewPoints calls it: type, database name, record id, direction (-1 up, 1 down). */
	@Implementation
	public int routeMoveRecord(String dbType, String dbName, int recordID, int direction) {
		List<PointInfoType> points = readPoints(dbType, dbName);
		int from = -1;
		for (int i = 0; i < points.size(); i++) if (points.get(i).id == recordID) from = i;
		int to = from + direction;
		if (from < 0 || to < 0 || to >= points.size()) return -1;
		PointInfoType a = points.get(from), b = points.get(to);
		int stamp = a.timeStamp;
		a.timeStamp = b.timeStamp;
		b.timeStamp = stamp;
		writePoint(dbName, a.id, a);
		writePoint(dbName, b.id, b);
		return 0;
	}

	// ---- settings ----

	static final String[] DIST_UNIT_LABELS = { "km", "mi", "nm" };

	@Implementation
	public void setPrefsGeneral(int autoRotate, int preferedDistUnitsIndex, int prefsDefaultElevationUnit,
			int prefsOnStartup, int prefsStayLit, int prefsRecOpt) {
		this.autoRotate = autoRotate;
		distUnits = preferedDistUnitsIndex;
		eleUnits = prefsDefaultElevationUnit;
		startupPrefs = prefsOnStartup;
		stayOn = prefsStayLit;
		trackRecordBy = prefsRecOpt;
	}

	@Implementation public int getPrefsGeneralAutoRotateScreen() { return autoRotate; }
	@Implementation public int getPrefsGeneralDistUnits() { return distUnits; }
	@Implementation public int getPrefsGeneralEleUnits() { return eleUnits; }
	@Implementation public int getPrefsGeneralStartupPrefs() { return startupPrefs; }
	@Implementation public int getPrefsGeneralStayOn() { return stayOn; }
	@Implementation public int getPrefsGeneralTrackRecordBy() { return trackRecordBy; }

	@Implementation
	public void setPrefsCoords(int datumIndex, int locPositionFormat) {
		this.datumIndex = datumIndex;
		this.locPositionFormat = locPositionFormat;
	}

	@Implementation public int getPrefsCoordsDefaultDatumIndex() { return datumIndex; }
	@Implementation public int getPrefsCoordsLocPositionFormat() { return locPositionFormat; }
	@Implementation public String[] getDatumStringList() { return DATUMS.clone(); }
	@Implementation public String getDistUnitsLabel() { return DIST_UNIT_LABELS[distUnits]; }

	@Implementation public int getTrackingTimeIntervalIndex() { return trackingTimeIntervalIndex; }
	@Implementation public int setTrackingTimeIntervalIndex(int newIndex) { trackingTimeIntervalIndex = newIndex; return 0; }
	@Implementation public float getTrackingDistInterval() { return trackingDistInterval; }
	@Implementation public int setTrackingDistInterval(float newVal) { trackingDistInterval = newVal; return 0; }
	@Implementation public float getTrackingElevationCorrection() { return trackingElevationCorrection; }
	@Implementation public int setTrackingElevationCorrection(float newVal) { trackingElevationCorrection = newVal; return 0; }

	@Implementation
	public int initPrefsMapDisplay() {
		pendingMapDisplay = mapDisplayFlags.clone();
		return mapDisplayFlags.length;
	}

	@Implementation public int getPrefsMapDisplayStringID(int index) { return MAP_DISPLAY_STRINGS[index]; }
	@Implementation public int getPrefsMapDisplayFlags(int index) { return mapDisplayFlags[index]; }
	@Implementation public void setPrefsMapDisplayFlag(int index, int flags) { pendingMapDisplay[index] = flags; }
	@Implementation public void setPrefsMapDisplay() { mapDisplayFlags = pendingMapDisplay.clone(); }

	@Implementation
	public int initPrefsAlarmsDisplay() {
		pendingAlarms = alarmFlags.clone();
		pendingAllAlarms = allAlarms;
		return alarmFlags.length;
	}

	@Implementation public int getPrefsAlarmsDisplayStringID(int index) { return ALARM_STRINGS[index]; }

	/** Index -1 is the all-alarms switch. */
	@Implementation
	public int getPrefsAlarmsDisplayFlags(int index) {
		return index < 0 ? allAlarms : alarmFlags[index];
	}

	@Implementation
	public void setPrefsAlarmsDisplayFlag(int index, int flags) {
		if (index < 0) pendingAllAlarms = flags;
		else pendingAlarms[index] = flags;
	}

	@Implementation
	public void setPrefsAlarmsDisplay() {
		alarmFlags = pendingAlarms.clone();
		allAlarms = pendingAllAlarms;
	}

	// ---- web maps and the map service account ----

	static final int XTRAVERSE_HAVELOGININFO = 0x04;
	static final int XTRAVERSE_ACCOUNTERRORLOGIN = 0x08;

	/** As its callers call it: source, type, download state, show-cached state. */
	@Implementation
	public void setWebMapSource(int source, int type, int downloadState, int showCachedState) {
		webMapSource = source;
		webMapType = type;
		webMapDownloadState = downloadState;
		webMapShowCachedState = showCachedState;
	}

	@Implementation public int getWebMapSource() { return webMapSource; }
	@Implementation public int getWebMapType() { return webMapType; }
	@Implementation public int getWebMapDownloadState() { return webMapDownloadState; }
	@Implementation public int getWebMapShowCachedMapsState() { return webMapShowCachedState; }

	@Implementation
	public String getWebMapsFolder() {
		return new File(appFolder(), "WebMaps").getPath();
	}

	@Implementation
	public void setXTraverseAccountInfo(String name, String password) {
		accountName = name;
		accountPassword = password;
		validationTried = false;
	}

	@Implementation public String getXTraverseAccountName() { return accountName; }
	@Implementation public String getXTraversePassword() { return accountPassword; }

	/** Stands in for the service's sign-in, which is not rebuilt: no account is ever validated. */
	@Implementation
	public void validateXTraverseAccount() {
		validationTried = true;
	}

	@Implementation
	public int getXTraverseStatus() {
		int status = 0;
		if (!accountName.isEmpty()) status |= XTRAVERSE_HAVELOGININFO;
		if (validationTried) status |= XTRAVERSE_ACCOUNTERRORLOGIN;
		return status;
	}

	@Implementation
	public String[] getXTraverseMapList() {
		return null;
	}

	// ---- trip and dash items ----

	/** As ResetTripDialog calls it: format, follow the active route (1) or stop (0), -1, reset the trip (1). */
	@Implementation
	public void startNewTrip(int formatIndex, int followActiveRoute, int tripEleFormatIndex, int resetTrip) {
		if (followActiveRoute == 0) {
			followState = 0;
			followRouteName = "";
			followPointName = "";
		}
		if (resetTrip != 0) tripResets++;
	}

	/** As DashItemDialog calls it: dash index, setting, data id, data font, units font. */
	@Implementation
	public void dashItemSetSetting(int dashIndex, int setting, int dataID, int dataFont, int unitsFont) {
		dashItems.put(dashIndex, new int[] { setting, dataID, dataFont, unitsFont });
	}

	@Implementation
	public int dashItemGetSetting(int dashIndex) {
		int[] item = dashItems.get(dashIndex);
		return item == null ? 0 : item[0];
	}

	// ---- HTTP requests that the app runs for the engine ----

	@Implementation
	public void initJNIMethods(Activity a) {
		httpHost = a;
	}

	@Implementation
	public void httpRequestCompleted(int err, String url, String fileName) {
		lastFileResult = new Object[] { err, url, fileName };
	}

	@Implementation
	public void httpStringRequestCompleted(int err, String url, String outStr, int idRef) {
		lastStringResult = new Object[] { err, url, outStr, idRef };
	}
}
