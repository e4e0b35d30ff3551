/*
 * Plain mutable record of a database's metadata: IDs, type and sort settings, a bounding box given
 * by top-left and bottom-right coordinates, time zone offsets, dates, the current record position
 * and two cursors.
 */
package com.galnevel.PathAway;

import android.database.Cursor;

public class DBInfoType {
	public int id;
	public int type;
	public int subtype;
	public int version;
	public String name;
	public String desc;
	public String activity;
	public int sortID;
	public String orderBy;
	public int pointListID;
	public double latitudeTL;
	public double longitudeTL;
	public double latitudeBR;
	public double longitudeBR;
	public double timeZoneOffset;
	public double modTimeZoneOffset;
	public String creationDate;
	public String modifiedDate;
	public int numRecords;
	public int onRecordNumber;
	public int onRecordID;
	public Cursor dbCursor;
	public Cursor ptCursor;
}
