package com.zaldatia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.velnevio.ui.R;
import com.zaldatia.ui.VOPDialer;
import com.zaldatia.manager.VOPContentManager;
import com.zaldatia.service.ZaldatiaService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

import standin.AccountStore;
import standin.StandIns;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone around the app in the call tests: its SIM and network, its calls (the ACTION_CALL
 * intents the app starts), the NEW_OUTGOING_CALL broadcast of a call dialled in its own dialer,
 * its call state and its call log.
 */
public class Phone {

	public static final String NL_AN = "0208001234";

	public final Application app = RuntimeEnvironment.getApplication();
	public final AppDriver driver = new AppDriver();
	public final ShadowTelephonyManager telephony =
			shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));

	/** A SIM of the home network simHome (MCC+MNC) on the network network, with an account. */
	public Phone(String simHome, String network) {
		this(simHome, network, "31612345678");
	}

	public Phone(String simHome, String network, String username) {
		telephony.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		telephony.setSimOperator(simHome);
		telephony.setNetworkOperator(network);
		telephony.setSubscriberId(simHome + "0123456789");
		// Roaming follows from the codes alone: "41001" on "26201" roams, while equal codes never
		// do.
		telephony.setIsNetworkRoaming(!simHome.equals(network));
		try {
			StandIns.start(); // the vendor's call setup answers the access-number route
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		AccountStore.add(username, "secret");
		// commit() writes at once, so the account is saved before launch() reads it.
		prefs().putString(app.getString(R.string.username_key), username)
				.putString(app.getString(R.string.password_key), "secret")
				.putInt(app.getString(R.string.valid_user_key), 0).commit();
	}

	public android.content.SharedPreferences.Editor prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app).edit();
	}

	public boolean pref(int key) {
		// A key that was never written reads as true.
		return PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(key), true);
	}

	public void flightMode(boolean on) {
		Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, on ? 1 : 0);
	}

	/** Starts the app from its launcher and returns its dialer tab once the service is up. */
	public VOPDialer launch() {
		app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		// Waits up to 30 s for the dialer, the service and the loaded contacts together, then
		// settles for 300 ms.
		driver.await(() -> VOPDialer.isReady() && ZaldatiaService.isReady()
				&& VOPContentManager.getInstance().isContactsLoaded(), 30000);
		driver.settle(300);
		return VOPDialer.getDialer();
	}

	/** The last screen of the class that the app has shown. */
	public <T extends Activity> T screen(Class<T> cls) {
		List<Activity> screens = driver.screens();
		// Walks from the newest screen, so when a class was shown more than once the latest one
		// wins.
		for (int i = screens.size() - 1; i >= 0; i--) {
			if (cls.isInstance(screens.get(i))) {
				return cls.cast(screens.get(i));
			}
		}
		return null;
	}

	/** The dialog shown last among those that show the text, or null. */
	public static AlertDialog dialog(String text) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			// Matches any visible text of the dialog, not only its buttons, so a message with the
			// same words also matches.
			if (AppDriver.visibleTexts(dialogs.get(i).getWindow().getDecorView()).contains(text)) {
				return (AlertDialog) dialogs.get(i);
			}
		}
		return null;
	}

	/** Presses the button of the dialog that shows the button's text. */
	public void press(String button) {
		// Tries positive, neutral, then negative. It does nothing if no button's text matches. It
		// throws NullPointerException if no dialog shows the text.
		for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL,
				DialogInterface.BUTTON_NEGATIVE }) {
			android.widget.Button view = dialog(button).getButton(which);
			if (view != null && button.equals(view.getText().toString())) {
				view.performClick();
				driver.settle(300);
				return;
			}
		}
	}

	/** Types the number on the dialer's keypad and presses Call. */
	public void dial(VOPDialer dialer, String number) {
		int[] keys = { R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6,
				R.id.btn7, R.id.btn8, R.id.btn9 };
		((TextView) dialer.findViewById(R.id.SipUri)).setText("");
		for (char digit : number.toCharArray()) {
			// Only '0' to '9' map to a key. For '+', '+' - '0' is -5, which throws
			// ArrayIndexOutOfBoundsException.
			dialer.findViewById(keys[digit - '0']).performClick();
		}
		dialer.findViewById(R.id.Call).performClick();
		driver.settle(300);
	}

	/** The numbers of the calls the app has placed on the phone (dial string after "tel:"). */
	public List<String> calls() {
		List<String> calls = new ArrayList<String>();
		for (Intent intent : driver.externalIntents()) {
			if (Intent.ACTION_CALL.equals(intent.getAction())) {
				// For "tel:0612345678" the scheme-specific part is "0612345678".
				calls.add(intent.getData().getSchemeSpecificPart());
			}
		}
		return calls;
	}

	/** The calls placed, once there are count of them (the access-number route waits for the vendor). */
	public List<String> awaitCalls(int count) {
		driver.await(() -> calls().size() >= count, 15000);
		return calls();
	}

	/**
	 * A call dialled in the phone's own dialer: the ordered NEW_OUTGOING_CALL broadcast. Returns
	 * the number the phone then calls, or null when a receiver cancelled the call.
	 */
	public String outgoing(String number) {
		// "unset" stays if the final receiver has not run by the end of settle().
		final String[] result = { "unset" };
		Intent intent = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
		app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The final receiver runs after all ordered receivers. It sees the result data
				// they left: initially the number, or null once a receiver cancelled the call.
				result[0] = getResultData();
			}
		}, null, Activity.RESULT_OK, number, null);
		driver.settle(300);
		return result[0];
	}

	/** The phone's call goes off hook, ends after the given seconds and enters its call log. */
	public void callEnds(String number, long seconds) {
		// Off hook, then idle, so a call-state listener sees a complete call before the log row
		// appears.
		telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		telephony.setCallState(TelephonyManager.CALL_STATE_IDLE);
		ContentValues row = new ContentValues();
		row.put(CallLog.Calls.NUMBER, number);
		row.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
		row.put(CallLog.Calls.DATE, System.currentTimeMillis());
		row.put(CallLog.Calls.DURATION, seconds);
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, row);
	}

	/** Runs the app's delayed work (its handlers post with delays) until the condition holds. */
	public boolean later(java.util.function.BooleanSupplier condition) {
		// At most 100 rounds of 200 ms, so 20 s of main-looper time, before giving up.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			driver.settle(20);
		}
		return condition.getAsBoolean();
	}

	/** The phone's call log (content://call_log/calls), set up before the app starts. */
	public static CallLogProvider callLog() {
		// Must be set up before launch() so that the app's first query finds this provider.
		return Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
	}

	public static class CallLogProvider extends ContentProvider {
		SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// An in-memory database, empty for each provider instance.
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, name TEXT, type INTEGER,"
					+ " date INTEGER, duration INTEGER)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return db.query("calls", projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			long id = db.insert("calls", null, values);
			// Notifies observers of the call log, so the app sees the new row.
			getContext().getContentResolver().notifyChange(uri, null);
			return Uri.withAppendedPath(uri, String.valueOf(id));
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			int count = db.delete("calls", selection, args);
			getContext().getContentResolver().notifyChange(uri, null);
			return count;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}
}
