/*
 * Lets the user pick an address by dragging a map so that its centre sits on the spot, then shows
 * the address for that centre. When the camera settles, an AsyncTask asks the platform Geocoder
 * for the address. If the Geocoder throws, a web geocoding request is sent, and a Handler parses
 * its JSON reply into the same label. The search box works the same way in the other direction: it
 * turns text into a location and moves the camera there. Tapping the label opens
 * OrderAddressActivity. When that screen returns RESULT_OK, its data is passed back to the caller.
 * Every MapView lifecycle callback is forwarded by hand from the activity.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belvinor.http.HttpConnection;
import com.belvinor.parse.GeocodeInfo;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.ui.widget.ALCToolbar;
import com.belvinor.ui.widget.TouchableWrapper;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.belvinor.util.activitylifecyclecallbackscompat.app.LifecycleDispatchFragmentActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * The activity listens for the my-location button and for camera changes, so that moving to the
 * user's own position also triggers an address lookup.
 */
public class OrderMapActivity extends LifecycleDispatchFragmentActivity implements
		GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnCameraChangeListener {

	private final static String LOGID = OrderMapActivity.class.getSimpleName();
	
	private GoogleMap mMap;
	private MapView mMapView;
	
	private FrameLayout mAnnotationFrame;
	private View mAnnotationTextContainer;
	private TextView mAddress;
	private TextView mAddressTitle;
	private ProgressBar mAnnotationSpinner;
	
	private TouchableWrapper mTouchFrame;
	
	private MenuItem mSearchItem;
	private ProgressBar mSearchSpinner;
	private JSONResponseParseHandler mJsonResponseParseHandler;
	
	/**
	 * Set by onMyLocationButtonClick and cleared by the next onCameraChange. Only the camera move
	 * that follows that button press starts a lookup. Drag-driven moves start their lookup from
	 * the touch wrapper instead.
	 */
	private boolean isMyLocationButtonClicked = false;
	
	/**
	 * One Toast, reused by showToastInCenter, which only swaps its text and gravity rather than
	 * building a new Toast for each message.
	 */
	private Toast mToastMessage;

	private ALCToolbar mToolbar;


	/**
	 * The lint check is suppressed because makeText below is not followed by show(). The toast is
	 * shown later, with new text each time.
	 */
	@SuppressLint("ShowToast")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ALCUtils.getResourceId("layout", "activity_order_map"));
		setupViews(savedInstanceState);
		
		// "Drag the map to the exact location of your address" prompt toast
		AlertUtils.showToast(this, "Drag the map to the exact location of your address");
		
		// Created after setupViews. Error toasts only come from async callbacks, which run after
		// onCreate returns, so this is set before they need it.
		mToastMessage = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	}

	private void setupViews(Bundle savedInstanceState) {
		findViewById(ALCUtils.getResourceId("id", "main_container")).setBackgroundColor(ALCSettings.BG_COLOR);
		
		mToolbar = (ALCToolbar) findViewById(ALCUtils.getResourceId("id", "toolbar_base"));
		mToolbar.setNavigationIcon(ALCUtils.getResourceId("drawable", "ic_done_new"));
		Drawable leftIcon = mToolbar.getNavigationIcon();
		if (leftIcon != null) {
			// mutate() makes the tint apply to this toolbar's copy only, so other users of the
			// same drawable resource are not recoloured.
			leftIcon.mutate().setColorFilter(ALCSettings.HEADER_COLOR,
					PorterDuff.Mode.SRC_IN);
			mToolbar.setNavigationIcon(leftIcon);
		}
		mToolbar.setTitle(ALCUtils.getResourceId("string", "title_address"));
		mToolbar.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSearchItem = mToolbar.setToolbarRightButton3(ALCUtils.getResourceId("drawable", "btn_search_new"), "Search", null);
		// Submitting the query runs the search. onQueryTextChange returns false, so typing gets
		// only the SearchView's default handling.
		mToolbar.formatSearchItem(mSearchItem, new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				getGeoLocationForSearch(query);
				return true;
			}
			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
		ALCToolbar.tintHeaderSearchView(mSearchItem);

		mSearchSpinner = (ProgressBar) findViewById(ALCUtils.getResourceId("id", "search_spinner"));
		
		mAddress = (TextView) findViewById(ALCUtils.getResourceId("id", "address"));
		mAddressTitle = (TextView) findViewById(ALCUtils.getResourceId("id", "address_title"));
		mAddressTitle.setText(ALCUtils.getResourceId("string", "tap_here_to_use"));
		mAnnotationSpinner = (ProgressBar) findViewById(ALCUtils.getResourceId("id", "spinner"));

		mMapView = (MapView) findViewById(ALCUtils.getResourceId("id", "mapview"));
		// MapView needs its onCreate with the saved state before getMap is called below.
		mMapView.onCreate(savedInstanceState);
		// mMap stays null if getMap returns null. onResume calls this again to retry.
		setUpMapIfNeeded();
		MapsInitializer.initialize(this);
		
		mAnnotationFrame = (FrameLayout) findViewById(ALCUtils.getResourceId("id", "annotation_frame"));
		mAnnotationTextContainer = findViewById(ALCUtils.getResourceId("id", "annotation_text_container"));
		mAnnotationFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent orderAddressIntent = new Intent(OrderMapActivity.this, OrderAddressActivity.class);
				orderAddressIntent.putExtra("address", mAddress.getText().toString());
				// This reads mMap, so the tap assumes the map was set up.
				orderAddressIntent.putExtra("latLng", mMap.getCameraPosition().target);
				orderAddressIntent.putExtra(OrderAddressActivity.KEY_VIEW_TYPE, OrderAddressActivity.ViewType.ADDRESS);
				// The request code is matched in onActivityResult, which forwards a successful
				// result.
				startActivityForResult(orderAddressIntent, PersonalDetailActivity.REQUEST_ADDRESS);
			}
		});

		mTouchFrame = (TouchableWrapper) findViewById(ALCUtils.getResourceId("id", "touch_frame"));
		// The flag is true while a finger is on the map and false when it lifts. This drives the
		// hide-spinner / lookup cycle.
		mTouchFrame.setOnWrapperTouchListener(new TouchableWrapper.OnWrapperTouchListener() {
			@Override
			public void onWrapperTouch(boolean viewIsTouched) {
				updateMapAnnotationOnTouch(viewIsTouched);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any other request or result code, such as a cancel, leaves this map screen open.
		if(requestCode == PersonalDetailActivity.REQUEST_ADDRESS && resultCode == RESULT_OK)
		{
			setResult(RESULT_OK, data);
			finish();
		}
	}

	private void setUpMap() {
		ALCUtils.debugLog(LOGID, "setUpMap()");

		mMap.setMyLocationEnabled(true);
		mMap.getUiSettings().setZoomControlsEnabled(false);
		mMap.setOnCameraChangeListener(this);
		mMap.setOnMyLocationButtonClickListener(this);
		
		String availableShippingAddress = getIntent().getStringExtra("shippingAddress");
		LatLng latLng = getIntent().getParcelableExtra("latLong");
		
		// A saved position is used only when both the "shippingAddress" text and the "latLong"
		// point are present. Otherwise "currentLocation" is tried. With neither, the camera keeps
		// its default and no lookup runs.
		if(!TextUtils.isEmpty(availableShippingAddress) && latLng != null)
		{
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
			updateMapAnnotationOnTouch(false);
		}
		else
		{
			Location loc = getIntent().getParcelableExtra("currentLocation");
			if(loc != null)
			{
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), 15));
				updateMapAnnotationOnTouch(false);
			}
		}
	}

	private void setUpMapIfNeeded() {
		// The null check makes setUpMap run once, even though onResume calls this method every
		// time.
		if (mMap == null) {
			mMap = mMapView.getMap();
			if (mMap != null) {
				setUpMap();
			}
		}
	}
	
	private void updateMapAnnotationOnTouch(boolean touchStatus)
	{
		// true means a drag is in progress. false means the camera has settled, so its centre is
		// reverse-geocoded.
		if(touchStatus)
		{
			mAnnotationTextContainer.setVisibility(View.GONE);
			mAnnotationSpinner.setVisibility(View.VISIBLE);;
		}
		else
		{
			// A new AddressTask starts on each call. Earlier tasks are not cancelled.
			new AddressTask().execute(mMap.getCameraPosition().target);
		}
	}
	
	private void updateMapAnnotationOnGeocoderResult(String result)
	{
		// An empty result only hides the spinner. After a drag the text container is still GONE,
		// so no label shows until a later lookup succeeds.
		if (!TextUtils.isEmpty(result)) {
			mAnnotationTextContainer.setVisibility(View.VISIBLE);;
			mAddressTitle.setText("Tap here to use");
			mAddress.setText(result);
			mAnnotationSpinner.setVisibility(View.GONE);
		}
		else
		{
			mAnnotationSpinner.setVisibility(View.GONE);
		}
	}
	
	public void getGeoLocationForSearch(String strSearch)
	{
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(mSearchItem);
		searchView.clearFocus();
		MenuItemCompat.collapseActionView(mSearchItem);
		
		// An empty query is only logged. The spinner is not shown and no task starts.
		if(strSearch.length() > 0)
		{
			mSearchSpinner.setVisibility(View.VISIBLE);
			new SearchTask(strSearch).execute();
		}
		else
		{
			ALCUtils.debugLog(LOGID, "Please enter address for search.");
		}
	}
	
	/**
	 * Forward geocoding runs off the main thread, as AddressTask does. A Geocoder that throws or
	 * gives no list leaves the web API to be tried from the main thread.
	 */
	private class SearchTask extends AsyncTask<Void, Void, List<Address>> {
		private final String strSearch;
		
		SearchTask(String strSearch) {
			this.strSearch = strSearch;
		}
		
		@Override
		protected List<Address> doInBackground(Void... params) {
			try
			{
				Geocoder fwdGeocoder = new Geocoder(OrderMapActivity.this);
				// At most one match is requested, and onPostExecute uses only the first.
				return fwdGeocoder.getFromLocationName(strSearch, 1);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				// null means the Geocoder failed and sends the query to the web API. An empty list
				// means it worked but found nothing, which shows the error toast.
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(List<Address> fetchedAddress) {
			if(fetchedAddress == null)
			{
				// The same query is retried through the web geocoding API.
				requestToGetGeoAddressLatLng(strSearch, GEOCODE_API_ADDRESS);
			}
			else if(!fetchedAddress.isEmpty())
			{
				updateCameraAndAnnotationForSearchResults(fetchedAddress.get(0).getLatitude(), fetchedAddress.get(0).getLongitude(), addressText(fetchedAddress.get(0)));
			}
			else
			{
				ALCUtils.debugLog(LOGID, "Unable to get co ordinates from address");
				showSearchErrorToast();
			}
		}
	}
	
	/** The first two address lines, or the first alone where the Geocoder gives one line. */
	private static String addressText(Address found)
	{
		// For example, lines "12 High St" and "Springfield" give "12 High St, Springfield". A
		// single-line address gives just "12 High St".
		return found.getAddressLine(1) == null ? found.getAddressLine(0)
				: String.format("%s, %s", found.getAddressLine(0), found.getAddressLine(1));
	}
	
	/**
	 * This changes only the camera, label text and search spinner. The camera move does not start
	 * a reverse lookup, because onCameraChange reacts only after the my-location button.
	 */
	private void updateCameraAndAnnotationForSearchResults(double lat, double lng, String address)
	{
		// update camera on map
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15));
		
		// update address label below map
		mAddress.setText(address);
		
		mSearchSpinner.setVisibility(View.GONE);
	}
	
	/**
	 * These tags tell a GeoAddressHandler which request it answers: a forward search (ADDRESS) or
	 * the reverse-lookup fallback (LAT_LNG). They only need to differ.
	 */
	private static final int GEOCODE_API_ADDRESS = 291;
	private static final int GEOCODE_API_LAT_LNG = 292;
	
	@SuppressLint("HandlerLeak")
	private class GeoAddressHandler extends Handler{
		int handlerType;
		
		public GeoAddressHandler(int geocodeType)
		{
			handlerType = geocodeType;
		}
		
		public void handleMessage(Message message){
			// Only DID_SUCCEED is parsed; any other code is ignored, and the spinners stay as
			// they are.
			switch (message.what) {
			case HttpConnection.DID_SUCCEED:
				String serverResponse = (String)message.obj;
				ALCUtils.debugLog(LOGID, "---GeoAddressLatLng:---\n" + serverResponse +"\n---End---");
				
				GeocodeInfo geoCodeInfo = getJSONResponseParseHandler().parseGeocodeResponse(serverResponse);
				// A null parse result or any status other than "OK" goes to
				// showNoResultErrorToast, which also switches the label to the manual-entry
				// prompt.
				if(geoCodeInfo!=null && geoCodeInfo.getStatus().equalsIgnoreCase("OK"))
				{
					// The reverse fallback keeps the camera where the user put it and fills in
					// only the text. The forward search also moves the camera to the parsed
					// coordinates.
					if(handlerType == GEOCODE_API_LAT_LNG)
					{
						if(geoCodeInfo.getFormattedAddress() != null)
						{
							updateMapAnnotationOnGeocoderResult(geoCodeInfo.getFormattedAddress());
						}
						else
						{
							ALCUtils.debugLog(LOGID, "Unable to get co ordinates from address");
							showSearchErrorToast();
						}
					}
					else if(handlerType == GEOCODE_API_ADDRESS)
					{
						if(geoCodeInfo.getFormattedAddress() != null)
						{
							updateCameraAndAnnotationForSearchResults(geoCodeInfo.getLat(), geoCodeInfo.getLng(), geoCodeInfo.getFormattedAddress());
						}
						else
						{
							ALCUtils.debugLog(LOGID, "Unable to get co ordinates from address");
							showSearchErrorToast();
						}
					}
				}
				else
				{
					showNoResultErrorToast();
				}
				break;
			default:
				break;
			}
		}
	}
	
	private void requestToGetGeoAddressLatLng(String address, int geocodeType)
	{
		// Each request gets its own connection and handler, so overlapping requests each keep
		// their own geocodeType.
		HttpConnection mHttpConnection = new HttpConnection(this);
		mHttpConnection.setHandler(new GeoAddressHandler(geocodeType));
		// The path is appended directly, so GEOCODE_SERVER_URL must end with "/". The "address"
		// parameter carries either the search text or the "lat,lng" text from AddressTask,
		// URL-encoded.
		String url = String.format("%smaps/api/geocode/json?address=%s&sensor=true", ALCSettings.GEOCODE_SERVER_URL,
				ALCUtils.toURLEncoder(address));
		mHttpConnection.get(url);
	}
	
	private void showSearchErrorToast()
	{
		// Only the search spinner is reset. The map annotation is left as it is.
		mSearchSpinner.setVisibility(View.GONE);
		showToastInCenter("No results found. Please try another search");
	}
	
	private class AddressTask extends AsyncTask<LatLng, Void, String> {
		@SuppressLint("DefaultLocale")
		@Override
		protected String doInBackground(LatLng... latLng) {
			// The empty default means "nothing found". It passes through onPostExecute to
			// updateMapAnnotationOnGeocoderResult, which only hides the spinner.
			String address = "";
			try
			{
				Geocoder reverseGeocoder = new Geocoder(OrderMapActivity.this);
				List<Address> fetchedAddress = reverseGeocoder.getFromLocation(latLng[0].latitude, 
						latLng[0].longitude, 1);

				if(fetchedAddress!=null && !fetchedAddress.isEmpty())
				{
					address = addressText(fetchedAddress.get(0));
				}
				else
				{
					ALCUtils.debugLog(LOGID, "Unable to get co ordinates from address");
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				// For example, a centre at 12.5, -3.2 gives "error-12.500000,-3.200000". The
				// "error" prefix marks the text for the web fallback in onPostExecute.
				address = String.format("error-%f,%f", latLng[0].latitude,latLng[0].longitude);
			}
			return address;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Tracing the example, split("-", 2) yields "12.500000,-3.200000", which is sent to
			// the web API as the address to look up.
			if(result.length() > 0 && result.startsWith("error"))
			{
				try
				{
					// split only at the first dash so negative coordinates stay intact
					requestToGetGeoAddressLatLng(result.split("-", 2)[1], GEOCODE_API_LAT_LNG);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				updateMapAnnotationOnGeocoderResult(result);
			}
		}
	}
	
	private void showNoResultErrorToast()
	{
		// This is reached from both search and reverse lookups, so both spinners are reset. The
		// address is cleared, so tapping the frame opens the manual entry screen with an empty
		// address.
		mSearchSpinner.setVisibility(View.GONE);
		
		showToastInCenter("Cannot find address");
		
		mAddressTitle.setText("Tap here to manually enter address");
		mAnnotationTextContainer.setVisibility(View.VISIBLE);
		mAddress.setText("");
		
		mAnnotationSpinner.setVisibility(View.GONE);
	}
	
	public void showToastInCenter(String msg)
	{
		mToastMessage.setText(msg);
		mToastMessage.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		mToastMessage.show();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}
	
	@Override
	public void onPause() {
		// The MapView is paused before the activity's super call, and in onDestroy it is destroyed
		// before super. onResume below does the reverse, calling super first.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mMapView.onLowMemory();
	}

	@Override
	public void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
		// This retries map setup when getMap returned null during onCreate.
		setUpMapIfNeeded();
	}

	@Override
	public boolean onMyLocationButtonClick() {
		isMyLocationButtonClicked = true;
		// Returning false keeps the map's default move to the user's location. That move fires
		// onCameraChange with the flag set.
		return false;
	}

	@Override
	public void onCameraChange(CameraPosition cPositon) {
		if(isMyLocationButtonClicked)
		{
			updateMapAnnotationOnTouch(false);
			isMyLocationButtonClicked = false;
		}
	}
	
	private JSONResponseParseHandler getJSONResponseParseHandler()
	{
		// Created on first use and then shared by every GeoAddressHandler.
		if(mJsonResponseParseHandler==null)
		{
			mJsonResponseParseHandler = new JSONResponseParseHandler(this);
		}
		return mJsonResponseParseHandler;
	}
}
