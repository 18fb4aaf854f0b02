/*
 * Shows the settings menu as a ListView built from a string-array resource, pairing each row's
 * title and icon by index, and routes taps to other screens, dialogs or network requests. When the
 * service reports SIP off, the row whose text equals the VoIP settings title is hidden: getCount
 * drops one row, and getView and onItemClick both shift positions at or after that title by one,
 * so titles, icons and switch cases stay in line with the full array. A static reference to the
 * latest created instance backs isReady and getInstance. On resume it can reopen the active call
 * screen or hand control to the first settings sub-screen still in use.
 */
package com.zaldatia.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velnevio.ui.R;
import com.zaldatia.http.VOPSendRequests;
import com.zaldatia.im.ui.VOPIMGatewaySettingsList;
import com.zaldatia.im.ui.VOPMainContactsList;
import com.zaldatia.manager.UserAlertDialogManager;
import com.zaldatia.manager.UserAlertsManager;
import com.zaldatia.manager.VOPPreferenceManager;
import com.zaldatia.manager.VOPTrackerManger;
import com.zaldatia.models.UserInfo;
import com.zaldatia.service.ZaldatiaService;
import com.zaldatia.utils.VOPApplicationUtils;
import com.zaldatia.utils.VOPUtility;

import java.util.ArrayList;

public class VOPSettingsList extends VOPActivity implements AdapterView.OnItemClickListener {

    /**
     * Menu titles in display order. The index into this array is the row's item id, the switch
     * case in onItemClick and the icon index in the adapter.
     */
    private String[] DATA;
    /**
     * Held so the hidden VoIP row can be found by exact text match while SIP is off.
     */
    private static String VOIP_SETTINGS_TITLE;
    /**
     * Set in onCreate. Static so other classes can reach the current settings screen through
     * getInstance.
     */
    private static VOPSettingsList settingActivity;
    /**
     * Set to true just before case 5 asks for the IM login. This class only ever sets it.
     */
    public boolean startIMFromSettings = false;
    private ProgressDialog progressDialog;

