/*
 * Plain data holder for a preview payload read by Jackson, which maps the "Version",
 * "server_maintenance" and "API_Version" keys onto the annotated fields and binds the other public
 * fields by their names.
 */
package com.belvinor.parse;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class PreviewApp {
	public String title;
	public ArrayList<App> apps;

	public boolean showApps;
	
	@JsonProperty("Version")
	public String version;
	
	@JsonProperty("server_maintenance")
	public ServerMaintainance serverMaintenance;
	
	@JsonProperty("API_Version")
	public String apiVersion;
}
