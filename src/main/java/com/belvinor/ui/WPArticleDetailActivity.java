/*
 * Shows one article's details in a web view. The Article comes from the launching intent, or from
 * saved state after the activity is recreated. On a first start it is refreshed from the detail
 * endpoint by guid, and the parser's result replaces it. HTML fragments for title, date,
 * description, comments and gallery are filled into a named template; the page is written to a
 * temp file and the web view loads that file. Saved state stores the article together with the
 * global theme, WPAPI and restaurant id, so a recreated screen redraws without a request. Share,
 * comments and gallery actions send analytics events and launch other screens. onDestroy removes
 * the temp page and SD card files.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileLoader;
import com.belvinor.cache.ImageLoader;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.Article;
import com.belvinor.parse.ShareData;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.parse.WPAPI;
import com.belvinor.parse.WPArticlesParser;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshBase;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.belvinor.util.DateUtils;
import com.belvinor.util.ShareUtils;
import com.facebook.Session;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class WPArticleDetailActivity extends BaseWebViewActivity {
    private static final String LOGID = WPArticleDetailActivity.class.getSimpleName();

    /**
     * The subject is filled with the app name and the article title.
     */
    private static final String SHARE_EMAIL_SUB  = "%s app - %s ";
    /**
     * The HTML mail body is filled with the app name and the article's web link.
     */
    private static final String SHARE_EMAIL_BODY = "Hi, <br><br>Just been reading this article on the '%s' app.<br>" +
            "<br>I thought you might be interested to read it too.<br><br>%s";
    private static final String SHARE_SMS_BODY = "Check out this article !!\n%s";

    /**
     * The tag strings start empty, so any fragment that is never built adds nothing to the
     * template.
     */
    private Article mArticle              = null;
    private String  mTitleTag             = "";
    private String  mDescriptionTag       = "";
    private String  mDateTag              = "";
    private String  mCommentsTag          = "";
    private String  mGalleryTag           = "";

    /**
     * Set by onRestorePreviousState. It decides whether onCreate redraws from saved data or
     * requests details from the server.
     */
    private boolean isRestoringPreviousState = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must run first: it assigns mArticle, which both branches below use.
        onRestorePreviousState(savedInstanceState);
        showLoadingView(true);
        if (isRestoringPreviousState) {
            // setupDataIntoTags already ends by loading the page, so on this branch the page is
            // loaded twice.
            setupDataIntoTags(); // Setup the required data in the tags ...
            updateWebViewWithArticlesData(); // Update the data into webview for restoring previous instance
        } else {
            requestToGetArticlesDetail(); // Requesting for getting articles detail Data ...
        }

        showHeaderShareButton(true);
    }

    /**
     * Restores the previous state of the page from the saved instance state.
     */
    private void onRestorePreviousState(Bundle inState) {
        ALCUtils.debugLog(LOGID, "onRestorePreviousState()");

        if (inState != null) {
            ALCUtils.debugLog(LOGID, "Restoring previous state");
            // The globals are restored before updateThemeInfo, so the theme update reads the saved
            // ThemeInfo.
            isRestoringPreviousState = true;
            mArticle = (Article)inState.getParcelable("article.key");
            GlobalVariables.getInstance().setRestaurantId(inState.getString("restaurantId"));
            GlobalVariables.getInstance().setThemeInfo((ThemeInfo)inState.getParcelable("themeInfo"));
            GlobalVariables.getInstance().setWPAPIs((WPAPI)inState.getParcelable("wpAPI"));
            getJSONResponseParseHandler().updateThemeInfo();
        } else {
            // On a first start only the article is read; the globals are left as they are.
            mArticle = (Article)getIntent().getExtras().getParcelable("article.key");
            isRestoringPreviousState = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        ALCUtils.debugLog(LOGID, "onSaveInstanceState()");
        // These keys must match the ones read in onRestorePreviousState.
        outState.putParcelable("article.key", mArticle);
        outState.putParcelable("themeInfo", GlobalVariables.getInstance().getThemeInfo());
        outState.putParcelable("wpAPI", GlobalVariables.getInstance().getWPAPIs());
        outState.putString("restaurantId", GlobalVariables.getInstance().getRestaurantId());
        super.onSaveInstanceState(outState);
    }

    /**
     * Request to get article detail
     */
    private void requestToGetArticlesDetail() {
        ALCUtils.debugLog(LOGID, "requestToGetArticlesDetail() ");

        WPAPI wpAPI = GlobalVariables.getInstance().getWPAPIs();
        getHttpConnection().setHandler(new ArticleDetailHandler());
        // The server and detail path together act as a format pattern, and the article guid fills
        // its placeholder. Any other literal percent sign in that path would break formatting.
        getHttpConnection().get(String.format(wpAPI.getServer() + wpAPI.getArticleDetail(), mArticle.getGuid()));
    }

    /**
     * Builds inline-styled HTML fragments from the current article. The font-family names depend
     * on the font file names that updateWebViewWithArticlesData passes to the template.
     */
    private void setupDataIntoTags() {
        ALCUtils.debugLog(LOGID, "setupDataIntoTags()");

        mTitleTag = String.format("<div style='font-family:titlefont; color:%s; font-size:20px;'>%s</div>",
                ALCUtils.getColorString(ALCSettings.TITLE_FONT_COLOR), mArticle.getTitle());

        mDescriptionTag = String.format("<div style='font-family:bodyfont; color:%s; font-size:14px; line-height:18px;'>%s</div>",
                ALCUtils.getColorString(ALCSettings.DESCRIPTION_FONT_COLOR), mArticle.getDescription());

        String dateStr = DateUtils.systemFormatDateTime(mArticle.getPubDate(), "yyyy-MM-dd HH:mm");
        mDateTag = String.format("<div style='font-family:Helvetica; font-size:10px; color:%s;'>%s</div>",
                ALCUtils.getColorString(ALCSettings.DESCRIPTION_FONT_COLOR), dateStr);

        int galleryCount = mArticle.getGallayImageList().size();
        int commentCount = mArticle.getCommentCount();
        mCommentsTag = String.format("<a href='%s' data-role='button' data-mini='true'>Comments (%d)</a>",
                "inapp://comments", commentCount);

        // The gallery tag is assigned only when the gallery list has images, so for an article
        // without images it stays empty and no button appears.
        if (galleryCount > 0) {
            mGalleryTag = String.format("<a href='%s' data-role='button' data-mini='true'>Gallery (%d)</a>",
                    "inapp://gallery", galleryCount);
        }

        updateWebViewWithArticlesData();
    }

    private void updateWebViewWithArticlesData() {
        ALCUtils.debugLog(LOGID, "updateWebViewWithArticlesData()");

        // The template receives ten arguments in order: two font file names, the background
        // colour, two "100%" values, then the title, date, description, comments and gallery
        // fragments. Its placeholders must follow this order.
        String finalStr = String.format(getTemplate("article_detail_template"),
                ALCSettings.TITLE_FONT_FILE_NAME, ALCSettings.DESCRIPTION_FONT_FILE_NAME,
                ALCUtils.getColorString(ALCSettings.BG_COLOR),
                "100%", "100%",
                mTitleTag, mDateTag, mDescriptionTag,
                mCommentsTag, mGalleryTag);

        // The page is written to a file under ARTICLE_TEMP_HTML and loaded by its path. The same
        // file is deleted in onDestroy.
        FileLoader.cacheJSONResponseAsFile(finalStr, ALCSettings.ARTICLE_TEMP_HTML);

        // A NullPointerException during the load is swallowed, so the previous page content stays.
        try {
            getWebView().loadUrl(FileLoader.getFilePath(ALCSettings.ARTICLE_TEMP_HTML));
        } catch (NullPointerException ignored) {
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are passed to the active Facebook SDK session, when there is one, so it
        // can finish its own login or publish flow.
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<WebView> refreshView) {
        super.onRefresh(refreshView);
        // A pull-to-refresh repeats the detail request. Every handler outcome except DID_START
        // ends the refresh indicator.
        requestToGetArticlesDetail();
    }
    
    @Override
    protected void onShareClick() {
        super.onShareClick();

        // Google Analytics Tracking
        GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), mArticle.getTitle(), "Share");

        // Setting up the ShareData
        ShareData shareData = new ShareData();
        // The mail body, subject and SMS text are built from the format constants above. The web
        // link also becomes the shared link.
        String mailBody = String.format(SHARE_EMAIL_BODY, ALCUtils.getApplicationName(), mArticle.getWebLink());
        String mailSubject = String.format(SHARE_EMAIL_SUB, ALCUtils.getApplicationName(), mArticle.getTitle());
        String link = mArticle.getWebLink();
        String smsBody = String.format(SHARE_SMS_BODY, mArticle.getWebLink());

        shareData.setTitle(mArticle.getTitle());
        shareData.setDescription(mArticle.getSynopsis());
        shareData.setLink(link);
        shareData.setMailBody(mailBody);
        shareData.setMailSubject(mailSubject);
        shareData.setMailTo("");
        // This is "" when no thumbnail could be copied to the SD card.
        shareData.setMailAttachment(getMailAttachmentFilePath());
        shareData.setImageURL(mArticle.getFeatureImageBig());
        shareData.setFbImageURL("");
        shareData.setFbShareType(ShareUtils.ShareType.LINK);
        shareData.setSmsBody(smsBody);

        ShareUtils mShareUtils = new ShareUtils(this, shareData);
        mShareUtils.showShareOptionView(this, ShareUtils.OptionMenuType.COMMON);
    }

    // Detect whether thumbnail image available or not for attachment file
    private String getMailAttachmentFilePath() {
        // Returns the SD card path of a copy of the article thumbnail. It returns "" when the
        // article has no small feature image or the move gives back an empty path. For guid 42 the
        // file name is "article42_thumbnail.png".
        String filePath = "";

        if (mArticle.getFeatureImageSmall().length() > 0) {

            String articleImageName = String.format("article%s_thumbnail.png", mArticle.getGuid());
            String sdFilePath = ImageLoader.getInstance()
                    .moveFileToSDCard(ImageLoader.getInstance().getBitmapLoacation("", articleImageName));

            if (sdFilePath.length() > 0) {
                filePath = sdFilePath;
            } else {
                filePath = "";
            }
       }
        
        return filePath;
    }

    public void onViewCommentsClick() {
        // Google Analytics Tracking
        GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), mArticle.getTitle(), "View Comments");

        Intent commentIntent = new Intent(this, WPCommentsActivity.class);
        // The guid is passed under ARTICLE_ID_EXTRA, the same key WPAddCommentActivity reads for
        // the article id.
        commentIntent.putExtra("ARTICLE_ID_EXTRA", mArticle.getGuid());
        commentIntent.putExtra("tab_name",
                getIntent().getStringExtra("tab_name"));
        startActivity(commentIntent);
    }

    public void onGallaryClick() {
        if (mArticle.isGImagesAvailable()) {
            
            // Google Analytics Tracking
            GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), mArticle.getTitle(),
                    "View Gallery");
            
            Intent intent = new Intent(this, ImagePagedActivity.class);
            intent.putExtra("extra.selected", 0);
            intent.putExtra("extra.gallery", ImagePagedActivity.GalleryType.WORDPRESS);
            // The raw ArrayList cast only succeeds if the gallery list really is an ArrayList at
            // run time.
            intent.putParcelableArrayListExtra("extra.images", (ArrayList)mArticle.getGallayImageList());
            intent.putExtra("tab_name", getIntent().getStringExtra("tab_name"));

            startActivity(intent);
            
        } else {
            showToastMessage("Gallary Images are not available.");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ALCUtils.debugLog(LOGID, "onResume()");
        
        // Google Analytics Tracking
        GAUtils.trackDetailPageView(getIntent().getStringExtra("tab_name"), mArticle.getTitle());
        
    }

    @Override
    public void onStop() {
        super.onStop();
        ALCUtils.debugLog(LOGID, "onStop()");
    }

    @Override
    public void onPause() {
        super.onPause();
        // The static flag is set on every pause, including a pause caused by opening comments, the
        // gallery or the share screen.
        GlobalVariables.isComingFromDetailViewFragment = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ALCUtils.debugLog(LOGID, "onDestroy()");

        // Clears the SD card copies, such as share attachments, and the temp HTML file. The web
        // view cache clear ignores any exception.
        ImageLoader.getInstance().clearSDCardFiles();
        FileLoader.deleteCacheJSONFile(ALCSettings.ARTICLE_TEMP_HTML);

        try {
            getWebView().clearCache(true);
        } catch (Exception ignored) {
        }
    }

    /**
     * Each outcome after DID_START hides the loading view and ends pull-to-refresh, whether it
     * succeeds or fails.
     */
    private class ArticleDetailHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case HttpConnection.DID_START:
                showLoadingView(true);
                break;

            case HttpConnection.DID_ERROR:
                showLoadingView(false);
                onPullToRefreshComplete();
                showToastMessage(AlertUtils.SERVER_ERROR);
                break;

            case HttpConnection.DID_SUCCEED:
                String str = (String) msg.obj;
                ALCUtils.debugLog(LOGID, "---Article detail:---\n" + str + "\n---End---");

                // The parser receives the current article. Its result replaces mArticle only when
                // that result is not null.
                Article parsed = WPArticlesParser.parseArticleDetails(str, mArticle);
                if (parsed != null) {
                    mArticle = parsed;
                    setupDataIntoTags();

                } else {
                    // The lookup of the format-error string is guarded, so a failure there only
                    // prints a stack trace and the loading view is still hidden below.
                    try {
                        showToastMessage(getString(ALCUtils.getResourceId("string", "wp_article_format_error")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                showLoadingView(false);
                onPullToRefreshComplete();
                break;

            case HttpConnection.NO_NETWORK_CONNECTIVITY:
                showLoadingView(false);
                onPullToRefreshComplete();
                showToastMessage(AlertUtils.NO_NETWORK);
                break;
            }
        }
    }
}
