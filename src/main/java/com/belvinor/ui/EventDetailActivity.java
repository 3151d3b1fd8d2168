/*
 * Shows one event's detail page in a web view by filling an HTML template with fragments built
 * from the event's fields. On a fresh start the event comes from the launching intent and its
 * details are fetched from the server. The response handler parses into that same Event object,
 * builds the fragments, writes the filled template to a cache file and loads that file. After
 * recreation, the saved bundle restores the event, restaurant id and theme, and the page is
 * rebuilt without a request. The tag fields are shared state: setDataIntoTags must run before
 * updateTemplateAndLoadIntoWebView, and a background image download later swaps in the real
 * picture through ImageHandler.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileLoader;
import com.belvinor.cache.ImageLoader;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.Event;
import com.belvinor.parse.ShareData;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshBase;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.belvinor.util.DateUtils;
import com.belvinor.util.ShareUtils;
import com.facebook.Session;

/**
 * Silences lint for enabling JavaScript and for the non-static Handler inner classes declared
 * below.
 */
@SuppressLint({"SetJavaScriptEnabled", "HandlerLeak"})
public class EventDetailActivity extends BaseWebViewActivity {

    private final String LOGID = EventDetailActivity.class.getSimpleName();

    // Each tag holds an HTML fragment for the template, and an empty string leaves that section
    // out. A field is only assigned when its condition holds, so a fragment built in an earlier
    // pass stays in place if a later pass skips it.
    private String mTitleTag = "";
    private String mDescTag = "";
    private String mImageTag = "";
    private String mCalendarButtonTag = "";
    private String mPhoneButtonTag = "";
    // Local path of the full image, set on a cache hit in setDataIntoTags or by ImageHandler after
    // a download, and read when building the share attachment.
    private String mOriginalImgPath = "";
    private String mLocationButtonTag = "";

    private Event mSelectedEvent;

    // True when onCreate received a saved bundle; it decides whether the page is rebuilt locally
    // or requested from the server.
    private boolean isRestoringPreviousState = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run first because it sets mSelectedEvent, which every later step reads.
        onRestorePreviousState(savedInstanceState);

        showLoadingView(true);

        // A recreated activity already has the parsed event, so it applies the theme and renders
        // straight away instead of calling the server again.
        if (isRestoringPreviousState) {
            applyThemeToViews();
            setDataIntoTags();
            updateTemplateAndLoadIntoWebView();
        } else {
            requestToGetEventDetailForRestaurantID();
        }

