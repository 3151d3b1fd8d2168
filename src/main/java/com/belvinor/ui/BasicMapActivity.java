/*
 * Shows a location screen with a map. onCreate styles the toolbar and fills the footer with the
 * title and address taken from the intent extras, then gets the GoogleMap from its fragment. For
 * the "Links" type it geocodes the address over HTTP, and LocationCoordinateHandler passes the
 * parsed points to addMarkersToMap; for any other type it places one marker from the latitude and
 * longitude extras. Both paths share mLinkLocations, and addMarkersToMap waits for the first
 * camera change before fitting the camera to the points. The direction button opens a maps URL
 * through an ACTION_VIEW intent.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinor.BelviNorApplication;
import com.belvinor.GlobalVariables;
import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.ui.widget.ALCToolbar;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.activitylifecyclecallbackscompat.app.LifecycleDispatchFragmentActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

public class BasicMapActivity extends LifecycleDispatchFragmentActivity
{
    /**
     * Tag passed to ALCUtils.debugLog for this class's messages.
     */
    private final String LOGID = BasicMapActivity.class.getSimpleName();

    /**
     * Intent extra keys. TYPE is read with getStringExtra and dereferenced without a null check in
     * onCreate and addMarkersToMap, so callers must always supply it.
     */
    public static final String TYPE = "type";
    public static final String TITLE = "title";
    public static final String ADDRESS = "address";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";

    private GoogleMap mMap;
    private RelativeLayout footerView;
    private TextView mTitle, mAddress;
    private ImageView btnDirection;
    /**
     * Points to mark. For "Links" they come from the geocoding response; otherwise addMarkersToMap
     * builds a one-element array from the extras.
     */
    private LatLng[] mLinkLocations;
    private String titleStr, addressStr;
    private HttpConnection mHttpConnection;
    private JSONResponseParseHandler mJsonResponseParseHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(ALCUtils.getResourceId("layout", "activity_map"));

        ALCToolbar toolbar = (ALCToolbar)findViewById(ALCUtils.getResourceId("id", "toolbar_base"));
        toolbar.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);

        toolbar.showHeaderImageView(true);
        toolbar.setNavigationIcon(ALCUtils.getResourceId("drawable", "ic_arrow_back"));

        Drawable leftIcon = toolbar.getNavigationIcon();
        if(leftIcon != null)
        {
            // mutate() gives this icon its own state, so the colour filter does not tint other
            // users of the same drawable resource.
            leftIcon.mutate().setColorFilter(ALCSettings.HEADER_COLOR, PorterDuff.Mode.SRC_IN);
            toolbar.setNavigationIcon(leftIcon);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A cached header bitmap is used when present; otherwise the image is loaded by URL, with
        // the view tagged with the same name that is passed to the loader.
        Bitmap bm = GlobalVariables.getInstance().getHeaderBitmap();
        if(bm != null)
            toolbar.getHeaderImageView().setImageBitmap(bm);
        else
        {
            toolbar.getHeaderImageView().setTag(GlobalVariables.getInstance().getHeaderImageName());
            ImageLoader.getInstance().DisplayImage(GlobalVariables.getInstance().getHeaderImageURL(),
                    this, toolbar.getHeaderImageView(), GlobalVariables.getInstance().getHeaderImageName(),
                    new SimpleImageLoadingListener());
        }

        footerView = (RelativeLayout) findViewById(ALCUtils.getResourceId("id", "location_footer"));
        mTitle = (TextView)findViewById(ALCUtils.getResourceId("id", "title"));
        mAddress = (TextView)findViewById(ALCUtils.getResourceId("id", "address"));

        btnDirection = (ImageView) findViewById(ALCUtils.getResourceId("id", "btn_direction"));
        btnDirection.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onDirectionClick();
                    }
                }
        );


        // The footer with title, address and the direction button is shown only for "Directory";
        // other types leave it at the layout's default visibility.
        if(getIntent().getStringExtra(TYPE).equalsIgnoreCase("Directory"))
            showFooterView(true);

        // Null or empty extras become "", so setText and the later geocoding query always get a
        // non-null string.
        titleStr = TextUtils.isEmpty(getIntent().getStringExtra(TITLE))?"":getIntent().getStringExtra(TITLE);
        addressStr = TextUtils.isEmpty(getIntent().getStringExtra(ADDRESS))?"":getIntent().getStringExtra(ADDRESS);
        mTitle.setText(titleStr);
        mAddress.setText(addressStr);

        // Gets the Google Map.
        MapsInitializer.initialize(this);
        // The map must exist before addMarkersToMap runs, because that method does nothing while
        // mMap is null; a retry in onResume sets up the map but does not add markers.
        setUpMapIfNeeded();

        // "Links" resolves the address asynchronously, and markers are added only when the handler
        // receives a successful response.
        if(getIntent().getStringExtra(TYPE).equalsIgnoreCase("Links"))
            requestToGetLocationCoordinate(addressStr);
        else
            addMarkersToMap();
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        ALCUtils.debugLog(LOGID, "onResume()");
        // Retries the map lookup in case it returned null during onCreate.
        setUpMapIfNeeded();
    }


    // Google Map setup
    private void setUpMapIfNeeded()
    {
        ALCUtils.debugLog(LOGID, "setUpMapIfNeeded()");
        // If the map has not been instantiated yet.
        if(mMap == null)
        {
            // getMap can return null while the map is not ready, which is why the result is
            // checked before it is configured.
            mMap = ((SupportMapFragment)getSupportFragmentManager().
                    findFragmentById(ALCUtils.getResourceId("id", "map"))).getMap();

            // While still checking for null.
            if(mMap != null)
            {
                // Enables the My Location layer.
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setZoomControlsEnabled(false);
            }
        }
    }


    private void addMarkersToMap()
    {
        try
        {
            if(mMap != null)
            {
            	// For any type other than "Links", the extras give the single point; a missing
            	// coordinate defaults to 0, so missing extras put the marker at 0,0.
            	if(!getIntent().getStringExtra(TYPE).equalsIgnoreCase("Links"))
            	{
            		double lat = getIntent().getDoubleExtra(LATITUDE, 0);
            		double lng = getIntent().getDoubleExtra(LONGITUDE, 0);
            		mLinkLocations = new LatLng[] {new LatLng(lat, lng)};
            	}
            	
                if(mLinkLocations != null)
                {
                    LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
                    boolean hasPoint = false;
                    for (LatLng latLng : mLinkLocations)
                    {
                    	// NaN coordinates and values outside ±90 latitude or ±180 longitude are
                    	// skipped, so they add neither a marker nor a bounds point.
                    	if(!Double.isNaN(latLng.latitude) && !Double.isNaN(latLng.longitude))
                			if(ALCUtils.validGPSRange(latLng.latitude, 90.0) && ALCUtils.validGPSRange(latLng.longitude, 180.0))
                			{
                    			boundsBuilder.include(latLng);
                    			hasPoint = true;
                                // Every valid point gets the same title and snippet from the
                                // extras, and showInfoWindow opens its info window right away.
                                mMap.addMarker(new MarkerOptions()
                                        .position(latLng)
                                        .title(getIntent().getStringExtra(TITLE))
                                        .snippet(getIntent().getStringExtra(ADDRESS))
                                        .icon(BitmapDescriptorFactory.fromResource(ALCUtils.getResourceId("drawable", "marker"))))
                                        .showInfoWindow();
                			}
                    }

                    // Final reference so the anonymous listener below can capture the builder.
                    final LatLngBounds.Builder boundsBuilderCopy = boundsBuilder;
                    // The camera fit is registered only when at least one point was included,
                    // because building a LatLngBounds with no points throws.
                    if(hasPoint)
                    mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener()
                    {
                        @Override
                        public void onCameraChange(CameraPosition cameraPosition)
                        {
                            // Waiting for the first camera change lets the map be laid out before
                            // a padded bounds update is applied; the padding is 85 pixels. The
                            // listener then removes itself so later panning is not overridden.
                            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilderCopy.build(), 85));
                            mMap.setOnCameraChangeListener(null);
                        }
                    });
                }
            }
        }
        catch(Exception e)
        {
            // Any exception while placing markers is printed and ignored, which leaves the map
            // without markers.
            e.printStackTrace();
        }
    }


    public void onDirectionClick()
    {
    	// Sets the application-wide flag before control leaves the app for the directions view.
    	BelviNorApplication.isAppWasInBackgroundForSharing=true;
        String dirURL;
        // The start address is filled only when a current location exists and is in range;
        // otherwise saddr is left empty. Example: location 40.5,-74.2 and extras 10,20 give
        // "saddr=40.5,-74.2&daddr=10.0,20.0". The destination always comes from the extras, never
        // from geocoded points.
        Location loc = GlobalVariables.getInstance().getCurrentLocation();
        if(loc != null)
        {
        	if(ALCUtils.validGPSRange(loc.getLatitude(), 90.0) && ALCUtils.validGPSRange(loc.getLongitude(), 180.0))
        		dirURL = String.format("http://maps.google.com/maps?saddr=%s,%s" + "&daddr=%s,%s", 
        				String.valueOf(loc.getLatitude()), 
        				String.valueOf(loc.getLongitude()), 
        				String.valueOf(getIntent().getDoubleExtra(LATITUDE, 0)), 
        				String.valueOf(getIntent().getDoubleExtra(LONGITUDE, 0)));
        	else
        		dirURL = String.format("http://maps.google.com/maps?saddr=&daddr=%s,%s",
					String.valueOf(getIntent().getDoubleExtra(LATITUDE, 0)),
					String.valueOf(getIntent().getDoubleExtra(LONGITUDE, 0)));

        }
        else
            dirURL = String.format("http://maps.google.com/maps?saddr=&daddr=%s,%s",
                    String.valueOf(getIntent().getDoubleExtra(LATITUDE, 0)),
                    String.valueOf(getIntent().getDoubleExtra(LONGITUDE, 0)));

        // ACTION_VIEW lets the system choose a browser or maps app to handle the URL.
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(dirURL));
        startActivity(browser);
    }


    public void showFooterView(boolean value)
    {
        // GONE also removes the footer's layout space, unlike INVISIBLE.
        footerView.setVisibility(value ? View.VISIBLE : View.GONE);
    }


    /**
     * Created lazily and then reused for later responses.
     */
    private JSONResponseParseHandler getJSONResponseParseHandler()
    {
        if(mJsonResponseParseHandler == null)
            mJsonResponseParseHandler = new JSONResponseParseHandler(this);

        return mJsonResponseParseHandler;
    }


    private void requestToGetLocationCoordinate(String address)
    {
        ALCUtils.debugLog(LOGID, "requestToGetLocationCoordinate()");
        // Each call creates a new connection, and its result is delivered to
        // LocationCoordinateHandler on this activity's thread.
        mHttpConnection = new HttpConnection(new LocationCoordinateHandler(), this);
        // GEOCODE_SERVER_URL is prefixed directly to "maps/api/...", so it has to end with a
        // slash; the address is URL-encoded before it is appended.
        mHttpConnection.get(String.format("%smaps/api/geocode/json?address=%s&sensor=true", ALCSettings.GEOCODE_SERVER_URL,
                ALCUtils.toURLEncoder(address)));
    }


    /**
     * Suppresses the lint warning for a non-static inner Handler that holds a reference to the
     * activity.
     */
    @SuppressLint("HandlerLeak")
    private class LocationCoordinateHandler extends Handler
    {
        @Override
        public void handleMessage(Message message)
        {
            // Only DID_SUCCEED is handled; any other code is ignored. A null or empty parse
            // result leaves the map without markers.
            switch (message.what)
            {
                // Parse the geocoding response and place the markers
                case HttpConnection.DID_SUCCEED:
                    String serverResponse = (String)message.obj;
                    ALCUtils.debugLog(LOGID, "---Location points:---\n" + serverResponse + "\n---End---");
                    // The parsed points replace mLinkLocations; because TYPE is "Links" here,
                    // addMarkersToMap keeps them instead of rebuilding from the extras.
                    mLinkLocations = getJSONResponseParseHandler().parseLinksLocations(serverResponse);
                    if(mLinkLocations != null && mLinkLocations.length > 0)
                        addMarkersToMap();
                    break;
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Both global flags are set on every pause, including when the back arrow finishes the
        // activity.
        GlobalVariables.isComingFromDetailView=true;
        GlobalVariables.isComingFromDetailViewFragment=true;
    }
}
