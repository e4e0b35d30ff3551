/*
 * Stores named point lists and their points in one SQLite file on external storage, and walks
 * those points with a cursor. Each public method brackets its work with getSQLDatabase and
 * closeSQLDatabase, which count references so the file is opened once and closed when the last
 * user releases it. A caller opens a list with openSortedByName, which returns a DBInfoType that
 * carries the point cursor, the sort order and the current record number and id; the seek, count
 * and write methods read and reset that state and reopen the cursor through
 * ensurePointCursorExists. Point inserts run inside a transaction that stays open until a cursor
 * is needed or the last reference is closed, so a caller holding the list open batches many
 * inserts into one commit.
 */
package com.galnevel.PathAway;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

public class PathAwayDB 
{
	private static final String TAG = "PathAway";
	
	private static final String DATABASE_NAME = "pathaway";   //the old protected database
	private static final int OLDPROTECTED_DATABASE_VERSION = 4; //sqlite version
	protected static final String PASSWORD_SECRET =  "PASSWORD_SECRET_PLACEHOLDER";
	
	/**
	 * Version stamped into the file by the constructor; an older stored version is raised to this
	 * one after the tables and indexes are created.
	 */
	private static final int DATABASE_VERSION = 5; //sqlite version
	
	private static final String DATABASES_TABLE = "databases";
	private static final String CREATE_TABLE_DATABASES = 
		"create table if not exists " + DATABASES_TABLE + " (id integer primary key autoincrement, "
		+ "name text, desc text, activity text, version integer, creationDate text, modifiedDate text, "
		+ "latitudeTL float, longitudeTL float, latitudeBR float, longitudeBR float, "
		+ "timeZoneOffset float, modTimeZoneOffset float, type integer, subtype integer, sortID integer, pointListID integer);";

	private static final String POINTS_TABLE = "points";
	private static final String CREATE_TABLE_POINTS = 
		"create table if not exists " + POINTS_TABLE + " (id integer primary key autoincrement, "
		+ "dbID integer, name text, desc text, iconID text, version integer, creationDate int, "
		+ "latitude float, longitude float, elevation float, "
		+ "time float, timeStamp int, timeZoneOffset int, imageID integer, NMDist float, iFlags integer, iCourse integer, imagesList text);";
	
	/**
	 * Column positions in the projection built by getPointsCursor; the seek methods and the point
	 * getters read the current row by these numbers, so they must move together with that column
	 * list.
	 */
	static final int PTINDEX_ID = 0;
	static final int PTINDEX_DBID = 1;
	static final int PTINDEX_NAME = 2;
	static final int PTINDEX_DESC = 3;
	static final int PTINDEX_ICONSTR = 4;
	static final int PTINDEX_VERSION = 5;
	/**
	 * Position 6 in the projection is the creationDate column, so this index reads the creation
	 * date, not the time column.
	 */
	static final int PTINDEX_TIME = 6;
	static final int PTINDEX_LAT = 7;
	static final int PTINDEX_LONG = 8;
	static final int PTINDEX_ELE = 9;
	static final int PTINDEX_TIMSTAMP = 10;
	static final int PTINDEX_TIMEZONEOFFSET = 11;
	static final int PTINDEX_IMAGEID = 12;
	static final int PTINDEX_NMDIST = 13;
	static final int PTINDEX_FLAGS = 14;
	static final int PTINDEX_IMAGESLIST = 15;
	
	/**
	 * Shared connection, null whenever no caller holds a reference.
	 */
	private SQLiteDatabase db;
	/**
	 * Number of callers holding the connection; the file closes when it returns to zero.
	 */
	private int sqlDBCount = 0;
	/**
	 * 0 or 1 when changed only through beginTransaction, which opens a transaction only from 0.
	 */
	private int inTransaction = 0;
	
	public static String getOldProtectedDatabaseName() { return DATABASE_NAME; }
	
	/**
	 * Same path that getSQLDatabase opens.
	 */
	public static String getDatabaseFullName()
	{
		String massDir = Environment.getExternalStorageDirectory() + "/PathAway/";
		return massDir + "PathAwayAndroid.db";
	}


	
	public PathAwayDB(Context ctx) 
	{
		// Takes a reference that the closeSQLDatabase at the end of the constructor releases, so
		// on return the file is closed unless another caller already held it.
		getSQLDatabase(ctx);
		
		// Read before the tables are created so the version check sees the value stored in the
		// file.
		int ver = db.getVersion();

    	db.execSQL(CREATE_TABLE_DATABASES);
    	db.execSQL("create index if not exists name ON " + DATABASES_TABLE + " (name)");
    	
    	db.execSQL(CREATE_TABLE_POINTS);
    	initPointsIndex();
    	
    	// The version is only ever raised; a file already at version 5 or above is left as it is.
    	if (ver < DATABASE_VERSION)
    	{
        	try { db.setVersion(DATABASE_VERSION); }
    			catch (SQLException e) { e.printStackTrace(); }
    	}
    	
	 	closeSQLDatabase();
	}
	
