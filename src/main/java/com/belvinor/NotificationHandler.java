/*
 * Shows a received push as an alert dialog over the app's current activity. handleNotification
 * resets the body and url, reads them from the Parse JSON payload, then calls showAlertDialog,
 * whose More button calls handleUrl. handleUrl forwards only recognised link kinds to
 * LaunchScreen. The fields carry data between these steps, so each call of handleNotification
 * overwrites the previous notification.
 */
package com.belvinor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.belvinor.ui.LaunchScreen;
import com.belvinor.util.ALCUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHandler {

    Activity currentActivity;
    String notificationBody;
    String notificationUrl;
    
    public void handleNotification(Context context, Intent intent) {
        // Reset first so that a payload that fails to parse leaves an empty message and no link,
        // rather than values from an earlier call.
        this.notificationBody = "";
        this.notificationUrl = "";
        //Get current Activity
        BelviNorApplication currentApp = ((BelviNorApplication)context.getApplicationContext());
        currentActivity = currentApp.getCurrentActivity();
        
        String jsonData = intent.getExtras().getString("com.parse.Data");
        JSONObject responseJSON;
        
        try {
            responseJSON = new JSONObject(jsonData);
            // optString returns an empty string for a missing key, so a payload without url yields
            // the single-button dialog below.
            this.notificationBody = responseJSON.optString("alert");
            this.notificationUrl = responseJSON.optString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Show notification dialog
        showAlertDialog(context);
    }

    private void showAlertDialog(Context context) {
        // With no current activity nothing is shown, since the builder is created on that
        // activity.
        if (currentActivity != null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.currentActivity);
            dialogBuilder.setMessage(this.notificationBody);
            dialogBuilder.setCancelable(true);
            
            // A non-empty url gives Cancel and More buttons, and More runs handleUrl before
            // closing; otherwise only an Ok button is offered.
            if (this.notificationUrl.length() > 0) {
                dialogBuilder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                dialogBuilder.setPositiveButton("More", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        handleUrl();
                        dialog.cancel();
                    }
                });
            } else {
                dialogBuilder.setNegativeButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                dialogBuilder.setPositiveButton(null, null);
            }
            
            AlertDialog parseAlert = dialogBuilder.create();
            parseAlert.show();
        }
    }
    
    private void handleUrl () {
        
        ALCUtils.debugLog("url", "handle url");
        
        // Only these link kinds are handled: store QR links, links flagged for external opening,
        // mailto and tel, four inapp actions, YouTube pages, media links and .mp3/.mp4/.3gp/.flv
        // files. Any other url makes More just close the dialog.
        if(notificationUrl.contains("QRcodes/gotoStore.php?") ||
                notificationUrl.contains("?_openIn=external") || 
                    notificationUrl.startsWith("mailto") ||
                        notificationUrl.startsWith("tel") ||
                            notificationUrl.startsWith("inapp://gallery") ||
                                notificationUrl.startsWith("inapp://comments") ||
                                    notificationUrl.startsWith("inapp://openCalendar") ||
                                        notificationUrl.startsWith("inapp://openMapEvent") ||
                                            notificationUrl.contains("www.youtube.com")||
                                                notificationUrl.startsWith("media") ||
                                                    notificationUrl.endsWith(".mp3") ||
                                                        notificationUrl.endsWith(".mp4")||
                                                            notificationUrl.endsWith(".3gp")||
                                                                notificationUrl.endsWith(".flv")){
            String mURL = "";
            try {
                // Matching is done on the still-encoded url, and LaunchScreen gets the decoded
                // form. For example, tel:555%20123 matches tel and is passed as tel:555 123.
                mURL = URLDecoder.decode(notificationUrl,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            LaunchScreen launchScreen = new LaunchScreen(this.currentActivity);
            launchScreen.processScannedResults(mURL);
            
        }
    }
}
