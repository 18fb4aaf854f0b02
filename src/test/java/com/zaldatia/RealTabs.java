package com.zaldatia;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Robolectric's own shadows of ActivityGroup, TabActivity, TabHost and its TabSpec only record the tabs and start no tab
 * content. These empty shadows take their place, so that the platform's real tab code runs and
 * starts each tab's activity inside VOPMain, as on a phone.
 */
public class RealTabs {

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends RealParent {
	}

	/**
	 * A tab's activity gets the activity hosting it from getParent() (Robolectric's only returns a
	 * parent set by a test), and sees the same phone as its host: the system services (telephony,
	 * connectivity...) whose shadows hold the phone's state, other than its own window's.
	 */
	@Implements(Activity.class)
	public static class RealParent extends ShadowActivity {
		@Override
		@Implementation
		protected Activity getParent() {
			Activity host = ReflectionHelpers.getField(realActivity, "mParent");
			return host != null ? host : super.getParent();
		}

		@Implementation
		protected Object getSystemService(String name) {
			Activity host = ReflectionHelpers.getField(realActivity, "mParent");
			if (host != null && !Context.WINDOW_SERVICE.equals(name) && !Context.SEARCH_SERVICE.equals(name)
					&& !Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
				return host.getSystemService(name);
			}
			return reflector(Services.class, realActivity).getSystemService(name);
		}

		@ForType(Activity.class)
		interface Services {
			@Direct
			Object getSystemService(String name);
		}
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
