/*
 * Routes a scanned or tapped string to an action on the host activity given at construction.
 * processScannedResults checks the string against an ordered chain of patterns, and the first
 * match wins, so a YouTube link ending in ".mp4" takes the YouTube path. Store QR links are split
 * into restaurant id, section, item id and section index, and when valid they open a tab or the
 * membership module. Other strings are tested for mailto, tel, in-app, YouTube, media,
 * external-open and web links, and each starts its own intent or activity. Any exception in the
 * chain is caught and printed.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.ShareUtils;

import java.util.StringTokenizer;

/**
 * Lint's ValidFragment check is suppressed because the only constructor takes the host activity.
 */
@SuppressLint("ValidFragment")
public class LaunchScreen extends Fragment {

    private static final String LOGID = LaunchScreen.class.getSimpleName();



    private Activity mActivity;


    @SuppressLint("ValidFragment")
    public LaunchScreen(Activity activity) {
        // The host is used for dialogs and intents, and is cast to specific activity classes in
        // processScannedResults, e.g. BaseActivity for store links.
        mActivity = activity;
    }

    @SuppressLint("NewApi")
    public void processScannedResults(String result) {
        ALCUtils.debugLog(LOGID, "processScannedResults()");
        ALCUtils.debugLog(LOGID, result);
        try {
            // QRcodes/gotoStore.php?rid=6&section=Event&id=51&secIndex=
            if(result.length() > 0 && result.contains("QRcodes/gotoStore.php?")){

                // The result always has four entries; they are all "" when parsing fails, and the
                // fourth is null when secIndex is empty.
                String[] values = parseToGetRequiredValues(result);
                String rid = values[0];
                String section = values[1];
                String itemId = values[2];
                String secIndex = values[3];
                // Validate fields
                if( TextUtils.isEmpty(rid) || TextUtils.isEmpty(section) || TextUtils.isEmpty(itemId) ||
                		!rid.equalsIgnoreCase(GlobalVariables.getInstance().getRestaurantId())){
                	showAlertMessage("Invalid format");
                }else{
                	
                	// A "Version" section shares the app instead of opening a tab.
                	if(section.equalsIgnoreCase("Version")){
                		((BaseActivity)mActivity).onShareAppClick();
                	} else{
	                	// Resets the category flag first, so only the MenuCat and DirectoryCat
	                	// cases below turn it on.
	                	GlobalVariables.getInstance().setIsMenuCategoryType(false);
	                	if(section.equalsIgnoreCase("Event") || section.equalsIgnoreCase("Menu")
	                			|| section.equalsIgnoreCase("Coupon") || section.equalsIgnoreCase("MenuCat")
	                			|| section.equalsIgnoreCase("Directory") || section.equalsIgnoreCase("DirectoryCat")
	                			|| section.equalsIgnoreCase("Mobile Website")|| section.equalsIgnoreCase("e_commerce") ){
	                		// An item id of "-1" is not stored as the scanned item.
	                		if(!TextUtils.isEmpty(itemId) && !itemId.equalsIgnoreCase("-1"))
	                		GlobalVariables.getInstance().setScannedItemId(itemId);
	                	}
	                	
	                	// Category variants set the flag and take the base section name, so
	                	// "MenuCat" is validated and opened as "Menu".
	                	if(section.equalsIgnoreCase("MenuCat")){
	                		GlobalVariables.getInstance().setIsMenuCategoryType(true);
	                		section = "Menu"; // same as section name
	                	}else if(section.equalsIgnoreCase("DirectoryCat")){
	                		GlobalVariables.getInstance().setIsMenuCategoryType(true);
	                		section = "Directory"; // same as section name
	                	}
	                	
	                	// Validate section name
		                if(ALCUtils.validateTabType(section) == true){
		                	
		                	// Tab index defaults to 1; for the example link secIndex is null,
		                	// which TextUtils.isEmpty treats as empty, so the index stays 1.
		                	int tabIndex = 1;
		                	if(!TextUtils.isEmpty(secIndex))
		                		try{
		                			// A non-numeric index prints the error and keeps 1.
		                			tabIndex = Integer.valueOf(secIndex);
		                		}catch(NumberFormatException e){
		                			e.printStackTrace();
		                		}
		                	    
		                	// A "members" section opens the membership module instead of a tab.
		                	if(section.equalsIgnoreCase("members")){
		                		ALCUtils.startMembershipModule((BaseActivity) mActivity, GlobalVariables.getInstance().getThemeInfo(), true);
		                	} else {
			                	((BaseActivity)mActivity).startRequiredActivity(section, tabIndex);
		                	}
		                } else{
		                	showAlertMessage("Invalid format");
		                }
		                
		                // Valid ID
		                if(!itemId.equals("-1") && !section.equalsIgnoreCase("Coupon")) {
			                
			            }
                	}
                }
            } 
            else if (result.startsWith("mailto")) {
                // Keeps everything after the first colon, e.g. "mailto:info" gives "info".
                String mailId = result.substring(result.indexOf(':') + 1);
                ShareUtils mShareUtils = new ShareUtils(mActivity);
                mShareUtils.openEmailView(mailId,"","","","");

            }

            else if (result.startsWith("tel")) {
                // Removes the letters "tel", slashes, colons, dashes and spaces, e.g.
                // "tel:555-0100" becomes "5550100".
                String tel = result.replaceAll("tel", "").replaceAll("/", "")
                        .replaceAll(":", "").replaceAll("-", "")
                        .replaceAll(" ", "");
                ShareUtils mShareUtils = new ShareUtils(mActivity);
                mShareUtils.openPhoneDialer(tel);

                // Log the Link click for event detail.
                if(mActivity instanceof EventDetailActivity) {
                	((EventDetailActivity) mActivity).onLinkCallClick(tel);
                }

            }
            else if (result.startsWith("inapp://gallery")) {

            	((WPArticleDetailActivity) mActivity).onGallaryClick();
            	
            }

            else if(result.startsWith("inapp://comments")) {
            	((WPArticleDetailActivity) mActivity).onViewCommentsClick();
            }

            else if(result.startsWith("inapp://openCalendar")) {
            	((EventDetailActivity) mActivity).onLinkSaveInCalenderClick();
            }

            else if(result.startsWith("inapp://openMapEvent")) {
            	((EventDetailActivity) mActivity).onLinkOpenMapClick();
            }
                    
            else if(result.contains("www.youtube.com")){

            		// A "media" prefix is cut off up to the first colon before the link is parsed.
            		String s = result.startsWith("media")?result.substring(result.indexOf(':') + 1) : result;

            		// The detail-view flags are set before control leaves for the YouTube app.
            		GlobalVariables.isComingFromDetailViewFragment = true;
                    GlobalVariables.isComingFromDetailView = true;
            		 
                    launchYouTubeApp(s);
         }

            else if (result.endsWith(".mp3") || result.endsWith(".mp4") || result.endsWith(".3gp")
                    || result.endsWith(".flv")) {

            	// The extension checks are case-sensitive.
            	launchMediaIntent(result);
            	
            }
            else if(result.contains("?_openIn=external")) {
            	
            	ALCUtils.debugLog(LOGID, result);
            	if(result.contains("?_openIn=external"))
            		result = result.substring(0, result.indexOf("?_openIn=external")); 
             
                ALCUtils.debugLog(LOGID, result);
                GlobalVariables.isComingFromDetailViewFragment = true;
                GlobalVariables.isComingFromDetailView = true;
                
                ALCUtils.openActionViewIntent(mActivity, result);
                
            }
            else if(! result.startsWith("file://") && !result.equalsIgnoreCase("file:///android_asset/webkit/")){

                GAUtils.trackDetailPageView("WebBrowser", result);
                ALCUtils.launchALCWebViewActivity(mActivity, result, DetailsWebViewActivity.WebViewType.EXTERNAL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	private void showAlertMessage(String message) {
		// Shows an OK dialog and centres its message; the message view exists only after show(),
		// so centring comes after it.
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage(message);
		builder.setPositiveButton(ALCUtils.getResourceId("string", "button_ok"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog dialog = builder.show();
		TextView messageText = (TextView) dialog
				.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
	}
    
 // QRcodes/gotoStore.php?rid=6&section=Event&id=51&secIndex=
    private String[] parseToGetRequiredValues(String resultStr){
    	// Splits on '?', '=' and '&'. For example,
    	// "QRcodes/gotoStore.php?rid=6&section=Event&id=51&secIndex=" yields 8 tokens. An empty
    	// secIndex produces no token, so value[8] stays null. More than 9 tokens overflow the
    	// array, and the exception leaves all four results as "".
    	String[] value = new String[9];
    	String[] requiredValue = {"", "", "", ""};
    	try{
	    	StringTokenizer st = new StringTokenizer(resultStr, "?=&");
	    	int i = 0;
	    	while(st.hasMoreElements()){
	    		value[i] = ((String)st.nextElement()).trim();
	    		ALCUtils.debugLog(LOGID, "value["+i+"] : "+value[i]);
	    		i++;
	    	}
	    	// After the path token, the tokens alternate name and value, so indices 2, 4, 6 and 8
	    	// hold the first four values whatever their names, e.g. "rid=6" puts "6" at value[2];
	    	// the parameters must come in the order rid, section, id, secIndex.
	    	requiredValue[0] = value[2];
	    	requiredValue[1] = value[4];
	    	requiredValue[2] = value[6];
	    	requiredValue[3] = value[8];
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return requiredValue;
    }


    /**
     * Opens the video by its id with the vnd.youtube scheme; if no id is parsed, the plain link
     * goes to a view intent, and a missing handler is only logged.
     */
    private void launchYouTubeApp(String result) {
        try {
            String videoId = ALCUtils.parseYoutubeVideoId(result);
            if (!TextUtils.isEmpty(videoId)) {
                Uri uri = Uri.parse(String.format("vnd.youtube:%s", videoId));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.putExtra("VIDEO_ID", videoId);
                mActivity.startActivity(intent);
            }
            else
                ALCUtils.openActionViewIntent(mActivity, result);
        } catch (ActivityNotFoundException ex) {
            ALCUtils.debugLog(LOGID, "ActivityNotFoundException");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends .mp3 links to an audio viewer and .mp4, .3gp or .flv links to a video viewer, so the
     * user's player is chosen by type; a missing handler is only logged.
     */
    private void launchMediaIntent(String result) {
        try {

            if (result.endsWith(".mp3")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(result), "audio/*");
                mActivity.startActivity(intent);
            } else if (result.endsWith(".mp4") || result.endsWith(".3gp")
                    || result.endsWith(".flv")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(result), "video/*");
                mActivity.startActivity(intent);
            }

            else
                ALCUtils.openActionViewIntent(mActivity, result);

        } catch (ActivityNotFoundException ex) {
            ALCUtils.debugLog(LOGID, "ActivityNotFoundException");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
