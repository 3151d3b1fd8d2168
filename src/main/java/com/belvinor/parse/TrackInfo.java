package com.belvinor.parse;

/**
 * Tracking holder kept in GlobalVariables. Nothing in the app fills or reads it beyond the
 * GlobalVariables accessors, so it carries no fields.
 */
public class TrackInfo {

	public TrackInfo() {
	}
}
