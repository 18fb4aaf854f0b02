/*
 * Keeps the IM app's settings. Two boolean switches and one string per chat gateway live in the
 * default SharedPreferences of the Context given to each call. The user id, the Twitter
 * login-start flag and the auto-login flag live only in fields of one shared instance, so they are
 * lost when the process ends. Every preference getter reads a key taken from a string resource,
 * and every setter writes through commit, so the next read sees the value. Callers reach the
 * instance through getGateWayInformation.
 */
package com.zaldatia.im.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velnevio.ui.R;

public class VOPGateWayInformation {

	/**
	 * Set by VOPIMHandler.chatMessageReceived to the sender of the message it is notifying about;
	 * null until the first such call.
	 */
	private String userId;
	/**
	 * Private and never cleared by this class, so the in-memory fields of the one instance last as
	 * long as the process.
	 */
	private static VOPGateWayInformation gateWayInformation;

	/**
	 * Held only in memory, unlike the preference-backed values; starts false.
	 */
	private boolean isTwitterStartLogin;

	/**
	 * In-memory only; false until setAutoLogin is called.
	 */
	private boolean autoLogin;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static VOPGateWayInformation getGateWayInformation() {

		if (gateWayInformation == null) {

			gateWayInformation = new VOPGateWayInformation();

		}

		return gateWayInformation;
	}

	public boolean isShowOfflineContacts(Context context) {

		SharedPreferences manager = PreferenceManager.getDefaultSharedPreferences(context);

		// Defaults to true when the key was never written, so offline contacts show until the user
		// turns them off.
		return manager.getBoolean(context.getString(R.string.show_offline_contacts_key), true);
	}

	public void setShowOfflineContacts(Context context, boolean isShowOffline) {

		// commit writes the change before returning, so a read right after this call sees the new
		// value.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(context.getString(R.string.show_offline_contacts_key), isShowOffline).commit();

	}

	public boolean isPlaySound(Context context) {

		SharedPreferences manager = PreferenceManager.getDefaultSharedPreferences(context);

		// Sound is on by default; VOPIMHandler.chatMessageReceived also requires a normal ringer
		// mode before playing.
		return manager.getBoolean(context.getString(R.string.playsound_key), true);
	}

	public void setPlaySound(Context context, boolean isPlaySound) {

		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(context.getString(R.string.playsound_key), isPlaySound).commit();

	}

	public String getMSNCredentials(Context context) {

		SharedPreferences manager = PreferenceManager.getDefaultSharedPreferences(context);

		// A missing entry comes back as the empty string, never null. VOPIMHandler stores each
		// gateway value as username#password#flag, with flag true for values received from the
		// server.
		return manager.getString(context.getString(R.string.msn_key), "");
	}

	public void setMSNCredentials(Context context, String userCredentials) {

		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(context.getString(R.string.msn_key), userCredentials).commit();

	}

	public String getYahooCredentials(Context context) {

		SharedPreferences manager = PreferenceManager.getDefaultSharedPreferences(context);

		return manager.getString(context.getString(R.string.yahoo_key), "");
	}

	public void setyahooCredentials(Context context, String userCredentials) {

		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(context.getString(R.string.yahoo_key), userCredentials).commit();

	}

	public String getGTalkCredentials(Context context) {

		SharedPreferences manager = PreferenceManager.getDefaultSharedPreferences(context);

		return manager.getString(context.getString(R.string.gtalk_key), "");
	}

	public void setGTalkCredentials(Context context, String userCredentials) {

		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(context.getString(R.string.gtalk_key), userCredentials).commit();

	}

	public String getSkypeCredentials(Context context) {

		SharedPreferences manager = PreferenceManager.getDefaultSharedPreferences(context);

		return manager.getString(context.getString(R.string.skype_key), "");
	}

	public void setSkypeCredentials(Context context, String userCredentials) {

		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(context.getString(R.string.skype_key), userCredentials).commit();

	}

	public String getAIMCredentials(Context context) {

		SharedPreferences manager = PreferenceManager.getDefaultSharedPreferences(context);

		return manager.getString(context.getString(R.string.aim_key), "");
	}

	public void setAIMCredentials(Context context, String userCredentials) {

		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(context.getString(R.string.aim_key), userCredentials).commit();

	}

	public String getICQCredentials(Context context) {

		SharedPreferences manager = PreferenceManager.getDefaultSharedPreferences(context);

		return manager.getString(context.getString(R.string.icq_key), "");
	}

	public void setICQCredentials(Context context, String userCredentials) {

		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(context.getString(R.string.icq_key), userCredentials).commit();

	}

	public String getTwitterCredentials(Context context) {

		SharedPreferences manager = PreferenceManager.getDefaultSharedPreferences(context);

		return manager.getString(context.getString(R.string.twitter_key), "");
	}

	public void setTwitterCredentials(Context context, String userCredentials) {

		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(context.getString(R.string.twitter_key), userCredentials).commit();

	}

	public String getFacebookCredentials(Context context) {

		SharedPreferences manager = PreferenceManager.getDefaultSharedPreferences(context);

		return manager.getString(context.getString(R.string.facebook_key), "");
	}

	public void setFacebookCredentials(Context context, String userCredentials) {

		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(context.getString(R.string.facebook_key), userCredentials).commit();

	}

	public String getTwitterOnAuthToken(Context context) {

		SharedPreferences manager = PreferenceManager.getDefaultSharedPreferences(context);

		// Same empty-string default as the gateway values.
		return manager.getString(context.getString(R.string.twitter_onauth_tokenkey), "");
	}

	public void setTwitterOnAuthToken(Context context, String onAuthToken) {

		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(context.getString(R.string.twitter_onauth_tokenkey), onAuthToken.trim()).commit();

	}

	public boolean isTwitterStartLogin() {
		return isTwitterStartLogin;
	}

	public void setTwitterStartLogin(boolean isTwitterStartLogin) {
		this.isTwitterStartLogin = isTwitterStartLogin;
	}

	public void setUserId(String userid) {
		this.userId = userid;
	}

	public String getUserId() {
		return userId;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

}
