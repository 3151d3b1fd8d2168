/*
 * Base activity that builds a shared screen with a themed toolbar and back arrow above a frame
 * container; subclasses add their own layout to the container with addActivityLayout. onCreate
 * restores the restaurant id, demo flag and theme from saved state before building the views, and
 * onSaveInstanceState writes the same three keys. Each activity lazily creates one HttpConnection
 * and one JSONResponseParseHandler and hands them out through getters. onResume asks the
 * application to apply any theme change.
 */
package com.belvinor.ui;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvinor.BelviNorApplication;
import com.belvinor.GlobalVariables;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.ui.widget.ALCToolbar;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.belvinor.util.activitylifecyclecallbackscompat.app.LifecycleDispatchFragmentActivity;

public class BaseHeaderActivity extends LifecycleDispatchFragmentActivity {

	private final String LOGID = BaseHeaderActivity.class
			.getSimpleName();

	private ALCToolbar mToolbar;

	public FrameLayout mViewContainer;

	private HttpConnection mHttpConnection;

	private JSONResponseParseHandler mJsonResponseParseHandler;

	private RelativeLayout mainLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ALCUtils.getResourceId("layout",
				"activity_base_header"));
		mToolbar = (ALCToolbar) findViewById(ALCUtils.getResourceId("id",
				"toolbar_base"));

		// A non-null bundle means the activity is being recreated, so the values written in
		// onSaveInstanceState under the same keys are put back before initViews builds and colours
		// the views.
		if (savedInstanceState != null) {
			ALCUtils.debugLog(LOGID, "onCreate-Restoring from savedState");

			// Restoring Restaurant ID
			GlobalVariables.getInstance().setRestaurantId(
					savedInstanceState.getString("RestaurantID"));

			// Restoring IsDemo App Flag
			ALCSettings.IS_DEMO_APP = savedInstanceState
					.getBoolean("is_DemoApp");

			// Restoring ThemeInfo Object from Saved Theme Object
			GlobalVariables.getInstance().setThemeInfo(
					(ThemeInfo) savedInstanceState.getParcelable("themeInfo"));
			// Updating Theme Info
			getJSONResponseParseHandler().updateThemeInfo();
			GlobalVariables.getInstance().updateAppContants(
					GlobalVariables.getInstance().getThemeInfo());
		}
		initViews();
	}

	/**
	 * Initialize views
	 */
	private void initViews() {
		// Initalizing main layout
		mainLayout = (RelativeLayout) findViewById(ALCUtils.getResourceId("id",
				"root_layout"));

		mViewContainer = (FrameLayout) findViewById(ALCUtils.getResourceId(
				"id", "view_containter"));

		// Setting Header Layout
		applyThemeToViews();

		// mutate gives this drawable its own state, so the SRC_IN colour filter tints only this
		// toolbar's arrow in HEADER_COLOR and leaves other users of the same resource unchanged.
		mToolbar.setNavigationIcon(ALCUtils.getResourceId("drawable",
				"ic_arrow_back"));

		Drawable leftIcon = mToolbar.getNavigationIcon();
		if (leftIcon != null) {
			leftIcon.mutate().setColorFilter(ALCSettings.HEADER_COLOR,
					PorterDuff.Mode.SRC_IN);
			mToolbar.setNavigationIcon(leftIcon);
		}

		// The back arrow behaves like the system back button.
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Overriding Default Header Layout
	 */
	private void applyThemeToViews() {

		// Applying Background color
		mainLayout.setBackgroundColor(ALCSettings.BG_COLOR);

		// Overiding Toolbar Background color
		getToolbar().setBackgroundColor(ALCSettings.HEADER_BG_COLOR);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		ALCUtils.debugLog(LOGID, "onSaveInstanceState()");
		// These keys must match the ones read in onCreate when the bundle comes back.
		outState.putString("RestaurantID", GlobalVariables.getInstance()
				.getRestaurantId());
		outState.putBoolean("is_DemoApp", ALCSettings.IS_DEMO_APP);
		outState.putParcelable("themeInfo", GlobalVariables.getInstance()
				.getThemeInfo());
		super.onSaveInstanceState(outState);
	}

	/**
	 * Set the specified height and width to your views at run time
	 * 
	 * @param width
	 * @param height
	 * @param v
	 */
	private void setRequiredLayoutParams(int width, int height, View v) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v
				.getLayoutParams();
		params.width = ALCUtils.valueToDp(width);
		params.height = ALCUtils.valueToDp(height);
		v.setLayoutParams(params);
	}

	/**
	 * Must be called after this class's onCreate, which sets mViewContainer. The layout is
	 * inflated without a parent, so the container's default layout parameters apply when it is
	 * added.
	 */
	protected void addActivityLayout(String resourceLayoutName) {
		View mListContainer = getLayoutInflater().inflate(
				ALCUtils.getResourceId("layout", resourceLayoutName), null);
		mViewContainer.addView(mListContainer);
	}

	protected ALCToolbar getToolbar() {
		return mToolbar;
	}

	protected void showToastMessage(int id) {
		AlertUtils.showToast(this, id);
	}

	protected void showToastMessage(String message) {
		AlertUtils.showToast(this, message);
	}

	/**
	 * Created on first use and reused afterwards, so every request from this activity goes through
	 * the same connection object.
	 */
	protected HttpConnection getHttpConnection() {
		if (mHttpConnection == null) {
			mHttpConnection = new HttpConnection(this);
		}
		return mHttpConnection;
	}

	/**
	 * Likewise, there is one parser per activity, created on the first call.
	 */
	protected JSONResponseParseHandler getJSONResponseParseHandler() {
		if (mJsonResponseParseHandler == null) {
			mJsonResponseParseHandler = new JSONResponseParseHandler(this);
		}
		return mJsonResponseParseHandler;
	}

	/**
	 * Re-applies any theme change each time the activity resumes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		((BelviNorApplication) getApplication())
				.updateAppOnThemeChange(this);
	}
}
