/*
 * Adapter that turns a list of string maps into notification rows for a list view, each with a
 * coloured circle showing how long ago the notification was sent and the message text. Nothing is
 * shown until setListData supplies the list, because getCount reports zero while it is null.
 * getView reuses recycled rows through the ViewHolder stored in the view tag. For each position it
 * recolours the circle, splits the readable age string into its two parts, and sets the message
 * with the description font settings.
 */
package com.belvinor.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationHistoryAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Set by the constructor from this adapter's activity.
     */
    private LayoutInflater inflater = null;

    /**
     * Holds the caller's list reference as passed to setListData, so later changes to that list
     * show up the next time rows are bound.
     */
    private ArrayList<HashMap<String, String>> mNotificationList;
    private String circleBorderColor;

    public NotificationHistoryAdapter(Activity activity) {
        // Built once per adapter as the header colour string plus the alpha text "99";
        // updateViewColor later parses it with Color.parseColor for the circle's border.
        circleBorderColor = ALCUtils.getColorStringWithAlpha(ALCSettings.HEADER_BG_COLOR, "99");
        this.activity = activity;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setListData(ArrayList<HashMap<String, String>> notificationList) {
        mNotificationList = notificationList;
    }

    @Override
    public int getCount() {
        // Before setListData is called, the list is null, so the adapter reports no rows and
        // getView is never reached.
        return mNotificationList != null ? mNotificationList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mNotificationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        ViewHolder holder = null;
        // A new row is inflated and its views looked up only when there is no recycled view; the
        // holder is then kept in the tag so reused rows skip the findViewById calls.
        if (convertView == null) {

            vi = inflater.inflate(ALCUtils.getResourceId("layout", "notification_list_item"), null);
            holder = new ViewHolder();

            // init layout components
            holder.duration = (TextView) vi.findViewById(ALCUtils.getResourceId("id", "duration"));
            holder.durationText = (TextView) vi.findViewById(ALCUtils.getResourceId("id", "duration_text"));
            holder.notificationMessage = (TextView) vi.findViewById(ALCUtils.getResourceId("id", "notification_message"));
            holder.durationView = (LinearLayout) vi.findViewById(ALCUtils.getResourceId("id", "duration_view"));
            vi.setTag(holder);

        } else {
            holder = (ViewHolder) vi.getTag();
        }

        // update circle background view color
        updateViewColor(holder.durationView);

        // update duration layout
        try {
            
            // The readable age string is split on "-", so a value like "A-B" puts A in duration
            // and B in durationText. If the key is missing or the string has no "-", the exception
            // is caught and printed, and those two views keep whatever text the recycled row held.
            String dateStamp = mNotificationList.get(position).get("SentDateTimeStamp");
            String timeSinceStamp = DateUtils.dateToReadableString(dateStamp);
            String[] durationValues = timeSinceStamp.split("-");

            holder.duration.setText(durationValues[0]);
            holder.duration.setTypeface(ALCSettings.TITLE_FONT_DEFAULT_TYPEFACE);
            
            holder.durationText.setText(durationValues[1]);
            holder.durationText.setTypeface(ALCSettings.TITLE_FONT_DEFAULT_TYPEFACE);
            
        } catch (Exception e) {
            e.printStackTrace();
        }

        // update notification message layout
        holder.notificationMessage.setText((mNotificationList.get(position).get("Notification")));
        holder.notificationMessage.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
        holder.notificationMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        holder.notificationMessage.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
        holder.notificationMessage.setText((mNotificationList.get(position).get("Notification")));

        return vi;
    }

    /**
     * The view's background must be a GradientDrawable or the cast throws. mutate() gives this
     * view its own drawable state, so changing the stroke and fill here does not alter other views
     * sharing the same background resource.
     */
    private void updateViewColor(View v) {

        GradientDrawable gd = (GradientDrawable) v.getBackground();
        gd.mutate();

        gd.setStroke(ALCUtils.valueToDp(4), Color.parseColor(circleBorderColor));
        gd.setColor(ALCSettings.HEADER_BG_COLOR);
    }

    /**
     * Caches one row's child views so getView binds data without looking them up again.
     */
    public static class ViewHolder {
        public TextView duration;
        public TextView durationText;
        public TextView notificationMessage;
        public View durationView;
    }
}
