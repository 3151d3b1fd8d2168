/*
 * Runs a comment form for one article. On submit it checks that the name, email and body fields
 * are not blank and that the email passes the shared email check. It then posts the three values,
 * plus the article id from the launching intent's extras, to the comment endpoint built from the
 * global WPAPI. Progress and results arrive as messages on CommentPostHandler, which shows toasts
 * and, on a successful parse, either stays open with the server's message or finishes with
 * RESULT_OK.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.WPAPI;
import com.belvinor.parse.WPArticlesParser;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The suppression covers CommentPostHandler, a non-static inner Handler that keeps a reference to
 * this activity.
 */
@SuppressLint("HandlerLeak") 
public class WPAddCommentActivity extends BaseHeaderActivity {
    private final String LOGID = WPAddCommentActivity.class.getSimpleName();
    private TextView    titleComment;
    private EditText    nameText;
    private EditText    emailText;
    private EditText    contentText;	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be in place before setupViews, because its findViewById calls look up
        // views inside it.
        addActivityLayout("wp_add_comment_layout");
        setupViews();
    }

    /**
     * Views and strings are resolved by their resource names through ALCUtils.getResourceId, not
     * by generated R constants.
     */
    private void setupViews() {
        getToolbar().setHeaderTitle(getResources().getString
                (ALCUtils.getResourceId("string", "title_add_comment")));

        titleComment = (TextView)findViewById(ALCUtils.getResourceId("id", "title_comment"));
        titleComment.setTextColor(ALCSettings.HEADER_BG_COLOR);
        
        nameText     = (EditText)findViewById(ALCUtils.getResourceId("id", "comm_author_name"));    
        emailText    = (EditText)findViewById(ALCUtils.getResourceId("id", "comm_author_email"));
        contentText  = (EditText)findViewById(ALCUtils.getResourceId("id", "comment_content"));
    }

    /**
     * Request to post comments
     */
    private void requestPostComment() {
        ALCUtils.debugLog(LOGID, "requestToGetTotalComments() ");
        WPAPI wpAPI = GlobalVariables.getInstance().getWPAPIs();
        // The handler is attached before the post is sent, so every status message for this
        // request reaches CommentPostHandler.
        getHttpConnection().setHandler(new CommentPostHandler());
        
        // The capacity of 2 is only a starting size; the list grows to hold four pairs.
        List<NameValuePair> mPostData = new ArrayList<NameValuePair>(2);
        // Only the article id is URL-encoded here; author, email and body are sent exactly as
        // typed.
        mPostData.add(new BasicNameValuePair("aid", encodeURL(getIntent().getExtras().getString("ARTICLE_ID_EXTRA"))));
        mPostData.add(new BasicNameValuePair("author", nameText.getText().toString() ));
        mPostData.add(new BasicNameValuePair("email", emailText.getText().toString()));
        mPostData.add(new BasicNameValuePair("body", contentText.getText().toString()));
        // The request URL is the server base with the post-comment path appended directly after
        // it.
        getHttpConnection().post(wpAPI.getServer()+wpAPI.getPostComment(), mPostData);
    }
    
    /**
     * Validation runs in a fixed order: blank fields first, then email format. A blank email
     * therefore shows the generic error, not the email error.
     */
    public void onSubmitClick(View v) {
       
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(emailText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(contentText.getWindowToken(), 0);

        // The checks stop at the first failing field. Whitespace-only input counts as empty, so a
        // name of "   " trims to length 0 and fails.
        if (!validateField(nameText) || !validateField(emailText) || !validateField(contentText)) {
            showToastMessage(getResources().getString(ALCUtils.getResourceId("string", "add_comments_error")));

        } else if (!validateEmail(emailText)) {
            showToastMessage(getResources().getString(ALCUtils.getResourceId("string", "add_comments_email_error")));

        } else { // Posting the comments to server
            requestPostComment();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Uses UTF-8 form encoding, so "a b" becomes "a+b". If the charset is rejected, it returns "".
     */
    private String encodeURL(String str) {
        String encoded = "";
        try {
            encoded = URLEncoder.encode(str, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encoded;
    }
    
    /**
     * Validates for the email name field
     */
    private boolean validateEmail(EditText emailField) {
        return ALCUtils.validateEmail(emailField);
    }

    /**
     * Validates for field of the Input fields
     */
    private boolean validateField(EditText editText) {
        // Returns false when the text is null or trims to zero characters.
        return (editText.getText() != null && editText.getText().toString().trim().length() != 0);
    }

    private class CommentPostHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // DID_START means the request started, DID_ERROR is a server error, DID_SUCCEED is success
            // with the response body in msg.obj, and NO_NETWORK_CONNECTIVITY means no network.
            switch (msg.what) {
            case HttpConnection.DID_START:
                // The start notice goes through AlertUtils.showToast, while the other cases use
                // showToastMessage.
                AlertUtils.showToast(WPAddCommentActivity.this,
                        getResources().getString(ALCUtils.getResourceId("string", "posting_comment")));
                break;

            case HttpConnection.DID_ERROR:
                showToastMessage(getResources().getString(ALCUtils.getResourceId("string", "server_error")));
                break;

            case HttpConnection.DID_SUCCEED:
                String str = (String) msg.obj;
                ALCUtils.debugLog(LOGID, "---Add Comment---\n" + str + "\n---End---");

                // The parsed map is read through its "error" and "errorMessage" keys.
                HashMap<String, String> responseObj = WPArticlesParser.parseArticleAddComments(str);
                if (responseObj != null) {
                    // Error "0" with a non-empty errorMessage is a refusal: the message shows and the
                    // screen stays open. Any other response that parses closes the screen with
                    // RESULT_OK. If parsing returns null, the screen stays open without a message.
                    if (responseObj.get("error").equalsIgnoreCase("0")
                            && responseObj.get("errorMessage").length() > 0) {

                        showToastMessage(responseObj.get("errorMessage"));
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
                break;
                
            case HttpConnection.NO_NETWORK_CONNECTIVITY:
                showToastMessage(getResources().getString(ALCUtils.getResourceId("string", "no_network")));
                break;
            }
        }
    }
}
