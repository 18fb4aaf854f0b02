/*
 * Builds and shows the app's modal dialogs from one shared singleton: plain messages, the
 * account-configuration chooser and SMS-based auto setup, a forgot-password form, call prompts for
 * when the calling service is off or there is no data network, balance-transfer and credential
 * forms, registration choosers and a region notice. Each method takes the Activity to show on and
 * wires button listeners that hand off to other managers, services and activities. Fields carry
 * state between calls: dialog references used to suppress duplicates or read input later, the
 * pending dialed number, the chosen configuration, the progress dialog and the activity captured
 * for the SMS timeout. The forgot-password request reports back through forgotResponseReceived
 * because the singleton registers itself as its listener.
 */
package com.zaldatia.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velnevio.ui.R;
import com.zaldatia.http.VOPHttpForgotPasswordRequest;
import com.zaldatia.http.VOPSendRequests;
import com.zaldatia.im.ui.VOPMainContactsList;
import com.zaldatia.listeners.VOPForgotPasswordListener;
import com.zaldatia.models.VOPUserDataInfo;
import com.zaldatia.receiver.VOPSMSReceiver;
import com.zaldatia.service.ZaldatiaService;
import com.zaldatia.ui.NoInternetDialogActivity;
import com.zaldatia.ui.SelectRegionActivity;
import com.zaldatia.ui.VOPCallSettings;
import com.zaldatia.ui.VOPDialer;
import com.zaldatia.ui.VOPInviteFriendsActivity;
import com.zaldatia.ui.VOPSMSSettings;
import com.zaldatia.ui.VOPSendSMS;
import com.zaldatia.ui.VOPSettingsList;
import com.zaldatia.ui.VOPSignupActivity;
import com.zaldatia.ui.VopAskOnDial;
import com.zaldatia.utils.APPLog;
import com.zaldatia.utils.VOPApplicationUtils;
import com.zaldatia.utils.VOPUtility;

/**
 * Singleton obtained through getInstance; it implements VOPForgotPasswordListener so that
 * forgotPassword can pass the shared instance to the HTTP request as its callback.
 */
public class UserAlertDialogManager implements VOPForgotPasswordListener {
    /**
     * Log tag passed to APPLog.
     */
    private static final String THIS_FILE = "UserAlertDialogManager";

    /**
     * Created lazily by getInstance and set back to null by clean, after which the next
     * getInstance builds a new instance with fresh fields.
     */
    private static UserAlertDialogManager manager = null;

    /**
     * Set only by showAccountSettingsToast and read by the showToast runnable when the SMS timeout
     * fires, so it is the activity of the latest auto-configuration request.
     */
    private Activity activity;
    /**
     * transferBalanceDialog and usernamepassword are read inside their own button listeners to
     * find the EditTexts; registrationDialog is shared by both registration choosers; alertDialog
     * lets showAlertMessage skip a message while an earlier one is visible.
     */
    private AlertDialog transferBalanceDialog, usernamepassword, registrationDialog, alertDialog;
    /**
     * Contact set through setSMSContact and passed as the "CONTACT" extra when the credential
     * dialog finishes with SMS_ACTION; nothing here clears it.
     */
    private String smsContact;
    /**
     * Being static, this reference is not dropped when clean discards the instance, so the showing
     * check still sees a dialog opened by an earlier instance.
     */
    private static AlertDialog noInternetAlertDialog;

    /**
     * Source codes passed as source_flag to showAlertDialog; its switch handles only 0, 7 and 8,
     * so a dialog shown with any other code simply closes when its button is pressed.
     */
    private final int SRC_HTTP_CALL_REQUEST = 0;
    private final int SRC_VOP_SHOW_RESPONSE = 1;
    private final int SRC_VOP_TWITTER_AUTHENTICATION_REQUEST = 2;
    private final int SRC_VOP_IM_GATEWAY_SETTINGS_LIST = 3;
    private final int SRC_VOP_IM_SETTINGS_ACTIVITY = 4;
    private final int SRC_VOP_MAIN_CONTACTS_LIST = 5;
    private final int SRC_SHOW_ERROR_MESSAGES = 6;
    private final int SRC_VOP_MAIN_CONTACTS_LIST_2 = 7;
    private final int SRC_VOP_MAIN_CONTACTS_LIST_3 = 8;
    private final int SRC_VOP_APPLICATION_UTILS = 9;
    private final int SRC_VOP_CALLING_ACTIVITY = 10;
    private final int SRC_VOP_DIALER = 11;
    private final int SRC_VOP_HELP_ABOUT_HANDLER = 12;
    private final int SRC_VOP_INVITE_FRIENDS_CONTACTS_VIEW = 13;
    private final int SRC_VOP_INVITE_FRIENDS_LIST_EVENT_HANDLER = 14;
    private final int SRC_VOP_SEND_SMS = 15;

