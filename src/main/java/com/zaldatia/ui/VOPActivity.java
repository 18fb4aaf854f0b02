package com.zaldatia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.velnevio.ui.R;
import com.zaldatia.http.VOPSendRequests;
import com.zaldatia.manager.UserAlertDialogManager;
import com.zaldatia.manager.VOPTrackerManger;
import com.zaldatia.utils.VOPApplicationUtils;

/**
 * Base of the main tab screens (dialer, SMS, settings): brings back secondary screens, keeps
 * the balance that the dialer last received and offers the options menu of these screens.
 */
public class VOPActivity extends Activity {

	/**
	 * Static, so every tab screen shares the balance last set. It is empty until the dialer sets
	 * one.
	 */
	private static String userBalance = "";

	/**
	 * The activity argument only sets the intent's source. The shared balance goes along as
	 * "user_balance".
	 */
	public void loadActivity(Class<?> cls, Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, cls);
		intent.putExtra("user_balance", userBalance);
		startActivity(intent);
	}

	public void setUserBalance(String balance) {
		userBalance = balance;
	}

	/**
	 * Item ids 0 to 2 are the userPreferredOption values of the credentials dialog's MENU_ACTION:
	 * top-up, invite friends and balance transfer.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, getString(R.string.lbl_topup)).setIcon(R.drawable.topup_tab_icon);
		menu.add(0, 1, 0, getString(R.string.lbl_invite)).setIcon(R.drawable.invite_friends_icon);
		menu.add(0, 2, 0, getString(R.string.transfer_balance)).setIcon(R.drawable.transfer_balance_icon);
		menu.add(0, 3, 0, getString(R.string.help_title)).setIcon(R.drawable.help_icon);
		menu.add(0, 4, 0, getString(R.string.menu_about)).setIcon(R.drawable.about_icon);
		menu.add(0, 5, 0, getString(R.string.menu_exit)).setIcon(R.drawable.exit);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int option = item.getItemId();
		switch (option) {
		case 0:
		case 1:
		case 2:
			// Without saved credentials the credentials dialog asks for them and then goes on.
			if (VOPApplicationUtils.getInstance().checkCredentials(this)) {
				// The item id goes on as the dialog's option, so ids 0 to 2 must keep their
				// meaning in both places.
				UserAlertDialogManager.getInstance().showEnterUsernamePasswordDialog(this, option,
						UserAlertDialogManager.getInstance().MENU_ACTION);
			} else if (option == 0) {
				new VOPSendRequests(this).doTopup();
			} else if (option == 1) {
				startActivityForResult(new Intent(this, VOPInviteFriendsActivity.class), 0);
			} else {
				startActivity(new Intent(this, VOPBalanceTransferActivity.class).putExtra("user_balance", userBalance));
			}
			break;
		case 3:
			new VOPHelpAboutHandler(this).getHelp();
			break;
		case 4:
			new VOPHelpAboutHandler(this).getAboutZaldatia();
			break;
		case 5:
			new AlertDialog.Builder(this).setIcon(R.drawable.info_icon).setTitle(getString(R.string.vop_exit_title))
					.setMessage(getString(R.string.vop_exit_msg))
					.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The service's end closes the screens (DESTROY broadcast).
							VOPTrackerManger.getInstance().setExitApp(true);
							VOPApplicationUtils.getInstance().exitService(VOPActivity.this);
						}
					}).setNegativeButton(getString(R.string.no), null).show();
			break;
		}
		// Every item counts as handled, even an unknown id.
		return true;
	}
}
