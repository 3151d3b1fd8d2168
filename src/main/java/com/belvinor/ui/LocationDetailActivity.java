/*
 * Shows one selected branch: its name, address, optional opening-hours HTML, email, phone and
 * direction buttons, and a map with a single marker at its coordinates. The branch comes from the
 * saved instance state when the activity is recreated, and otherwise from the GlobalVariables
 * singleton. The same state also carries the restaurant id and theme info back into that
 * singleton. Button taps hand off to ShareUtils and log analytics events labelled with the
 * "tab_name" intent extra. The embedded MapView gets its create, resume, pause, low-memory and
 * destroy calls forwarded from the matching activity callbacks.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.parse.Restaurant;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.ui.widget.TouchableWrapper;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.ShareUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Lint's NewApi check is suppressed for the whole class; the setLayerType call in initViews is
 * guarded by an SDK_INT check.
 */
@SuppressLint("NewApi")
public class LocationDetailActivity extends BaseHeaderActivity {

    private static String LOGID = LocationDetailActivity.class.getSimpleName();

    /**
     * Must be non-null once initViews reaches the text setup, since its name, address, email,
     * phone and hours are read without null checks.
     */
    private Restaurant mRestaurant;
    private ShareUtils mShareUtils;

    private LinearLayout mMainLayout;
    private ScrollView mScrollView;
    private TextView mBranchName;
    private TextView mBranchAddress;
    private RelativeLayout mDirectionBtn;
    private RelativeLayout mPhoneBtn;
    private RelativeLayout mEmailBtn;
    private WebView hoursWebView;
    private MapView mMapView;
    /**
     * Stays null until setUpMapIfNeeded gets a map from mMapView; checkReady tests this field.
     */
    private GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addActivityLayout("sub_activity_location_detail");

