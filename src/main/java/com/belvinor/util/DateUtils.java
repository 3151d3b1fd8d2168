/*
 * Converts between date strings, Date objects and epoch timestamps, and renders them as
 * device-locale text or short relative labels such as "5-mins ago". Parsing helpers swallow
 * ParseException, print the trace and return null or an empty string. The formatting overloads all
 * funnel into the Date versions, which turn a null date into "". Every SimpleDateFormat is created
 * per call, so no formatter state is shared between threads.
 */
package com.belvinor.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.text.format.Time;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
public class DateUtils {

	// Returns null when the string is empty, cannot be parsed, or when either argument is null; a
	// null pattern or null date makes the constructor or length() throw the NullPointerException
	// caught below.
	public static Date dateFromString(String currentDate,String currentDateFormat) {
		SimpleDateFormat curFormat;
		Date dateObj = null;
		try {
			curFormat = new SimpleDateFormat(currentDateFormat);

			try {
				if (currentDate.length() > 0) {
					dateObj = curFormat.parse(currentDate);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return dateObj;
	}
	
	// Uses the default locale's medium date style with no time part; the String overload reaches
	// "" here when parsing fails.
	public static String systemFormatDate(Date dateObj) {

		if(null == dateObj){
			return "";
		}else{
			DateFormat df = DateFormat.getDateInstance();
			return df.format(dateObj);			
		}
	}
	

	public static String systemFormatDate(Long timestamp) {
		Date dateObj = new Date(timestamp);
		return systemFormatDate(dateObj);
	}
	

	public static String systemFormatDate(String currentDate,String currentDateFormat) {

		Date dateObj = dateFromString(currentDate,currentDateFormat);
		return systemFormatDate(dateObj);
	}
	

	public static String systemFormatDateTime(Date dateObj) {

		if(null == dateObj){
			return "";
		}else{
			DateFormat df = DateFormat.getDateTimeInstance(); 
			return df.format(dateObj);			
		}
	}
	

	public static String systemFormatDateTime(Long timestamp) {
		Date dateObj = new Date(timestamp);
		return systemFormatDateTime(dateObj);
	}

	
	public static String systemFormatDateTime(String currentDate,String currentDateFormat) {

		Date dateObj = dateFromString(currentDate,currentDateFormat);
		return systemFormatDateTime(dateObj);
	}
	


	// DateFormat.format accepts a Number as epoch milliseconds, so the Long is formatted directly;
	// an invalid pattern throws IllegalArgumentException, which is caught and yields "".
	public static String getFormatedSystemTime(String requiredFormatStr,Long date){
		String result = "";
		try{
			SimpleDateFormat requiredFormat = new SimpleDateFormat(requiredFormatStr);
			 result = requiredFormat.format(date);
		 }catch (Exception e) {
			 e.printStackTrace();
		}
		return result;		
	}
	

	// Epoch milliseconds as a decimal string, not a formatted date.
	public static String getCurrentDate() {
		return String.valueOf(new Date().getTime());
	}
	

	public static boolean isCouponExpired(String stampExpiryDate, Date covertedServerToLocalTime) {

		// Both dates are cut to calendar days in the default zone, so time of day is ignored and a
		// time anywhere on the expiry day itself still returns false; only a later day counts as
		// expired.
		SimpleDateFormat curFormat = new SimpleDateFormat("yyyy-MM-dd");
		if (covertedServerToLocalTime != null) {
			try {
				Date stampDate = curFormat.parse(stampExpiryDate);
				Date deviceDate = curFormat.parse(curFormat
						.format(covertedServerToLocalTime));
				if (deviceDate.after(stampDate)) {
					return true;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}
	

	public static Date covertServerToLocalTimeZone(String serverTime){

		Date convertedTime = null;
		// The pattern expects a form like "Tue, 03 Jun 2014 10:00:00 +0000"; the parsed offset
		// fixes the instant, and a mismatch returns null.
		SimpleDateFormat sdf = new SimpleDateFormat(
				"EEE, dd MMM yyyy HH:mm:ss Z");
		sdf.setTimeZone(TimeZone.getTimeZone(Time.getCurrentTimezone()));
		try {
			convertedTime = sdf.parse(serverTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return convertedTime;
	}
	

	public static String getGuestbookPostDate(String dateTime) {

		Date postDateTime = null;
		try {
			SimpleDateFormat postDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The input is read as UTC, but the day comparison and both output formats below use
			// the device's default zone, so a post late in the UTC day may land on a different
			// local day.
			postDateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			SimpleDateFormat postDateFormat = new SimpleDateFormat("yyyy-MM-dd");

			if (!TextUtils.isEmpty(dateTime)) {
				postDateTime = postDateTimeFormat.parse(dateTime);
				String postDateStr = postDateFormat.format(postDateTime);
				String currentDateStr = postDateFormat.format(new Date());

				if (postDateStr.equals(currentDateStr)) {
					SimpleDateFormat postTimeFormat = new SimpleDateFormat("HH:mm aa");
					return postTimeFormat.format(postDateTime);
				} else {
					SimpleDateFormat postMonthNameFormat = new SimpleDateFormat("MMM dd");
					return postMonthNameFormat.format(postDateTime);
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return "";
	}
	

	@SuppressLint("DefaultLocale")
	public static String dateToReadableString(String dateString) {

		// dateString is epoch seconds and is scaled to milliseconds here.
		Date postDate = new Date(Long.parseLong(dateString)*1000L);
		Date todayDate = new Date();

		String s = "";

		// Elapsed seconds; anything under 120, including a future time with a negative value,
		// prints "1-min ago".
		long ti = (todayDate.getTime() - postDate.getTime()) / 1000;

		if (ti < 120) {
			s = "1-min ago";
		} else if (ti < 3600) {
			int diff = Math.round(ti / 60);
			s = String.format("%d-mins ago", diff);
		} else if (ti < 86400) {
			// Integer division truncates before Math.round, e.g. 7300 s gives 7300/60/60 = 2 and
			// "2-hours ago"; 125 s in the branch above gives "2-mins ago".
			int diff = Math.round(ti / 60 / 60);
			s = String.format("%d-%s ago", diff, diff > 1 ? "hours" : "hour");
		} else {
			// From one day on, the label is the day number plus the full month name in the default
			// locale.
			SimpleDateFormat df = new SimpleDateFormat("d-MMMM");
			s = df.format(postDate);
		}

		return s;
	}

	
	public static long addHoursToTime(long timeInMilliSeconds,int hours){

		Calendar c = Calendar.getInstance(); 
        c.setTimeInMillis(timeInMilliSeconds); 
        // Adds in the default calendar and zone; negative hours move the time backwards.
        c.add(Calendar.HOUR, hours);
		
		return c.getTime().getTime();
	}
	
	
	

}
