/*
 * Plain data holder for a place: identifier, population and location.
 */
package model;

public class GeoVertex {
	public String id;
	public double population;
	
	public LatLong latLong;
}