	private void dropPointsIndex()
	{
		db.execSQL("drop index if not exists " + POINTS_TABLE + ".longitude");
    	db.execSQL("drop index if not exists " + POINTS_TABLE + ".name");
    	db.execSQL("drop index if not exists " + POINTS_TABLE + ".timeStamp");
	}
	
	private void initPointsIndex()
	{
    	db.execSQL("create index if not exists longitude ON " + POINTS_TABLE + " (longitude)");
    	db.execSQL("create index if not exists name ON " + POINTS_TABLE + " (name)");
    	db.execSQL("create index if not exists timeStamp ON " + POINTS_TABLE + " (timeStamp)");
	}
	
	/**
	 * Renames or re-labels the list with the given id, or inserts a new list when updateID is -1.
	 * update returns the rows changed and insert returns the new row id or -1, so either way a
	 * positive value means success; for example an update matching no row returns 0, and the
	 * method reports -1.
	 */
	public int updateDatabase(Context ctx, int updateID, String name, String activity)
	{  //returns 0 succeess, -1 failed
		int ret = -1;
		long returnID;
		getSQLDatabase(ctx);
		ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("activity", activity);
		if (updateID != -1)
			returnID = db.update(DATABASES_TABLE, values, "id=" + updateID, null);
		else
			returnID = db.insert(DATABASES_TABLE, null, values);
		if (returnID > 0)
			ret = 0;
		closeSQLDatabase();

		return ret;
	}
	
	public int deleteDatabase(Context ctx, int ID)
	{
		int rowsAffected;
		getSQLDatabase(ctx);
		rowsAffected = db.delete(DATABASES_TABLE, "id=" + ID, null);
		closeSQLDatabase();

		// Returns 0 if at least one row was removed; its points are left in the points table.
		return rowsAffected > 0 ? 0 : -1;
	}
		

	/**
	 * Creates a list row and returns its new row id, or -1 if the insert fails. The single time
	 * value is written as text to both creationDate and modifiedDate.
	 */
	public int addDatabase(Context ctx, String name, int type, int subType, int version, String activity, int time, int timeZoneOffset)
	{
		long returnValue;
		getSQLDatabase(ctx);
		ContentValues values = new ContentValues();
		values.put("name", name);
        values.put("type", type);
        values.put("subType", subType);
        values.put("version", version);
        values.put("activity", activity);
        values.put("creationDate", Integer.toString(time));
        values.put("modifiedDate", Integer.toString(time));
        values.put("timeZoneOffset", timeZoneOffset);

        returnValue = db.insert(DATABASES_TABLE, null, values);

       	int id = (int)returnValue;
		closeSQLDatabase();
        return id;
	}
	
	/**
	 * Returns the ids of all lists with the given type and subtype, in the order SQLite returns
	 * them; an empty array when none match.
	 */
	public int[] getDatabaseIDs(Context ctx, int type, int subtype)
	{
		int[] databases;
		
		getSQLDatabase(ctx);
		String[] columns = { "id" };
		String where = "type=" + type + " AND subtype =" + subtype;
		Cursor c = db.query(DATABASES_TABLE, columns, where, null, null, null, null);
		int numRows = c.getCount();
		c.moveToFirst();
		
		databases = new int[numRows];
		for (int row = 0; row < numRows; row++)
		{
			// col is reset per row and only column 0 is read, since the projection holds only id.
			int col = 0;
			databases[row] = c.getInt(col++);
			c.moveToNext();
		}
		c.close();
		closeSQLDatabase();
		
		return databases;
	}
	
	/**
	 * Returns the list row as strings in the order of the columns array, so index 1 is the name
	 * and index 16 the sortID; null when no row has this id.
	 */
	public String[] getDatabaseInfo(Context ctx, int id)
	{
		String[] columns = { "id", "name", "type", "subtype", "pointListID", "desc", "activity", "version", 
				"creationDate", "modifiedDate", "latitudeTL", "longitudeTL", "latitudeBR", "longitudeBR", 
				"timeZoneOffset", "modTimeZoneOffset", "sortID" };  
		String[] databaseData;
		
		getSQLDatabase(ctx);
		Cursor c = db.query(DATABASES_TABLE, columns, "id=" + id, null, null, null, null);
		int numRows = c.getCount();
		
		if (numRows != 0)
		{
			c.moveToFirst();
			databaseData = new String[columns.length];
			for (int col = 0; col < columns.length; col++)
			{
				databaseData[col] = c.getString(col);
			}
		
			c.close();
			closeSQLDatabase();
			return databaseData;
		}
		else
		{
			c.close();
			closeSQLDatabase();
			return null;
		}
	}
	
