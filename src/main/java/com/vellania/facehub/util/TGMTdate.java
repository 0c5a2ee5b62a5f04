/*
 * Date and time helpers built on SimpleDateFormat and Calendar: epoch values become Date objects,
 * dates are formatted and parsed, and times are subtracted or shifted by seconds.
 * IsDatetimeCorrect runs a nested AsyncTask for an HTTP Date header, blocks on its result and
 * compares it with the device clock through Subtract. TGMTfile reuses Subtract to age files.
 */
package com.vellania.facehub.util;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class TGMTdate {
	public static Date ConvertUnixTime(String unixMilliseconds)
	{
		// The string must hold a whole number of milliseconds since the epoch, or Long.parseLong
		// throws NumberFormatException.
		return new Date(Long.parseLong(unixMilliseconds));
	}

	public static Date ConvertUnixTime(JSONObject json, String targetString) {
		Date date = null;
		try {
			// Reads the "$date" value of the object stored under targetString; a missing key
			// prints the stack trace and returns null.
			date = ConvertUnixTime(json.getJSONObject(targetString).getString("$date"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return date;
	}

	public static Date ConvertEpochTime(Long seconds){
		// Seconds are scaled to milliseconds, so 1500 becomes 1500000.
		return new Date(seconds * 1000);
	}
	
	public static String ConvertDateToString(Date date)
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		return dateFormat.format(date);
	}

	public static String ConvertDateToString (Date date, String format)
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		return dateFormat.format(date);
	}

	public static String ConvertDateToUTCString(Date date)
	{
		// The no-argument SimpleDateFormat uses the default locale's short pattern, so only the
		// time zone is fixed here.
		SimpleDateFormat dateFormat = new SimpleDateFormat();
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		return dateFormat.format(date);
	}
	
	public static String ConvertJsonDateToString(String strJsonDate)
	{
		return ConvertDateToString(ConvertUnixTime(strJsonDate));
	}

	public static Date ConvertStringToDate(String strDate)
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
		try {
			return dateFormat.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
			// Unparseable input returns the current time instead of throwing, so callers cannot
			// tell it from a parsed date; parsing is lenient, so an out-of-range day rolls into
			// the next month.
			return Calendar.getInstance().getTime();
		}
	}

	/**
	 * strDate must be in dd/MM/yyyy; it is re-printed with the given pattern and English month and
	 * day names.
	 */
	public static String FormatDateString(String strDate,String formatted) {
		Date date = ConvertStringToDate(strDate);
		SimpleDateFormat dateFormat = new SimpleDateFormat(formatted, Locale.ENGLISH);
		return dateFormat.format(date);
	}

	static Long Subtract(Date date1, Date date2)
	{
		long time1 = date1.getTime();
		long time2 = date2.getTime();
		// Positive when date2 is later; integer division truncates toward zero, so 1999 ms gives 1
		// and -1999 ms gives -1.
		return (time2-time1)/1000;
	}

	static Long SubtractMs(Date date1, Date date2)
	{
		return date2.getTime() - date1.getTime();
	}

	static Date AddSecond(Date date, int second)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.SECOND, second);
		return calendar.getTime();
	}

	public static String FormatTime (int hour, int minute) {
		String strTime = "";

		// Pads each field to two digits: (7, 5) gives "07:05" and (14, 30) gives "14:30".
		if (hour < 10)
			strTime += "0" + hour;
		else strTime += hour;
		strTime += ":";
		if (minute < 10) strTime += "0" + minute;
		else strTime += minute;

		return strTime;
	}

	public static String GetCurrentDatetimeFormatted (String formatted) {
		Date today = Calendar.getInstance().getTime();
		return new SimpleDateFormat(formatted).format(today);
	}

	// Compares the device clock with the Date header returned by google.com
	public static boolean IsDatetimeCorrect () {
		class CheckGoogleTimeTask extends AsyncTask<String, String, String> {

			@Override
			protected String doInBackground(String... url) {
				String date = "";

				try {
					URL gUrl = new URL(url[0]);

					HttpURLConnection conn = (HttpURLConnection) gUrl.openConnection();
					date = conn.getHeaderField("Date");
					conn.disconnect();

				} catch (Exception e) {

				}

				return date;
			}


		}

		CheckGoogleTimeTask task = new CheckGoogleTimeTask();
		try {
			// doInBackground reads only the first argument, so the other two have no effect; get()
			// waits for the request to finish.
			String date = task.execute("https://google.com/","" , "POST").get();

			Date momentGoogleDate;
			if (date != null && !date.isEmpty()) {
				// The pattern stops before the zone name; parse(String) ignores trailing text, and
				// UTC matches the GMT time the header carries.
				SimpleDateFormat sdfGoogle = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss",Locale.ENGLISH);
				sdfGoogle.setTimeZone(TimeZone.getTimeZone("UTC"));
				momentGoogleDate = sdfGoogle.parse(date);
				Date momentCurrentDate = Calendar.getInstance().getTime();
				// The difference is device minus server, so a device clock 60 seconds or more ahead
				// or behind returns false.
				return (Math.abs(Subtract(momentGoogleDate, momentCurrentDate)) < 60);
			} else {
				// A failed request yields an empty string and a missing header yields null; either
				// way the clock counts as correct.
				return true;
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Interruption, a failed task or an unparseable header lands here and reports the clock as
		// wrong.
		return false;
	}

	public static int GetYear() { return Calendar.getInstance().get(Calendar.YEAR); }
	/**
	 * Calendar.MONTH is zero-based, so January returns 0.
	 */
	public static int GetMonth() { return Calendar.getInstance().get(Calendar.MONTH); }
	public static int GetDay() { return Calendar.getInstance().get(Calendar.DATE); }
	public static int GetHour() { return Calendar.getInstance().get(Calendar.HOUR_OF_DAY); }
	public static int GetMinute() { return Calendar.getInstance().get(Calendar.MINUTE); }
	/**
	 * Unlike GetCurrentDatetimeFormatted, this formats with English names instead of the default
	 * locale's.
	 */
	public static String GetCurrentDatetime (String format) {
		Date today = Calendar.getInstance().getTime();
		return new SimpleDateFormat(format, Locale.ENGLISH).format(today);
	}
}
