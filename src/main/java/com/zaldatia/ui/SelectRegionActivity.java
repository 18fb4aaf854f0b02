/*
 * Passes the region name from the launching intent's extras to the region selection alert; the
 * intent must carry extras, since getExtras is used unchecked.
 */
package com.zaldatia.ui;

import android.app.Activity;
import android.os.Bundle;

import com.zaldatia.manager.UserAlertDialogManager;

public class SelectRegionActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String mRegionName = getIntent().getExtras().getString("regionName");

		UserAlertDialogManager.getInstance().showSelectRegionAlertDialog(this,
				mRegionName);
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
}
