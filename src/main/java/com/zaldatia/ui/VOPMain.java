/*
 * Builds four tabs on creation, each running its screen's activity inside the tab host, and keeps
 * a static handle to itself for other code. Because tags are the localized labels, TAB_DIAL holds
 * the dialer tab's tag, and each tab switch stores the new tag in VOPIMHandler.tab. The screen
 * finishes on the DESTROY broadcast.
 */
package com.zaldatia.ui;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TabHost;

import com.velnevio.ui.R;
import com.zaldatia.im.ui.VOPMainContactsList;
import com.zaldatia.im.utils.VOPIMHandler;

/**
 * The main screen: the dialer, SMS, IM and settings tabs. Each tab is tagged with its label.
 */
public class VOPMain extends TabActivity {

	private static VOPMain instance;

	/**
	 * Filled in onCreate from a string resource, so it is null before creation and follows the
	 * device language.
	 */
	public String TAB_DIAL;

	private BroadcastReceiver mDestroyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	public static boolean isReady() {
		return instance != null;
	}

	public static VOPMain instance() {
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver(mDestroyReceiver, new IntentFilter(ZaldatiaApplication.INTENT_ACTION_ZALDATIA_ACTIVITY_DESTROY));
		setContentView(R.layout.vop_main);
		instance = this;
		TAB_DIAL = getString(R.string.lbl_dial);

		TabHost tabHost = getTabHost();
		addTab(tabHost, TAB_DIAL, R.drawable.dialer_tab_icon, VOPDialer.class);
		addTab(tabHost, getString(R.string.lbl_sms), R.drawable.send_sms_tab_icon, VOPSendSMS.class);
		addTab(tabHost, getString(R.string.lbl_im), R.drawable.im_icon, VOPMainContactsList.class);
		addTab(tabHost, getString(R.string.menu_settings), R.drawable.settings_icon, VOPSettingsList.class);
		// The listener is set after the tabs are added, so the first tab's selection during setup
		// isn't reported; only later switches update VOPIMHandler.tab.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				VOPIMHandler.tab = tabId;
			}
		});
	}

	private void addTab(TabHost tabHost, String label, int icon, Class<?> content) {
		// The label serves as both the tag and the indicator text.
		tabHost.addTab(tabHost.newTabSpec(label)
				.setIndicator(label, getResources().getDrawable(icon))
				.setContent(new Intent(this, content)));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mDestroyReceiver);
		super.onDestroy();
	}
}
