package com.zaldatia.im.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.velnevio.ui.R;
import com.zaldatia.im.global.VOPGlobal;
import com.zaldatia.utils.APPLog;
import com.zaldatia.utils.VOPSystemServices;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * This class has the utility functions for ZALDATIA when app is online and
 * offline.
 * 
 */
public class VOPIMUtility {

	/**
	 * This function will convert a string of pieces separated by the given
	 * delimiter into a String Array with one piece in each row of the array.
	 * 
	 * @param lines
	 *            - Delimiter separated Data.
	 * @param del
	 *            the delimiter to split on
	 * @return String[] - The pieces in the Array.
	 */
	public static String[] breakIntoLines(String lines, char del) {

		Vector<String> pieces;
		int start = 0, endPos = 0, lineCount = 0;
		pieces = new Vector<String>();
		// Consecutive delimiters yield empty pieces, and a trailing delimiter yields an empty last
		// piece, because every index between delimiters is kept. Example: "a@@b" splits into "a",
		// "", "b".
		while ((endPos = lines.indexOf(del, start)) > -1) {
			pieces.addElement(lines.substring(start, endPos));
			lineCount++;
			start = endPos + 1;
		}
		String[] lineArray;
		// With no delimiter found the whole input becomes the single element, so the result always
		// has at least one entry; an empty input gives one empty string.
		if (lineCount > 0) {

			pieces.addElement(lines.substring(start));

			lineArray = new String[pieces.size()];
			pieces.copyInto(lineArray);

		} else {
			lineArray = new String[1];
			lineArray[0] = lines;
		}

		return lineArray;
	}

	/**
	 * This function will get the gateway to communicate.
	 * 
	 * @param jabberId
	 *            the user id for validation
	 * @return the gateway for the user id, or an empty string if the id has
	 *         no domain
	 */
	public static String getGateWay(String jabberId) {
		// This flag is set on every call, even when the id has no '@' and the method returns
		// early.
		VOPGlobal.isZaldatiaLogin = true;
		if (jabberId.indexOf('@') == -1) {
			return "";
		}

		String result = "";
		String[] users = breakIntoLines(jabberId, '@');
		// Only the text between the first and second '@' is taken as the domain; anything after a
		// second '@' is ignored.
		String domain = users[1];
		// Order matters: any domain starting with "h" or "m" is taken as msn before the other
		// prefixes are tried, and any starting with "g" as gtalk, so a new gateway prefix
		// beginning with one of those letters never reaches its own branch.
		if (domain.startsWith("h") || domain.startsWith("m")) {
			VOPGlobal.isMSNLogin = true;
			result = "msn";

		} else if (domain.startsWith("yah")) {
			VOPGlobal.isYahooLogin = true;
			result = "yahoo";
		} else if (domain.startsWith("g")) {
			VOPGlobal.isGTalkLogin = true;
			result = "gtalk";
		} else if (domain.startsWith("sky")) {
			VOPGlobal.isSkypeLogin = true;
			result = "skype";
		} else if (domain.startsWith("aim")) {
			VOPGlobal.isAIMLogin = true;
			result = "aim";
		} else if (domain.startsWith("icq")) {
			VOPGlobal.isICQLogin = true;
			result = "icq";
		} else {
			// Any unmatched domain falls back to zaldatia without setting a gateway flag.
			result = "zaldatia";
		}
		return result;
	}

	/**
	 * This function will extracts userid from gateway style jabberid
	 * 
	 * @param jabberId
	 *            the user id for validation
	 * @return the zaldatia id as per the jabber user id
	 */
	public static String getUserId(String jabberId) {
		if (jabberId.indexOf('/') == -1) {
			return jabberId;
		}
		return jabberId.substring(0, jabberId.indexOf('/'));
	}

	/**
	 * This function will return the part of the item before the delimiter.
	 * 
	 * @param item
	 *            the user id for validation
	 * @param delimiter
	 *            the delimiter to cut at
	 * @return the item up to the delimiter, or the whole item if it has none
	 */
	public static String getUserName(String item, char delimiter) {
		if (item.indexOf(delimiter) == -1) {
			return item;
		}
		return item.substring(0, item.indexOf(delimiter));
	}

