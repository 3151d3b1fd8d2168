/*
 * Shows one product's details as a list: a header with an image pager and the product name,
 * followed by typed detail rows, plus share and buy buttons in a footer bar and an optional cart
 * button in the toolbar. There are two entry paths. If the intent carries a "DetailList", those
 * rows are shown directly and pull-to-refresh is turned off. Otherwise the header views are built
 * and a POST for "productID" under "module_type" is sent, and EBayDetaiRequestHandler fills the
 * pager, name, detail URL and rows. mDetailUrl and the name view are shared state read by every
 * button and row click, so those actions do nothing, or use an empty title, until a successful
 * response arrives.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.EcommerceProductDetail;
import com.belvinor.parse.EcommerceProductInfo;
import com.belvinor.parse.Gallery;
import com.belvinor.parse.ShareData;
import com.belvinor.parse.ShoppingCart;
import com.belvinor.ui.widget.CirclePageIndicator;
import com.belvinor.ui.widget.MCIconButton;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshBase;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.belvinor.util.ShareUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Relies on inherited helpers for the list view, pull-to-refresh view, toolbar, loading view, HTTP
 * connection and JSON parser, none of which are defined here.
 */
public class EcommerceDetailActivity extends BaseListActivity {
    private static final String LOGID = EcommerceDetailActivity.class.getSimpleName();
    public static final String IMAGE_LIST = "image.list";

    private RelativeLayout mFooterBtnBar;
    private ViewPager mImagePager;
    private TextView mProductNameTxt;
    private CirclePageIndicator mPageIndicator;
    private ImagePagerAdapter mImagePagerAdapter;
    private MCIconButton mBuyNowBtn;
    private MCIconButton mShareFooterBtn;
    /**
     * Stays null until a successful response sets it; the share and buy buttons do nothing while
     * it is null.
     */
    private String mDetailUrl = null;
    /**
     * Cached list height after subtracting the footer bar; 0 means it has not been computed yet.
     */
    private int listViewHeight;
    /**
     * Set to false when rows arrive through the intent, so a pull gesture only ends the refresh
     * instead of fetching again.
     */
    private boolean enablePullToRefresh = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isRootActivity = false;

        // "DetailList" is put there by onItemClick when an "extension" row is tapped, and holds
        // that row's sub items.
        ArrayList<EcommerceProductDetail> detailList = (ArrayList<EcommerceProductDetail>) getIntent()
                .getSerializableExtra("DetailList");
        // On this path setupViews is skipped, so the name view, pager and footer buttons stay
        // null; getProductTitle then returns "" and only the cart button can be set up.
        if (detailList != null) {
            enablePullToRefresh = false;
            getEProductDetailAdapter().addAll(detailList);
            setHeaderButtons();
        } else {
            // Views must exist before the request, because the response handler writes straight
            // into the pager adapter, name view and footer bar.
            setupViews();

            // Request to get detailed information
            requestToGetEBayDetails();
        }

        getListView().setDivider(new ColorDrawable(ALCSettings.MENU_CATEGORY_BG_COLOR));
        getListView().setDividerHeight(1);
        getListView().setSelector(android.R.color.transparent);