	/**
	 * Builds DBInfoType records for all lists, or only those matching type and subtype when type
	 * is non-zero; type 0 selects every list. Returns null both for a null cursor and for no rows,
	 * so callers cannot tell an empty table from a query failure. folderName is only logged.
	 */
	public DBInfoType[] getDatabasesDBInfo(Context ctx, String folderName, int type, int subtype)
	{
		getSQLDatabase(ctx);
		String[] columns = { "id", "name", "type", "subtype", "pointListID", "desc", "activity", "version", 
				"creationDate", "modifiedDate", "latitudeTL", "longitudeTL", "latitudeBR", "longitudeBR", 
				"timeZoneOffset", "modTimeZoneOffset", "sortID" };  
		String where = null;

		Globals.LogD(TAG, "getDatabasesDBInfo: " + folderName);
		if (type != 0)
		{
			where = "type=" + type + " AND subtype=" + subtype;
		}
        Cursor c = db.query(DATABASES_TABLE, columns, where, null, null, null, null);
        if (c == null)
        {
    		Globals.LogD(TAG, "getDatabasesDBInfo: " + "NULL Cursor");
        	closeSQLDatabase();
        	return null;
        }
        int numRows = c.getCount();
        DBInfoType[] databases;
        if (numRows > 0)
        {
       		c.moveToFirst();
       		databases = new DBInfoType[numRows];
       		for (int row = 0; row < numRows; row++)
       		{
       			int col = 0;
                databases[row] = new DBInfoType();
                // -1 marks the record count and position as unknown; no cursor is opened here.
                databases[row].numRecords = -1;
                databases[row].onRecordNumber = -1;
                databases[row].id = 0;
                String fullName = c.getString(col);
                c.getInt(col);
                databases[row].id = c.getInt(col++);
                databases[row].name = c.getString(col++);
                databases[row].type = c.getInt(col++);
                databases[row].subtype = c.getInt(col++);
                databases[row].pointListID = c.getInt(col++);
                databases[row].desc = c.getString(col++);
                databases[row].activity = c.getString(col++);
                databases[row].version = c.getInt(col++);
                databases[row].creationDate = c.getString(col++);
                databases[row].modifiedDate = c.getString(col++);
                databases[row].latitudeTL = c.getDouble(col++);
                databases[row].longitudeTL = c.getDouble(col++);
                databases[row].latitudeBR = c.getDouble(col++);
                databases[row].longitudeBR = c.getDouble(col++);
                databases[row].timeZoneOffset = c.getDouble(col++);
                databases[row].modTimeZoneOffset = c.getDouble(col++);
           		Globals.LogD(TAG, "getDatabasesDBInfo: " + databases[row].name + " activity: " + databases[row].activity);
                c.moveToNext();
       		}
       		c.close();
    		closeSQLDatabase();
       		return databases;
        }
        c.close();
		closeSQLDatabase();
		return null;
	}
	
	/**
	 * Returns every list row as a map keyed by column name, with id stored as a String and the
	 * numeric columns boxed; an empty Vector when the table is empty.
	 */
	public Vector<HashMap<String, Object>> getDatabases(Context ctx)
	{
		getSQLDatabase(ctx);
		String where = null;
        Cursor c = db.query(DATABASES_TABLE, 
        		new String[] { "id", "name", "type", "subtype", "pointListID", "desc", "activity", "version", 
        		"creationDate", "modifiedDate", "latitudeTL", "longitudeTL", "latitudeBR", "longitudeBR", 
        		"timeZoneOffset", "modTimeZoneOffset", "sortID" }, 
        		where, null, null, null, null);
        int numRows = c.getCount();
        c.moveToFirst();
        
        Vector<HashMap<String, Object>> databases = new Vector<HashMap<String, Object>>();
        
        for (int row = 0; row < numRows; row++)
        {
        	HashMap<String, Object> thisHash = new HashMap<String, Object>();
			int col = 0;
        	thisHash.put("id", c.getString(col++));
            thisHash.put("name", c.getString(col++));
            thisHash.put("type", c.getInt(col++));
            thisHash.put("subtype", c.getInt(col++));
            thisHash.put("pointListID", c.getInt(col++));
            thisHash.put("desc", c.getString(col++));
            thisHash.put("activity", c.getString(col++));
            thisHash.put("version", c.getInt(col++));
            thisHash.put("creationDate", c.getString(col++));
            thisHash.put("modifiedDate", c.getString(col++));
            thisHash.put("latitudeTL", c.getDouble(col++));
            thisHash.put("longitudeTL", c.getDouble(col++));
            thisHash.put("latitudeBR", c.getDouble(col++));
            thisHash.put("longitudeBR", c.getDouble(col++));
            thisHash.put("timeZoneOffset", c.getDouble(col++));
            thisHash.put("modTimeZoneOffset", c.getDouble(col++));
            thisHash.put("sortID", c.getInt(col++));
            databases.add(thisHash);
            c.moveToNext();
        }
        
        c.close();
        closeSQLDatabase();
        return databases;
	}