    /**
     * Fetched once in onCreate. Both onItemClick and the adapter ask it whether SIP is off on
     * every call, so the hidden row tracks the current state.
     */
    ZaldatiaService zaldatiaService;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DATA, the title and the service are assigned before the adapter is attached, because
        // getCount and getView read all three as soon as the list lays out.
        DATA = this.getResources().getStringArray(R.array.vopsettinglistArray);
        VOIP_SETTINGS_TITLE = this.getResources().getString(R.string.settings_voipsettings);
        zaldatiaService = ZaldatiaService.getInstance();
        // From here on isReady reports true and getInstance returns this screen.
        settingActivity = this;
        ListView lv = new ListView(this);
        lv.setOnItemClickListener(this);
        ListAdapter adapter = new SettingsListAdapter(this);
        lv.setAdapter(adapter);
        setContentView(lv);
        VOPTrackerManger.getInstance().trackPageView("/Settings Screen");
    }

    /**
     * True once any instance has run onCreate.
     */
    public static boolean isReady() {
        return settingActivity != null;
    }

    /**
     * Returns null until the first onCreate.
     */
    public static VOPSettingsList getInstance() {
        return settingActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // the VoIP settings row is hidden while SIP is off, so skip over it
        if (zaldatiaService.isSipOff()) {
            // A result of -1 means the title is not in DATA, and the position is left unshifted.
            // Example: with the title at index 2, visible rows 0 and 1 keep their positions, and
            // visible row 2 becomes 3.
            int index = indexOf(DATA, VOIP_SETTINGS_TITLE);
            if (index >= 0 && position >= index)
                position++;
        }
        // getItemId returns the position unchanged, so the id here is the shifted position and
        // picks the case directly.
        int settingsMenuListId = (int) parent.getItemIdAtPosition(position);
        switch (settingsMenuListId) {
            case 0:
                Intent callSettings = new Intent(this, VOPCallSettings.class);
                startActivity(callSettings);
                break;
            case 1:
                loadVOPSMSSettings();
                break;
            case 2:
                // Airplane mode without Wi-Fi only shows a toast, and no account action is taken.
                if (VOPUtility.isAirplaneModeOn(this)
                        && !VOPApplicationUtils.getInstance().isWifiConnected(this)) {
                    showFlightMode_AccountUpdateMessage(getString(R.string.flight_mode_message));
                } else {
                    // && binds before ||, so this reads (no airplane mode and an operator) or no
                    // Wi-Fi. The else branch is reached only when Wi-Fi is connected and either
                    // airplane mode is on or no operator is available.
                    if (!VOPUtility.isAirplaneModeOn(this)
                            && VOPApplicationUtils.getInstance().isOperatorAvailable(this)
                            || !VOPApplicationUtils.getInstance().isWifiConnected(this)) {
                        // An operator with no network at all goes to automatic account
                        // configuration with false. Otherwise no network shows the network alert,
                        // and a working network opens account configuration with true.
                        if (VOPApplicationUtils.getInstance().isOperatorAvailable(this)
                                && !VOPApplicationUtils.getInstance().isNetworkAvailable(this)) {
                            UserAlertDialogManager.getInstance().autoAccountConfiguration(this, false);
                        } else {
                            if (!VOPApplicationUtils.getInstance().isNetworkAvailable(this)) {
                                UserAlertDialogManager
                                        .getInstance()
                                        .showAlertMessage(
                                                this,
                                                getString(R.string.network_problem_title),
                                                getString(R.string.network_problem_msg));
                            } else {
                                UserAlertDialogManager.getInstance()
                                        .accountConfigurationSettings(this, true);
                            }
                        }
                    } else {
                        UserAlertDialogManager.getInstance().forgotPassword(this);
                    }
                }
                break;
            case 3:
                Intent settingList = new Intent(this, VOPWlanSettings.class);
                startActivity(settingList);
                break;
            case 4:
                // Checks run in a fixed order: network first, then temporary configuration, then
                // airplane mode without Wi-Fi. Only when all three pass is a live update
                // attempted.
                if (!VOPApplicationUtils.getInstance().isNetworkAvailable(this)) {
                    UserAlertDialogManager.getInstance().showAlertMessage(this,
                            getString(R.string.network_problem_title),
                            getString(R.string.network_problem_msg));
                } else if (VOPApplicationUtils.getInstance().isTempConfiguration()) {
                    UserAlertDialogManager.getInstance().showAlertDialog(this,
                            getString(R.string.not_allowed), getString(R.string.not_activated_user),
                            getString(R.string.ok_button), null,
                            0, 1);
                } else if (VOPUtility.isAirplaneModeOn(this)
                        && !VOPApplicationUtils.getInstance().isWifiConnected(this)) {
                    showFlightMode_AccountUpdateMessage(getString(R.string.flight_mode_message));
                } else {
                    // When checkCredentials returns true, the user is asked for username and
                    // password and the dialog is tagged with LIVE_UPDATE_ACTION. Otherwise the
                    // live update request is sent straight away.
                    if (VOPApplicationUtils.getInstance().checkCredentials(this)) {
                                UserAlertDialogManager.getInstance().showEnterUsernamePasswordDialog(this,
                                        -1,
                                        UserAlertDialogManager.getInstance().LIVE_UPDATE_ACTION);
                    } else {
                        new VOPSendRequests(this).doLiveupdate(true);
                    }
                }
                break;
            case 5:
                startIMFromSettings = true;
                // The IM login uses the username and password stored in preferences and passes
                // this screen along with them.
                UserInfo userInfo = VOPPreferenceManager.getInstance()
                        .getUserInfoFromPreferences();
                ZaldatiaService.getInstance()
                        .getImHandler()
                        .loginIM(userInfo.getUsername(), userInfo.getPassword(),
                                this);
                break;
        }
    }

    /**
     * Opens the IM gateway settings screen on top of this one. It is public, so code holding
     * getInstance can call it.
     */
    public void showIMSettingsActivity() {
        Intent imSettings = new Intent(this, VOPIMGatewaySettingsList.class);
        startActivity(imSettings);
    }

    private void loadVOPSMSSettings() {
        Intent zaldatiaSettings = new Intent(this, VOPSMSSettings.class);
        startActivity(zaldatiaSettings);
    }

    /**
     * Returns the first index whose entry equals str exactly, case-sensitively. Null or empty
     * entries are skipped. The result is -1 for a null or empty array, for a null or empty str, or
     * when nothing matches.
     */
    private int indexOf(String[] array, String str) {
        if (array != null && array.length > 0 && str != null && str.length() > 0) {
            for (int i = 0; i < array.length; i++) {
                if (array[i] != null && array[i].length() > 0) {
                    if (array[i].equals(str)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Supplies the menu rows. Each row's text comes from DATA and its icon from settingsListIcons
     * at the same shifted index.
     */
    private class SettingsListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        /**
         * Decoded once in the constructor, in the same order as the titles, so icon i belongs to
         * title i.
         */
        ArrayList<Bitmap> settingsListIcons = new ArrayList<Bitmap>();

        public SettingsListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            settingsListIcons.add(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.call_settings_icon));
            settingsListIcons.add(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.zaldatia_settings_icon));
            settingsListIcons.add(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.sms_settings_icon));
            settingsListIcons.add(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.wifi));
            settingsListIcons.add(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.live_update_icon));
            settingsListIcons.add(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.settings_icon));
        }

        /**
         * While SIP is off, one fewer row is reported to cover the hidden VoIP entry. An empty
         * DATA gives 0 rather than -1.
         */
        public int getCount() {
            int length = 0;
            if (!zaldatiaService.isSipOff()) {
                length = DATA.length;
            } else {
                length = DATA.length > 0 ? (DATA.length - 1) : 0;
            }
            return length;
        }

        public Object getItem(int position) {
            return position;
        }

        /**
         * The position doubles as the item id that onItemClick switches on.
         */
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row reuses the holder stored in its tag, so findViewById runs only when a
            // new row is inflated.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.main_settings_lists_icon_text, null);
                holder = new ViewHolder();
                holder.settingsListDisplayText = (TextView) convertView
                        .findViewById(R.id.main_settings_lists_text);
                holder.settingsListDisplayIcon = (ImageView) convertView
                        .findViewById(R.id.main_settings_lists_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The same shift as in onItemClick. Both must stay identical, or the text shown would
            // no longer match the action a tap triggers.
            if (zaldatiaService.isSipOff()) {
                int index = indexOf(DATA, VOIP_SETTINGS_TITLE);
                if (index >= 0 && position >= index)
                    position++;
            }
            holder.settingsListDisplayText.setText(DATA[position]);
            holder.settingsListDisplayIcon.setImageBitmap(settingsListIcons.get(position));
            return convertView;
        }

        class ViewHolder {
            TextView settingsListDisplayText;
            ImageView settingsListDisplayIcon;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();


        // While the service is running and a call screen exists or a call is active or incoming,
        // resuming this screen brings the call screen back to the front.
        if (ZaldatiaService.isReady() && (VOPSIPCallActivity.isReady()
                || ZaldatiaService.getInstance().isInCall() || ZaldatiaService.getInstance().isIncoming())) {
            String number = VOPApplicationUtils.getInstance()
                    .parseNumber(ZaldatiaService.getInstance().getCallInfo().getRemoteContact());
            Intent sipcall = new Intent(ZaldatiaService.getInstance(), VOPSIPCallActivity.class);
            sipcall.putExtra("call_info", ZaldatiaService.getInstance().getCallInfo());
            if (ZaldatiaService.getInstance().isIncoming()) {
                sipcall.putExtra("CALLSTATUS", "Incoming...");
            } else {
                sipcall.putExtra("CALLSTATUS", "Connected");
            }
            sipcall.putExtra("NUMBER", number != null ? number : "");
            // The intent is started from the service rather than from an Activity, so it needs
            // FLAG_ACTIVITY_NEW_TASK.
            sipcall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ZaldatiaService.getInstance().startActivity(sipcall);
        } else {
            // The sub-screens are checked in a fixed priority order, and only the first one that
            // exists and is not released is passed to loadActivity.
            if (VOPCallSettings.isReady()
                    && !VOPCallSettings.getInstance().isReleasedActivity()) {
                loadActivity(VOPCallSettings.class, this);
            } else if (VOPInviteFriendsActivity.isReady()
                    && !VOPInviteFriendsActivity.getInstance().isReleasedActivity()) {
                loadActivity(VOPInviteFriendsActivity.class, this);
            } else if (VOPBalanceTransferActivity.isReady()
                    && !VOPBalanceTransferActivity.getInstance().isReleasedActivity()) {
                loadActivity(VOPBalanceTransferActivity.class, this);
            } else if (VOPIMGatewaySettingsList.isReady()
                    && !VOPIMGatewaySettingsList.getInstance().isReleasedActivity()) {
                loadActivity(VOPIMGatewaySettingsList.class, this);
            } else if (VOPSMSSettings.isReady()
                    && !VOPSMSSettings.getInstance().isReleasedActivity()) {
                loadActivity(VOPSMSSettings.class, this);
            } else if (VOPWlanSettings.isReady()
                    && !VOPWlanSettings.getInstance().isReleasedActivity()) {
                loadActivity(VOPWlanSettings.class, this);
            } else {
                // No sub-screen is live, so the login button on the contacts list is hidden and,
                // when checkCredentials returns true, the account choice dialog is shown.
                if (VOPMainContactsList.isReady()) {
                    VOPMainContactsList.getInstance().setLoginButtonVisibility(
                            View.INVISIBLE);
                }

                if (VOPApplicationUtils.getInstance().checkCredentials(this)) {
                    UserAlertDialogManager.getInstance()
                            .chooseAccountSettingsMessage(
                                    this,
                                    getString(R.string.account_configuration),
                                    getString(R.string.new_user_account,
                                            getString(R.string.app_name)));
                }
            }
        }

    }

    /**
     * Shows viewMessage as a toast with false as the second argument. Despite its name, cases 2
     * and 4 use it to report airplane mode.
     */
    public void showFlightMode_AccountUpdateMessage(String viewMessage) {
        UserAlertsManager.getInstance().showToastWithMessage(viewMessage, false);
    }
}
