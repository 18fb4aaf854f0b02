package standin;

import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for the vendor's call-setup service (R.string.vop_call_dtm_url, path /call_dtm), which
 * the app asks before a call: username, password and number in, one of the reply forms that
 * VOPHttpCallRequest reads out. A wrong password gets "201|message". While the caller is
 * registered at the SIP server, an international number (+ or 00) gets "0000" and its digits, so
 * that the app calls sip:00digits over VoIP, and any other number is echoed back (the operator
 * carries it); while the caller is not registered (the app's GSM route), a number of six digits
 * or more gets "200|message" (the call goes through the access number, the server holding the
 * callee) and a shorter one "500|message" (the operator).
 * dropRequests(true) makes the connection drop without a reply, as a lost data network does.
 */
public class CallSetup {

	private static volatile boolean dropping;

	public static void register() {
		VendorServer.handle("/call_dtm", new VendorServer.Endpoint() {
			public String reply(Map<String, String> params) throws IOException {
				return setUp(params.get("username"), params.get("password"), params.get("number"));
			}
		});
	}

	public static void dropRequests(boolean drop) {
		dropping = drop;
	}

	static String setUp(String username, String password, String number) throws IOException {
		if (dropping) {
			throw new IOException("connection dropped");
		}
		if (password == null || AccountStore.check(username, password) == null) {
			return "201|Wrong username or password.";
		}
		String n = number == null ? "" : number;
		boolean international = n.matches("(\\+|00)[1-9][0-9]{5,14}");
		String digits = n.replaceFirst("^(\\+|00)", "");
		if (SipServer.isRegistered(username)) {
			return international ? "0000" + digits : n;
		}
		return n.matches("\\+?[0-9]{6,}") ? "200|Your call goes through your access number."
				: "500|Your call goes through your operator.";
	}
}