	/**
	 * Reference-counted open: the first call creates the PathAway directory and opens or creates
	 * the file, later calls only add one to the count. Each call must be matched by one
	 * closeSQLDatabase, or the file stays open.
	 */
	public SQLiteDatabase getSQLDatabase(Context ctx)
	{
		if (db == null)
		{
			String massDir = Environment.getExternalStorageDirectory() + "/PathAway/";

			//ensure PathAway directory exists, create if not
			File dbDir = new File(massDir);
			// mkdirs returns false when the directory already exists, so the result is not checked
			// and the open below reports any real failure.
			dbDir.mkdirs();
			db = SQLiteDatabase.openOrCreateDatabase(new File(massDir  
						+ "PathAwayAndroid.db"), null);
			
			sqlDBCount = 1;
		}
		else
			sqlDBCount++;

		Globals.LogD(TAG, "getSQLDatabase: " + sqlDBCount);
		
		return db;
	}

	/**
	 * Releases one reference. Only when the count reaches zero is any pending point transaction
	 * committed and the file closed, so inserts made while another reference is held stay in one
	 * open transaction.
	 */
	public void closeSQLDatabase()
	{
		if (db != null && sqlDBCount != 0)
		{
			sqlDBCount--;
			Globals.LogD(TAG, "closeSQLDatabase: " + sqlDBCount);
			if (sqlDBCount <= 0)
			{	try
				{
					// A transaction must be ended before close, so pending inserts are committed
					// here rather than left open.
					if (inTransaction > 0)
						endTransaction();
				}
				catch (Exception e)
				{
					Log.e(TAG, "closeSQLDatabase endTransaction exception.");
					e.printStackTrace();
				}
		
			sqlDBCount = 0;
			try
			{
				db.close();
			}
			catch (Exception e)
			{
				Log.e(TAG, "closeSQLDatabase db.close() exception.");
				e.printStackTrace();
			}
			// Clearing the field makes the next getSQLDatabase reopen the file.
			db = null;
			}
		}
	}

	/**
	 * Looks a list up by name and returns its row as a DBInfoType with no cursor and unknown count
	 * and position, or null if no row has that name. The name is passed through sqlEscapeString,
	 * which quotes it and doubles embedded single quotes, so names containing quotes match. When
	 * several rows share a name the first row returned is used.
	 */
	public DBInfoType getDBInfo(Context ctx, String name)
	{
		String[] columns = { "id", "name", "type", "subtype", "pointListID", "desc", "activity", "version", 
				"creationDate", "modifiedDate", "latitudeTL", "longitudeTL", "latitudeBR", "longitudeBR", 
				"timeZoneOffset", "modTimeZoneOffset", "sortID" };  
		DBInfoType fileInfo;
		getSQLDatabase(ctx);
		String escName = DatabaseUtils.sqlEscapeString(name); 
		
		Cursor c = db.query(DATABASES_TABLE, columns, "name=" + escName, null, null, null, null);
		if (c == null)
		{
			closeSQLDatabase();
			return null;
		}
		
		if (c.getCount() < 1)
		{
			c.close();
			closeSQLDatabase();
			return null;
		}
		c.moveToFirst();
		
		fileInfo = new DBInfoType();
		int col = 0;
        fileInfo.id = c.getInt(col++);
        fileInfo.name = c.getString(col++);
        fileInfo.type = c.getInt(col++);
        fileInfo.subtype = c.getInt(col++);
        fileInfo.pointListID = c.getInt(col++);
        fileInfo.desc = c.getString(col++);
        fileInfo.activity = c.getString(col++);
        fileInfo.version = c.getInt(col++);
        fileInfo.creationDate = c.getString(col++);
        fileInfo.modifiedDate = c.getString(col++);
        fileInfo.latitudeTL = c.getDouble(col++);
        fileInfo.longitudeTL = c.getDouble(col++);
        fileInfo.latitudeBR = c.getDouble(col++);
        fileInfo.longitudeBR = c.getDouble(col++);
        fileInfo.timeZoneOffset = c.getDouble(col++);
        fileInfo.modTimeZoneOffset = c.getDouble(col++);
        fileInfo.sortID = c.getInt(col++);
        fileInfo.ptCursor = null;
        fileInfo.numRecords = -1;
       	fileInfo.onRecordNumber = -1;
       
       	c.close();
		closeSQLDatabase();
		return fileInfo;
	}

	
	/**
	 * Opens a list for reading: getDBInfo's reference is released before return, and the
	 * getSQLDatabase below takes a reference that closeDB must release. sortID 1 orders points by
	 * longitude, 2 by timeStamp, 3 by name. With sortID 0 no cursor is opened here and numRecords
	 * stays -1; the first seek opens it with an empty order. Any other non-zero sortID opens the
	 * cursor at once with an empty order.
	 */
	public DBInfoType openSortedByName(Context ctx, String name, int mode, int sortID)
	{
		//returned DBInfoType should be closed when done to ensure db is closed, cursor closed, etc.
		DBInfoType fileInfo = getDBInfo(ctx, name);
		if (fileInfo == null)
			return null;
		
		// The list's own row id is used as the dbID of its points, not the pointListID column.
		int pointListID = fileInfo.id;
		getSQLDatabase(ctx);
		
		String orderBy = "";
		if (sortID != 0)
		{
			if (sortID == 1)
				orderBy = "longitude ASC";
			else if (sortID == 2)
				orderBy = "timeStamp ASC";
			else if (sortID == 3)
				orderBy = "name ASC";

			closePtCursor(ctx, fileInfo);
			fileInfo.ptCursor = getPointsCursor(ctx, pointListID, orderBy);
			if (fileInfo.ptCursor != null)
				fileInfo.numRecords = fileInfo.ptCursor.getCount();
			else
				fileInfo.numRecords = -1;
		}
	   	// Position starts at 0 with no record id, so seekPointNext from here moves to the second
	   	// row; call seekPointFirst to load the first record id.
	   	fileInfo.onRecordNumber = 0;
	   	fileInfo.onRecordID = -1;
	   	fileInfo.orderBy = orderBy;
		
		return fileInfo;
	}

