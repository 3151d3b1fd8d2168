/*
 * Measures the straight-line distance from the current device location to a coordinate and turns a
 * distance in metres into a short label in kilometres or miles. Its two methods are independent:
 * callers pass the result of the first into the second.
 */
package com.belvinor.util;

import android.location.Location;

public class LocationUtils {

	
	/**
	 * Returns 0.0 when no current location is known; distanceTo yields a float in metres, widened
	 * here.
	 */
	public static double getDistanceInMeters(double lat,double lon,
	        Location currentLocation){
		
        // The empty provider name only makes a holder for the target coordinates.
        Location restLoc = new Location("");
        restLoc.setLatitude(lat);
        restLoc.setLongitude(lon);
        
        double distanceInMeters = 0.0D;
        if(currentLocation != null){
            distanceInMeters =
                currentLocation.distanceTo(restLoc);
        }
		
		return distanceInMeters;
	}
	
	public static String getDistance(double distInMeters, String unit){
		
        String dist = "";
        double distanceInMetres = distInMeters; 
        // Between 0 and 1,000,000 m the value is divided by 1000 and rounded to 1 decimal, e.g.
        // 2500 m gives 2.5 Km; zero or negative distances give "".
        if (unit.equalsIgnoreCase("Km")) {
            
        	// Convert metres to km
            if (0.0D < distanceInMetres && distanceInMetres < 1000000.0D) {
                dist =
                    ALCUtils.roundOfTODecimal(distanceInMetres / 1000.0D,
                                                   1) + " " + "Km";
            } else if (distanceInMetres > 0.0D) {
                dist = "1000+ Km";
            } else {
                dist = "";
            }
        } else if (unit.equalsIgnoreCase("Mi")) {
        	
        	// Convert metres to miles
            double distanceInMiles = distanceInMetres * 0.000621371D;
            if (distanceInMiles >= 1000.0D) {
                dist = "1000+ mi";
            } else {
                dist =
                    ALCUtils.roundOfTODecimal(distanceInMiles, 1) + " mi";
            }
        }
        
        return dist;
	}
}
