/*
 * Shows a restaurant's branches both as a pull-to-refresh list and as map markers. It first shows
 * any cached contacts JSON, then requests fresh data from the server. onCreate sets up the
 * MapView, loads and displays the cache, then sends the HTTP request, whose result arrives in
 * RestaurantContactHandler. Both paths end in setAdapterToRestaurantBranchList, which sorts
 * branches by distance, redraws markers and refills the adapter. Tapping a list row or a marker's
 * info window stores that branch in GlobalVariables and opens LocationDetailActivity.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.Restaurant;
import com.belvinor.parse.RestaurantDetail;
import com.belvinor.parse.Tab;
import com.belvinor.ui.adapter.BranchListAdapter;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshBase;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.belvinor.util.LocationUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Shows the branches of the current restaurant as a list and as
 * markers on a map.
 */
@SuppressLint("HandlerLeak")
public class LocationActivity extends BaseListActivity implements
		GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

	private static final String			LOGID				= LocationActivity.class
																	.getSimpleName();

	/**
	 * Maps each marker on the map to the index of its branch in mRestaurantDetail's list, so an
	 * info-window tap can find the branch; it is rebuilt on every addMarkersToMap call.
	 */
	private HashMap<Marker, Integer>	mMarkerObjectMap	= new HashMap<Marker, Integer>();
	/**
	 * Stays null until the MapView hands back a map, so methods that use it check for null first.
	 */
	private GoogleMap					mMap;

	/** This member contains the cache's restaurant json response */
	private String						cacheResponse;

	/** This is contains the complete restaurant information.
	 * This class modeled on the JSON Response which we received while 
	 * downloading the contact page information.
	 */
	private RestaurantDetail			mRestaurantDetail;

	/** This flag indicates whether the cache exits or not. */
	private boolean						isCacheContactJsonFileExits	= false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupViews(savedInstanceState); // Sets up the map views.
		initCacheInfoIfAny(); // If any cache exits of contact, then loads it initially.
		requestToGetContactsForRestaurantID(); // Requests to get updated information.
	}

	private void setupViews(Bundle savedInstanceState) {
		// The MapView must receive the saved state before setUpMapIfNeeded asks it for a map.
		getMapView().onCreate(savedInstanceState);
		setUpMapIfNeeded();
		MapsInitializer.initialize(this);
		setEmptyText(getString(ALCUtils.getResourceId("string", "no_branch_mssg")));
	}

	private void initCacheInfoIfAny() {
		// A null result means nothing is cached yet; the text is kept so the handler can compare
		// its version with the server's.
		cacheResponse = FileLoader.getCacheJSONResponseFileAsString(FileCache.CONTACTS_JSON());
		if (cacheResponse != null) {
			isCacheContactJsonFileExits = true;
		} else {
			isCacheContactJsonFileExits = false;
		}

		if (isCacheContactJsonFileExits) {
			ALCUtils.debugLog(LOGID, "--- Cache Restaurant/Branch List Load ---");
			mRestaurantDetail = getJSONResponseParseHandler().parseRestaurantContactResponse(cacheResponse);
			if (mRestaurantDetail != null && mRestaurantDetail.getRestaurantList().size() > 0) {
				addMarkersToMap(mRestaurantDetail.getRestaurantList());
			}
			setAdapterToRestaurantBranchList();
		}
	}

	@Override
	protected boolean hasMapTab() {
		return true;
	}

	private BranchListAdapter getBranchListAdapter() {
		// Creates the adapter on first use, so the cache and network paths fill the same instance.
		if (getListAdapter() == null) {
			setListAdapter(new BranchListAdapter(this));
		}
		return (BranchListAdapter) getListAdapter();
	}

	private void setAdapterToRestaurantBranchList() {
		if (mRestaurantDetail != null) {
			if (mRestaurantDetail.getRestaurantList().size() > 0) {

				showEmptyTextView(false);

				/* sort the restaurants branch list based on distance 
				 * and add pin to the maps corresponding list item.
				 */
				updateDistanceAndSortBranchList(mRestaurantDetail.getRestaurantList());
				// Markers are redrawn after sorting because mMarkerObjectMap stores list
				// positions, and onInfoWindowClick reads those positions from the sorted list.
				addMarkersToMap(mRestaurantDetail.getRestaurantList());

				getBranchListAdapter().setListData(mRestaurantDetail.getRestaurantList());
				getBranchListAdapter().notifyDataSetChanged();

			} else {
				showEmptyTextView(true);
			}
		}
		// Runs even when mRestaurantDetail is null, so the loading view is always hidden here.
		showLoadingView(false);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		super.onItemClick(adapter, v, position, id);
		getListView().setEnabled(false); // sets as false to avoid duplicate window launch

		// Gets restaurant/branch specific information and saves into global variable
		// and pushLocationDetailFragment method use this info to populate information.
		Restaurant branch = (Restaurant) adapter.getItemAtPosition(position);
		pushLocationDetailFragment(branch);

	}

	private void pushLocationDetailFragment(Restaurant branch) {
		Intent locationDetailIntent = new Intent(this, LocationDetailActivity.class);
		// Passes the tab's type and name on to the detail screen; the branch itself travels
		// through the GlobalVariables singleton, not the intent.
		locationDetailIntent.putExtra("tab_type", getIntent().getStringExtra("tab_type"));
		locationDetailIntent.putExtra("tab_name", getIntent().getStringExtra("tab_name"));
		GlobalVariables.getInstance().setSelectedBranch(branch);
		startActivity(locationDetailIntent);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		super.onRefresh(refreshView);
		// With the flag cleared, the handler replaces the list and cache without a version check,
		// and error toasts can show.
		isCacheContactJsonFileExits = false;
		showLoadingView(true);
		requestToGetContactsForRestaurantID();
	}

	private void requestToGetContactsForRestaurantID() {
		HttpConnection mHttpConnection = new HttpConnection(new RestaurantContactHandler(), this);
		// Builds the URL from the API server prefix, the current restaurant id and the index of
		// the key_tab extra; for id 12 and index 3 the path ends in v2/contact.php?rid=12&no=3.
		mHttpConnection.get(String.format("%sv2/contact.php?rid=%s&no=%s", ALCSettings.API_SERVER_URL, GlobalVariables.getInstance().getRestaurantId(), ((Tab) getIntent().getParcelableExtra("key_tab")).getIndex()));
	}

	private void updateRestaurantBranchListAndMaps(String response, RestaurantDetail restDetail) {
		// Saves the raw reply first, so the next launch's initCacheInfoIfAny can show it before
		// the network answers.
		FileLoader.cacheJSONResponseAsFile(response, FileCache.CONTACTS_JSON());
		mRestaurantDetail = restDetail;
		setAdapterToRestaurantBranchList();
	}

	/**
	 * Fetches the map from the map view if it has not been obtained yet
	 * and sets it up once it is available.
	 */
	private void setUpMapIfNeeded() {

		// Called from onCreate and again from each onResume, so a map that was not ready at
		// creation is picked up later.
		if (mMap == null) {
			
			mMap = getMapView().getMap();

			if (mMap != null) {
				setUpMap();
			}
		}
	}

	private void setUpMap() {
		mMap.setOnInfoWindowClickListener(this);
		mMap.setMyLocationEnabled(true);
	}

	/**
	 * Adds a marker for each branch with valid coordinates and fits the camera to them.
	 */
	private void addMarkersToMap(ArrayList<Restaurant> branchList) {
		
		ALCUtils.debugLog(LOGID, "addMarkersToMap()");

		// Clears the old markers before the index map is reset, so the map's entries match only
		// the current list.
		onClearMap();

		mMarkerObjectMap.clear();

		try {
			/** Receive the latitude and longitude from particular restaurants. **/
			LatLngBounds.Builder builder = new LatLngBounds.Builder();

			boolean shouldAnimateCamere = false;

			int size = branchList.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					Restaurant branch = branchList.get(i);
					// A branch whose latitude is exactly 0, or is NaN, never gets a marker.
					if (!Double.isNaN(branch.getLatitude()) && !Double.isNaN(branch.getLongitude()) && Double.compare(0.0, branch.getLatitude()) != 0) {
						// Only branches that ALCUtils.validGPSRange accepts, latitude against 90.0
						// and longitude against 180.0, get a marker and widen the bounds.
						if (ALCUtils.validGPSRange(branch.getLatitude(), 90.0) && ALCUtils.validGPSRange(branch.getLongitude(), 180.0)) {

							shouldAnimateCamere = true;
							LatLng latLng = new LatLng(branch.getLatitude(), branch.getLongitude());

							Marker marker = getMapView().getMap().addMarker(
									new MarkerOptions()
											.position(latLng)
											.title(branch.getBranchName())
											.snippet(branch.getAddress())
											.icon(BitmapDescriptorFactory.fromResource(ALCUtils.getResourceId("drawable", "marker"))));

							// Stores the position i, so the entry stays correct only while the
							// list order is unchanged.
							mMarkerObjectMap.put(marker, i);
							builder.include(latLng);
						}
					}
				}

				/**Set the latlng bounds to google map markers **/
				if (shouldAnimateCamere && mMap != null) {
					// The camera fit waits for the first camera change, when the map has a size
					// that newLatLngBounds can use. The listener then removes itself, so it fits
					// all the markers with 50 px padding once per call.
					mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
						@Override
						public void onCameraChange(CameraPosition cameraPosition) {
							mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
							mMap.setOnCameraChangeListener(null);
						}
					});
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private boolean checkReady() {
		return mMap != null;
	}

	public void onClearMap() {
		if (checkReady()) {
			mMap.clear();
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		
		// Reads the list index recorded for this marker in addMarkersToMap.
		int position = mMarkerObjectMap.get(marker);
		
		/** Make sure that the clicked list item pass the argument correctly. **/
		try {
			// Any failure here is only printed, and the tap then does nothing.
			Restaurant branch = mRestaurantDetail.getRestaurantList().get(position);
			pushLocationDetailFragment(branch);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
	
	private class DistanceComparator implements Comparator<Restaurant> {

		@Override
		public int compare(Restaurant lhs, Restaurant rhs) {
			// Puts nearer branches first: distances 80.0 and 120.5 give -1, so the 80 m branch
			// comes first.
			return lhs.getDistance() < rhs.getDistance() ? -1 : (lhs.getDistance() == rhs.getDistance() ? 0 : 1);
		}
	}

	private void updateDistanceAndSortBranchList(ArrayList<Restaurant> branchList) {
		// Without a current location, the list keeps the server's order and its distances are not
		// updated.
		Location cLocation = getLocation();
		if (cLocation != null && branchList != null) {
			double dist;
			for (Restaurant branch : branchList) {
				dist = LocationUtils.getDistanceInMeters(branch.getLatitude(), branch.getLongitude(), cLocation);
				branch.setDistance(dist);
				branch.setDistanceWithUnit(LocationUtils.getDistance(dist, mRestaurantDetail.getDistanceUnit()));
			}
			// Sorts in place, so the list held by mRestaurantDetail is reordered before it goes to
			// the adapter.
			Collections.sort(branchList, new DistanceComparator());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
		// Enables the list item clicks
		getListView().setEnabled(true);
		// The MapView needs each lifecycle call forwarded from the activity: here on resume, in
		// onPause before super, and in onDestroy and onLowMemory.
		getMapView().onResume();
		setUpMapIfNeeded();
	}

	@Override
	public void onPause() {
		getMapView().onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (getMapView() != null) {
			getMapView().onDestroy();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		getMapView().onLowMemory();
	}

	private class RestaurantContactHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case HttpConnection.DID_SUCCEED:
				// For DID_SUCCEED the message carries the response body as a String in obj.
				String serverResponse = (String) message.obj;
				ALCUtils.debugLog(LOGID, "---Restaurants---\n" + serverResponse + "\n---Response End---");
				RestaurantDetail restDetail = getJSONResponseParseHandler().parseRestaurantContactResponse(serverResponse);
				if (restDetail != null) {
					// With a cache on screen, the list is rebuilt only when
					// isServerAndCacheVersionSame reports a different version; otherwise only the
					// loading view is hidden.
					if (isCacheContactJsonFileExits) {
						ALCUtils.debugLog(LOGID, "---File already exits in Cache---");
						if (!getJSONResponseParseHandler().isServerAndCacheVersionSame(serverResponse, cacheResponse)) {
							ALCUtils.debugLog(LOGID, "---Both version's are not same---");
							updateRestaurantBranchListAndMaps(serverResponse, restDetail);
						} else {
							ALCUtils.debugLog(LOGID, "---Both version's are same---");
							showLoadingView(false);
						}
					} else {
						ALCUtils.debugLog(LOGID, "---File not exits in cache---");
						updateRestaurantBranchListAndMaps(serverResponse, restDetail);
						onPullToRefreshComplete();
					}
				} else {
					// A null parse result keeps what is displayed and only stops the refresh and
					// loading indicators.
					onPullToRefreshComplete();
					showLoadingView(false);
					ALCUtils.debugLog(LOGID, "Parsing Exception: Invalid JSON response");
				}
				break;
			
			case HttpConnection.DID_ERROR:
				onPullToRefreshComplete();
				showLoadingView(false);
				// The error is toasted only when no cache was loaded; after a pull-to-refresh the
				// flag is false, so errors always toast.
				if (!isCacheContactJsonFileExits) {
					showToastMessage(AlertUtils.SERVER_ERROR);
				}
				break;
			
			case HttpConnection.NO_NETWORK_CONNECTIVITY:
				onPullToRefreshComplete();
				showLoadingView(false);
				if (!isCacheContactJsonFileExits) {
					showToastMessage(AlertUtils.NO_NETWORK);
				}
				break;

			default:
				break;
			}
		}
	};

}