    // Set Button Action
    public final int DIALER_ACTION = 0;
    /**
     * Values compared against the action argument of showEnterUsernamePasswordDialog; they are
     * instance fields, so callers read them through getInstance().
     */
    public final int SMS_ACTION = 1;
    public final int IM_ACTION = 2;
    public final int SYNC_ACTION = 3;
    public final int MENU_ACTION = 4;
    public final int REG_ACTION = 5;
    public final int LIVE_UPDATE_ACTION = 6;

    private final int SRC_PN_VOP_CHAT_CALL_DECISION_DIALOG = 100; // This must not conflict with the source codes defined

    /**
     * Null until the first auto-configuration request; dismissPrgDialog checks for null before
     * dismissing.
     */
    ProgressDialog progressDialog;

    /**
     * The only icon flag; the icon switches pick the same drawable in every branch, so any flag
     * value gives the info icon.
     */
    public static final int INFO_ICON = 0;
    /**
     * Indices into the R.array.vop_auto_manual_config list; the OK handler compares only against
     * AUTO_CONFIGURATION, so index 1 or 2 both lead to forgotPassword.
     */
    private final int AUTO_CONFIGURATION = 0;
    private final int MANUAL_CONFIGURATION = 1;
    private final int FORGOT_CONFIGURATION = 2;
    /**
     * Mirrors the selected list row; reset to 0 on each chooser so the preselected row and the
     * stored choice agree.
     */
    private int userChoice = 0;

    /**
     * Number to dial once the user picks a button in a call prompt; it lives in the singleton
     * because the listeners run after the prompt method has returned.
     */
    private String dialedNumber = "";

    /**
     * Private so that instances come only from getInstance.
     */
    private UserAlertDialogManager() {
    }

    /**
     * Creates the instance on first call and returns that same instance until clean() clears the
     * reference.
     */
    public static UserAlertDialogManager getInstance() {
        if (manager == null)
            manager = new UserAlertDialogManager();

        return manager;
    }

