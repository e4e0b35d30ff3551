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
import java.util.List;
import java.util.Locale;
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
	int displayWidth, displayHeight;

	int followState = 0;
	String followRouteName = "";
	String activeTrackName = "";
	String storePointsName = "";
	String shownName = "", shownType = "", modifiedName = "";
	double centerLat, centerLng;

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
		displayWidth = display_width;
		displayHeight = display_height;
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
	public int getDataInfoCount(String dbFileName) {
		return "map".equals(dbFileName) ? maps().length : databases(dbFileName).length;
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
		shownType = dbType;
	}

	@Implementation
	public void gotoCoords(double lat, double lng) {
		centerLat = lat;
		centerLng = lng;
	}

	@Implementation
	public void databaseModified(String updateType, String dbName) {
		modifiedName = dbName;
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
}
