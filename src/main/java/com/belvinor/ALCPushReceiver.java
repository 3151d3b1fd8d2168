/*
 * Routes Parse pushes by app state. With push subscribed, a foreground push becomes an in-app
 * dialog through NotificationHandler, and a background push gets the parent receiver's default
 * handling. Opening a notification relaunches the app carrying the push extras.
 */
package com.belvinor;

import android.content.Context;
import android.content.Intent;

import com.belvinor.ui.BaseActivity;
import com.belvinor.util.ALCLog;
import com.belvinor.util.ALCUtils;
import com.parse.ParsePushBroadcastReceiver;

public class ALCPushReceiver extends ParsePushBroadcastReceiver{
    
    NotificationHandler alcNotificationHandler;
    
    @Override
    public void onPushOpen(Context context, Intent intent) {
        ALCLog.d("", "onPushOpen()");
        if (context != null) {
            Intent nextIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            nextIntent.putExtras(intent.getExtras());
            // A receiver's context is not an activity, so the launch needs a new task. The pending
            // flag and the saved intent are stored only after the launch is started.
            nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(nextIntent);
            ALCUtils.setIntPreference("NOTIFICATION_PENDING", 1);
            ALCUtils.saveIntent(intent);
        }
    }
    
    @Override
    protected void onPushReceive(final Context context, final Intent intent){
        ALCLog.d("", "onPushReceive()");
        if(BaseActivity.isAppSubscribedToPushNotification()){
            if (BelviNorApplication.isApplicationInForeground()) {
                alcNotificationHandler = new NotificationHandler();
                alcNotificationHandler.handleNotification(context, intent);
            } else {
                super.onPushReceive(context, intent);
            }
        } else {
            ALCLog.d("", "Push is Un-subscribed");
        }
    }
    
}
