/*
 * Searches articles through a URL template passed in the launching Intent and shows paged results
 * in a list with a "show more" footer. Submitting the keyboard's search action resets paging and
 * the result list. requestToGetSearchedArticles then fills the template with the encoded query and
 * page number and fetches it through HttpConnection. SearchedArticlesHandler receives the outcome,
 * parses it and appends articles through updateSearchArticlesList. Clicking the footer fetches the
 * next page with the stored query and page counter, guarded by mIsArticlesLoading. Tapping a
 * result opens the detail screen, and back, toolbar navigation and cancel all finish with result
 * code 1.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.Article;
import com.belvinor.parse.ArticlesInfo;
import com.belvinor.parse.WPArticlesParser;
import com.belvinor.ui.adapter.ArticlesAdapter;
import com.belvinor.ui.widget.ALCToolbar;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.belvinor.util.activitylifecyclecallbackscompat.app.LifecycleDispatchFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * SearchedArticlesHandler is a non-static inner Handler, so it holds a reference to this activity;
 * the annotation silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class WPArticleSearchActivity extends LifecycleDispatchFragmentActivity {

    private static final String LOGID = WPArticleSearchActivity.class.getSimpleName();

    /**
     * Footer states passed to setArticleListFooterStatus; only these three values change the
     * footer.
     */
    public static final int LOAD_MORE_ARTICLES = 0;
    public static final int LOADING_ARTICLES = 1;
    public static final int NO_MORE_ARTICLES = 2;

    private ListView mArticleListView;
    private View mFooterView;
    private ProgressBar mArticleLoadingSpinner;
    private TextView mArticleLoadingText;
    private View mLoadingView;

    private HttpConnection mHttpConnection;
    private Handler mSearchedArticlesHandler;

    /**
     * Set true whenever a request is sent and cleared when a non-empty page is appended or a
     * request fails; while true, footer clicks send nothing.
     */
    private boolean mIsArticlesLoading = false;

    private EditText mSearchField;
    private ArticlesInfo mArticlesInfo;

    private ArticlesAdapter mSearchResultsArticleAdapter;
    private List<Article> mSearchResultArticleList;

    /**
     * The page number the next request asks for. It starts at 1 and is advanced only after a page
     * arrives and more remain, so a failed request retries the same page.
     */
    private int mSearchArticlesCurrentPage = 1;
    private int mSearchArticlesTotalPages = 0;
    private TextView mNoResultsText;
    private LinearLayout mMainLayout;
    /**
     * Format string from the "search_api" extra. String.format receives the encoded query first
     * and the page number as an int second, so the template's specifiers must match that order and
     * those types. When it is null, performSearch only shows a toast.
     */
    private String mSeachAPI = "";
    /**
     * Trimmed text of the last submitted search; load-more reuses it, so later pages follow that
     * query even if the field has been edited since.
     */
    private String mSearchQuery = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ALCUtils.getResourceId("layout", "activity_wparticle_search"));

        mSeachAPI = getIntent().getStringExtra("search_api");

        // setupViews must run first because it looks up the list view and search field that the
        // next two calls use.
        setupViews();
        focusSearchField();
        setAdapterToSearchResultArticleList();
    }

    private void setupViews() {
        mMainLayout = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "main_layout"));
        mLoadingView = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "loading_view"));
        // Inflated with no parent and added to the list in this method, before onCreate sets the
        // adapter; older ListView versions reject addFooterView after setAdapter.
        mFooterView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                ALCUtils.getResourceId("layout", "list_show_more_footer"), null, false);
        mFooterView.setOnClickListener(new OnLoadMoreClickListener());
        mArticleListView = (ListView) findViewById(android.R.id.list);
        mArticleListView.setOnItemClickListener(new OnArticleClickListener());
        // The footer handles its own taps through OnLoadMoreClickListener, so the item click
        // listener is not needed for it.
        mArticleListView.addFooterView(mFooterView, null, true);
        mNoResultsText = (TextView) findViewById(ALCUtils.getResourceId("id", "no_articles"));
        mNoResultsText.setText(getResources().getString(ALCUtils.getResourceId("string", "no_results")));
        mNoResultsText.setTextColor(ALCSettings.TITLE_FONT_COLOR);
        mNoResultsText.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);
        mSearchField = (EditText) findViewById(ALCUtils.getResourceId("id", "article_search"));
        mSearchField.addTextChangedListener(new SearchFieldWatcher());
        mSearchField.setOnEditorActionListener(new SoftKeyListener());
        mArticleLoadingSpinner = (ProgressBar) mFooterView.findViewById(ALCUtils.getResourceId("id", "loading_spinner"));
        // The spinner stays hidden until the footer enters the LOADING_ARTICLES state.
        mArticleLoadingSpinner.setVisibility(View.GONE);
        mArticleLoadingText = (TextView) mFooterView.findViewById(ALCUtils.getResourceId("id", "footer_text"));
        mArticleLoadingText.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);


        ALCToolbar mToolbar = (ALCToolbar) findViewById(ALCUtils.getResourceId("id", "toolbar_base"));
        mToolbar.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);
        mToolbar.setNavigationIcon(ALCUtils.getResourceId("drawable", "ic_arrow_back"));
        final Drawable leftIcon = mToolbar.getNavigationIcon();
        if (leftIcon != null) {
            // mutate() gives this icon its own drawable state, so the tint does not spread to
            // other users of the same resource.
            leftIcon.mutate().setColorFilter(ALCSettings.HEADER_COLOR, PorterDuff.Mode.SRC_IN);
            mToolbar.setNavigationIcon(leftIcon);
        }

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toolbar navigation goes through the same path as cancel, so a result is set
                // before finishing.
                onCancelClick(null);
            }
        });
    }

    private void focusSearchField() {
        // Set focus to the search field and open the soft keyboard
        mSearchField.postDelayed(new Runnable() {
            @Override
            public void run() {
                final InputMethodManager keyboard = (InputMethodManager) WPArticleSearchActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(mSearchField, 0);
            }
        }, 200);
        mSearchField.requestFocus();
    }

    private class SoftKeyListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            boolean handled = false;
            // Only the IME search action starts a search; returning false for other actions leaves
            // them to default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch();
                handled = true;
            }
            return handled;
        }
    }

    private class SearchFieldWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every keystroke. Non-empty text shows the "no results" placeholder on an
            // opaque background even before any search. Empty text hides both the list and the
            // placeholder and switches to a translucent background.
            if (s.length() > 0) {
                mNoResultsText.setVisibility(View.VISIBLE);
                mNoResultsText.setText(getResources().getString(ALCUtils.getResourceId("string", "no_results")));
                mMainLayout.setBackgroundColor(ALCSettings.BG_COLOR);
            } else {
                mNoResultsText.setVisibility(View.GONE);
                mMainLayout.setBackgroundColor(getResources().getColor(ALCUtils.getResourceId("color", "search_transparent_bg")));
                mArticleListView.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private void setAdapterToSearchResultArticleList() {
        ALCUtils.debugLog(LOGID, "setAdapterToSearchResultArticleList()");
        // Later searches clear this list or add to it, then call notifyDataSetChanged instead of
        // installing a new adapter.
        mSearchResultArticleList = new ArrayList<Article>();
        mSearchResultsArticleAdapter = new ArticlesAdapter(this);
        mSearchResultsArticleAdapter.setListData(mSearchResultArticleList);
        mSearchResultsArticleAdapter.setAdapterType(ArticlesAdapter.AdapterType.SEARCH);
        mArticleListView.setAdapter(mSearchResultsArticleAdapter);
    }

    private class OnArticleClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapter, View arg1, int position, long arg3) {
            Intent wpArticleDetailIntent = new Intent(WPArticleSearchActivity.this, WPArticleDetailActivity.class);
            wpArticleDetailIntent.putExtra("tab_name", getIntent().getStringExtra("tab_name"));
            // The AdapterView's own adapter is used, so position is resolved through any wrapper
            // that the footer adds.
            wpArticleDetailIntent.putExtra("article.key", (Article) adapter.getAdapter().getItem(position));
            startActivity(wpArticleDetailIntent);
        }
    }

    private void performSearch() {
        // Dismiss the soft keyboard and remove focus from the EditText on search
        ALCUtils.closeSoftKeyboard(this, mSearchField);
        mSearchField.clearFocus();
        // Checks run in order: missing template, then connectivity, then empty query. Each one
        // fails with its own toast.
        if (mSeachAPI != null) {
            if (ALCUtils.checkConnection(this)) {
                // Trimmed, so a query of only spaces counts as empty and sends nothing.
                mSearchQuery = mSearchField.getText().toString().trim();
                if (mSearchQuery.length() > 0) {
                    // The loading overlay stays up until SearchedArticlesHandler hides it on
                    // success, error or no connectivity.
                    mLoadingView.setVisibility(View.VISIBLE);
                    // Paging is reset and old results are dropped so that a new query never mixes
                    // with the previous one. The adapter is notified as soon as the list is cleared.
                    mSearchArticlesCurrentPage = 1;
                    mSearchArticlesTotalPages = 0;
                    mSearchResultArticleList.clear();
                    mSearchResultsArticleAdapter.notifyDataSetChanged();
                    requestToGetSearchedArticles(mSearchQuery, mSearchArticlesCurrentPage);
                } else {
                    AlertUtils.showToast(this, "Please enter some value for search");
                }
            } else {
                AlertUtils.showToast(this, AlertUtils.NO_NETWORK);
            }
        } else {
            AlertUtils.showToast(this, "No results found. Try different keyword.");
        }
    }

    private void requestToGetSearchedArticles(final String searchQuery, final int pageId) {
        ALCUtils.debugLog(LOGID, "requestToGetSearchedArticles()");
        mIsArticlesLoading = true;
        // A new handler is made for every request and stored. handleMessage checks itself against
        // this field, so replies to a request that a newer one has replaced are dropped.
        mSearchedArticlesHandler = new SearchedArticlesHandler();
        mHttpConnection = new HttpConnection(mSearchedArticlesHandler, getApplicationContext());
        // The query is URL-encoded before it is inserted; for the third page pageId is 3, which
        // fills the template's second specifier.
        String searchArticlesURL = String.format(mSeachAPI, ALCUtils.toURLEncoder(searchQuery), pageId);
        mHttpConnection.get(searchArticlesURL);
    }

    private class SearchedArticlesHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            // Example: if search A is sent and then search B, A's handler no longer equals
            // mSearchedArticlesHandler, so A's late reply changes nothing.
            if (this != mSearchedArticlesHandler) {
                return;
            }
            switch (msg.what) {
                // Only DID_SUCCEED carries the response body, as a String in msg.obj. Every case except
                // DID_START hides the loading view.
                case HttpConnection.DID_START:
                    ALCUtils.debugLog(LOGID, "---SearchedArticlesHandler : DID_START---");
                    break;

                case HttpConnection.DID_ERROR:
                    AlertUtils.showToast(WPArticleSearchActivity.this, AlertUtils.SERVER_ERROR);
                    onSearchRequestFailed();
                    mLoadingView.setVisibility(View.GONE);
                    break;

                case HttpConnection.DID_SUCCEED:
                    // The response body arrives in msg.obj, so it is cast to String.
                    final String serverResponse = (String) msg.obj;
                    ALCUtils.debugLog(LOGID, "---Article Search:---\n" + serverResponse + "\n---Response End---");
                    mArticlesInfo = WPArticlesParser.parseArticles(serverResponse, WPArticleSearchActivity.this);
                    // A null result or an unsuccessful parse is treated like a request failure,
                    // with a toast.
                    if (mArticlesInfo != null && mArticlesInfo.isSuccess()) {
                        // Zero pages means no matches. The placeholder then shows the "no search
                        // results" text, and the list keeps whatever it already holds, which a new
                        // search has cleared.
                        if (mArticlesInfo.getMaximumNoPages() > 0) {
                            mArticleListView.setVisibility(View.VISIBLE);
                            mNoResultsText.setVisibility(View.GONE);
                            updateSearchArticlesList();
                        } else {
                            mNoResultsText.setVisibility(View.VISIBLE);
                            mNoResultsText.setText(getString(ALCUtils.getResourceId("string", "no_search_results")));
                        }
                    } else {
                        AlertUtils.showToast(WPArticleSearchActivity.this, "No results found. Try different keyword.");
                        onSearchRequestFailed();
                    }
                    mLoadingView.setVisibility(View.GONE);
                    break;

                case HttpConnection.NO_NETWORK_CONNECTIVITY:
                    AlertUtils.showToast(WPArticleSearchActivity.this, AlertUtils.NO_NETWORK);
                    onSearchRequestFailed();
                    mLoadingView.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }
    }

    private void onSearchRequestFailed() {
        mIsArticlesLoading = false;
        // The footer goes back to "show more" only when earlier pages are shown, so the user can
        // retry. With an empty list the footer is left unchanged.
        if (!mSearchResultArticleList.isEmpty()) {
            setArticleListFooterStatus(LOAD_MORE_ARTICLES);
        }
    }

    private void updateSearchArticlesList() {
        ALCUtils.debugLog(LOGID, "updateSearchArticlesList()");
        // The total is refreshed from every response, so a changed server count takes effect on
        // the next comparison.
        mSearchArticlesTotalPages = mArticlesInfo.getMaximumNoPages();
        if (mSearchResultArticleList != null && mArticlesInfo.getArticleList().size() > 0) {
            for (Article article : mArticlesInfo.getArticleList()) {
                mSearchResultArticleList.add(article);
            }
            mSearchResultsArticleAdapter.notifyDataSetChanged();
            mIsArticlesLoading = false;
            // Example: with 3 total pages, page 1 arriving moves current to 2 and shows "show
            // more". When page 3 arrives, current equals 3, the total, and the footer is hidden.
            if (mSearchArticlesTotalPages > mSearchArticlesCurrentPage) {
                mSearchArticlesCurrentPage++;
                setArticleListFooterStatus(LOAD_MORE_ARTICLES);
            } else if (mSearchArticlesTotalPages == mSearchArticlesCurrentPage) {
                setArticleListFooterStatus(NO_MORE_ARTICLES);
            }
        } else if (mSearchResultsArticleAdapter.getCount() == 0) {
            setArticleListFooterStatus(NO_MORE_ARTICLES);
        }
        ALCUtils.debugLog(LOGID, "totalPages : " + mSearchArticlesTotalPages + " , " + "currentPage : " + mSearchArticlesCurrentPage);
    }

    private class OnLoadMoreClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ALCUtils.debugLog(LOGID, "Footer Click()");
            // The footer state is read back from its text. A click sends a request only while
            // "show more" is displayed, not during "loading".
            final boolean isShowMoreShown = mArticleLoadingText.getText().toString().equalsIgnoreCase(getString(ALCUtils.getResourceId("string", "show_more_text")));
            if (isShowMoreShown && !mIsArticlesLoading) {
                setArticleListFooterStatus(LOADING_ARTICLES);
                requestToGetSearchedArticles(mSearchQuery, mSearchArticlesCurrentPage);
            }
        }
    }

    private void setArticleListFooterStatus(final int type) {
        ALCUtils.debugLog(LOGID, "setArticleListFooterStatus() : " + type);
        // The text is made visible for every state; NO_MORE_ARTICLES hides the whole footer
        // instead.
        mArticleLoadingText.setVisibility(View.VISIBLE);
        switch (type) {
            case LOAD_MORE_ARTICLES:
                mFooterView.setVisibility(View.VISIBLE);
                // This is setText(int), so the value is looked up as a string resource id.
                mArticleLoadingText.setText(ALCUtils.getResourceId("string", "show_more_text"));
                mArticleLoadingSpinner.setVisibility(View.GONE);
                break;

            case LOADING_ARTICLES:
                mFooterView.setVisibility(View.VISIBLE);
                mArticleLoadingText.setText(ALCUtils.getResourceId("string", "loading_text"));
                mArticleLoadingSpinner.setVisibility(View.VISIBLE);
                break;

            case NO_MORE_ARTICLES:
                mFooterView.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    /**
     * Public with a View parameter, the form android:onClick expects. Clearing the text fires
     * SearchFieldWatcher, which hides the placeholder. Paging counters are left as they are, and
     * performSearch resets them on the next search.
     */
    public void onClearClick(final View v) {
        mSearchField.setText("");
        mArticleListView.setVisibility(View.GONE);
        mSearchResultArticleList.clear();
    }

    public void onCancelClick(final View v) {
        final Intent articleIntent = new Intent(WPArticleSearchActivity.this, WPArticlesActivity.class);
        // Result code 1 goes back with an Intent aimed at WPArticlesActivity, for the caller's
        // onActivityResult.
        setResult(1, articleIntent);
        ALCUtils.closeSoftKeyboard(this, mSearchField);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        ALCUtils.debugLog(LOGID, "onKeyDown()");
        // Before ECLAIR the framework had no onBackPressed dispatch, so the back key is routed by
        // hand. On later versions the framework calls onBackPressed itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        ALCUtils.debugLog(LOGID, "onBackPressed()");
        // Back acts like cancel, so the result is set and the keyboard closed before finishing.
        onCancelClick(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        ALCUtils.debugLog(LOGID, "onResume()");

    }

    @Override
    protected void onStop() {
        super.onStop();
        ALCUtils.debugLog(LOGID, "onStop()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both flags are set on every pause, whether the user leaves for the detail screen or this
        // activity is finishing.
        GlobalVariables.isComingFromDetailView = true;
        GlobalVariables.isComingFromDetailViewFragment = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ALCUtils.debugLog(LOGID, "onDestroy()");
    }

}
