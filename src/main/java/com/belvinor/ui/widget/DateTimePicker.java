/*
 * Shows a DatePicker and a TimePicker on two pages of a ViewSwitcher, with two buttons to flip
 * between them, and keeps the chosen moment in a Calendar that the caller must pass to
 * setCalendarInstance before initDateTimePickers, get or any picker event. The picker listeners
 * copy a change into that Calendar only if it is not earlier than the current minute. Otherwise
 * they show a reused toast whose wording depends on setType. getDateTimeMillis checks both pickers
 * again, then stores and returns the accepted moment or falls back to the stored one.
 */
package com.belvinor.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.belvinor.util.ALCUtils;

import java.util.Calendar;
import java.util.Date;

@SuppressLint("ShowToast")
public class DateTimePicker extends RelativeLayout implements View.OnClickListener, DatePicker.OnDateChangedListener,
        TimePicker.OnTimeChangedListener {

    private ViewSwitcher viewSwitcher;
    private TimePicker timePicker;
    private DatePicker datePicker;
    /**
     * Holds the last accepted moment; initDateTimePickers, both listeners and get read it without
     * a null check.
     */
    private Calendar mCalendar;
    /**
     * A single Toast that every warning reuses with new text.
     */
    private Toast mToastMessage;
    // "pickup"||"delivery"
    private String mType = "pickup";

    public DateTimePicker(Context context) {
        this(context, null);
    }

    public DateTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DateTimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mToastMessage = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this view with attachToRoot set, so the findViewById calls below search
        // its children; resources are looked up by name through ALCUtils.
        inflater.inflate(ALCUtils.getResourceId("layout", "datetimepicker"), this, true);
        viewSwitcher = (ViewSwitcher) findViewById(ALCUtils.getResourceId("id", "DateTimePickerVS"));
        datePicker = (DatePicker) findViewById(ALCUtils.getResourceId("id", "DatePicker"));
        timePicker = (TimePicker) findViewById(ALCUtils.getResourceId("id", "TimePicker"));
        // The date listener is attached later, by datePicker.init in initDateTimePickers.
        timePicker.setOnTimeChangedListener(this);
        Button switchButton = (Button) findViewById(ALCUtils.getResourceId("id", "SwitchToTime"));
        switchButton.setOnClickListener(this);
        switchButton = (Button) findViewById(ALCUtils.getResourceId("id", "SwitchToDate"));
        switchButton.setOnClickListener(this);
    }

    /**
     * initialize date and time pickers.
     */
    public void initDateTimePickers() {
        // Passing this registers onDateChanged, and updateTime may fire onTimeChanged, so
        // mCalendar must already be set.
        datePicker.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH), this);
        updateTime(mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE));
    }

    /**
     * getInstance gives the date-only value the current clock time, so today normally passes the
     * date check while earlier days fail. Seconds also keep their current value, so with the clock
     * at 10:15:30 a picked 10:15 becomes 10:15:30 and is accepted, while 10:14 becomes 10:14:30
     * and is rejected. On rejection a toast is shown and the stored mCalendar is returned.
     */
    private Calendar getUpdatedCalendar() {
        Calendar newCal = Calendar.getInstance();
        newCal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        if (newCal.after(getCurrentDateTimeCalendarInstance())) {
            newCal.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
            newCal.set(Calendar.MINUTE, timePicker.getCurrentMinute());
            if (newCal.after(getCurrentDateTimeCalendarInstance()) || newCal.equals(getCurrentDateTimeCalendarInstance())) {

            } else {
                String alertMessage;
                if (mType.equalsIgnoreCase("pickup"))
                    alertMessage = "The pick up time cannot be in the past.";
                else
                    alertMessage = "The preferred delivery time cannot be in the past.";
                showToast(alertMessage);
                newCal = mCalendar;
            }
        } else {
            showToast(mType.equalsIgnoreCase("pickup") ? "The pick up date cannot be in the past."
                    : "The preferred delivery date cannot be in the past.");
            newCal = mCalendar;
        }

        return newCal;
    }

    /* {@inheritDoc} */
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Uses the same date-then-time check, with the stored hour and minute, and on success
        // changes only the date part of mCalendar. On rejection mCalendar stays as it was while
        // the picker keeps showing the chosen day.
        try {
            Calendar newCal = Calendar.getInstance();
            newCal.set(year, monthOfYear, dayOfMonth);

            if (newCal.after(getCurrentDateTimeCalendarInstance())) {
                newCal.set(Calendar.HOUR_OF_DAY, mCalendar.get(Calendar.HOUR_OF_DAY));
                newCal.set(Calendar.MINUTE, mCalendar.get(Calendar.MINUTE));
                if (newCal.after(getCurrentDateTimeCalendarInstance()) || newCal.equals(getCurrentDateTimeCalendarInstance()))
                    mCalendar.set(year, monthOfYear, dayOfMonth, mCalendar.get(Calendar.HOUR_OF_DAY),
                            mCalendar.get(Calendar.MINUTE));
                else
                    showToast(mType.equalsIgnoreCase("pickup") ? "The pick up time cannot be in the past."
                            : "The preferred delivery time cannot be in the past.");
            } else
                showToast(mType.equalsIgnoreCase("pickup") ? "The pick up date cannot be in the past."
                        : "The preferred delivery date cannot be in the past.");
        } catch (IllegalArgumentException e) {
            // The exception is printed and swallowed, so it never leaves the listener.
            e.printStackTrace();
        }
    }

    /* {@inheritDoc} */
    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        try {
            // Joins the stored date with the new hour and minute. Seconds keep their current
            // value, so a time in the current minute counts as not past.
            Calendar newCal = Calendar.getInstance();
            newCal.set(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH),
                    hourOfDay, minute);

            if (newCal.after(getCurrentDateTimeCalendarInstance()) || newCal.equals(getCurrentDateTimeCalendarInstance()))
                mCalendar.set(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                        mCalendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
            else
                showToast(mType.equalsIgnoreCase("pickup") ? "The pick up time cannot be in the past."
                        : "The preferred delivery time cannot be in the past.");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private Calendar getCurrentDateTimeCalendarInstance() {
        Calendar calender = Calendar.getInstance();
        calender.setTime(new Date());
        // Seconds are ignored when comparing with the picked time
        calender.set(Calendar.SECOND, 0);
        return calender;
    }

    /* {@inheritDoc} */
    @Override
    public void onClick(View v) {
        // Each button disables itself and enables the other. showPrevious and showNext rely on the
        // date page coming before the time page in the switcher.
        if (v.getId() == ALCUtils.getResourceId("id", "SwitchToDate")) {
            v.setEnabled(false);
            findViewById(ALCUtils.getResourceId("id", "SwitchToTime")).setEnabled(true);
            viewSwitcher.showPrevious();
        } else if (v.getId() == ALCUtils.getResourceId("id", "SwitchToTime")) {
            v.setEnabled(false);
            findViewById(ALCUtils.getResourceId("id", "SwitchToDate")).setEnabled(true);
            viewSwitcher.showNext();
        }
    }

    /**
     * Reads the stored Calendar, which can differ from what the pickers show until a listener or
     * getDateTimeMillis updates it.
     */
    public int get(int field) {
        return mCalendar.get(field);
    }

    public long getDateTimeMillis() {
        // On acceptance mCalendar becomes a new object, so the Calendar passed to
        // setCalendarInstance is no longer the one held.
        mCalendar = getUpdatedCalendar();
        return mCalendar.getTimeInMillis();
    }

    public void setIs24HourView(boolean is24HourView) {
        timePicker.setIs24HourView(is24HourView);
    }

    public boolean is24HourView() {
        return timePicker.is24HourView();
    }

    public void updateDate(int year, int monthOfYear, int dayOfMonth) {
        datePicker.updateDate(year, monthOfYear, dayOfMonth);
    }

    public void updateTime(int currentHour, int currentMinute) {
        timePicker.setCurrentHour(currentHour);
        timePicker.setCurrentMinute(currentMinute);
    }

    public void setCalendarInstance(Calendar c) {
        // Keeps the caller's object, so the listeners' set calls change it until getDateTimeMillis
        // replaces it.
        mCalendar = c;
    }

    private void showToast(String message) {
        mToastMessage.setText(message);
        mToastMessage.show();
    }

    public void setType(String type) {
        // Any value other than "pickup", in any letter case, selects the delivery wording.
        mType = type;
    }

}
