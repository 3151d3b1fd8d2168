package com.belvinor.gps;

/**
 * Told by CurrentLocationManager each time it has taken a new location; the best one so far is
 * then in CurrentLocationManager.getBestLocation().
 */
public interface MyLocationListener {

	void onLocationUpdateComplete();
}