	/**
	 * Safe to call repeatedly; clearing the field makes ensurePointCursorExists reopen the cursor
	 * next time.
	 */
	public void closePtCursor(Context ctx, DBInfoType fileInfo)
	{
		if (fileInfo == null)
			return;
		if (fileInfo.ptCursor == null)
			return;
		fileInfo.ptCursor.close();
		fileInfo.ptCursor = null;
		return;
	}
	
	/**
	 * Counterpart to openSortedByName: closes the cursor and releases the reference that method
	 * took.
	 */
	public void closeDB(Context ctx, DBInfoType fileInfo)
	{
		closePtCursor(ctx, fileInfo);
		closeSQLDatabase();
		return;
	}

	public void beginTransaction()
	{
		if (inTransaction == 0)
		{
			db.beginTransaction();
			inTransaction++;
		}
	}
	
	/**
	 * Commits only when leaving depth 1, marking the transaction successful first so its inserts
	 * are kept.
	 */
	public void endTransaction()
	{
		if (inTransaction == 1)
		{
			inTransaction--;
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		else if (inTransaction > 0)
			inTransaction--;
	}

	/**
	 * Writes one point: updates the row updateID when it is not -1, else inserts. Returns the row
	 * id on success, -1 when the update matched no row or the insert failed, and also stores that
	 * value in ptInfo.id. A timeStamp of -1 leaves that column out, so an insert stores NULL and
	 * an update keeps the old value.
	 */
	public int writePoint(Context ctx, DBInfoType dbInfo, int updateID, PointInfoType ptInfo)
	{
		long returnID;
		int id;
		getSQLDatabase(ctx);
        ContentValues values = new ContentValues();
        values.put("dbID", ptInfo.dbID);
        values.put("name", ptInfo.name);
        values.put("desc", ptInfo.desc);
        values.put("iconID", ptInfo.iconStr);
        values.put("version", ptInfo.version);
        values.put("creationDate", ptInfo.creationDate);
        values.put("latitude", ptInfo.latitude);
        values.put("longitude", ptInfo.longitude);
        values.put("elevation", ptInfo.elevation);
        // creationDate is also stored as a double in the time column, so both columns hold the
        // same value.
        values.put("time", (double) ptInfo.creationDate);
        values.put("timeZoneOffset", ptInfo.timeZoneOffset);
        values.put("imageID", ptInfo.imageID);
        values.put("NMDist", (float) ptInfo.iNMDist);
        values.put("iCourse", ptInfo.iCourse);
        values.put("iFlags", ptInfo.iFlags);
        values.put("imagesList", ptInfo.imagesList);
        if (ptInfo.timeStamp != -1)
        	values.put("timeStamp", ptInfo.timeStamp);
		// The open point cursor and the cached count no longer match the table after this write,
		// so both are dropped. ensurePointCursorExists reopens the cursor when next needed.
		if (dbInfo.ptCursor != null)
		{
			dbInfo.ptCursor.close();
			dbInfo.ptCursor = null;
		   	dbInfo.onRecordNumber = -1;
		}
		dbInfo.numRecords = -1;

		if (updateID != -1)
		{
			returnID = db.update(POINTS_TABLE, values, "id=" + updateID, null);
			if (returnID >= 1)
				returnID = updateID;
			else
				returnID = -1;
		}
		else
		{
			// The insert joins the pending transaction instead of committing at once; it is
			// committed when a seek calls ensurePointCursorExists or when the last reference is
			// closed in closeSQLDatabase below.
			beginTransaction();
			returnID = db.insert(POINTS_TABLE, null, values);
		}
		id = (int) returnID;
	   	// The record id is cleared on both paths, so callers must seek again before relying on
	   	// onRecordID.
	   	dbInfo.onRecordID = -1;
	   	ptInfo.id = id;
		closeSQLDatabase();
		return id;
	}

	/**
	 * Deletes only when the record belongs to the given list, returning 0 if a row was removed and
	 * -1 otherwise. It uses the connection without taking a reference, so a caller must already
	 * hold one, for example through openSortedByName.
	 */
	public int deleteDBRecord(Context ctx, int pointListID, int recordID)
	{
		int rowsAffected = db.delete(POINTS_TABLE, "dbID=" + pointListID + " AND id=" + recordID, null);
		return rowsAffected > 0 ? 0 : -1;
	}

	/**
	 * After a delete the cursor, count and position are dropped so the next seek rereads the
	 * points.
	 */
	public int deletePoint(Context ctx, DBInfoType dbInfo, int recordID)
	{
		int result;

		result = deleteDBRecord(ctx, dbInfo.id, recordID);
		closePtCursor(ctx, dbInfo);
		dbInfo.numRecords = -1;
		dbInfo.onRecordNumber = -1;
		return result;
	}
	
	/**
	 * Queries all points of one list in the column order given by the PTINDEX constants and
	 * positions the cursor on its first row. It uses the connection without taking a reference, so
	 * the caller must already hold one. An empty orderBy adds no sort.
	 */
	public Cursor getPointsCursor(Context ctx, int pointListID, String orderBy)
	{
		Cursor c = db.query(POINTS_TABLE, 
        		new String[] { "id", "dbID", "name", "desc", "iconID", "version", 
        		"creationDate", "latitude", "longitude", "elevation", "timeStamp", 
        		"timeZoneOffset", "imageID", "NMDist", "iFlags", "imagesList" }, "dbID=" + pointListID, null, null, null, orderBy);
        c.moveToFirst();
	     return c;
	}
	
	/**
	 * Returns -1 if the cursor could not be opened, otherwise the row count of the cursor,
	 * refreshed whenever the cursor is reopened.
	 */
	public int getRecordCount(Context ctx, DBInfoType dbInfo)
	{
		if (ensurePointCursorExists(ctx, dbInfo) != 0)
			return -1;
		else
			return dbInfo.numRecords;
	}
	
	public int seekPointFirst(Context ctx, DBInfoType dbInfo)
	{
		int result = 0;
		
		if (ensurePointCursorExists(ctx, dbInfo) != 0)
			result = -1;
		else
		{
			dbInfo.ptCursor.moveToFirst();
		   	dbInfo.onRecordNumber = 0;
		   	// getInt on the first row of an empty cursor is not guarded here; callers should check
		   	// the record count first.
		   	dbInfo.onRecordID = dbInfo.ptCursor.getInt(PTINDEX_ID);
		}
		return result;
	}
	
	/**
	 * Advances only while not on the last row: with 3 records and onRecordNumber 2 the check 2 < 2
	 * fails and -1 is returned with the position unchanged. onRecordNumber must match the cursor
	 * position for this check to be right.
	 */
	public int seekPointNext(Context ctx, DBInfoType dbInfo)
	{
		int result = -1;
		
		if (ensurePointCursorExists(ctx, dbInfo) != 0)
			result = -1;
		else
		{
			if (dbInfo.onRecordNumber < dbInfo.ptCursor.getCount() - 1)
			{
				if (dbInfo.ptCursor.moveToNext())
				{
					dbInfo.onRecordNumber++;
					dbInfo.onRecordID = dbInfo.ptCursor.getInt(PTINDEX_ID);
					result = 0;
				}
			}
		}
		return result;
	}
	
	/**
	 * Scans from the first row and stops at the first point whose longitude is at least the given
	 * value, returning that longitude and setting the position to that row. It finds the smallest
	 * such longitude only when the cursor is sorted by longitude (sortID 1). For example
	 * longitudes -10, 5, 20 and target 0 return 5 at record 1. -200, outside the valid longitude
	 * range, means no point qualified; -1 means the cursor could not be opened.
	 */
	public float seekFirstLongitude(Context ctx, DBInfoType dbInfo, float longitude)
	{
		int recordIndex;
		float dblong;
		
		if (ensurePointCursorExists(ctx, dbInfo) != 0)
			return -1;
		else
		{
			dbInfo.ptCursor.moveToFirst();
			for (recordIndex = 0; recordIndex < dbInfo.ptCursor.getCount(); recordIndex++)
			{
				dblong = dbInfo.ptCursor.getFloat(PTINDEX_LONG);
				if (dblong >= longitude)
				{
					dbInfo.onRecordNumber = recordIndex;
					dbInfo.onRecordID = dbInfo.ptCursor.getInt(PTINDEX_ID);
					return dblong;
				}
				else
				{
					if (!dbInfo.ptCursor.moveToNext())
						return -200;
				}
			}
			dbInfo.onRecordNumber = -1;
			dbInfo.onRecordID = -1;
			return -200;
		}
	}
	
	/**
	 * Moves back one row unless already at record 0, keeping onRecordNumber and the cursor
	 * position in step.
	 */
	public int seekPointPrev(Context ctx, DBInfoType dbInfo)
	{
		int result = -1;
		
		if (ensurePointCursorExists(ctx, dbInfo) != 0)
			result = -1;
		else
		{
			if (dbInfo.onRecordNumber > 0)
			{
				dbInfo.ptCursor.moveToPrevious();
				dbInfo.onRecordNumber--;
				dbInfo.onRecordID = dbInfo.ptCursor.getInt(PTINDEX_ID);
				result = 0;
			}
		}
		return result;
	}
	
	/**
	 * Returns 0 once a cursor is available and -1 if the query yields none. endTransaction runs
	 * first so inserts still pending in the transaction are committed before the cursor is built.
	 * An existing cursor is reused, so its count may be stale.
	 */
	public int ensurePointCursorExists(Context ctx, DBInfoType dbInfo)
	{
		//if the point cursor is open, do nothing, otherwise open
		//ends any pending point insert transaction before the points are read
		
		int result = -1;
		endTransaction();
		if (dbInfo.ptCursor == null)
		{
			dbInfo.ptCursor = getPointsCursor(ctx, dbInfo.id, dbInfo.orderBy);
			if (dbInfo.ptCursor == null) //problem opening cursor
			{
				dbInfo.numRecords = -1;
				return result;
			}
			dbInfo.numRecords = dbInfo.ptCursor.getCount();
		}
		return 0;
	}
	
	/**
	 * Goes to the last row only when the list has points; an empty list returns -1.
	 */
	public int seekPointLast(Context ctx, DBInfoType dbInfo)
	{
		int result = -1;

		if (ensurePointCursorExists(ctx, dbInfo) != 0)
			result = -1;
		else
		{
			if (dbInfo.numRecords > 0)
			{
				dbInfo.ptCursor.moveToLast();
				dbInfo.onRecordNumber = dbInfo.ptCursor.getCount() - 1;
				dbInfo.onRecordID = dbInfo.ptCursor.getInt(PTINDEX_ID);
				result = 0;
			}
		}
		return result;
	}
	
	/**
	 * Moves to a 0-based record number. Values at or above numRecords are rejected by the check,
	 * and negative values fail in moveToPosition, so both return -1 and keep the previous
	 * position.
	 */
	public int seekPointRecordNumber(Context ctx, DBInfoType dbInfo, int recordNumber)
   	{
   		int result = -1;

   		if (ensurePointCursorExists(ctx, dbInfo) != 0)
   			result = -1;
   		else
   		{
   			if (recordNumber < dbInfo.numRecords)
   			{
   				if (dbInfo.ptCursor.moveToPosition(recordNumber)) //fails if beyond records
   				{
   					dbInfo.onRecordNumber = recordNumber;
					dbInfo.onRecordID = dbInfo.ptCursor.getInt(PTINDEX_ID);
   					result = 0;
   				}
   			}
   		}
   		return result;
   	}

   	/**
   	 * Linear search for a point by its row id. Returns 0 and sets the position on a match, -200
   	 * when every row was checked without a match, and -1 when the cursor is empty or could not be
   	 * opened.
   	 */
   	public int seekPointRecordID(Context ctx, DBInfoType dbInfo, int recordID)
   	{
   		int recordIndex;
   		int result = -1;
   		int id;

   		if (ensurePointCursorExists(ctx, dbInfo) != 0)
   			result = -1;
   		else
   		{
   			dbInfo.ptCursor.moveToFirst();
   			for (recordIndex = 0; recordIndex < dbInfo.ptCursor.getCount(); recordIndex++)
   			{
   				id = dbInfo.ptCursor.getInt(PTINDEX_ID);
   				if (id == recordID)
   				{
					dbInfo.onRecordNumber = recordIndex;
					dbInfo.onRecordID = id;
					return 0;
   				}
   				else
   				{
   					if (!dbInfo.ptCursor.moveToNext())
   						return -200;
   				}
   			}
   		}
   		return result;
   	}

	/**
	 * Counts the list's points with a count query without opening a cursor; a list with no points
	 * gives 0.
	 */
	public int getNumPointRecords(Context ctx, int pointListID)
	{
		getSQLDatabase(ctx);
		int count = 0;
		Cursor c = db.rawQuery("select count(*) from points where dbID=" + pointListID, null);
		c.moveToFirst();
		count = c.getInt(0);
		c.close();
		closeSQLDatabase();
		return count;
	}

	/**
	 * Uses the open cursor's count when there is one, else the cached count, else a fresh count
	 * query; the result is stored in numRecords for the next call.
	 */
	public int getNumRecords(Context ctx, DBInfoType dbInfo)
	{
		if (dbInfo.ptCursor != null)
			dbInfo.numRecords = dbInfo.ptCursor.getCount();
		else
		{
			if (dbInfo.numRecords < 0)
				dbInfo.numRecords = getNumPointRecords(ctx, dbInfo.id);
		}

		return dbInfo.numRecords;
	}
	
	/**
	 * The getters below read the cursor's current row, so the caller must have positioned it with
	 * a seek method first.
	 */
	public String getPointName(Cursor c)
	{
		return c.getString(PTINDEX_NAME);
	}
	public String getPointDesc(Cursor c)
	{
		return c.getString(PTINDEX_DESC);
	}
	public String getPointIcon(Cursor c)
	{
		return c.getString(PTINDEX_ICONSTR);
	}
	public String getPointImagesList(Cursor c)
	{
		return c.getString(PTINDEX_IMAGESLIST);
	}
	
	public int getPointID(Cursor c)
	{
		return c.getInt(PTINDEX_ID);
	}
	public float getPointLatitude(Cursor c)
	{
		return c.getFloat(PTINDEX_LAT);
	}
	public float getPointLongitude(Cursor c)
	{
		return c.getFloat(PTINDEX_LONG);
	}
	public float getPointElevation(Cursor c)
	{
		return c.getFloat(PTINDEX_ELE);
	}
	public int getPointDate(Cursor c)
	{
		return c.getInt(PTINDEX_TIME);
	}
	public int getPointFlags(Cursor c)
	{
		return (c.getInt(PTINDEX_FLAGS));	
	}
	/**
	 * The stored float distance is truncated toward zero, so 12.9 is returned as 12.
	 */
	public int getPointNMDist(Cursor c)
	{
		return (int)c.getFloat(PTINDEX_NMDIST);
	}
	public int getPointCourse(Cursor c)
	{
		return 0; //not yet
	}
	public int getPointTimeZone(Cursor c)
	{
		return c.getInt(PTINDEX_TIMEZONEOFFSET);
	}
	public int getPointTimeStamp(Cursor c)
	{
		return c.getInt(PTINDEX_TIMSTAMP);
	}

	/**
	 * Copies a list's points into maps keyed by column name, with id as a String and timeStamp and
	 * timeZoneOffset as doubles. The maps take the columns from id through iFlags in projection
	 * order. An empty Vector is returned for a list with no points.
	 */
	public Vector<HashMap<String, Object>> getPoints(Context ctx, int pointListID, String orderBy)
	{
		getSQLDatabase(ctx);
		Cursor c = getPointsCursor(ctx, pointListID, orderBy);
        int numRows = c.getCount();
        c.moveToFirst();
        
        Vector<HashMap<String, Object>> points = new Vector<HashMap<String, Object>>();
        
        for (int row = 0; row < numRows; row++)
        {
        	HashMap<String, Object> thisHash = new HashMap<String, Object>();
        	int col = 0;
        	thisHash.put("id", c.getString(col++));
            thisHash.put("dbID", c.getInt(col++));
            thisHash.put("name", c.getString(col++));
            thisHash.put("desc", c.getString(col++));
            thisHash.put("iconID", c.getString(col++));
            thisHash.put("version", c.getInt(col++));
            thisHash.put("creationDate", c.getString(col++));
            thisHash.put("latitude", c.getDouble(col++));
            thisHash.put("longitude", c.getDouble(col++));
            thisHash.put("elevation", c.getDouble(col++));
            thisHash.put("timeStamp", c.getDouble(col++));
            thisHash.put("timeZoneOffset", c.getDouble(col++));
            thisHash.put("imageID", c.getInt(col++));
            thisHash.put("NMDist", c.getDouble(col++));
            thisHash.put("iFlags", c.getInt(col++));
            points.add(thisHash);
            c.moveToNext();
        }
        
        c.close();
        closeSQLDatabase();
        return points;
	}
}