        // Runs after addActivityLayout because every findViewById lookup in initViews needs the
        // inflated layout.
        initViews(savedInstanceState);
    }

    private void initViews(Bundle savedInstanceState) {
        // A non-null bundle means the activity is being recreated, so the singleton may no longer
        // hold the branch and theme; they are read back under the keys written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            ALCUtils.debugLog(LOGID, "Restoring previous state");
            mRestaurant = savedInstanceState.getParcelable("selectedBranch");
            GlobalVariables.getInstance().setRestaurantId(savedInstanceState.getString("restaurantId"));
            // The theme info must be stored in the singleton before updateThemeInfo is called on
            // the next line.
            GlobalVariables.getInstance().setThemeInfo((ThemeInfo) savedInstanceState.getParcelable("themeInfo"));
            getJSONResponseParseHandler().updateThemeInfo();
        } else {
            ALCUtils.debugLog(LOGID, "Getting from GlobalVariable");
            mRestaurant = GlobalVariables.getInstance().getSelectedBranch();
        }

        mShareUtils = new ShareUtils(this);

        mMainLayout = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "main_layout"));
        mMainLayout.setBackgroundColor(ALCSettings.BG_COLOR);

        mScrollView = (ScrollView) findViewById(ALCUtils.getResourceId("id", "scroll_view"));
        mScrollView.setBackgroundColor(ALCSettings.BG_COLOR);

        mBranchName = (TextView) findViewById(ALCUtils.getResourceId("id", "bname"));
        mBranchAddress = (TextView) findViewById(ALCUtils.getResourceId("id", "baddress"));
        hoursWebView = (WebView) findViewById(ALCUtils.getResourceId("id", "hours_txt"));
        hoursWebView.setBackgroundColor(ALCSettings.BG_COLOR);
        // setLayerType only exists from Honeycomb on, so software rendering of the hours view is
        // requested only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            hoursWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
        // If the hours content fails to load, the view is hidden rather than showing an error
        // page.
        hoursWebView.setWebViewClient(new DetailWebViewClient(this) {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                hoursWebView.setVisibility(View.GONE);
            }
        });

        mDirectionBtn = (RelativeLayout) findViewById(ALCUtils.getResourceId("id", "btn_direction"));
        setupContainerTheme(mDirectionBtn);
        mDirectionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDirectionClick();
            }
        });
        mPhoneBtn = (RelativeLayout) findViewById(ALCUtils.getResourceId("id", "btn_phone"));
        setupContainerTheme(mPhoneBtn);
        mPhoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPhoneClick();
            }
        });
        mEmailBtn = (RelativeLayout) findViewById(ALCUtils.getResourceId("id", "btn_email"));
        setupContainerTheme(mEmailBtn);
        mEmailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEmailClick();
            }
        });

        mMapView = (MapView) findViewById(ALCUtils.getResourceId("id", "mapview"));

        getToolbar().showHeaderImageView(true);
        // A cached header bitmap is used directly; otherwise the view is tagged with the image
        // name and the image is loaded from its URL.
        Bitmap bm = GlobalVariables.getInstance().getHeaderBitmap();
        if (bm != null) {
            getToolbar().getHeaderImageView().setImageBitmap(bm);
        } else {
            getToolbar().getHeaderImageView().setTag(GlobalVariables.getInstance().getHeaderImageName());
            ImageLoader.getInstance().DisplayImage(GlobalVariables.getInstance().getHeaderImageURL(),
                    this,
                    getToolbar().getHeaderImageView(), GlobalVariables.getInstance().getHeaderImageName(),
                    new SimpleImageLoadingListener());
        }

        TouchableWrapper mapFrame = (TouchableWrapper) findViewById(ALCUtils.getResourceId("id", "map_frame"));
        // While the map frame is touched, the scroll view is told not to intercept touches, so
        // drags pan the map instead of scrolling the page; releasing restores normal scrolling.
        mapFrame.setOnWrapperTouchListener(new TouchableWrapper.OnWrapperTouchListener() {
            @Override
            public void onWrapperTouch(boolean viewIsTouched) {
                mScrollView.requestDisallowInterceptTouchEvent(viewIsTouched);
            }
        });

        // The MapView must get onCreate before getMap is called in setUpMapIfNeeded.
        mMapView.onCreate(savedInstanceState);
        setUpMapIfNeeded();
        MapsInitializer.initialize(this); // initialize Google Map V2

        mBranchName.setText(mRestaurant.getBranchName());
        mBranchAddress.setText(mRestaurant.getAddress());

        // show Email button if available
        if (mRestaurant.getEmail().length() > 0) {
            mEmailBtn.setVisibility(View.VISIBLE);
        } else {
            mEmailBtn.setVisibility(View.GONE);
        }

        // show Phone button if available
        if (mRestaurant.getPhone().length() > 0) {
            mPhoneBtn.setVisibility(View.VISIBLE);
        } else {
            mPhoneBtn.setVisibility(View.GONE);
        }

        if (mRestaurant.getHours().length() != 0) {
            hoursWebView.setVisibility(View.VISIBLE);
            String hoursStr = mRestaurant.getHours();
            // The color placeholders must be replaced before escaping, or they would become
            // "%25BodyBGColor%25" and no longer match.
            hoursStr = hoursStr.replace("%BodyBGColor%", ALCUtils.getColorString(ALCSettings.BG_COLOR));
            hoursStr = hoursStr.replace("%BodyFontColor%", ALCUtils.getColorString(ALCSettings.DESCRIPTION_FONT_COLOR));
            // loadData treats the content as URL-encoded, so "%" is escaped first and "#" second;
            // reversing the order would turn "#" into "%2523". For example "#FFFFFF" becomes
            // "%23FFFFFF" and "50%" becomes "50%25".
            hoursWebView.loadData(hoursStr.replace("%", "%25").replace("#", "%23"), "text/html", "UTF-8");
            hoursWebView.setBackgroundColor(ALCSettings.BG_COLOR);
        } else {
            hoursWebView.setVisibility(View.GONE);
        }

        // Runs last, after the map has been obtained and the branch fields are known.
        addMarkerToMap();
    }

    /**
     * Recolors the container with the header background, and tints its direct ImageView and
     * TextView children with the header color; nested children are not visited.
     */
    private void setupContainerTheme(ViewGroup parent) {
        parent.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(ALCSettings.HEADER_COLOR);
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(ALCSettings.HEADER_COLOR);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        ALCUtils.debugLog(LOGID, "onSaveInstanceState()");

        // The keys written here are the ones initViews reads back when the bundle is non-null.
        outState.putParcelable("selectedBranch", mRestaurant);
        outState.putParcelable("themeInfo", GlobalVariables.getInstance().getThemeInfo());
        outState.putString("restaurantId", GlobalVariables.getInstance().getRestaurantId());

        super.onSaveInstanceState(outState);
    }

    public void onEmailClick() {
        // Only the recipient is supplied; the other four arguments are empty strings.
        mShareUtils.openEmailView(mRestaurant.getEmail(), "", "", "", "");
        // Of the three tap handlers, only this one also logs a plain trackEvent before the detail
        // event.
        GAUtils.trackEvent(getIntent().getStringExtra("tab_name"), "Email");
        // The label joins tab and branch, e.g. tab "Locations" and branch "Main St" give
        // "Locations > Main St".
        GAUtils.trackCustomDetailEvent(String.format("%s > %s", getIntent().getStringExtra("tab_name"), mRestaurant.getBranchName()),
                String.format("Tap to mail %s", mRestaurant.getEmail()), "Email");
    }

    public void onPhoneClick() {
        mShareUtils.openPhoneDialer(mRestaurant.getPhone());
        GAUtils.trackCustomDetailEvent(String.format("%s > %s", getIntent().getStringExtra("tab_name"), mRestaurant.getBranchName()),
                String.format("Tap to call %s", mRestaurant.getPhone()), "Call");
    }

    public void onDirectionClick() {
        String dirURL;
        Location loc = GlobalVariables.getInstance().getCurrentLocation();
        // With a known current location both ends are filled, e.g.
        // "saddr=40.0,-74.0&daddr=40.7,-73.9"; otherwise saddr is left empty and only the
        // destination is given.
        if (loc != null) {
            dirURL = String.format("http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s",
                    String.valueOf(loc.getLatitude()), String.valueOf(loc.getLongitude()),
                    mRestaurant.getLatitude(), mRestaurant.getLongitude());
        } else {
            dirURL = String.format("http://maps.google.com/maps?saddr=&daddr=%s,%s",
                    mRestaurant.getLatitude(), mRestaurant.getLongitude());
        }
        mShareUtils.showDirections(dirURL);
        GAUtils.trackCustomDetailEvent(String.format("%s > %s", getIntent().getStringExtra("tab_name"), mRestaurant.getBranchName()),
                String.format("Tap to get direction to %s", mRestaurant.getAddress()), "Direction");
    }

    private void setUpMap() {
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(false);
    }

    /**
     * Runs once from initViews; a null result from getMap leaves mMap null, so checkReady fails
     * and onClearMap does nothing.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the
        // map.
        if (mMap == null) {
            mMap = mMapView.getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                setUpMap();
            }
        }
    }

    private boolean checkReady() {
        return mMap != null;
    }

    public void onClearMap() {
        if (!checkReady()) {
            return;
        }
        mMap.clear();
    }

    private void addMarkerToMap() {
        ALCUtils.debugLog(LOGID, "addMarkersToMap()");

        // Clearing first keeps at most one marker on the map if this method runs again.
        onClearMap();

        // A marker is added only when both coordinates are numbers, the latitude is not exactly
        // 0.0, and both pass validGPSRange with bounds 90 and 180. Any exception, such as getMap
        // returning null, is printed and the screen stays without a marker.
        try {
            // latitude and longitude are not valid if they are not a number
            if (!Double.isNaN(mRestaurant.getLatitude()) &&
                    !Double.isNaN(mRestaurant.getLongitude())) {

                // if the latitude equals 0.0, then don't add the marker
                if (Double.compare(0.0, mRestaurant.getLatitude()) != 0) {
                    // check for valid GPS range
                    if (ALCUtils.validGPSRange(mRestaurant.getLatitude(), 90.0) &&
                            ALCUtils.validGPSRange(mRestaurant.getLongitude(),
                                    180.0)) {
                        LatLng latLng = new LatLng(mRestaurant.getLatitude(), mRestaurant.getLongitude());
                        // The marker title is the branch distance text, shown at once through
                        // showInfoWindow.
                        Marker marker = mMapView.getMap().addMarker(new MarkerOptions()
                                .position(latLng).title(mRestaurant.getDistanceWithUnit())
                                .icon(BitmapDescriptorFactory.fromResource(ALCUtils
                                        .getResourceId("drawable", "marker"))));
                        marker.showInfoWindow();
                        // Centers the camera on the branch at zoom 12 with no animation.
                        mMap.moveCamera(CameraUpdateFactory
                                .newLatLngZoom(latLng, 12.0F));
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ALCUtils.debugLog(LOGID, "onResume()");

        mMapView.onResume();

        // The flag is set on both resume and pause, so it stays true after this screen has been
        // shown.
        GlobalVariables.isComingFromDetailViewFragment = true;

        // A detail page view is logged on every resume, not only on the first display.
        GAUtils.trackDetailPageView(getIntent().getStringExtra("tab_name"),
                mRestaurant.getBranchName());
    }

    @Override
    public void onPause() {
        // The map is paused before the activity's own onPause, and in onDestroy it is destroyed
        // before super.onDestroy.
        mMapView.onPause();
        super.onPause();

        GlobalVariables.isComingFromDetailViewFragment = true;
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
}
