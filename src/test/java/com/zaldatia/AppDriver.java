package com.zaldatia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the system's part for the app under Robolectric, and no more: it creates the service or
 * activity that each Intent the app starts names, destroys the services it stops, and runs the
 * main looper, so that the app's own code decides where it goes.
 */
public class AppDriver {

	private final Application app = RuntimeEnvironment.getApplication();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
	private final List<Intent> unresolved = new ArrayList<>();

	/** Starts the app as the launcher does, then follows it until it settles. */
	public Activity launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// get(0) throws when the package has no launcher activity.
		ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
		launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		startActivity(launcher);
		settle(5000);
		return current();
	}

	/**
	 * Runs the main looper and creates what the app asked for, until nothing new has been asked
	 * for during quietMillis (background threads of the app get that long to finish their work).
	 */
	public void settle(long quietMillis) {
		long quietSince = System.currentTimeMillis();
		// The quiet period restarts each time follow finds something. An app that keeps starting
		// things keeps this loop running.
		while (System.currentTimeMillis() - quietSince < quietMillis) {
			shadowOf(Looper.getMainLooper()).idle();
			if (follow()) {
				quietSince = System.currentTimeMillis();
			} else {
				// The pause gives the app's background threads time to run.
				sleep(20);
			}
		}
	}

	/** Waits up to maxMillis for a condition, running the main looper and following the app. */
	public boolean await(java.util.function.BooleanSupplier condition, long maxMillis) {
		long end = System.currentTimeMillis() + maxMillis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			follow();
			if (condition.getAsBoolean()) {
				return true;
			}
			sleep(20);
		}
		return false;
	}

	private boolean follow() {
		boolean any = false;
		ShadowApplication shadowApp = shadowOf(app);
		Intent intent;
		// Each pass creates started services before started activities, and handles stops last.
		while ((intent = shadowApp.getNextStartedService()) != null) {
			startService(intent);
			any = true;
		}
		while ((intent = shadowApp.getNextStartedActivity()) != null) {
			startActivity(intent);
			any = true;
		}
		while ((intent = shadowApp.getNextStoppedService()) != null) {
			// A stop for a service this driver never created is drained without effect, but still
			// counts as news.
			ServiceController<? extends Service> stopped = services.remove(intent.getComponent().getClassName());
			if (stopped != null) {
				stopped.destroy();
			}
			any = true;
		}
		return any;
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> controller = services.get(name);
		// One controller per service class. A later start reuses the running service, as the
		// system does.
		if (controller == null) {
			controller = Robolectric.buildService((Class<? extends Service>) load(name), intent).create();
			services.put(name, controller);
		}
		controller.withIntent(intent).startCommand(0, services.size());
	}

	@SuppressWarnings("unchecked")
	private void startActivity(Intent intent) {
		// An implicit Intent is created only if it resolves to this app. Any other is just
		// recorded.
		if (intent.getComponent() == null) {
			List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
			if (found.isEmpty() || !found.get(0).activityInfo.packageName.equals(app.getPackageName())) {
				unresolved.add(intent); // another app's screen (dialer, browser, settings)
				return;
			}
			intent.setClassName(app, found.get(0).activityInfo.name);
		}
		Class<? extends Activity> cls = (Class<? extends Activity>) load(intent.getComponent().getClassName());
		// setup runs create through resume. Every start makes a new instance, and earlier ones
		// stay in the list.
		activities.add(Robolectric.buildActivity(cls, intent).setup());
	}

	/**
	 * The system brings back a screen after it had killed the app's process: it creates the
	 * activity again, without the launcher (so without the service).
	 */
	public Activity restore(Class<? extends Activity> cls) {
		startActivity(new Intent(app, cls));
		return current();
	}

	/** The screen is turned: the system destroys the activity and creates it again. */
	public Activity rotate(Activity activity) {
		for (ActivityController<? extends Activity> controller : activities) {
			if (controller.get() == activity) {
				// recreate swaps the activity inside the same controller. The result is null if
				// this driver did not create the activity.
				return controller.recreate().get();
			}
		}
		return null;
	}

	private static Class<?> load(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// Unchecked, so callers need no throws clause.
			throw new IllegalStateException(e);
		}
	}

	/** The last activity created that is not finishing. */
	public Activity current() {
		// Searches newest first and skips finishing activities. Null when every one is finishing.
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity activity = activities.get(i).get();
			if (!activity.isFinishing()) {
				return activity;
			}
		}
		return null;
	}

	/** Every screen the app has shown, in order. */
	public List<Activity> screens() {
		List<Activity> screens = new ArrayList<>();
		for (ActivityController<? extends Activity> controller : activities) {
			screens.add(controller.get());
		}
		return screens;
	}

	/** The Intents for other apps' screens that the app started (the phone's dialer, the browser). */
	public List<Intent> externalIntents() {
		// The driver's own list, so it keeps growing as the app starts more.
		return unresolved;
	}

	/** The text of the app's latest toast (its own toast_layout view), or null when none was shown. */
	public static String toast() {
		android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
		return toast == null ? null
				: ((TextView) toast.getView().findViewById(com.velnevio.ui.R.id.toast_message)).getText().toString();
	}

	/** The screen as a user sees it: the activity and the texts it shows. */
	public static String describe(Activity activity) {
		StringBuilder sb = new StringBuilder(activity.getClass().getSimpleName());
		for (String text : visibleTexts(activity.getWindow().getDecorView())) {
			sb.append("\n  ").append(text);
		}
		return sb.toString();
	}

	public static List<String> visibleTexts(View root) {
		List<String> texts = new ArrayList<>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A view that is not VISIBLE hides its whole subtree as well.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that sleep cleared.
			Thread.currentThread().interrupt();
		}
	}
}