        // Turns off the left slide menu header button and the sliding menu's touch handling on
        // this screen.
        enableLeftSlideMenuHeaderButton(false);
        disableSlidingMenuTouch();
    }

    private void setupViews() {
        // We don't need to set up the layout for additional request
        View mTopPagerContainer = getLayoutInflater().inflate(ALCUtils.getResourceId("layout",
                "viewpager"), null);

        // Set up the image slide part
        mImagePager = (ViewPager) mTopPagerContainer.findViewById(ALCUtils.getResourceId("id",
                "pager"));
        mImagePager.setPageMargin(ALCUtils.valueToDp(10));

        DisplayMetrics dimension = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dimension);
        int displayHeight = dimension.heightPixels;
        // The pager takes a third of the screen height; for example, a 1920 px tall display gives
        // a 640 px tall pager.
        int newHeight = displayHeight / 3;

        mImagePager.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, newHeight));

        mImagePagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());

        mImagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While a page is scrolling, ancestors such as the list view are asked not to
                // intercept touches, so horizontal swipes are not taken over by vertical list
                // scrolling or pull-to-refresh.
                mImagePager.getParent().requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mImagePager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Makes the same request on every touch, but returns false so the pager still
                // receives and handles the event itself.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        mImagePager.setAdapter(mImagePagerAdapter);

        mPageIndicator = (CirclePageIndicator) mTopPagerContainer.findViewById(ALCUtils.getResourceId(
                "id", "circlePageIndicator"));
        mPageIndicator.setViewPager(mImagePager);
        mPageIndicator.setFillColor(Color.BLACK);
        mPageIndicator.setStrokeColor(Color.LTGRAY);

        // We should gone it until we get the data
        mPageIndicator.setVisibility(View.GONE);

        // Set up the product name text view
        mProductNameTxt = (TextView) mTopPagerContainer.findViewById(ALCUtils.getResourceId(
                "id", "productNameText"));
        mProductNameTxt.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);
        mProductNameTxt.setTextColor(ALCSettings.TITLE_FONT_COLOR);

        // Add to listview header
        getListView().addHeaderView(mTopPagerContainer);

        // Footer button bar layout initialization
        mFooterBtnBar = (RelativeLayout) findViewById(ALCUtils.getResourceId("id",
                "footer_button_bar"));
        mShareFooterBtn = (MCIconButton) findViewById(ALCUtils.getResourceId("id",
                "btn_footer_share"));
        mShareFooterBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sharing only happens once mDetailUrl is known; the title comes from the name
                // view filled by the response.
                ShareData shareData = new ShareData();
                String title = getProductTitle();

                // GA tracking
                GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), title,
                        "Share");
                // GA end

                if (mDetailUrl != null) {
                    String link = mDetailUrl;
                    ALCUtils.debugLog(LOGID, " link" + link);
                    // Both %s slots around the link receive empty strings, so the body is just the
                    // link wrapped in line breaks and an empty font tag.
                    String mailBody = "" + String.format(
                            "<br><font font-size='12px'>%s</font><br><br>%s<br><br>%s<br><br>", "", link, "");

                    shareData.setTitle(title);
                    shareData.setLink(link);
                    shareData.setMailBody(mailBody);
                    shareData.setMailSubject(title);
                    shareData.setMailTo("");
                    shareData.setFbImageURL("");
                    shareData.setFbShareType(ShareUtils.ShareType.LINK);
                    shareData.setSmsBody("" + link);

                    ShareUtils mShareUtils = new ShareUtils(EcommerceDetailActivity.this, shareData);
                    mShareUtils.showShareOptionView(EcommerceDetailActivity.this, ShareUtils.OptionMenuType.COMMON);
                }
            }
        });

        mBuyNowBtn = (MCIconButton) findViewById(ALCUtils.getResourceId("id", "btn_buy_now"));
        // Opens the detail URL in an external web view and tracks it as "Add to Cart"; before a
        // response arrives the tap is ignored.
        mBuyNowBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mDetailUrl != null) {
                    String title = getProductTitle();

                    // GA tracking
                    GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), title,
                            "Add to Cart");
                    // GA end

                    ALCUtils.launchALCWebViewActivity(EcommerceDetailActivity.this, mDetailUrl,
                            DetailsWebViewActivity.WebViewType.EXTERNAL);
                }
            }
        });
    }

    /**
     * Shows the toolbar cart button unless the cart info is missing or its type is "none"
     * (ignoring case). A tap is tracked only when a title is known, opens a web view only for type
     * "web" with a non-empty URL, and returns true in every case.
     */
    private void setHeaderButtons() {

        final ShoppingCart shoppingCartInfo = getIntent().getParcelableExtra("shopping_cart_info");
        if (shoppingCartInfo != null && !shoppingCartInfo.getType().equalsIgnoreCase("none")) {
            getToolbar().showCartButton(new Toolbar.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    String title = getProductTitle();
                    if (!TextUtils.isEmpty(title)) {
                        GAUtils.trackDetailEvent(
                                getIntent().getStringExtra("tab_name"), title, "Cart");
                    }
                    if (shoppingCartInfo.getType().equalsIgnoreCase("web")) {
                        if (!TextUtils.isEmpty(shoppingCartInfo.getUrl())) {
                            ALCUtils.launchALCWebViewActivity(EcommerceDetailActivity.this,
                                    shoppingCartInfo.getUrl(), DetailsWebViewActivity.WebViewType.EXTERNAL);
                        }
                    }
                    return true;
                }
            }, 0);
        }
    }

    /**
     * Never returns null: it gives "" on the sub-item path, where the name view was never created.
     */
    private String getProductTitle() {
        return (mProductNameTxt != null) ? mProductNameTxt.getText().toString() : "";
    }

    private View mTouchTarget;

    /**
     * While mTouchTarget is set, each event goes straight to that view and skips normal dispatch;
     * the first event it does not handle clears the target, and that event is reported as
     * unhandled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        if (mTouchTarget != null) {
            handled = mTouchTarget.onTouchEvent(ev);
            if (!handled) {
                mTouchTarget = null;
            }
        } else {
            handled = super.dispatchTouchEvent(ev);
        }
        return handled;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // The base handling runs first; when refresh is disabled the spinner is ended at once, so
        // it does not keep spinning.
        super.onRefresh(refreshView);

        if (enablePullToRefresh)
            requestToGetEBayDetails();
        else
            onPullToRefreshComplete();
    }

    /**
     * Builds one Gallery per image URL, in array order, and gives each one the current text of the
     * name view as its description; an empty array gives an empty list.
     */
    private ArrayList<Gallery> createImageGallery(String[] imagesList) {
        ArrayList<Gallery> imageList = new ArrayList<Gallery>();
        for (int imageIndex = 0; imageIndex < imagesList.length; imageIndex++) {
            Gallery gallery = new Gallery();
            gallery.setDetailImageUrl(imagesList[imageIndex]);
            String title = getProductTitle();
            if (title != null) {
                gallery.setDescription(title);
            }

            imageList.add(gallery);
        }
        return imageList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        super.onItemClick(parent, v, position, id);
        // The header view added with addHeaderView(View) carries null data, so tapping the image
        // header yields null here and is ignored.
        EcommerceProductDetail eBayProductDetail = (EcommerceProductDetail) parent.getItemAtPosition(position);
        if (eBayProductDetail == null) {
            return;
        }
        // Forwarded to the child instance so it can show the same cart button from
        // setHeaderButtons.
        final ShoppingCart shoppingCartInfo = getIntent().getParcelableExtra("shopping_cart_info");

        // GA tracking
        GAUtils.trackDetailPageView(
                String.format("%s > %s", getIntent().getStringExtra("tab_name"),
                        getProductTitle()), eBayProductDetail.getLabel());
        // GA end

        if (eBayProductDetail.getType().equalsIgnoreCase("html")) {
            // An "html" row opens this product's detail URL, not a value of its own, using the
            // EBAY_EXTERNAL web view type.
            ALCUtils.launchALCWebViewActivity(EcommerceDetailActivity.this, mDetailUrl,
                    DetailsWebViewActivity.WebViewType.EBAY_EXTERNAL);
        } else if (eBayProductDetail.getType().equalsIgnoreCase("extension")) {
            // The new instance receives the sub items as "DetailList", so it takes the no-fetch
            // path in onCreate and shows them directly.
            Intent productDetailIntent = new Intent(this, EcommerceDetailActivity.class);
            productDetailIntent.putExtra("DetailList", eBayProductDetail.getSubItems());
            productDetailIntent.putExtra("shopping_cart_info", shoppingCartInfo);
            startActivity(productDetailIntent);
        }
    }

    /**
     * Posts "rid" from GlobalVariables and "pid" from the intent to
     * "<API_SERVER_URL>v2/e_commerce/<module_type>/detail.php". The handler is replaced before
     * every post, which covers both the first load and each pull-to-refresh.
     */
    private void requestToGetEBayDetails() {
        String productID = getIntent().getStringExtra("productID");
        String moduleType = getIntent().getStringExtra("module_type");

        List<NameValuePair> postData = new ArrayList<NameValuePair>();
        postData.add(new BasicNameValuePair("rid", GlobalVariables.getInstance()
                .getRestaurantId()));
        postData.add(new BasicNameValuePair("pid", productID));

        getHttpConnection().setHandler(new EBayDetaiRequestHandler());

        String detailUrl = String.format("%sv2/e_commerce/%s/detail.php", ALCSettings.API_SERVER_URL,
                moduleType);

        ALCUtils.debugLog(LOGID, String.format("detail url is:%s", detailUrl));

        // Perform the post operation
        getHttpConnection().post(detailUrl, postData, null);
    }

    /**
     * Runs the request lifecycle on the main thread. Error and no-network messages show a toast;
     * every terminal message hides the loading view and ends pull-to-refresh, so neither spinner
     * is left running.
     */
    @SuppressLint("HandlerLeak")
    private class EBayDetaiRequestHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case HttpConnection.DID_START:
                // Connecting
                if (!getPullToRefreshListView().isRefreshing())
                    showLoadingView(true);
                break;

            case HttpConnection.DID_ERROR:
                // Show the connection exception
                AlertUtils.showToast(EcommerceDetailActivity.this, AlertUtils.SERVER_ERROR);
                showLoadingView(false);
                onPullToRefreshComplete();
                break;

            case HttpConnection.DID_SUCCEED:
                // Connected
                String serverResponse = (String) msg.obj;
                ALCUtils.debugLog(LOGID, "---Order History:---\n" + serverResponse + "\n---End---");

                EcommerceProductInfo eBayProductInfo = new EcommerceProductInfo();
                getJSONResponseParseHandler().parseEBayProductInfo(serverResponse, eBayProductInfo);

                // When the server reports maintenance, nothing is updated and its message is shown
                // as a toast instead.
                if (!eBayProductInfo.getServer_maintenance().isStatus()) {
                    // Insert image gallery
                    ArrayList<Gallery> imageGallery = createImageGallery(eBayProductInfo.getImages());

                    // The dot indicator is only useful for two or more images; with zero or one
                    // image it stays hidden.
                    if (imageGallery.size() > 1) {
                        mPageIndicator.setVisibility(View.VISIBLE);
                    }

                    // setImageInfo also stores the list statically for the page fragments, and
                    // notifyDataSetChanged makes the pager read getCount again.
                    mImagePagerAdapter.setImageInfo(imageGallery);
                    mImagePagerAdapter.notifyDataSetChanged();

                    // Set product name
                    mProductNameTxt.setText(eBayProductInfo.getProductName());

                    mDetailUrl = eBayProductInfo.getDetailURL();

                    // Add the detail info
                    getEProductDetailAdapter().clear();
                    for (EcommerceProductDetail ep : eBayProductInfo.getDetails()) {
                        getEProductDetailAdapter().add(ep);
                    }

                    // Display the footer button bar
                    mFooterBtnBar.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);
                    mFooterBtnBar.setVisibility(View.VISIBLE);

                    // Reset the list view height
                    getListView().setLayoutParams(
                            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getListViewHeight()));

                    // Called after every successful response, because the cart button depends only
                    // on intent data and this path did not call it in onCreate.
                    setHeaderButtons();

                } else {
                    AlertUtils.showToast(EcommerceDetailActivity.this, eBayProductInfo.getServer_maintenance()
                            .getMessage());
                }

                showLoadingView(false);
                onPullToRefreshComplete();
                break;

            case HttpConnection.NO_NETWORK_CONNECTIVITY:
                // Connection failed
                AlertUtils.showToast(EcommerceDetailActivity.this, AlertUtils.NO_NETWORK);
                showLoadingView(false);
                onPullToRefreshComplete();
                break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Computes the height once and caches it; for example, a 1600 px list with a 120 px footer
     * gives 1480. If the result is 0, it is computed again on the next call.
     */
    private int getListViewHeight() {
        if (listViewHeight == 0) {
            FrameLayout.LayoutParams footerBarLayoutParams = (FrameLayout.LayoutParams) mFooterBtnBar
                    .getLayoutParams();
            int footerHeight = footerBarLayoutParams.height;

            listViewHeight = getListView().getHeight() - footerHeight;
            return listViewHeight;
        } else {
            return listViewHeight;
        }
    }

    /**
     * Creates the adapter lazily on first use, so both the intent path and the response handler
     * fill the same adapter.
     */
    private EProductDetailAdapter getEProductDetailAdapter() {
        if (getListAdapter() == null) {
            setListAdapter(new EProductDetailAdapter(this));
        }
        return (EProductDetailAdapter) getListAdapter();
    }

    /**
     * Which fields are filled depends on the row type: spacer rows use only backgroundView, header
     * rows also use sectionTxView, and detail rows use the two product text views.
     */
    public static class ViewHolder {
        public TextView sectionTxView;
        public TextView productLabel;
        public TextView productValue;
        public View backgroundView;
    }

    private class EProductDetailAdapter extends ArrayAdapter<EcommerceProductDetail> {

        private LayoutInflater mInflator = null;

        public EProductDetailAdapter(Context context) {
            super(context, 0);
            mInflator = getLayoutInflater();
        }

        /**
         * Maps "header" to 1 and "text", "longtext", "extension" and "html" to 2, ignoring case;
         * any other type becomes a blank spacer row, type 0.
         */
        @Override
        public int getItemViewType(int position) {
            EcommerceProductDetail eBayProductDetail = this.getItem(position);
            if (eBayProductDetail.getType().equalsIgnoreCase("header")) {
                return 1;
            }

            if (eBayProductDetail.getType().equalsIgnoreCase("text")
                    || eBayProductDetail.getType().equalsIgnoreCase("longtext")
                    || eBayProductDetail.getType().equalsIgnoreCase("extension")
                    || eBayProductDetail.getType().equalsIgnoreCase("html")) {
                return 2;
            }

            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the three values returned by getItemViewType; this makes the list recycle
            // a view only into rows of the same type, so the holder fields needed are present.
            return 3;
        }

        @Override
        @SuppressLint("DefaultLocale")
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            int type = getItemViewType(position);

            // First, we should determine the type of list item
            if (convertView == null) {
                holder = new ViewHolder();

                switch (type) {
                case 0:
                    convertView = mInflator.inflate(ALCUtils.getResourceId("layout",
                            "blank_header"), null);
                    holder.backgroundView = convertView.findViewById(ALCUtils.getResourceId(
                            "id", "blank_view"));
                    break;

                case 1:
                    convertView = mInflator.inflate(ALCUtils.getResourceId("layout",
                            "ecommerce_detail_section_header"), null);
                    holder.backgroundView = convertView.findViewById(ALCUtils.getResourceId(
                            "id", "blank_view"));
                    holder.sectionTxView = (TextView) convertView.findViewById(ALCUtils.getResourceId(
                            "id", "header_text"));
                    break;

                case 2:
                    convertView = mInflator.inflate(ALCUtils.getResourceId("layout",
                            "eproduct_detail_list_item"), null);
                    holder.productLabel = (TextView) convertView.findViewById(ALCUtils.getResourceId(
                            "id", "item_label"));
                    holder.productValue = (TextView) convertView.findViewById(ALCUtils.getResourceId(
                            "id", "item_value"));
                    break;
                }

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            EcommerceProductDetail eBayProductDetail = this.getItem(position);
            switch (type) {
            case 0:
                holder.backgroundView.setBackgroundColor(ALCSettings.MENU_CATEGORY_BG_COLOR);
                break;

            case 1:
                holder.backgroundView.setBackgroundColor(ALCSettings.MENU_CATEGORY_BG_COLOR);
                holder.sectionTxView.setBackgroundColor(ALCSettings.MENU_CATEGORY_BG_COLOR);
                holder.sectionTxView.setTextColor(ALCSettings.MENU_CATEGORY_FONT_COLOR);
                // Section titles are upper-cased in the default locale, hence the DefaultLocale
                // suppression; for example, "Shipping" becomes "SHIPPING".
                holder.sectionTxView.setText(eBayProductDetail.getLabel().toUpperCase());
                break;

            case 2:
                holder.productLabel.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
                holder.productLabel.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);

                holder.productValue.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);
                holder.productValue.setTextColor(ALCSettings.TITLE_FONT_COLOR);

                holder.productLabel.setText(eBayProductDetail.getLabel());

                // "extension" and "html" rows show only the label; "longtext" puts the value in
                // the label view and hides the value view; other detail rows show both. Visibility
                // is set in every branch because recycled views keep their last state.
                if (eBayProductDetail.getType().equalsIgnoreCase("extension")
                        || eBayProductDetail.getType().equalsIgnoreCase("html")) {
                    holder.productValue.setVisibility(View.GONE);
                } else if (eBayProductDetail.getType().equalsIgnoreCase("longtext")) {
                    holder.productValue.setVisibility(View.GONE);
                    holder.productLabel.setText(eBayProductDetail.getValue());
                } else {
                    holder.productValue.setVisibility(View.VISIBLE);
                    holder.productValue.setText(eBayProductDetail.getValue());
                }
                break;
            }

            return convertView;
        }
    }

    /**
     * Until setImageInfo is called, the list is null and getCount returns 0, so getItem is not
     * reached.
     */
    private class ImagePagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Gallery> mImageGalleryList = null;

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Gallery imageData = mImageGalleryList.get(position);
            String imageUrl = imageData.getDetailImageUrl();

            // Construct the image fragment
            return ImageGalleryFragment.newInstance(imageUrl, position);
        }

        public void setImageInfo(ArrayList<Gallery> imageGalleryList) {
            mImageGalleryList = imageGalleryList;
            // The static copy is shared by every instance of this activity, and the last response
            // to arrive wins; page fragments read it when opening the full-screen gallery.
            ImageGalleryFragment.mImageGalleryList = imageGalleryList;
        }

        @Override
        public int getCount() {
            return (mImageGalleryList != null) ? mImageGalleryList.size() : 0;
        }

    }

    /**
     * Keeps the URL and page index in its arguments, which the framework keeps when it recreates
     * the fragment.
     */
    public static final class ImageGalleryFragment extends Fragment {
        public static ArrayList<Gallery> mImageGalleryList = null;

        public static ImageGalleryFragment newInstance(String imageUrl, int position) {
            ImageGalleryFragment fragment = new ImageGalleryFragment();

            Bundle args = new Bundle();
            args.putString("imageUrl", imageUrl);
            args.putInt("pageIndex", position);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Bundle args = getArguments();
            final String imageUrl = args.getString("imageUrl");
            final int pageIndex = args.getInt("pageIndex");

            // The image is scaled down to fit inside the page without cropping, and its bounds
            // follow the image's aspect ratio.
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setAdjustViewBounds(true);

            FrameLayout layout = new FrameLayout(getActivity());
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            layout.addView(imageView);
            // Tapping a page opens ImagePagedActivity at this page's index with the whole static
            // gallery list.
            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ALCUtils.debugLog(LOGID, "--onClick--");
                    Intent intent = new Intent(getActivity(), ImagePagedActivity.class);
                    intent.putExtra("extra.selected", pageIndex);
                    intent.putExtra("extra.gallery", ImagePagedActivity.GalleryType.ECOMMERCE);
                    intent.putExtra("extra.images", mImageGalleryList);
                    intent.putExtra("tab_name", getActivity().getClass().getSimpleName());
                    startActivity(intent);
                }
            });

            // Use the imageloader
            ImageLoader.getInstance().displayImage(imageUrl, imageView, null, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });

            return layout;
        }

    }
}
