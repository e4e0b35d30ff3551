package com.galnevel.PathAway;

/**
 * Plain field holder for one point, as PathAwayDB.writePoint stores it.
 */
public class PointInfoType {
	public int id;
	public int dbID;
	public String name;
	public String desc;
	public String iconStr;
	public int version;
	public int creationDate;
	public double latitude;
	public double longitude;
	public double elevation;
	public int timeStamp;
	public int timeZoneOffset;
	public int imageID;
	public int iNMDist;
	public int iCourse;
	public int iFlags;
	public String imagesList;
}
