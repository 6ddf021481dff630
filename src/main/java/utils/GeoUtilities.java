package utils;

import model.LatLong;

public class GeoUtilities {

	private static final double EARTH_RADIUS_IN_KM = 6371.0;

	/**
	 * GPS points give the great-circle distance in kilometres. Other points keep three coordinates
	 * in latitude, longitude and altitude and give the straight-line distance between them.
	 */
	public static double getDistance(LatLong from, LatLong to){
		if(from.isGpsPoint()){
			double dLat = Math.toRadians(to.latitude - from.latitude);
			double dLon = Math.toRadians(to.longitude - from.longitude);
			double a = Math.sin(dLat/2)*Math.sin(dLat/2)
					+ Math.cos(Math.toRadians(from.latitude))*Math.cos(Math.toRadians(to.latitude))*Math.sin(dLon/2)*Math.sin(dLon/2);
			return 2*EARTH_RADIUS_IN_KM*Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
		}
		double dx = to.latitude - from.latitude;
		double dy = to.longitude - from.longitude;
		double dz = to.altitude - from.altitude;
		return Math.sqrt(dx*dx + dy*dy + dz*dz);
	}
}