	/**
	 * This function will return the Jabber Id as per the gateway.
	 * 
	 * @param userid
	 *            the userid for which the jabber id to be extracted
	 * @param gateWay
	 *            the gateway of the user
	 * @return the string which has the jabber id
	 */
	public static String getJabberId(String userid, String gateWay) {

		if (gateWay.equalsIgnoreCase("M")) {
			userid = userid.replace('@', '%');
			userid += "@msn.";
		} else if (gateWay.equalsIgnoreCase("G")) {
			userid = userid.replace('@', '%');
			userid += "@gtalk.";
		} else if (gateWay.equalsIgnoreCase("S")
				|| gateWay.equalsIgnoreCase("Y")
				|| gateWay.equalsIgnoreCase("A")
				|| gateWay.equalsIgnoreCase("I")) {
			// These gateways keep only the part before '@', dropping the original domain.
			if (userid.indexOf('@') > -1) {
				userid = userid.substring(0, userid.indexOf('@'));
			}
			if (gateWay.equalsIgnoreCase("S")) {
				userid = userid + "@skype.";
			} else if (gateWay.equalsIgnoreCase("Y")) {
				userid = userid + "@yahoo.";
			} else if (gateWay.equalsIgnoreCase("A")) {
				userid = userid + "@aim.";
			} else if (gateWay.equalsIgnoreCase("I")) {
				userid = userid + "@icq.";
			}
		} else if (gateWay.equalsIgnoreCase("V")) {
			if (userid.indexOf('@') >= 0) {
				userid = userid.substring(0, userid.indexOf('@'));
			}
			userid += "@";
		}
		// The server name is appended for every gateway code; an unknown code appends it straight
		// onto the unchanged userid with no '@' or separator.
		userid += VOPGlobal.SERVER_NAME;
		return userid;
	}

	public static boolean isValidEmailId(String emailId) {
		APPLog.i("here in isvalid email", ">>>" + emailId);
		// A single leading '+' is dropped so that phone numbers in international form pass the
		// numeric check.
		if (emailId.startsWith("+")) {
			emailId = emailId.substring(1, emailId.length());
		}
		boolean isValid = false;

		try {
			// Any value that parses as a long counts as valid; otherwise it must contain one of
			// the listed domain fragments anywhere in the string.
			Long.parseLong(emailId);
			isValid = true;
		} catch (NumberFormatException nFE) {
			nFE.printStackTrace();
			isValid = (emailId.contains("@gmail") || emailId.contains("@msn")
					|| emailId.contains("@hotmail")
					|| emailId.contains("@live") || emailId.contains("@skype")
					|| emailId.contains("@icq") || emailId.contains("@aim") || emailId
					.contains("@yahoo"));

		}

		return isValid;
	}

	/**
	 * This function will check whether the last tweet in the list is empty
	 * @param tweetList this hold the tweets
	 */
	public static boolean isTweetEmpty(String[] tweetList) {
		boolean isempty = false;

		// Only the last element decides the result because each pass overwrites the flag; an empty
		// array returns false.
		for (int i = 0; i < tweetList.length; i++) {
			if (tweetList[i].length() <= 0){
				isempty = true;
			}
			else
			{
				isempty = false;
			}
		}

		return isempty;

	}

	/**
	 * Function to check if airplane mode on
	 */
	public static boolean isAirplaneModeOn(Context context) {
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

	/**
	 * function to get Internet availability status
	 */
	public static boolean isInternetAvailable(Activity ctx) {
		ConnectivityManager checkConnectivity = VOPSystemServices
				.getConnectivityManager(ctx);
		return ((checkConnectivity.getActiveNetworkInfo() != null) && (checkConnectivity
				.getActiveNetworkInfo().isConnected()));
	}

	public static String getPrettyTime(Context ctx, Date postedDate, String time) {
		Calendar cal = Calendar.getInstance();
		// Elapsed whole seconds since the posted date; a future date gives a negative value, which
		// falls into the "just now" branch.
		long diff_sec = (cal.getTimeInMillis() - postedDate.getTime()) / 1000;
		APPLog.i("DIFF " + diff_sec, "**********" + postedDate.getTime());
		String prettyTime = "";

		// Thresholds use 365-day years (31536000 s) and 31-day months (2678400 s). Example: 90000
		// s is at least 86400, so it shows "1" with the day label. Exactly 31536000 s shows
		// "1" with the year label.
		if (diff_sec >= 31536000) {
			prettyTime = "" + diff_sec / 31536000 + " "
					+ ctx.getString(R.string.lbl_years_ago);
		} else if (diff_sec >= 2678400) {
			prettyTime = "" + diff_sec / 2678400 + " "
					+ ctx.getString(R.string.lbl_month_ago);
		} else if (diff_sec >= 86400) {
			prettyTime = "" + diff_sec / 86400 + " "
					+ ctx.getString(R.string.lbl_day_ago);
		} else if (diff_sec >= 3600) {
			prettyTime = "" + diff_sec / 3600 + " "
					+ ctx.getString(R.string.lbl_hour_ago);
		} else if (diff_sec >= 60) {
			prettyTime = "" + diff_sec / 60 + " "
					+ ctx.getString(R.string.lbl_min_ago);
		} else if (diff_sec < 10) {
			prettyTime = ctx.getString(R.string.lbl_just_now);
		} else if (diff_sec < 60) {
			prettyTime = "" + diff_sec + " "
					+ ctx.getString(R.string.lbl_seconds_ago);
		}
		APPLog.i("TIME>> " + time, "**********" + prettyTime);

		return prettyTime;
	}
}
