package com.belvinor.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinor.ui.widget.pulltorefresh.PullToRefreshBase;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshListView;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.google.android.gms.maps.MapView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * This is BaseListActivity, this Activity  will have slide menu and another tab view
 */

public class BaseListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {

    private SwitchCompat mPushToggleBtn;
    private View mPushNotificationBar;
    private TextView mPushTitle;
    private FrameLayout mListFrame;
    private FrameLayout mMapFrame;
    private MapView mMapView;
    private View mLoadingView = null;
    private TextView mEmptyText = null;
    private ImageView mEmptyImageView = null;
    protected PullToRefreshListView mPullToRefreshListView;

    protected ListAdapter mAdapter;
    private boolean isDividersEnabled = true;// dividers used to show or hide

    /**
     * Called when this activity is created
     *
     * @param savedInstanceState Saved state of the activity, if any
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addActivityLayout("activity_base_list");
        setupViews();
    }

    /**
     * To setup the views in the SlidingTabActivity
     */
    private void setupViews() {
        // One tab normally, two when a subclass reports a map tab; position 0 is always titled
        // "List" and any other position "Map".
        setupSlidingTabs(hasMapTab() ? 2 : 1, new SlidingTabInterface() {
            @Override
            public String titleForTab(int position) {
                return position == 0 ? "List" : "Map";
            }
        });
        // The sliding menu's touch handling is turned off only when the map tab exists.
        if (hasMapTab()) {
            disableSlidingMenuTouch();
        }
        // Get PullToRefreshListView view from rootview

        mPullToRefreshListView = (PullToRefreshListView) findViewById(ALCUtils.getResourceId("id", "pull_to_refresh_list"));
        // Pull-to-refresh callbacks come here; onRefresh only updates the label, and subclasses
        // must call onPullToRefreshComplete when their reload finishes.
        mPullToRefreshListView.setOnRefreshListener(this);

        // Get the container view to add the list and map views
        mListFrame = (FrameLayout) findViewById(ALCUtils.getResourceId("id", "list_container_id"));
        mMapFrame = (FrameLayout) findViewById(ALCUtils.getResourceId("id", "map_frame"));
        // Get the Remaining Views
        mLoadingView = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "loading_view"));
        mEmptyText = (TextView) findViewById(ALCUtils.getResourceId("id", "empty_id"));
        mEmptyImageView = (ImageView) findViewById(ALCUtils.getResourceId("id", "empty_imageview"));
        // Hidden by default; subclasses show it through setEmptyViewImage and showEmptyImageView.
        mEmptyImageView.setVisibility(View.GONE);// we create setter from all Activities for this view, so make this as gone
        // Get the Push notification views
        mPushNotificationBar = (RelativeLayout) findViewById(ALCUtils.getResourceId("id", "push_top_bar"));
        mPushTitle = (TextView) findViewById(ALCUtils.getResourceId("id", "push_title"));
        mPushToggleBtn = (SwitchCompat) findViewById(ALCUtils.getResourceId("id", "push_toggle"));
        // Get the map view
        mMapView = (MapView) findViewById(ALCUtils.getResourceId("id", "mapview"));


        // Item clicks reach onItemClick, which disables pulling until onResume enables it again.
        getListView().setOnItemClickListener(this);
        // Focusable widgets inside rows get focus only if no descendant takes it first, so row
        // contents are not blocked by the list.
        getListView().setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);

        // Set the theme colors to the views
        applyThemeToViews();
    }


    /**
     * Whether a map tab is shown next to the list tab
     *
     * @return true or false
     */
    protected boolean hasMapTab() {
        // Default is list only. This runs from super.onCreate, so an override must not rely on
        // subclass fields that are set after super.onCreate returns.
        return false;
    }

    /**
     * set the Theme colors and fonts for the views
     */
    protected void applyThemeToViews() {
        mListFrame.setBackgroundColor(ALCSettings.BG_COLOR);

        // This flag is read only here, and this method runs during onCreate. A later
        // setDividersEnabled call has no effect unless applyThemeToViews runs again.
        if (isDividersEnabled) {
            getListView().setDivider(new ColorDrawable(ALCSettings.TITLE_FONT_COLOR));
            getListView().setDividerHeight(1);
            // 127 of 255 draws the 1-pixel divider at about half opacity.
            getListView().getDivider().setAlpha(127);
        } else {
            getListView().setDivider(null);
            getListView().setDividerHeight(0);
        }

        mEmptyText.setTextColor(ALCSettings.TITLE_FONT_COLOR);
        mEmptyText.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);
        mPushNotificationBar.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);
        mPushTitle.setTypeface(ALCSettings.HELVETICA_BOLD_FONT_TYPEFACE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The MapView must be present in the layout; its state is written into the same bundle
        // before the activity's own state.
        mMapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    protected PullToRefreshListView getPullToRefreshListView() {
        return mPullToRefreshListView;
    }

    protected ListView getListView() {
        // The real ListView sits inside the pull-to-refresh wrapper.
        return mPullToRefreshListView.getRefreshableView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Disabled so a pull cannot start while the clicked item is handled; onResume re-enables
        // it.
        getPullToRefreshListView().setEnabled(false);
    }

    public void setListAdapter(ListAdapter adapter) {
        // Locks on the activity; getListAdapter reads the field without this lock.
        synchronized (this) {
            mAdapter = adapter;
            // The adapter is set through the wrapper, and the field keeps the same reference for
            // getListAdapter.
            getPullToRefreshListView().setAdapter(adapter);
        }
    }

    public ListAdapter getListAdapter() {
        return mAdapter;
    }

    protected MapView getMapView() {
        return mMapView;
    }

    /**
     * setDividersEnabled value
     *
     * @param value Boolean value to dividers enable or disable
     */

    protected void setDividersEnabled(boolean value) {
        // Only stores the flag; see applyThemeToViews.
        isDividersEnabled = value;
    }


    /**
     * Method used to toggle visibility for loading view
     *
     * @param visibility Boolean for visibility
     */

    protected void showLoadingView(boolean visibility) {
        mLoadingView.setVisibility(getVisibility(visibility));
    }

    /**
     * Method used to toggle visibility for {@link #mEmptyImageView}
     *
     * @param visibility Boolean for visibility
     */

    protected void showEmptyImageView(boolean visibility) {
        mEmptyImageView.setVisibility(getVisibility(visibility));
    }

    /**
     * Method used to set the empty ImageView
     *
     * @param imageResourceName String value for empty image
     */

    protected void setEmptyViewImage(String imageResourceName) {
        mEmptyImageView.setImageResource(ALCUtils.getResourceId("drawable", imageResourceName));
    }

    /**
     * Method used to toggle visibility for {@link #mEmptyText}
     *
     * @param visibility Boolean for visibility
     */

    protected void showEmptyTextView(boolean visibility) {
        mEmptyText.setVisibility(getVisibility(visibility));
    }

    /**
     * Method used to set the text for empty view
     *
     * @param text String
     */

    protected void setEmptyText(String text) {
        mEmptyText.setText(text);
    }

    /**
     * Method used to show the Push Notification Bar
     */

    protected void showPushNotificationBar() {
        mPushNotificationBar.setVisibility(View.VISIBLE);
    }

    /**
     * Method used to get  the Push Toggle Button
     *
     * @return Button
     */

    protected SwitchCompat getPushToggleButton() {
        return mPushToggleBtn;
    }

    /**
     * Method used to get visibility value
     *
     * @param visibility Boolean
     * @return visibility value
     */

    private int getVisibility(boolean visibility) {
        // False maps to GONE, not INVISIBLE, so a hidden view takes no layout space.
        return (visibility ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Empty until a refresh has completed once, so no label is shown before then.
        String lastUpdated = ALCUtils.getSharedPreference().getString("last_updated_time", "");


        // Update the LastUpdatedLabel
        if (lastUpdated.length() > 0) {
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("Last Updated: " + lastUpdated);
        }
    }

    /**
     * FInished Pull To Refresh
     */

    public void onPullToRefreshComplete() {
        getPullToRefreshListView().onRefreshComplete();
        // The time saved here is the one shown as "Last Updated" on the next pull.
        setUpdatedCurrentTime();
    }

    private void setUpdatedCurrentTime() {
        // Locale.ENGLISH keeps the digits the same on every device locale; the pattern gives
        // two-digit day and month, four-digit year and 24-hour time.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
        String currentTime = sdf.format(Calendar.getInstance().getTime()).toString();

        // Save the data in PREFERENCE
        ALCUtils.setStringPreference("last_updated_time", currentTime);
    }

    /**
     * Resume the activity
     */

    @Override
    public void onResume() {
        super.onResume();
        getPullToRefreshListView().setEnabled(true);
    }

}