        showHeaderShareButton(true);
    }

    //region - Save/Restore instance state-
    private void onRestorePreviousState(Bundle inState) {
        ALCUtils.debugLog(LOGID, "onRestorePreviousState()");
        if (inState != null) {
            ALCUtils.debugLog(LOGID, "Restoring previous state");
            isRestoringPreviousState = true;
            // Restaurant id and theme are written back into the GlobalVariables singleton so other
            // code reading it sees the restored values, and then the parse handler's theme is
            // refreshed.
            mSelectedEvent = inState.getParcelable("event.key");
            GlobalVariables.getInstance().setRestaurantId(inState.getString("restaurantId"));
            GlobalVariables.getInstance().setThemeInfo((ThemeInfo) inState.getParcelable("themeInfo"));
            getJSONResponseParseHandler().updateThemeInfo();
        } else {
            // A fresh start expects the event as the "event.key" extra; an intent without extras
            // fails here.
            mSelectedEvent = getIntent().getExtras().getParcelable("event.key");
            isRestoringPreviousState = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        ALCUtils.debugLog(LOGID, "onSaveInstanceState()");
        // Keys match the ones read in onRestorePreviousState.
        outState.putParcelable("event.key", mSelectedEvent);
        outState.putParcelable("themeInfo", GlobalVariables.getInstance().getThemeInfo());
        outState.putString("restaurantId", GlobalVariables.getInstance().getRestaurantId());
        super.onSaveInstanceState(outState);
    }
    //endregion

    private void setDataIntoTags() {
        ALCUtils.debugLog(LOGID, "setDataIntoTags()");
        if (!TextUtils.isEmpty(mSelectedEvent.getTitle())) {
            // The title is HTML-encoded, so characters such as < or & show as text instead of
            // markup.
            mTitleTag = String.format("<div style='text-align:center; font-family:titlefont; color:%s; font-size:23px;'>%s</div><br>",
                    ALCUtils.getColorString(ALCSettings.TITLE_FONT_COLOR),
                    TextUtils.htmlEncode(mSelectedEvent.getTitle()));
        }

        if (!TextUtils.isEmpty(mSelectedEvent.getDescription())) {
            //get the description, changing newline char to html break
            //and encoding '#' that follows a '/' in links inside the description
            String description = mSelectedEvent.getDescription().replace("\n", "<br>").replace("/#","/%23");
            // Unlike the title, the description goes in without htmlEncode, so any markup in it is
            // rendered as HTML.
            mDescTag = String.format("<div style='font-family:bodyfont; color:%s; font-size:14px; line-height:18px;'>%s<br><br><br></div>",
                    ALCUtils.getColorString(ALCSettings.DESCRIPTION_FONT_COLOR),
                    description);
        }

        //create the button(tag) for map too
        if (!Double.isNaN(mSelectedEvent.getLatitude()) &&
                !Double.isNaN(mSelectedEvent.getLongitude()) &&
                (Double.compare(mSelectedEvent.getLatitude(), 0.0) != 0)) {

            // In these format strings %% produces a literal percent sign, and the three %s are
            // filled with the link, the drawable file name and the label.
            mLocationButtonTag = String.format("<a href=\"%s\"><div style=\"border-bottom:0; width:100%%; height:auto; text-shadow:none;\"><table width=\"100%%\" cellspacing=\"0\" cellpadding=\"5\" border=\"0\" bgcolor=#333333 style=\"background-image:url('file:///android_res/drawable/btn_gradient_trans_bg.png');\"><td width=\"10%%\" align=\"right\"><img src=\"file:///android_res/drawable/%s\" style='max-width:100%%; width:auto;'/></td><td width=\"80%%\" style=\"color:#FFFFFF;font-weight:bold;font-size:14px;\">%s</td><td width=\"10%%\" align=\"center\"><img src=\"file:///android_res/drawable/ic_arrow.png\" style='width:10px; height:13px'/></td></tr></table></div></a>",
                    "inapp://openMapEvent",
                    "ic_map_pin.png","Show on Map");
        }

        //create the button(tag) for the calendar too if the OS is ICS and above
        if (ALCUtils.isOSVersionIsICS() && isValidEventDateTime()) {
            // The raw date is reformatted through DateUtils, and the result is shown in the button
            // label.
            String dateStrCalender = DateUtils.systemFormatDate(mSelectedEvent.getEventDateTime(), "yyyy-MM-dd HH:mm:ss");
            String titleStr = String.format("Add to Calendar : %s", dateStrCalender);
            mCalendarButtonTag = String.format("<a href=\"%s\"><div style=\"border-bottom:0; width:100%%; height:auto; text-shadow:none;\"><table width=\"100%%\" cellspacing=\"0\" cellpadding=\"5\" border=\"0\" bgcolor=#333333 style=\"background-image:url('file:///android_res/drawable/btn_gradient_trans_bg.png');\"><td width=\"10%%\" align=\"right\"><img src=\"file:///android_res/drawable/%s\" style='max-width:100%%; width:auto;'/></td><td width=\"80%%\" style=\"color:#FFFFFF;font-weight:bold;font-size:14px;\">%s</td><td width=\"10%%\" align=\"center\"><img src=\"file:///android_res/drawable/ic_arrow.png\" style='width:10px; height:13px'/></td></tr></table></div></a>",
                    "inapp://openCalendar","ic_calendar.png",titleStr);
        }

        //create the button(tag) for the phone if the phone is available
        if (!TextUtils.isEmpty(mSelectedEvent.getPhone())) {
            String phoneLink = TextUtils.htmlEncode(String.format("tel://%s", mSelectedEvent.getPhone()));
            mPhoneButtonTag = String.format("<a href=\"%s\"><div style=\"border-bottom:0; width:100%%; height:auto; text-shadow:none;\"><table width=\"100%%\" cellspacing=\"0\" cellpadding=\"5\" border=\"0\" bgcolor=#333333 style=\"background-image:url('file:///android_res/drawable/btn_gradient_trans_bg.png');\"><td width=\"10%%\" align=\"right\"><img src=\"file:///android_res/drawable/%s\" style='max-width:100%%; width:auto;'/></td><td width=\"80%%\" style=\"color:#FFFFFF;font-weight:bold;font-size:14px;\">%s</td><td width=\"10%%\" align=\"center\"><img src=\"file:///android_res/drawable/ic_arrow.png\" style='width:10px; height:13px'/></td></tr></table></div></a>",
                    phoneLink,"ic_phone.png",TextUtils.htmlEncode(mSelectedEvent.getPhone()));
        }

        // The image section is chosen in order. A media URL comes first: a thumbnail with a play
        // overlay when online, otherwise the error image. Next comes the original image URL: a
        // cached preview, or a placeholder plus a download when online, or the error image when
        // offline.
        if (!TextUtils.isEmpty(mSelectedEvent.getMediaURL())) {
            if (ALCUtils.checkConnection(this)) {
                mImageTag = String.format("<tr><td align='center' width='100%%' height='250px' id ='img01' style=\"text-align:center;background-image:url('%s');background-repeat:no-repeat;background-size: 100%% 100%%\"><a href='%s'><img src='file:///android_res/drawable/youtube_play_overlay_btn.png' style='height:auto; width:30%%;'></a></td></tr>",
                        mSelectedEvent.getOriginalImageURL(), mSelectedEvent.getMediaURL());
            } else {
                mImageTag = String.format("<tr><td align='center' width='100%%' class='video-thumb'><img id ='img01' width='100%%' border='0' alt='Client Logo' title='' src='%s'/></td></tr>",
                        "file:///android_res/raw/loading_error.png");
            }
        } else if (!TextUtils.isEmpty(mSelectedEvent.getOriginalImageURL())) {
            // Spaces in the image date become underscores; for example news id 12 with image date
            // "x y" gives "event12_preview_x_y.png".
            String previewImageName = String.format("event%s_preview_%s.png",
                    mSelectedEvent.getNewsID(), (mSelectedEvent.getImageDate()).replace(' ', '_'));
            if (ImageLoader.getInstance().isFileExits(previewImageName)) {
                mOriginalImgPath = ImageLoader.getInstance().getBitmapLoacation("", previewImageName);
                mImageTag = String.format("<tr><td align='center' width='100%%' class='video-thumb'><img id ='img01' width='100%%' border='0' alt='Client Logo' title='' src='%s'/></td></tr>",
                        getCompletePath(mOriginalImgPath));
            } else {
                if (ALCUtils.checkConnection(this)) {
                    mImageTag = String.format("<tr><td align='center' width='100%%' class='video-thumb'><img id ='img01' width='100%%' border='0' alt='Client Logo' title='' src='%s'/></td></tr>",
                            getCompletePath(ALCSettings.LOADING_DETAIL_IMAGE));
                    // The download runs in the background, and ImageHandler replaces the
                    // placeholder once it finishes.
                    requestEventOriginalImage(mSelectedEvent.getOriginalImageURL(), previewImageName);
                } else {
                    mImageTag = String.format("<tr><td align='center' width='100%%' class='video-thumb'><img id ='img01' width='100%%' border='0' alt='Client Logo' title='' src='%s'/></td></tr>",
                            "file:///android_res/raw/loading_error.png");
                }
            }
        }
    }

    private void updateTemplateAndLoadIntoWebView() {
        ALCUtils.debugLog(LOGID, "updateTemplateAndLoadIntoWebView()");
        try {
            // The template's format slots are filled in this order: two font files, background
            // colour, image, calendar, phone, location, title and description. A template needing
            // more arguments than these throws, and the catch below handles it.
            FileLoader.cacheJSONResponseAsFile(String.format(getTemplate("event_detail_template"),
                    ALCSettings.TITLE_FONT_FILE_NAME,
                    ALCSettings.DESCRIPTION_FONT_FILE_NAME,
                    ALCUtils.getColorString(ALCSettings.BG_COLOR),
                    mImageTag,
                    mCalendarButtonTag,
                    mPhoneButtonTag,
                    mLocationButtonTag,
                    mTitleTag,
                    mDescTag), "event_temp.html");

            getWebView().loadUrl(FileLoader.getFilePath("event_temp.html"));
        } catch (Exception e) {
            // Any failure in formatting, writing or loading hides the spinner and shows a toast
            // instead of leaving the page blank.
            e.printStackTrace();
            showLoadingView(false);
            showToastMessage(AlertUtils.WEBVIEW_LOAD_ERROR);
        }
    }

    private void requestToGetEventDetailForRestaurantID() {
        ALCUtils.debugLog(LOGID, "--- requestToGetMenuDetailForRestaurantID() ---");
        getHttpConnection().setHandler(new EventDetailRequestHandler());
        // Builds API_SERVER_URL + "v2/event_detail.php?rid=<restaurant id>&eid=<news id>". The
        // shared connection's handler is replaced just before, so the reply reaches
        // EventDetailRequestHandler.
        getHttpConnection().get(String.format("%sv2/event_detail.php?rid=%s&eid=%s",
                ALCSettings.API_SERVER_URL, GlobalVariables.getInstance().getRestaurantId(), mSelectedEvent.getNewsID()));
    }

    private void requestEventOriginalImage(String url, String fileName) {
        ALCUtils.debugLog(LOGID, "requestEventOriginalImage()");
        // A separate connection keeps the image reply from reaching the event detail handler set
        // on the shared one.
        HttpConnection httpConnection = new HttpConnection(this);
        httpConnection.setHandler(new ImageHandler());
        httpConnection.bitmap(url, ImageLoader.getInstance(), fileName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //Facebook - share intent call back code
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onReloadClick() {
        showLoadingView(true);
        requestToGetEventDetailForRestaurantID();
        // The reload button restarts the detail request with the loading view shown.
        GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), mSelectedEvent.getTitle(),
                "Reload");
    }

    @Override
    public void onRefresh(PullToRefreshBase<WebView> refreshView) {
        super.onRefresh(refreshView);
        // Pull-to-refresh reuses the same request, and the response handler ends the refresh
        // animation.
        requestToGetEventDetailForRestaurantID();
    }

    @Override
    protected void onShareClick() {
        super.onShareClick();
        GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), mSelectedEvent.getTitle(),
                "Share");
        ShareData shareData = new ShareData();
        String link;
        // The event's own share URL is used when non-empty. Otherwise a link is built from
        // EVENT_SHARE_URL with the share server, restaurant id and news id.
        if (mSelectedEvent.getShareURL().length() != 0) {
            link = mSelectedEvent.getShareURL();
        } else {
            link = String.format(ALCSettings.EVENT_SHARE_URL,
                    ALCSettings.SHARE_SERVER_URL, GlobalVariables.getInstance().getRestaurantId(),
                    mSelectedEvent.getNewsID());
        }
        // The mail body carries the title, link and full description as HTML, while the shared
        // description uses the shorter synopsis.
        String mailBody = String.format("<br><font font-size='12px'>%s</font><br><br>%s<br><br>%s<br><br>",
                mSelectedEvent.getTitle(), link, mSelectedEvent.getDescription());
        shareData.setTitle(mSelectedEvent.getTitle());
        shareData.setDescription(mSelectedEvent.getSynopsis());
        shareData.setLink(link);
        shareData.setMailBody(mailBody);
        shareData.setMailSubject(mSelectedEvent.getTitle());
        shareData.setMailTo("");
        shareData.setMailAttachment(getMailAttachmentFilePath());
        shareData.setImageURL(mSelectedEvent.getOriginalImageURL());
        shareData.setFbImageURL("");
        shareData.setFbShareType(ShareUtils.ShareType.LINK);
        // The SMS carries only the link.
        shareData.setSmsBody("" + link);
        ShareUtils mShareUtils = new ShareUtils(this, shareData);
        mShareUtils.showShareOptionView(this, ShareUtils.OptionMenuType.COMMON);
    }

    // Only records the tap in analytics; dialing is not done here.
    public void onLinkCallClick(String phoneNumber) {
        GAUtils.trackCustomDetailEvent(String.format("%s > %s", getIntent().getStringExtra("tab_name"),
                mSelectedEvent.getTitle()), String.format("Tap to call %s", phoneNumber), "Call");
    }

    public void onLinkOpenMapClick() {
        GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), mSelectedEvent.getTitle(),
                "Show on Map");
        // The map screen gets the event's title, address and coordinates as extras, with type
        // "Event".
        Intent mLinksLocationIntent = new Intent(this, BasicMapActivity.class);
        mLinksLocationIntent.putExtra("type", "Event");
        mLinksLocationIntent.putExtra("title", mSelectedEvent.getTitle());
        mLinksLocationIntent.putExtra("address", mSelectedEvent.getAddress());
        mLinksLocationIntent.putExtra("latitude", mSelectedEvent.getLatitude());
        mLinksLocationIntent.putExtra("longitude", mSelectedEvent.getLongitude());
        startActivity(mLinksLocationIntent);
    }

    public void onLinkSaveInCalenderClick() {
        GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), mSelectedEvent.getTitle(),
                "Add to Calender");
        // Opens a calendar entry from the title, synopsis and the raw date string.
        ShareUtils shareUtils = new ShareUtils(this);
        shareUtils.openCalenderEvent(mSelectedEvent.getTitle(), mSelectedEvent.getSynopsis(),
                mSelectedEvent.getEventDateTime());
    }

    private boolean isValidEventDateTime() {
        // An empty date or the all-zero placeholder value counts as no date, so no calendar button
        // is built.
        return (!TextUtils.isEmpty(mSelectedEvent.getEventDateTime())
                && !mSelectedEvent.getEventDateTime().equalsIgnoreCase("0000-00-00 00:00:00"));
    }

    // Receives the result of the background image download and swaps the picture shown in the
    // page.
    private class ImageHandler extends Handler {

        @Override
        public void handleMessage(Message message) {

            switch (message.what) {
                case HttpConnection.DID_SUCCEED:
                    String response = (String) message.obj;
                    // The path is stored before the length check, so an empty reply also clears
                    // the old path; in that case getMailAttachmentFilePath finds nothing to
                    // attach.
                    mOriginalImgPath = response;
                    ALCUtils.debugLog(LOGID, "iHandler - DID_SUCCEED");
                    if (response.length() > 0) {
                        changeDetailImage(getCompletePath(mOriginalImgPath));
                    } else {
                        changeDetailImage("file:///android_res/raw/loading_error.png");
                    }
                    break;
                case HttpConnection.DID_ERROR:
                case HttpConnection.NO_NETWORK_CONNECTIVITY:
                    ALCUtils.debugLog(LOGID, "iHandler - NO_NETWORK_CONNECTIVITY");
                    changeDetailImage("file:///android_res/raw/loading_error.png");
                    break;
                default:
                    break;
            }
        }
    }

    // Picks the file to attach to a share mail. For a media event it copies the thumbnail
    // "event<id>_thumbnail_<date>.png" to the SD card; this name keeps the date's space, unlike
    // the preview name. Otherwise it copies the stored image path. An empty copy result falls back
    // to the internal path, and the result is "" when there is no image.
    private String getMailAttachmentFilePath() {
        String filePath="", sdFilePath="";
        if (mSelectedEvent.getMediaURL().length() > 0) {
            String imageName = String.format("event%s_thumbnail_%s.png", mSelectedEvent.getNewsID(), mSelectedEvent.getImageDate());
            sdFilePath = ImageLoader.getInstance().moveFileToSDCard(ImageLoader.getInstance().
                    getBitmapLoacation("", imageName));
            if (sdFilePath.length() > 0) {
                filePath = sdFilePath;
            } else {
                filePath = mOriginalImgPath;
            }
        } else {
            if (mOriginalImgPath.length() != 0) {
                sdFilePath = ImageLoader.getInstance().moveFileToSDCard(mOriginalImgPath);
                if (sdFilePath.length() > 0) {
                    filePath = sdFilePath;
                } else {
                    filePath = mOriginalImgPath;
                }
            }
        }
        return filePath;
    }

    // Handles the event detail reply. The JSON is parsed into mSelectedEvent itself, so its fields
    // are then updated in place.
    private class EventDetailRequestHandler extends Handler {

        @Override
        public void handleMessage(Message message) {

            switch (message.what) {

                case HttpConnection.DID_SUCCEED:
                    String serverResponse = (String) message.obj;
                    ALCUtils.debugLog(LOGID, "---Event detail:---\n" + serverResponse + "\n---End---");
                    getJSONResponseParseHandler().parseEventDetail(serverResponse, mSelectedEvent);
                    // On an invalid parse the page is not rebuilt, but the spinner and refresh
                    // still end below.
                    if (mSelectedEvent != null && mSelectedEvent.isValidParse()) {
                        setDataIntoTags();
                        updateTemplateAndLoadIntoWebView();
                    } else {
                        ALCUtils.debugLog(LOGID, "Parsing Exception: Invalid JSON response");
                    }
                    onPullToRefreshComplete();
                    showLoadingView(false);
                    break;

                case HttpConnection.DID_ERROR:
                    // On a server error the page is still built from the event data already held,
                    // so the user sees what is known along with the error toast.
                    setDataIntoTags();
                    updateTemplateAndLoadIntoWebView();
                    onPullToRefreshComplete();
                    showLoadingView(false);
                    showToastMessage(AlertUtils.SERVER_ERROR);
                    break;

                case HttpConnection.NO_NETWORK_CONNECTIVITY:
                    // The offline case does the same as the error case, with a network message
                    // instead.
                    setDataIntoTags();
                    updateTemplateAndLoadIntoWebView();
                    onPullToRefreshComplete();
                    showLoadingView(false);
                    showToastMessage(AlertUtils.NO_NETWORK);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ALCUtils.debugLog(LOGID, "onResume()");
        // A page view is tracked on every resume, including a return from the map or the calendar.
        GAUtils.trackDetailPageView(getIntent().getStringExtra("tab_name"), mSelectedEvent.getTitle());
    }

    @Override
    public void onStop() {
        super.onStop();
        ALCUtils.debugLog(LOGID, "onStop()");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sets a global flag on each pause for code elsewhere that checks whether the user came
        // from a detail view.
        GlobalVariables.isComingFromDetailViewFragment = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ALCUtils.debugLog(LOGID, "onDestroy()");
        // Removes the SD-card copies made for mail attachments and the temporary page file written
        // by updateTemplateAndLoadIntoWebView.
        ImageLoader.getInstance().clearSDCardFiles();
        FileLoader.deleteCacheJSONFile("event_temp.html");
    }
}