    /**
     * Shows a new message only when no dialog from an earlier call of this method is visible; a
     * call made while one is open is dropped, not queued. The message must be non-null because it
     * is trimmed.
     */
    public void showAlertMessage(Activity context, String title, String message) {
        if (alertDialog == null || !alertDialog.isShowing()) {
            alertDialog = new AlertDialog.Builder(context).setTitle(title)
                    .setIcon(R.drawable.info_icon).setMessage(message.trim())
                    .setNeutralButton(context.getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                        // Empty listener; AlertDialog closes itself after any button click, so OK
                        // only dismisses.
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
    }

    /**
     * Yes starts SMS-based account setup: it arms a 90-second fallback, shows a non-cancelable
     * progress dialog, records a tracking event, asks VOPApplicationUtils for the SMS settings
     * using the media code and shows a toast. No with doRepeat true reopens the configuration
     * chooser, so the two dialogs can alternate until the user picks Yes or Cancel.
     */
    public void autoAccountConfiguration(final Activity activity, final boolean doRepeat) {
        new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.account_configuration))
                .setIcon(R.drawable.info_icon)
                .setCancelable(false)
                .setMessage(activity.getString(R.string.sms_account_registration_promt))
                .setPositiveButton(activity.getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Posts the showToast check, which closes the progress dialog
                                // opened below if no SMS has been received after 90 seconds.
                                showAccountSettingsToast(activity);
                                // Stored in a field so that dismissPrgDialog, called from the SMS
                                // timeout or from elsewhere, can close it later. Starting a second
                                // request replaces the reference, and the earlier progress dialog
                                // is no longer tracked.
                                progressDialog = new ProgressDialog(activity);
                                progressDialog.setTitle(activity.getString(R.string.lbl_getting_acc_settings));
                                progressDialog.setMessage(activity.getString(R.string.please_wait));
                                progressDialog.setCancelable(false);
                                progressDialog.show();

                                VOPTrackerManger.getInstance().trackEvent("Account Settings", "Auto", "Requesting account senttings through SMS", 1);
                                VOPApplicationUtils.getInstance().getSMSSettings(activity, activity.getString(R.string.vop_media_code));
                                UserAlertsManager.getInstance().showToastWithMessage(activity.getString(R.string.lbl_updating_acc_settings), false);
                            }
                        })
                .setNeutralButton(activity.getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // With doRepeat false, No just closes this dialog and the user
                                // leaves configuration.
                                if (doRepeat) {
                                    accountConfigurationSettings(activity, doRepeat);
                                }

                                // Cancelling this dialog does not affect the chooser already shown
                                // above, which is a separate dialog.
                                dialog.cancel();
                            }
                        })
                .show();
    }

    /**
     * Lets the user pick a configuration method from a single-choice list; OK dispatches on the
     * row stored in userChoice and Cancel only closes the dialog.
     */
    public void accountConfigurationSettings(final Activity activity, final boolean doRepeat) {
        userChoice = 0;
        new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.account_configuration))
                .setIcon(R.drawable.info_icon)
                .setCancelable(false)
                .setSingleChoiceItems(R.array.vop_auto_manual_config, userChoice, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // For a single-choice list, the second argument is the index of the tapped
                        // row, not a button id.
                        userChoice = whichButton;
                    }
                })
                .setPositiveButton(activity.getString(R.string.ok_button),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                // For example, picking row 1 or row 2 fails this test and opens
                                // the forgot-password form, while row 0 goes to SMS auto setup
                                // with the same doRepeat flag.
                                if (userChoice == AUTO_CONFIGURATION) {
                                    autoAccountConfiguration(activity, doRepeat);
                                } else {
                                    forgotPassword(activity);
                                }
                            }
                        })
                .setNeutralButton(activity.getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Callback from VOPHttpForgotPasswordRequest: the server message is always shown as a toast,
     * and when verify is true the splash reload goes through whichever settings screen is ready,
     * with the SMS settings screen taking precedence; if neither is ready nothing more happens.
     */
    public void forgotResponseReceived(String message, boolean verify) {
        UserAlertsManager.getInstance().showToastWithMessage(message, true);

        if (verify) {
            if (VOPSMSSettings.isReady()) {
                VOPSMSSettings.getInstance().loadSplashOnSettingsReceived();
            } else if (VOPSettingsList.isReady()) {
                VOPApplicationUtils.getInstance().loadSplashOnSave(VOPSettingsList.getInstance());
            }
        }
    }

    /**
     * Shows a form with one phone-number field; Send starts an HTTP forgot-password request whose
     * result arrives in forgotResponseReceived.
     */
    public void forgotPassword(final Activity activity) {
        LayoutInflater factory = LayoutInflater.from(activity);
        View forgotPasswordView = factory.inflate(R.layout.vop_forgot_password_dialog, null);
        final EditText phoneNumberField = (EditText) forgotPasswordView.findViewById(R.id.phonenumber_dialog_edit);

        new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.forgot_password))
                .setIcon(R.drawable.info_icon)
                .setCancelable(false)
                .setView(forgotPasswordView)
                .setPositiveButton(activity.getString(R.string.send_button),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The empty check uses the value returned by
                                // VOPUtility.excludeDashesFromNumber, while the request below is
                                // built from the unprocessed field text.
                                String pNumber = VOPUtility.excludeDashesFromNumber(phoneNumberField.getText().toString());
                                if (pNumber.length() == 0) {
                                    UserAlertsManager.getInstance().showToastWithMessage(activity.getString(R.string.forgot_password_valid_number_msg), false);
                                } else {
                                    VOPHttpForgotPasswordRequest forgotPassword = new VOPHttpForgotPasswordRequest(activity.getApplicationContext(),
                                            phoneNumberField.getText().toString());
                                    // Passes the static singleton reference, which is this
                                    // instance unless clean() has run since it was created.
                                    forgotPassword.setVOPForgotPasswordListener(manager);
                                    forgotPassword.execute();
                                }

                                // The form closes in both branches, so after the empty-number
                                // toast the user must reopen it to try again.
                                dialog.cancel();
                            }
                        })
                .setNeutralButton(activity.getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Created with no Looper argument, so it is bound to the thread that constructs the singleton
     * and runs posted callbacks on that thread.
     */
    private Handler accountSettingHandler = new Handler();
    /**
     * Timeout check for SMS auto setup: if VOPSMSReceiver has not flagged an SMS by the time this
     * runs, it closes the latest progress dialog and tells the user, via the captured activity, to
     * set the account manually.
     */
    private Runnable showToast = new Runnable() {
        public void run() {
            if (!VOPSMSReceiver.isSMSReceived) {
                dismissPrgDialog();
                UserAlertsManager.getInstance().showToastWithMessage(activity.getString(R.string.lbl_setting_manually), false);
                VOPSMSReceiver.isSMSReceived = false;
            }
        }
    };

    /**
     * Each call posts another callback without removing earlier ones, so starting setup twice
     * gives two timeout checks, both using the activity stored by the later call.
     */
    public void showAccountSettingsToast(Activity activity) {
        this.activity = activity;
        // 90000 ms is 90 seconds.
        accountSettingHandler.postDelayed(showToast, 90000);
    }

    /**
     * Public so that code outside this class can close the progress dialog when setup finishes;
     * only the most recently created progress dialog is reachable here.
     */
    public void dismissPrgDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * context hosts the dialog, while activity is the screen its button acts on, which may differ.
     * The button's effect depends on source_flag, and for codes 7 and 8 activity must be a
     * VOPMainContactsList or the cast throws when the button is pressed.
     */
    public void showAlertDialog(final Activity context, String title, String message,
                                String neutralButtonText, final Activity activity, int drawable_icon_flag, final int source_flag) {
        int icon;
        switch (drawable_icon_flag) {
            case INFO_ICON:
                icon = R.drawable.info_icon;
                break;
            default:
                icon = R.drawable.info_icon;
                break;
        }

        // Skips showing on a missing or finishing activity, because attaching a dialog window to a
        // finishing activity fails.
        if (context == null || context.isFinishing()) {
            return;
        }

        new AlertDialog.Builder(context).setTitle(title)
                .setIcon(icon).setMessage(message.trim())
                .setNeutralButton(neutralButtonText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (source_flag) {
                                    // Returns the contacts screen to its logged-out look: login
                                    // button shown, tweets ticker removed from layout, status and
                                    // search hidden.
                                    case SRC_VOP_MAIN_CONTACTS_LIST_3:
                                        VOPMainContactsList list = (VOPMainContactsList) activity;
                                        list.getLoginButton().setVisibility(View.VISIBLE);
                                        list.getVOPTweetsTicker().setVisibility(View.GONE);
                                        list.getTwitterStatus().setVisibility(View.INVISIBLE);
                                        list.getSearchField().setVisibility(View.INVISIBLE);
                                        break;

                                    // Only clears the status text, leaving visibility unchanged.
                                    case SRC_VOP_MAIN_CONTACTS_LIST_2:
                                        VOPMainContactsList list1 = (VOPMainContactsList) activity;
                                        list1.getTwitterStatus().setText("");
                                        break;

                                    // Closes the screen that triggered the HTTP request.
                                    case SRC_HTTP_CALL_REQUEST:
                                        activity.finish();
                                        break;
                                }

                            }
                        }).show();
    }

    /**
     * Prompt shown at dial time when the service is off: a normal operator call (only when an
     * operator is available), switching the service on and calling through it, or cancel. The
     * negative button is the normal call, the neutral button turns the service on and the positive
     * button is labelled cancel.
     */
    public void showTurnONZaldatiaAlertDialog(final Activity activity, String pDialedNumber) {
        // Cleared before the early return so that a skipped prompt leaves no stale number behind.
        dialedNumber = "";
        if (activity == null || activity.isFinishing()) {
            return;
        }

        int icon;
        String title;
        final String appName, btnNameZaldatiaOn, btnNameNormalCall;
        String message;
        String btnNameCancel;

        icon = R.drawable.info_icon;

        appName = activity.getString(R.string.app_name);
        // appName fills the placeholders in the formatted resource strings.
        title = activity.getString(R.string.vop_status_title, appName).trim();
        btnNameCancel = activity.getString(R.string.cancel_button, appName);
        btnNameZaldatiaOn = activity.getString(R.string.zaldatia_on_button, appName).trim();
        btnNameNormalCall = activity.getString(R.string.normal_call_button, appName).trim();
        message = activity.getString(R.string.vop_status_msg_no_operator, appName, appName).trim();

        // Operator availability picks both the message text and whether the normal-call button is
        // added below.
        boolean isOperatorAvailable = VOPApplicationUtils.getInstance().isOperatorAvailable(activity);
        if (isOperatorAvailable) {
            message = activity.getString(R.string.vop_status_msg, appName, appName).trim();
        }

        // Because this is a singleton field, a newer prompt replaces the number that an older,
        // still open prompt would dial.
        dialedNumber = pDialedNumber;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity).setTitle(title)
                .setIcon(icon).setMessage(message);

        if (isOperatorAvailable) {
            alertDialogBuilder.setNegativeButton(btnNameNormalCall,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // Marks the service off before handing the number to the GSM side,
                            // then re-enables the dialer if it is ready and clears the number.
                            VOPApplicationUtils.getInstance().setVopService(false);
                            ZaldatiaService.getInstance().getZaldatiaGSM().callThroughOperator(dialedNumber);

                            if (VOPDialer.isReady()) {
                                VOPDialer.getDialer().setEnabled();
                            }
                            dialedNumber = "";

                            if (activity instanceof VOPDialer) {
                                ((VOPDialer) activity).setContactAddress("", "");
                            }
                        }
                    });
        }

        alertDialogBuilder.setNeutralButton(btnNameZaldatiaOn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Saves the service preference as on and posts an ongoing notification with the
                // registration-failed text before any SIP work starts.
                VOPPreferenceManager.getInstance().setVOPServicePreference(activity, true);
                VOPNotificationManager.getInstance().showNotification(Notification.FLAG_ONGOING_EVENT,
                        R.drawable.unregistered, activity.getString(R.string.sip_reg_failed), 0, "", ZaldatiaService.REGISTER_NOTIF_ID);

                // Reads the preference back: when it reports off the SIP account is unregistered,
                // and when it reports on and the service is not registered SIP is started.
                boolean serviceStatus = VOPPreferenceManager.getInstance().getVOPServicePreference();

                if (!serviceStatus) {
                    ZaldatiaService.getInstance().getZaldatiaSIP().unregisterAccount();
                } else if (ZaldatiaService.getInstance().isRegistered() != true) {
                    ZaldatiaService.getInstance().getZaldatiaSIP().sipStart();
                }

                // Puts the dialed number on the dialer so that throughCall, run below, places this
                // number.
                VOPDialer.getDialer().setContactAddress(dialedNumber, "");
                // The click runs on the main thread, so this handler and the delayed call it posts
                // also run there; the call is placed 1.2 seconds after the click.
                final Handler uiThreadCallback = new Handler();
                final Runnable runInUIThread = new Runnable() {
                    public void run() {
                        VOPDialer.getDialer().throughCall();
                        if (activity instanceof VOPDialer) {
                            ((VOPDialer) activity).setContactAddress("", "");
                        }
                    }
                };

                // The thread only posts the runnable and ends at once; the delay is counted by the
                // handler, not by the thread.
                Thread action = new Thread() {
                    public void run() {
                        uiThreadCallback.postDelayed(runInUIThread, 1200);
                    }
                };
                action.start();
            }
        });

        // The positive button is the cancel choice; it re-enables the dialer and clears its
        // address only when the dialer is ready.
        AlertDialog alertDialog = alertDialogBuilder.setPositiveButton(btnNameCancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (VOPDialer.isReady()) {
                    VOPDialer.getDialer().setEnabled();
                    if (activity instanceof VOPDialer) {
                        ((VOPDialer) activity).setContactAddress("", "");
                    }
                }
            }
        }).show();

        // Buttons exist only after show(), and getButton returns null for a button that was not
        // set, such as the normal-call button when no operator is available; two lines leave room
        // for long labels.
        Button btn;
        btn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (btn != null) {
            btn.setLines(2);
        }

        btn = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        if (btn != null) {
            btn.setLines(2);
        }

        btn = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (btn != null) {
            btn.setLines(2);
        }
    }

    /**
     * Prompt shown when a call is attempted with no data network: call through the operator, open
     * the system settings, or cancel. Every button and the back key call
     * finishNoInternetDialogActivity, so a host screen that exists only to carry this dialog
     * closes with it.
     */
    public void showNodataNetworkAlertDialog(final Activity activity, String pDialedNumber) {
        dialedNumber = "";
        if (activity == null || activity.isFinishing()) {
            return;
        }

        int icon;
        String title;
        final String appName, btnSettings, btnNameNormalCall, message, btnNameCancel;

        icon = R.drawable.info_icon;

        appName = activity.getString(R.string.app_name);
        title = activity.getString(R.string.no_internet_connection, appName).trim();
        btnNameCancel = activity.getString(R.string.cancel_button, appName);
        btnSettings = activity.getString(R.string.settings_button, appName).trim();
        btnNameNormalCall = activity.getString(R.string.normal_call_button, appName).trim();
        message = activity.getString(R.string.no_internet_connection_msg, appName, appName).trim();

        // Stored in the shared field for the normal-call listener; a later prompt replaces it.
        dialedNumber = pDialedNumber;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle(title).setIcon(icon).setMessage(message);

        alertDialogBuilder.setNegativeButton(btnNameNormalCall, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                APPLog.d(THIS_FILE, "dialedNumber: " + dialedNumber);
                ZaldatiaService.getInstance().getZaldatiaGSM().callThroughOperator(dialedNumber);
                dialedNumber = "";

                finishNoInternetDialogActivity(activity);
            }
        });

        alertDialogBuilder.setNeutralButton(btnSettings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //Opens Setting's Screen
                Intent intentSettings = new Intent("android.settings.SETTINGS");
                intentSettings.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                activity.startActivity(intentSettings);
                finishNoInternetDialogActivity(activity);
            }
        });

        alertDialogBuilder.setPositiveButton(btnNameCancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finishNoInternetDialogActivity(activity);
                if (activity instanceof VOPDialer) {
                    ((VOPDialer) activity).setContactAddress("", "");
                }
            }
        });
        // Returning false lets the dialog still handle back and close itself. The listener fires
        // for both key down and key up, so finish can be requested twice.
        alertDialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finishNoInternetDialogActivity(activity);
                }

                return false;
            }
        });

        // Stored statically so that isNoInternetAlertDialogShowing can answer without an instance,
        // for example to avoid a duplicate dialog.
        noInternetAlertDialog = alertDialogBuilder.show();
        // Same two-line button layout as the service prompt; all three buttons are set here, and
        // the null checks match that method.
        Button btn;
        btn = noInternetAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (btn != null) {
            btn.setLines(2);
        }

        btn = noInternetAlertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        if (btn != null) {
            btn.setLines(2);
        }

        btn = noInternetAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (btn != null) {
            btn.setLines(2);
        }
    }

    /**
     * False when no no-internet dialog has been shown yet.
     */
    public static boolean isNoInternetAlertDialogShowing() {
        return (noInternetAlertDialog != null) ? noInternetAlertDialog.isShowing() : false;
    }

    /**
     * Finishes the host only when it is a NoInternetDialogActivity, and also finishes the current
     * VopAskOnDial instance whenever one exists, whichever screen hosted the dialog.
     */
    private void finishNoInternetDialogActivity(Activity activity) {
        if (activity instanceof NoInternetDialogActivity) {
            activity.finish();
        }

        if (VopAskOnDial.getInstance() != null) {
            VopAskOnDial.getInstance().finishActivity();
        }
    }

    /**
     * Pressing either button only closes the dialog, with no further action.
     */
    public void showPositiveNegativeAlertDialog(Activity context, String title, String message,
                                                String positiveButtonText, String negativeButtonText, final Activity activity,
                                                int drawable_icon_flag, final int source_flag) {
        int icon;
        switch (drawable_icon_flag) {
            case INFO_ICON:
                icon = R.drawable.info_icon;
                break;
            default:
                icon = R.drawable.info_icon;
                break;
        }

        new AlertDialog.Builder(context).setTitle(title)
                .setIcon(icon).setMessage(message.trim())
                .setPositiveButton(positiveButtonText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                .setNegativeButton(negativeButtonText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
    }

    /**
     * Shows a two-field form for a receiver number and an amount; Submit copies both into the
     * shared VOPUserDataInfo and then starts a share-balance request, and Cancel only closes the
     * form.
     */
    public void showTransferBalanceDialog(final Activity activity) {
        LayoutInflater factory = LayoutInflater.from(activity);

        final View textEntryView = factory.inflate(R.layout.zaldatia_balacetransfe_dailog, null);
        transferBalanceDialog = new AlertDialog.Builder(activity)
                .setIcon(R.drawable.info_icon)
                .setTitle(activity.getString(R.string.transfer_balance))
                .setView(textEntryView)
                .setPositiveButton(activity.getString(R.string.submit_button),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Looked up through the field, which the builder chain has
                                // assigned by the time any click arrives.
                                EditText toNumber = (EditText) transferBalanceDialog.findViewById(R.id.toNumber_dialog_edit);
                                EditText amount = (EditText) transferBalanceDialog.findViewById(R.id.amount_dialog_edit);

                                // Both fields must be non-empty; for example an empty amount shows
                                // the toast and sends nothing, while the content of non-empty
                                // fields is not checked here.
                                if (toNumber.length() > 0 && amount.length() > 0) {
                                    VOPUserDataInfo.getUserDataInfo().setBalanceshareToNumber(toNumber.getText().toString());
                                    VOPUserDataInfo.getUserDataInfo().setBalanceshareAmount(amount.getText().toString());
                                    new VOPSendRequests(activity).shareBalance();
                                } else {
                                    UserAlertsManager.getInstance().showToastWithMessage(activity.getString(R.string.lbl_phone_amount_empty), false);
                                }

                            }
                        })
                .setNegativeButton(activity.getString(R.string.cancel_button),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
    }

    /**
     * Registration chooser built from a custom layout with two buttons: new customer opens signup,
     * existing customer sets the ask-on-SMS-settings flag and opens SMS settings. It is
     * non-cancelable and has no dialog buttons, so it closes only through these two buttons or
     * closeRegistrationDialog. Any exception is printed and swallowed, leaving no dialog shown.
     */
    public void chooseAccountSettingsMessage(final Activity context, String title, String message) {
        try {


            // registrationDialog is shared with chooseAccountSettingsMessage1 and
            // closeRegistrationDialog, so only one registration chooser of either kind is shown at
            // a time.
            if (context != null && (registrationDialog == null || !registrationDialog.isShowing())) {
                LayoutInflater factory = LayoutInflater.from(context);
                final View acc_settings = factory.inflate(R.layout.vopdialog, null, true);

                Button acc_new_customer = (Button) acc_settings.findViewById(R.id.acc_new_customer);
                Button acc_existing_customer = (Button) acc_settings.findViewById(R.id.acc_existing_customer);

                acc_new_customer.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent mainIntent = new Intent(context, VOPSignupActivity.class);
                        context.startActivity(mainIntent);
                        // registrationDialog is read at click time; the showing guard keeps it
                        // from being replaced while this dialog is open, so it refers to this
                        // dialog.
                        registrationDialog.cancel();
                    }
                });

                acc_existing_customer.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        VOPPreferenceManager.getInstance().setVopAskonSMSSettings(context, true);
                        Intent mainIntent = new Intent(context, VOPSMSSettings.class);
                        context.startActivity(mainIntent);
                        registrationDialog.cancel();
                    }
                });

                registrationDialog = new AlertDialog.Builder(context).setTitle(title)
                        .setIcon(R.drawable.info_icon)
                        .setCancelable(false)
                        .setMessage(message)
                        .setView(acc_settings)
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same choice as chooseAccountSettingsMessage but with standard dialog buttons; unlike that
     * method it has no null check on context and no exception handling.
     */
    public void chooseAccountSettingsMessage1(final Activity context, String title, String message) {
        if (registrationDialog == null || !registrationDialog.isShowing()) {
            registrationDialog = new AlertDialog.Builder(context).setTitle(title)
                    .setIcon(R.drawable.info_icon)
                    .setCancelable(false)
                    .setMessage(message)
                    .setPositiveButton(context.getString(R.string.new_customer),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent mainIntent = new Intent(context, VOPSignupActivity.class);
                                    context.startActivity(mainIntent);
                                    dialog.cancel();
                                }
                            })
                    .setNeutralButton(context.getString(R.string.existing_customer),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    VOPPreferenceManager.getInstance().setVopAskonSMSSettings(context, true);
                                    Intent mainIntent = new Intent(context, VOPSMSSettings.class);
                                    context.startActivity(mainIntent);
                                    dialog.cancel();
                                }
                            })
                    .show();
        }
    }

    /**
     * Cancels the shared registration chooser, whichever of the two methods created it; exceptions
     * are printed and swallowed.
     */
    public void closeRegistrationDialog() {
        try {
            if (registrationDialog != null) {
                registrationDialog.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After the credentials are saved, action chooses what follows; the codes are the *_ACTION
     * constants. For MENU_ACTION, userPreferredOption 0 is top-up, 1 is invite friends and 2 is
     * transfer balance, and any other value does nothing.
     */
    public void showEnterUsernamePasswordDialog(final Activity activity, final int userPreferredOption,
                                                final int action) {
        LayoutInflater factory = LayoutInflater.from(activity);
        // Returns without a dialog when the activity is finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final View textEntryView = factory.inflate(R.layout.zaldatia_settings_dialog_username_password_entry, null);
        usernamepassword = new AlertDialog.Builder(activity)
                .setIcon(R.drawable.info_icon)
                .setTitle(activity.getString(R.string.lbl_user_credentials))
                .setView(textEntryView)
                .setPositiveButton(activity.getString(R.string.submit_button),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // Looked up through the usernamepassword field, which is assigned
                                // by the time Submit can be pressed.
                                EditText usernametxt = (EditText) usernamepassword.findViewById(R.id.username_dialog_edit);
                                EditText passwordtxt = (EditText) usernamepassword.findViewById(R.id.password_dialog_edit);

                                // The credentials are saved before checkCredentials runs. The
                                // follow-up for action runs only when that check returns false;
                                // when it returns true, only IM_ACTION reacts, by showing the
                                // login button again.
                                VOPPreferenceManager.getInstance().saveUserInfo(usernametxt.getText().toString(), passwordtxt.getText().toString());

                                if (!VOPApplicationUtils.getInstance().checkCredentials(activity)) {
                                    if (action == DIALER_ACTION) {
                                        new VOPSendRequests(activity).checkBalance(true, true);
                                    } else if (action == SMS_ACTION) {
                                        Intent smsComposeScreen = new Intent(activity, VOPSendSMS.class);
                                        // The contact is added only if one was set, and it stays
                                        // set for later calls.
                                        if (getSMSContact() != null)
                                            smsComposeScreen.putExtra("CONTACT", getSMSContact());
                                        activity.startActivity(smsComposeScreen);
                                    } else if (action == SYNC_ACTION) {
                                        // nothing to do for sync
                                    } else if (action == REG_ACTION) {
                                        ZaldatiaService.getInstance().getZaldatiaSIP().sipStart();
                                    } else if (action == IM_ACTION) {
                                        VOPMainContactsList.getInstance().startLogin();
                                    } else if (action == LIVE_UPDATE_ACTION) {
                                        new VOPSendRequests(activity).doLiveupdate(true);
                                    } else if (action == MENU_ACTION) {
                                        switch (userPreferredOption) {
                                            case 0:
                                                new VOPSendRequests(activity).doTopup();
                                                break;
                                            case 1:
                                                Intent startActivity = new Intent(activity, VOPInviteFriendsActivity.class);
                                                // Started for a result with request code 0, so the
                                                // result returns to this activity.
                                                activity.startActivityForResult(startActivity, 0);
                                                break;
                                            case 2:
                                                // Goes through getInstance, which returns this
                                                // instance unless clean() has run since.
                                                UserAlertDialogManager.getInstance().showTransferBalanceDialog(activity);
                                                break;
                                        }

                                    }
                                } else {
                                    if (action == IM_ACTION) {
                                        VOPMainContactsList.getInstance().setLoginButtonVisibility(View.VISIBLE);
                                    }
                                }

                            }
                        })
                .setNegativeButton(activity.getString(R.string.cancel_button),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Cancelling the credential form for IM restores the login
                                // components on the contacts screen.
                                if (action == IM_ACTION) {
                                    VOPMainContactsList.getInstance().setOnLoginComponentVisibility();
                                }
                            }
                        }).show();
    }

    /**
     * Must be called before the credential dialog completes with SMS_ACTION for the compose screen
     * to receive the contact.
     */
    public void setSMSContact(String smsContact) {
        this.smsContact = smsContact;
    }

    public String getSMSContact() {
        return smsContact;
    }

    /**
     * Drops the singleton reference only; callbacks already posted, such as the SMS timeout, still
     * run on the old instance, and the static no-internet dialog reference is kept.
     */
    public void clean() {
        manager = null;
    }

    /**
     * Message is the region name, or a default label when the name is null or empty, followed by a
     * space and the regions-found text; for example regionName "North" gives "North " plus that
     * text. OK opens call settings and finishes the region screen.
     */
    public void showSelectRegionAlertDialog(final SelectRegionActivity selectRegionActivity, String regionName) {
        final String appName, btnNameOk;
        String message;

        if (selectRegionActivity == null) return;


        appName = selectRegionActivity.getString(R.string.app_name);
        btnNameOk = selectRegionActivity.getString(R.string.ok_button, appName).trim();

        if (regionName != null && regionName.length() > 0) {
            message = regionName + " ";
        } else {
            message = selectRegionActivity.getString(R.string.lbl_a_default) + " ";
        }

        message += selectRegionActivity.getString(R.string.regions_found_message, appName).trim();

        new AlertDialog.Builder(selectRegionActivity).setTitle(appName)
                .setIcon(R.drawable.info_icon).setMessage(message)
                .setPositiveButton(btnNameOk, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent mainIntent = new Intent(selectRegionActivity, VOPCallSettings.class);
                        selectRegionActivity.startActivity(mainIntent);
                        // Closes the dialog before finishing its host activity, so the dialog
                        // window is not left attached to a finishing activity.
                        dialog.cancel();
                        selectRegionActivity.finish();
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Returning true consumes every key event, back included, so the back key cannot
                // close this dialog.
                return true;
            }
        }).show();
    }
}
