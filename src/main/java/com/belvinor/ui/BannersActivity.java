/*
 * Shows a tab's banners as a looping, auto-advancing carousel of scaled pages, filled first from a
 * cached JSON file and then from the server. onResume asks for banners ("Load" or "Reload"),
 * BannersRequestHandler receives the HTTP result, and updateBannerInfo caches it, loads the
 * background image and rebuilds BannersPageAdapter through setBannerAdapterToViewPager. The
 * adapter repeats the banner list several times and the pager starts in the middle, so swiping
 * either way seems endless. A Handler runnable advances one page every five seconds, a touch
 * release pauses it for five seconds through a CountDownTimer, and onPause stops both.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.Banner;
import com.belvinor.parse.BannerInfo;
import com.belvinor.parse.Tab;
import com.belvinor.ui.widget.ALCViewPager;
import com.belvinor.ui.widget.PageLinearLayout;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;

import java.util.ArrayList;

/**
 * The lint warning is silenced because BannersRequestHandler and mAutoScrollHandler are inner Handler classes, and
 * each one holds a reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class BannersActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private static final String LOGID = BannersActivity.class.getSimpleName();

    /**
     * ImageView behind the pager that receives the optional background image named in the banner
     * response.
     */
    private ImageView backgroundImage;

    private ALCViewPager mViewPager;

    /**
     * Overlay shown during a manual reload, together with disabled paging, so the pages cannot be
     * swiped while the adapter may be replaced.
     */
    private View mOverlayView;

    private BannersPageAdapter mBannersPageAdapter;

    /**
     * How many times the banner list is repeated in the adapter: 10 when there is more than one
     * banner, 1 otherwise, as set by setupDummyPageLoops and setPagerData.
     */
    private int loops = 10;

    /**
     * Number of distinct banners; the adapter count is pages * loops, and getItem maps a position
     * back with position % pages.
     */
    private int pages = 0;

    /**
     * Middle position of the repeated list, where the pager starts; with the initial values it is
     * (0 * 10) / 2 = 0, and it is recomputed once banners arrive.
     */
    private int firstPage = (pages * loops) / 2;

    /**
     * Page layouts found in onPageScrolled and rescaled as the scroll offset changes; the previous
     * and next ones keep their last value when no view exists at that position.
     */
    private PageLinearLayout currentPageLayout = null;

    private PageLinearLayout previousPageLayout = null;

    private PageLinearLayout nextPageLayout = null;

    /**
     * A page rests at BIG_SCALE when centred and at SMALL_SCALE beside it; onPageScrolled
     * interpolates across DIFF_SCALE, which is 0.3.
     */
    public static final float BIG_SCALE = 1.0F;

    public static final float SMALL_SCALE = 0.7F;

    public static final float DIFF_SCALE = BIG_SCALE - SMALL_SCALE;

    private RelativeLayout mainLayout;

    private View loadingView;

    /**
     * Cached JSON read at each request and kept so BannersRequestHandler can compare the server
     * response against it.
     */
    private String cacheResponse = null;

    /**
     * True when the cached file existed for this request; "BReload" forces it false so a fresh
     * response always rebuilds the pager.
     */
    private boolean isCacheBannersJsonFileExits = false;

    /**
     * Banner index that getItem sets to position % pages for the most recently created fragment;
     * onPause stores it in GlobalVariables and setBannerAdapterToViewPager reads it back.
     */
    private int currentPage = 0;

    /**
     * Set between DID_START and the end of a request; onReloadClick ignores taps while it is true.
     */
    private boolean isLoading = false;

    /**
     * Marks a request started from the refresh button, so the auto-scroll stopped in onReloadClick
     * is restarted when that request ends, with or without new banners.
     */
    private boolean isComingFromReload = false;

    /**
     * Static flag that is true from a refresh tap until its request succeeds or fails.
     */
    public static boolean isReloading = false;

    /**
     * Timer that restarts auto-scroll after a touch pause; kept so stopPauseCounter can cancel it.
     */
    private CountDownTimer mCountDownTimer;

    /**
     * The time between automatic page advances and the pause after a touch release are both five
     * seconds.
     */
    private final long ANIM_VIEWPAGER_DELAY = 5000L;

    private final long PAUSE_AUTO_SCROLL_INTERVAL = 5 * 1000L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addActivityLayout("sub_activity_banner");
        // setupViews must run after addActivityLayout, because every view it looks up lives in the
        // inflated "sub_activity_banner" layout.
        setupViews();
    }

    private void setupViews() {
        ALCUtils.debugLog(LOGID, "setupViews()");
        // Resets the counters to no banners (loops 1, firstPage 0) before any adapter exists.
        this.setupDummyPageLoops(0);
        backgroundImage = (ImageView) findViewById(ALCUtils
                .getResourceId("id", "bg_image"));
        mainLayout = (RelativeLayout) findViewById(ALCUtils.getResourceId(
                "id", "main_layout"));
        mainLayout.setBackgroundColor(ALCSettings.BG_COLOR);
        this.loadingView = (LinearLayout) findViewById(ALCUtils.getResourceId(
                "id", "promo_loading_view"));
        mOverlayView = findViewById(ALCUtils.getResourceId("id", "overlay_view"));
        mViewPager = (ALCViewPager) findViewById(ALCUtils.getResourceId("id",
                "view_pager"));
        mViewPager.setOnPageChangeListener(this);
        // Each finger release restarts the pause timer, so auto-scroll stays stopped until five
        // seconds after the last touch; returning false leaves the event to the pager so swiping
        // still works.
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();

                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        ALCUtils.debugLog(LOGID, "ACTION_UP");
                        stopPauseCounter();
                        startPauseCounter();
                        break;
                }
                return false;
            }
        });
        // Keeps three pages on each side alive, so getRootView can find the neighbours' views
        // while scaling them.
        mViewPager.setOffscreenPageLimit(3);
        // A negative page margin pulls the neighbouring pages in toward the centred one, so their
        // shrunken edges show beside it.
        mViewPager.setPageMargin(ALCUtils.valueToDp(-100));
    }

    /**
     * Adds the refresh button to the toolbar; onResume calls it.
     */
    private void setHeaderButtons() {
        getToolbar()
                .setToolbarRightButton1(
                        ALCUtils.getResourceId("drawable",
                                "btn_reload_square_new"), "Refresh",
                        new Toolbar.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                onReloadClick();
                                return true;
                            }
                        });
    }

    /**
     * Replaces the adapter with one for the given banners and positions the pager. setPagerData
     * must run before notifyDataSetChanged so getCount returns the new pages * loops, and
     * setupDummyPageLoops then recomputes firstPage from the same size.
     */
    private void setBannerAdapterToViewPager(ArrayList<Banner> bannerList) {
        ALCUtils.debugLog(LOGID, "setBannerAdapterToViewPager()");

        int size = bannerList.size();
        this.pages = 0;
        mBannersPageAdapter = new BannersPageAdapter(
                getSupportFragmentManager());
        mViewPager.setAdapter(mBannersPageAdapter);
        mBannersPageAdapter.setPagerData(bannerList);
        mBannersPageAdapter.notifyDataSetChanged();

        this.setupDummyPageLoops(size);

        currentPage = GlobalVariables.getInstance().getBannerCurrentPage();

        // A stored index is used only when it is positive and below the banner count. For example,
        // with 4 banners firstPage is (4 * 10) / 2 = 20, so a stored 2 gives item 2 + 20 - 3 = 19,
        // while 0 or an index of 4 or more gives item 20.
        if (currentPage > 0 && this.pages > currentPage) {
            mViewPager.setCurrentItem(currentPage + (this.firstPage) - 3);
        } else {
            mViewPager.setCurrentItem(this.firstPage);
        }

        this.loadingView.setVisibility(View.GONE);

        // Start Auto Scroll after Promotions reload from Refresh
        if (isComingFromReload) {
            startViewPagerAutoScroll();
            isComingFromReload = false;
        }

        // Undoes the refresh lock from onReloadClick now that the new adapter is in place.
        mOverlayView.setVisibility(View.GONE);
        mViewPager.setPagingEnabled(true);
        isReloading = false;
    }

    /**
     * With one or no banner there is nothing to loop, so loops is 1. With 3 banners the count
     * becomes 30 and firstPage becomes 15, whose banner is 15 % 3 = 0.
     */
    private void setupDummyPageLoops(int pages) {
        this.pages = pages;
        this.loops = this.pages > 1 ? 10 : 1;
        this.firstPage = (this.pages * this.loops) / 2;
    }

    /**
     * Reads the cache, may show it at once, and then always issues the network request. For "Load"
     * a parsable cache is displayed before the server answers. "Reload" keeps the cache flag, so
     * an unchanged response leaves the pager alone, and "BReload" clears it so the response is
     * always applied.
     */
    private void requestToGetBanners(String requestType) {
        ALCUtils.debugLog(LOGID, "requestToGetBanners() - " + requestType);

        cacheResponse = FileLoader
                .getCacheJSONResponseFileAsString(FileCache.BANNERS_JSON());
        isCacheBannersJsonFileExits = (cacheResponse != null);

        if (requestType.equalsIgnoreCase("Load")) {
            if (isCacheBannersJsonFileExits) {
                ALCUtils.debugLog(LOGID, "--File Already Exits in Cache--");
                BannerInfo cachedInfo = getJSONResponseParseHandler()
                        .parseBannerResponse(cacheResponse);
                if (cachedInfo != null) {
                    updateBannerInfo("", cachedInfo, true);
                }
            }
        } else if (requestType.equalsIgnoreCase("Reload")) {
        } else if (requestType.equalsIgnoreCase("BReload")) {
            isCacheBannersJsonFileExits = false;
        }

        // The request URL carries the restaurant id and the index of the Tab passed as "key_tab";
        // the intent must hold that extra, or getIndex is called on null.
        getHttpConnection().setHandler(new BannersRequestHandler());
        getHttpConnection().get(
                String.format("%sv2/banners.php?rid=%s&no=%s",
                        ALCSettings.API_SERVER_URL, GlobalVariables
                                .getInstance().getRestaurantId(),
                        ((Tab) getIntent().getParcelableExtra("key_tab"))
                                .getIndex()));
    }

    /**
     * Applies parsed banners. A fresh response (isFromCache false) is written to the cache file
     * first, so the next "Load" can show it immediately.
     */
    private void updateBannerInfo(String mResponse, BannerInfo bannerInfo,
                                  boolean isFromCache) {
        ALCUtils.debugLog(LOGID, "updateBannerInfo()");

        if (!isFromCache) {
            FileLoader.cacheJSONResponseAsFile(mResponse,
                    FileCache.BANNERS_JSON());
        }

        String bgImageUrl = bannerInfo.getBgImageUrl();

        if (bgImageUrl != null && bgImageUrl.length() > 0) {
            // The name is built from a fixed part and the background image date, so a new date
            // yields a new name; it is also set as the image view's tag.
            String bgImageName = String.format("banner%s_%s.png", "99999",
                    bannerInfo.getBgImageDate());
            backgroundImage.setTag(bgImageName);

            ImageLoader.getInstance().setDefualtStub(-1);
            ImageLoader.getInstance().DisplayImage(bgImageUrl, this,
                    backgroundImage, bgImageName,
                    new SimpleImageLoadingListener());
        }

        setBannerAdapterToViewPager(bannerInfo.getBannerList());
    }

    /**
     * Starts a forced refresh unless a request is already running. It locks paging behind the
     * overlay, halts auto-scroll and any pause timer, shows the spinner, and requests with
     * "BReload" so the server response always replaces the pager.
     */
    private void onReloadClick() {
        if (!isLoading) {
            isReloading = true;
            mViewPager.setPagingEnabled(false);
            mOverlayView.setVisibility(View.VISIBLE);
            stopViewPagerAutoScroll();
            stopPauseCounter();
            this.loadingView.setVisibility(View.VISIBLE);
            isComingFromReload = true;
            requestToGetBanners("BReload");
            GAUtils.trackEvent(getIntent().getStringExtra("tab_name"), "Reload");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Scales the three pages around the scroll position. For example, at offset 0.25 the current
     * page gets 1.0 - 0.3 * 0.25 = 0.925, and the previous and next pages get 0.7 + 0.3 * 0.25 =
     * 0.775.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPx) {

        // Position 0 has no previous page, so it is skipped rather than asking for page -1.
        if (position == 0)
            return;

        if (positionOffset >= 0.0F && positionOffset <= 1.0F) {
            if (getRootView(position - 1) != null) {
                this.previousPageLayout = getRootView(position - 1);
            }

            this.currentPageLayout = this.getRootView(position);
            if (getRootView(position + 1) != null) {
                this.nextPageLayout = this.getRootView(position + 1);
            }

            if (previousPageLayout != null) {
                previousPageLayout.setScaleBoth(SMALL_SCALE + DIFF_SCALE
                        * positionOffset);
            }
            if (currentPageLayout != null) {
                currentPageLayout.setScaleBoth(BIG_SCALE - DIFF_SCALE
                        * positionOffset);
            }
            if (nextPageLayout != null) {
                nextPageLayout.setScaleBoth(SMALL_SCALE + DIFF_SCALE
                        * positionOffset);
            }


        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    /**
     * Finds the "root" PageLinearLayout of the fragment at a position. instantiateItem returns the
     * fragment already held for that position or creates one. When its view does not exist yet the
     * lookup throws, the exception is caught, and null is returned, which every caller checks.
     */
    private PageLinearLayout getRootView(int position) {
        PageLinearLayout pageLinearLayout = null;
        try {
            pageLinearLayout = (PageLinearLayout) ((BannerPageFragment) this.mViewPager
                    .getAdapter().instantiateItem(this.mViewPager, position))
                    .getView().findViewById(
                            ALCUtils.getResourceId("id", "root"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pageLinearLayout;
    }

    /**
     * DID_START marks the request started and DID_SUCCEED carries the response. DID_ERROR and
     * NO_NETWORK_CONNECTIVITY end the request without data: they clear the flags, unlock the pager
     * and show the SERVER_ERROR or NO_NETWORK toast.
     */
    private class BannersRequestHandler extends Handler {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case HttpConnection.DID_START:
                    isLoading = true;
                    break;

                case HttpConnection.DID_ERROR:
                    isLoading = false;
                    isReloading = false;
                    mOverlayView.setVisibility(View.GONE);
                    mViewPager.setPagingEnabled(true);
                    endFailedReload();
                    showToastMessage(AlertUtils.SERVER_ERROR);
                    break;

                case HttpConnection.DID_SUCCEED:
                    String serverResponse = (String) message.obj;
                    ALCUtils.debugLog(LOGID, "---Banners:---\n" + serverResponse
                            + "\n---End---");

                    BannerInfo bannerInfo = getJSONResponseParseHandler()
                            .parseBannerResponse(serverResponse);

                    if (bannerInfo != null) {
                        // When the server data matches the cache already shown, the pager is not
                        // rebuilt; "BReload" never reaches this branch because it clears the cache
                        // flag.
                        if (isCacheBannersJsonFileExits) {
                            if (!getJSONResponseParseHandler()
                                    .isServerAndCacheVersionSame(serverResponse,
                                            cacheResponse)) {
                                ALCUtils.debugLog(LOGID,
                                        "--Both version are not same--");
                                updateBannerInfo(serverResponse, bannerInfo,
                                        false);
                            } else {
                                ALCUtils.debugLog(LOGID,
                                        "--Both version are same--");
                                // A 20-pixel fake drag moves the pager slightly, which fires
                                // onPageScrolled and so reapplies the page scales. fakeDragBy
                                // throws IllegalStateException when no fake drag is active, for
                                // instance when beginFakeDrag returned false because the user is
                                // dragging, and the catch absorbs it.
                                try {
                                    mViewPager.beginFakeDrag();
                                    mViewPager.fakeDragBy(20f);
                                    mViewPager.endFakeDrag();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            ALCUtils.debugLog(LOGID,
                                    "--File doesn't exits in cache--");
                            updateBannerInfo(serverResponse, bannerInfo, false);
                        }
                    } else {
                        // An unparsable response ends the request like a failure, but shows no
                        // toast.
                        ALCUtils.debugLog(LOGID,
                                "Parsing Exception: Invalid JSON response");
                        isReloading = false;
                        mOverlayView.setVisibility(View.GONE);
                        mViewPager.setPagingEnabled(true);
                        endFailedReload();
                    }
                    // Cleared in every DID_SUCCEED outcome, so a later refresh tap is accepted.
                    isLoading = false;
                    break;

                case HttpConnection.NO_NETWORK_CONNECTIVITY:
                    isLoading = false;
                    isReloading = false;
                    mOverlayView.setVisibility(View.GONE);
                    mViewPager.setPagingEnabled(true);
                    endFailedReload();
                    showToastMessage(AlertUtils.NO_NETWORK);
                    break;
            }
        }
    }

    /**
     * The Adapter of ViewPager
     */
    public class BannersPageAdapter extends FragmentStatePagerAdapter {

        /**
         * Banner list as passed in by the caller; getItem indexes it with position % pages.
         */
        private ArrayList<Banner> mBannerList;

        /**
         * Scale handed to the next created fragment: BIG_SCALE only for firstPage and SMALL_SCALE
         * for any other position.
         */
        private float scale = 0f;

        public BannersPageAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Updates the outer pages and loops fields from the list size, so getCount reflects the
         * new banners; an empty list gives a count of 0.
         */
        public void setPagerData(ArrayList<Banner> bannerList) {
            mBannerList = bannerList;
            pages = mBannerList.size();
            loops = pages > 1 ? 10 : 1;
        }

        /**
         * Creates the fragment for a pager position by mapping it back to a banner; with 4
         * banners, position 22 shows banner 22 % 4 = 2. It also overwrites the activity's
         * currentPage with that index.
         */
        @Override
        public Fragment getItem(int position) {
            scale = (position == firstPage) ? BIG_SCALE : SMALL_SCALE;
            currentPage = position % pages;
            return BannerPageFragment.newInstance(BannersActivity.this,
                    mBannerList.get(currentPage), scale);
        }

        @Override
        public int getCount() {
            return pages * loops;
        }
    }

    /** A reload that ends without new banners hides its spinner and restarts the auto-scroll. */
    private void endFailedReload() {
        loadingView.setVisibility(View.GONE);
        if (isComingFromReload) {
            startViewPagerAutoScroll();
            isComingFromReload = false;
        }
    }

    /**
     * Posts the first advance five seconds from now; the runnable then reposts itself.
     */
    private void startViewPagerAutoScroll() {
        ALCUtils.debugLog(LOGID, "startViewPagerAutoScroll()");
        mAutoScrollHandler.postDelayed(mAutoScrollViewPager, ANIM_VIEWPAGER_DELAY);
    }

    private void stopViewPagerAutoScroll() {
        ALCUtils.debugLog(LOGID, "stopViewPagerAutoScroll()");
        if (mAutoScrollHandler != null) {
            mAutoScrollHandler.removeCallbacks(mAutoScrollViewPager);
        }
    }

    private Handler mAutoScrollHandler = new Handler();
    /**
     * Moves one item forward with animation and reschedules itself, so scrolling continues until
     * stopViewPagerAutoScroll removes it. Starting from firstPage, 4 banners allow 19 advances
     * before the last item, 39.
     */
    private Runnable mAutoScrollViewPager = new Runnable() {

        @Override
        public void run() {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
            mAutoScrollHandler.postDelayed(mAutoScrollViewPager, ANIM_VIEWPAGER_DELAY);
        }
    };

    /**
     * Pauses auto-scroll by removing any scheduled advance and starting a five-second timer whose
     * onFinish restarts it; the one-second ticks do nothing.
     */
    private void startPauseCounter() {
        ALCUtils.debugLog(LOGID, "startPauseCounter()");
        this.stopViewPagerAutoScroll();

        mCountDownTimer = new CountDownTimer(PAUSE_AUTO_SCROLL_INTERVAL, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                BannersActivity.this.startViewPagerAutoScroll();
            }
        }.start();
    }

    /**
     * Cancelling prevents onFinish from running, so auto-scroll is not restarted.
     */
    private void stopPauseCounter() {
        ALCUtils.debugLog(LOGID, "stopPauseCounter()");
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    /**
     * Stops every scheduled advance and timer while the activity is hidden, and saves the banner
     * index for the next adapter build.
     */
    @Override
    public void onPause() {
        super.onPause();
        ALCUtils.debugLog(LOGID, "onPause()");
        this.stopViewPagerAutoScroll();
        this.stopPauseCounter();
        GlobalVariables.getInstance().setBannerCurrentPage(currentPage);
    }

    /**
     * Resumes auto-scroll and requests fresh banners. It uses "Reload" once the adapter has pages,
     * and otherwise "Load", which also shows the cached copy.
     */
    @Override
    public void onResume() {
        super.onResume();
        ALCUtils.debugLog(LOGID, "onResume()");
        this.startViewPagerAutoScroll();
        setHeaderButtons();
        if (mBannersPageAdapter != null && mBannersPageAdapter.getCount() > 0) {
            requestToGetBanners("Reload");
        } else {
            requestToGetBanners("Load");
        }
    }

}
