/*
 * Geographic point whose coordinates are fixed at construction; the two-argument constructor sets
 * altitude to 0, and only the gpsPoint flag, true by default, can change later.
 */
package model;

public class LatLong {

	public final double latitude;
	public final double longitude;
	public final double altitude;
	public boolean gpsPoint = true;

	public LatLong(double latitude, double longitude){
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = 0;
	}
	public LatLong(double latitude, double longitude, double altitude){
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
	}
	public void setGpsPoint(boolean gpsPoint){
		this.gpsPoint = gpsPoint;
	}
	public boolean isGpsPoint(){
		return gpsPoint;
	}
}
