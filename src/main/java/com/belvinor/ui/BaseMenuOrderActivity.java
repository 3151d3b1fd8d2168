package com.belvinor.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvinor.BelviNorApplication;
import com.belvinor.GlobalVariables;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.ui.widget.ALCToolbar;
import com.belvinor.ui.widget.MCIconButton;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.belvinor.util.activitylifecyclecallbackscompat.app.LifecycleDispatchFragmentActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

/**
 * This is the Base Activity of Menu Order
 */
public class BaseMenuOrderActivity extends LifecycleDispatchFragmentActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    protected MCIconButton mBtnFooterLeft, mBtnFooterCenter, mBtnFooterRight;
    public RelativeLayout mRootLayout;
    protected LinearLayout mMainContainer;
    private View mLoadingView;
    private TextView mLoadingText;

    private ALCToolbar mToolbar;
    private View mFooterView;
    private Handler mDialogDisplayHandler;
    private HttpConnection mHttpConnection;
    private JSONResponseParseHandler mJsonResponseParseHandler;
    private GoogleApiClient mLocationClient;
    private LocationManager mLocationManager;
    private AlertDialog mLocationAlertDialog;

    private static final String LOGID = BaseMenuOrderActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ALCUtils.getResourceId("layout", "activity_base_menu_order"));
        // A non-null bundle means the activity is being recreated. Global restaurant, demo flag
        // and theme are restored before initViews, because the views take their colors from
        // ALCSettings.
        if (savedInstanceState != null) {
            // this is case of orientation changes of this activity
            ALCUtils.debugLog(LOGID, "onCreate-Restoring from savedState");
            // Restore RestaurantID
            GlobalVariables.getInstance().setRestaurantId(savedInstanceState.getString("RestaurantID"));
            // Static values may have been reset if the process was restarted, so they are read
            // back from the bundle.
            ALCSettings.IS_DEMO_APP = savedInstanceState.getBoolean("is_DemoApp");
            // The theme info must be set before updateThemeInfo and updateAppContants read it.
            GlobalVariables.getInstance().setThemeInfo((ThemeInfo) savedInstanceState.getParcelable("themeInfo"));
            getJSONResponseParseHandler().updateThemeInfo();
            GlobalVariables.getInstance().updateAppContants(GlobalVariables.getInstance().getThemeInfo());
        }
        initViews(savedInstanceState);
        // The client is only built here; it connects in onStart and onResume and disconnects in
        // onStop.
        initLocationClient();
    }


    /**
     * To init all views in this activity
     */
    private void initViews(Bundle savedInstanceState) {
        mRootLayout = (RelativeLayout) findViewById(ALCUtils.getResourceId("id", "root_layout"));
        mMainContainer = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "main_container"));
        mToolbar = (ALCToolbar) findViewById(ALCUtils.getResourceId("id", "toolbar_base"));
        mFooterView = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "footer_container"));
        mLoadingView = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "loading_view"));
        mLoadingText = (TextView) findViewById(ALCUtils.getResourceId("id", "loading_text"));
        mBtnFooterLeft = (MCIconButton) findViewById(ALCUtils.getResourceId("id", "btn_left"));
        mBtnFooterRight = (MCIconButton) findViewById(ALCUtils.getResourceId("id", "btn_right"));
        mBtnFooterCenter = (MCIconButton) findViewById(ALCUtils.getResourceId("id", "btn_center"));
        mBtnFooterCenter.setTypeface(Typeface.SANS_SERIF);

        // Colors the root, toolbar and footer before the toolbar icon is tinted.
        setupThemeToViews();
        // Customize Toolbar
        mToolbar.setNavigationIcon(ALCUtils.getResourceId("drawable", "ic_arrow_back"));

        Drawable leftIcon = mToolbar.getNavigationIcon();
        if (leftIcon != null) {
            // mutate() gives this icon its own state, so the tint does not spread to other
            // drawables loaded from the same resource.
            leftIcon.mutate().setColorFilter(ALCSettings.HEADER_COLOR, PorterDuff.Mode.SRC_IN);
            mToolbar.setNavigationIcon(leftIcon);
        }

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCloseClick();
            }
        });
        // Created on the main thread, so posted work runs on the main thread.
        mDialogDisplayHandler = new Handler();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        ALCUtils.debugLog(LOGID, "onSaveInstanceState()");
        // These keys must match the ones read back in onCreate.
        outState.putString("RestaurantID", GlobalVariables.getInstance().getRestaurantId());
        outState.putBoolean("is_DemoApp", ALCSettings.IS_DEMO_APP);
        outState.putParcelable("themeInfo", GlobalVariables.getInstance().getThemeInfo());
        super.onSaveInstanceState(outState);
    }

    /**
     * init LocationService Client
     */
    private void initLocationClient() {
        mLocationClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        mLocationManager = (LocationManager)
                getSystemService(Context.LOCATION_SERVICE);

    }

    @Override
    protected void onStart() {
        super.onStart();
        mLocationClient.connect();
    }

    /**
     * To lay out all views with theme colors
     */
    private void setupThemeToViews() {
        mRootLayout.setBackgroundColor(ALCSettings.BG_COLOR);
        mToolbar.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);
        mFooterView.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);
    }

    /**
     * set the Title of Activity
     *
     * @param headerText title text
     */
    protected void setHeaderText(String headerText) {
        mToolbar.setHeaderTitle(headerText);
    }

    /**
     * To create MenuList item for each product
     *
     * @return View
     */
    protected View createNewOptionView() {
        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent, so the root's layout_* attributes apply only once a container
        // with fitting params adds it.
        return inflater.inflate(ALCUtils.getResourceId("layout", "product_option_view"), null);
    }

    /**
     * To create the alternate option item view
     *
     * @return View
     */
    protected View createNewOptionView1() {
        LayoutInflater inflater = getLayoutInflater();
        return inflater.inflate(ALCUtils.getResourceId("layout", "product_option_view1"), null);
    }

    /**
     * To create the SectionListItem to each Section
     *
     * @return View
     */
    protected View createNewSectionView() {
        LayoutInflater inflater = getLayoutInflater();
        View sectionView = inflater.inflate(ALCUtils.getResourceId("layout", "product_section_view"), null);
        sectionView.setBackgroundColor(ALCSettings.MENU_CATEGORY_BG_COLOR);

        return sectionView;
    }

    /**
     * To show the Loading ProgressMessage with LoadingBar
     */
    protected void showLoadingView() {
        mLoadingView.setVisibility(View.VISIBLE);
    }

    /**
     * To hide Loading view
     */
    protected void hideLoadingView() {
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * set the text to LodingView
     *
     * @param text loading text
     */
    protected void setLoadingText(String text) {
        mLoadingText.setText(text);
    }

    /**
     * To handle the toolbar navigation click
     */
    protected void onCloseClick() {
        finish();
    }

    /**
     * To set the Footer Left button
     *
     * @param width     for the button
     * @param height    for the button
     * @param imageName for assets
     */
    public void setFooterLeftButton(int width, int height, String imageName) {
        setFooterButton(width, height, imageName, mBtnFooterLeft);
        mBtnFooterLeft.setVisibility(View.VISIBLE);
    }

    /**
     * To set the Footer Right button
     *
     * @param width     for the button
     * @param height    for the button
     * @param imageName for assets
     */
    public void setFooterRightButton(int width, int height, String imageName) {
        setFooterButton(width, height, imageName, mBtnFooterRight);
        mBtnFooterRight.setVisibility(View.VISIBLE);
    }

    /**
     * To set the Footer Center button
     *
     * @param width     for the button
     * @param height    for the button
     * @param imageName for assets
     */
    public void setFooterCenterButton(int width, int height, String imageName) {
        setFooterButton(width, height, imageName, mBtnFooterCenter);
        mBtnFooterCenter.setVisibility(View.VISIBLE);
    }

    /**
     * To Set the common method To create the Footer Button
     *
     * @param width     for the button
     * @param height    for the button
     * @param imageName for assets
     * @param btn       the footer button to set up
     */
    public void setFooterButton(int width, int height, String imageName, MCIconButton btn) {
        // The button's parent must be a LinearLayout or this cast fails. Width and height go
        // through ALCUtils.valueToDp before use.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btn.getLayoutParams();
        params.width = ALCUtils.valueToDp(width);
        params.height = ALCUtils.valueToDp(height);
        btn.setLayoutParams(params);
        btn.setImageResource(ALCUtils.getResourceId("drawable", imageName));
        btn.setVisibility(View.VISIBLE);
    }

    /**
     * USed to get httpConnection to This Activity
     *
     * @return HttpConnection
     */
    protected HttpConnection getHttpConnection() {
        // Created on first use and then reused for the life of this activity.
        if (mHttpConnection == null) {
            mHttpConnection = new HttpConnection(this);
        }
        return mHttpConnection;
    }

    /**
     * USed to get JSonResponseHandler to This Activity
     *
     * @return JSONResponseParseHandler
     */

    protected JSONResponseParseHandler getJSONResponseParseHandler() {
        // Can be first created from onCreate while restoring, before any view exists.
        if (mJsonResponseParseHandler == null) {
            mJsonResponseParseHandler = new JSONResponseParseHandler(this);
        }
        return mJsonResponseParseHandler;
    }

    /**
     * To show the Alert Dialog
     *
     * @param builder builder of the dialog to show
     */
    protected void showDialog(final AlertDialog.Builder builder) {
        // Posting creates and shows the dialog on the main thread after the current work returns,
        // so callers on other threads can use this.
        mDialogDisplayHandler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog d = builder.create();
                d.show();
            }
        });
    }

    /**
     * To handle the back key on old platform versions
     */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Before API level 5 onBackPressed is not called by the system, so it is called here. A
        // repeat count of 0 means holding the key fires it once. On later levels the system calls
        // it itself.
        if (Build.VERSION.SDK_INT < 5
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // Take care of calling this method on earlier versions of
            // the platform where it doesn't exist.
            onBackPressed();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * To handle the back button
     */
    @Override
    public void onBackPressed() {
        // This will be called either automatically for you on 2.0
        // or later, or by the code above on earlier versions of the
        // platform.
        super.onBackPressed();
        // Runs after super.onBackPressed, which normally finishes the activity.
        onDeviceBackPressed();
    }

    /**
     * Hook for subclasses, called after the device back button was handled
     */
    protected void onDeviceBackPressed() {

    }

    /**
     * To show the Toast Message
     *
     * @param id to get the resourceName
     */

    protected void showToastMessage(int id) {
        AlertUtils.showToast(this, id);
    }

    /**
     * To ShowAlertMessage
     *
     * @param message text to show
     */

    protected void showToastMessage(String message) {
        AlertUtils.showToast(this, message);
    }

    /**
     * To Show Toast Message on Center
     *
     * @param message text to show
     */

    protected void showToastInCenter(String message) {
        Toast mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        // Centered vertically with no x or y offset.
        mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        mToast.show();
    }

    /**
     * Request code passed to the Play services error dialog.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private boolean servicesConnected() {
        // Check that Google Play services is available
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // If Google Play services is available
        boolean connected = false;
        // A recoverable error shows a dialog but still returns false, so the caller gets no
        // location this time.
        if (resultCode != ConnectionResult.SUCCESS) {
            // Get the error dialog from Google Play services
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST);
                dialog.show();
            } else {
                ALCUtils.debugLog(LOGID, "This device is not supported.");
            }
        } else {
            connected = true;
        }
        return connected;
    }


    /**
     * Used to find current location
     *
     * @return the last known location, or null
     */
    public Location getLocation() {
        ALCUtils.debugLog(LOGID, "--getLocation()--");
        Location currentLocation = null;
        try {
            // May show a Play services error dialog as a side effect.
            if (servicesConnected()) {
                ALCUtils.debugLog(LOGID, "--Google play service available--");
                // Only prompts the user; the last location is still read even when providers are
                // off.
                checkIsLocationProviderEnabled();
                // Can be null when no fix is known, and can throw if the client is not connected
                // yet; any exception leads to a null return.
                currentLocation = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
                // A null result leaves the previously stored global location in place.
                if (currentLocation != null)
                    GlobalVariables.getInstance().setCurrentLocation(currentLocation);
            } else {
                ALCUtils.debugLog(LOGID, "--Google play service not available--");

            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentLocation;
    }

    /**
     * Method used to verify the location settings are enabled or not
     */
    public void checkIsLocationProviderEnabled() {

        // Each call with providers off builds and shows a new dialog, replacing the stored
        // reference.
        if (!isLocationProvidersEnabled()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(BaseMenuOrderActivity.this);

            // Not cancelable, so the user has to pick one of the two buttons.
            builder.setMessage("Your GPS providers is disabled, Go to the GPS settings in order to activate it.")
                    .setCancelable(false).setPositiveButton("GPS Settings", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(@SuppressWarnings("unused") final DialogInterface dialog,
                                    @SuppressWarnings("unused") final int id) {
                    // Intent to open location source Settings to on
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                    dialog.cancel();
                }
            });
            if (mLocationAlertDialog != null && mLocationAlertDialog.isShowing()) {
                mLocationAlertDialog.dismiss();
            }
            mLocationAlertDialog = builder.create();
            mLocationAlertDialog.show();
        }
    }

    /**
     * Method used to get whether any location provider enable
     */
    private boolean isLocationProvidersEnabled() {

        // Either the network or the GPS provider being on is enough.
        return mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    /**
     * Failures are ignored; later getLocation calls then return null.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Stores the last known location in the global state as soon as the client connects.
        Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
        if (currentLocation != null)
            GlobalVariables.getInstance().setCurrentLocation(currentLocation);
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Connect is requested again on every resume, after the one in onStart.
        mLocationClient.connect();

        ((BelviNorApplication) getApplication()).updateAppOnThemeChange(this);
    }

    @Override
    protected void onStop() {
        // Disconnected before super.onStop, matching the connect in onStart.
        mLocationClient.disconnect();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (mLocationAlertDialog != null && mLocationAlertDialog.isShowing()) {
            mLocationAlertDialog.dismiss();
        }
        super.onDestroy();
    }
}
