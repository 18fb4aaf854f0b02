package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the vendor's account endpoints (R.string.vop_signup_url, auth_user_url,
 * vop_activate_user_url, vop_forgot_password_url, vop_live_update_url, vop_udid_url) on the
 * VendorServer: sign-up makes an account with a generated password, validation and activation
 * check it, forgot password gives a known number a new password, live update hands out the
 * vendor's country list when it is newer than the app's, and the device ids are registered.
 * Replies take the app's form "code|message[|extra]".
 */
public class AccountEndpoints {

	/** The country list the app bundles; it is the vendor's list until another is published. */
	private static final String BUNDLED_LIST = "src/main/res/raw/config.xml";

	private static final Pattern VERSION = Pattern.compile("<Version>([^<]*)</Version>");

	private static final SecureRandom random = new SecureRandom();

	private static final Set<String> devices = ConcurrentHashMap.newKeySet();

	private static volatile String countryList;

	static void register() {
		publishCountryList(null);
		VendorServer.handle("/signup", AccountEndpoints::signup);
		VendorServer.handle("/auth_user", AccountEndpoints::validate);
		VendorServer.handle("/activate_user", AccountEndpoints::activate);
		VendorServer.handle("/forgot_password", AccountEndpoints::forgotPassword);
		VendorServer.handle("/live_update", AccountEndpoints::liveUpdate);
		VendorServer.handle("/udid", AccountEndpoints::udid);
	}

	/** Makes xml the vendor's country list; null brings back the list the app bundles. */
	public static void publishCountryList(String xml) {
		if (xml == null) {
			try {
				xml = new String(Files.readAllBytes(Paths.get(BUNDLED_LIST)), StandardCharsets.UTF_8);
			} catch (IOException e) {
				xml = "";
			}
		}
		countryList = xml;
	}

	/** The device ids registered so far. */
	public static Set<String> devices() {
		return devices;
	}

	private static String value(Map<String, String> params, String name) {
		String value = params.get(name);
		return value == null ? "" : value.trim();
	}

	private static String newPassword() {
		return String.valueOf(100000 + random.nextInt(900000));
	}

	/** POST ccode, email, cname, pnum, imei...: the username is the country code and the number without its leading 0. */
	private static String signup(Map<String, String> params) {
		String countryCode = value(params, "ccode");
		String number = value(params, "pnum");
		String email = value(params, "email");
		if (countryCode.length() == 0 || number.length() == 0 || email.length() == 0) {
			return "201|Please give your country, phone number and email address.";
		}
		String username = countryCode + (number.startsWith("0") ? number.substring(1) : number);
		synchronized (AccountEndpoints.class) {
			if (AccountStore.get(username) != null) {
				return "201|The number " + username + " is already registered.";
			}
			AccountStore.Account account = AccountStore.add(username, newPassword());
			account.email = email;
			account.countryCode = countryCode;
			account.activated = false;
			return "200|Your account " + username + " has been created.|" + account.password;
		}
	}

	/** GET username, password: 200 for an active account, 202 for one not yet activated. */
	private static String validate(Map<String, String> params) {
		String username = value(params, "username");
		AccountStore.Account account = AccountStore.get(username);
		if (account == null) {
			return "201|The number " + username + " is not registered.";
		}
		if (!account.password.equals(value(params, "password"))) {
			return "201|Wrong username or password.";
		}
		return account.activated ? "200|" + username : "202|The account " + username + " is not activated yet.";
	}

	/** GET username, ccode, imei: the activation call activates a registered number. */
	private static String activate(Map<String, String> params) {
		String username = value(params, "username");
		AccountStore.Account account = AccountStore.get(username);
		if (account == null) {
			return "201|The number " + username + " is not registered.";
		}
		account.activated = true;
		return "200|The account " + username + " is activated.";
	}

	/** GET phoneno: a registered number gets a new password. */
	private static String forgotPassword(Map<String, String> params) {
		String number = value(params, "phoneno");
		AccountStore.Account account = AccountStore.get(number);
		if (account == null) {
			return "201|The number " + number + " is not registered.";
		}
		account.password = newPassword();
		return "200|A new password has been sent to " + number + ".|" + account.password;
	}

	/** GET version[, username, password]: the vendor's list when it is newer than the app's. */
	private static String liveUpdate(Map<String, String> params) {
		if (params.containsKey("username")
				&& AccountStore.check(value(params, "username"), value(params, "password")) == null) {
			return "201|Wrong username or password.";
		}
		String list = countryList;
		Matcher version = VERSION.matcher(list);
		try {
			if (version.find() && Double.parseDouble(version.group(1).trim())
					> Double.parseDouble(value(params, "version"))) {
				return list;
			}
		} catch (NumberFormatException e) {
			return "201|Unknown version " + value(params, "version") + ".";
		}
		return "201|Your country list is up to date.";
	}

	/** GET platform, udid: registers the device id. */
	private static String udid(Map<String, String> params) {
		String udid = value(params, "udid");
		if (udid.length() == 0) {
			return "201|No device id.";
		}
		devices.add(udid);
		return "200";
	}
}
