/*
 * Shows help and about text for one activity in an alert dialog. Help fills every placeholder of
 * the help string with the app name; about puts the app name in the title and takes its body from
 * AppVenderResource.
 */
package com.zaldatia.ui;

import android.app.Activity;

import com.velnevio.ui.R;
import com.zaldatia.manager.UserAlertDialogManager;

import java.util.Arrays;

import resource.whitelabel.vender.AppVenderResource;

public class VOPHelpAboutHandler {
	private Activity activity = null;

	public VOPHelpAboutHandler(Activity activity) {
		this.activity = activity;
	}

	public void getHelp() {
		// the help text has 37 placeholders, each filled with the app name
		String[] args = new String[37];
		Arrays.fill(args, activity.getString(R.string.app_name));
		String helpMessage = activity.getString(R.string.help, args);
		showHelpAboutText(activity.getString(R.string.help_title), helpMessage);
	}

	public void getAboutZaldatia() {
		String appName = activity.getString(R.string.app_name);
		String aboutMessage = AppVenderResource.getAboutVender(activity);
		showHelpAboutText(activity.getString(R.string.about_zaldatia_title,appName), aboutMessage);
	}

	/**
	 * The message is trimmed and given exactly one trailing newline before display.
	 */
	public void showHelpAboutText(String title, String message) {
		UserAlertDialogManager.getInstance().showAlertDialog(activity, title,
				message.trim()+"\n", activity.getString(R.string.ok_button),
				activity, 0, 12);
	}
}
