package com.belvinor.parse;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Gallery albums. Each album is a map with the keys album_id, albumname, thumbnail_imgurl,
 * thumbnail_imgdate and photocount.
 */
public class AlbumInfo {
	private String version;
	/**
	 * Starts empty, so an answer that failed to parse gives an empty album list, not null.
	 */
	private ArrayList<HashMap<String, String>> albumList = new ArrayList<HashMap<String, String>>();

	public AlbumInfo() {
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<HashMap<String, String>> getAlbumList() {
		return albumList;
	}

	public void setAlbumList(ArrayList<HashMap<String, String>> albumList) {
		this.albumList = albumList;
	}
}
