package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Stand-in for the vendor's SIP server (R.string.sip_server) and for the far end of the calls it
 * carries: the registrar checks user and password against the AccountStore; a call from a
 * registered user rings at the far end, which then answers, takes DTMF digits and stays until one
 * side hangs up. The far end can also be made to call a registered user or to hang up. State is
 * kept in memory; the far end's answers come on a thread of its own, as they would from the
 * network.
 */
public class SipServer {

	/** A registered phone (the app's SIP stack), as the server reaches it. */
	public interface Phone {
		void incomingCall(String fromUri);

		void ringing();

		void answered();

		void hungUp();
	}

	/** The current call of one user. */
	private static class Session {
		final Phone phone;
		final String peer;
		final StringBuilder dtmf = new StringBuilder();

		Session(Phone phone, String peer) {
			this.phone = phone;
			this.peer = peer;
		}
	}

	public static final String DOMAIN = "zaldatia.test";
	static final long RING_MILLIS = 300;
	static final long ANSWER_MILLIS = 1500;

	private static final Map<String, Phone> bindings = new HashMap<String, Phone>();
	private static final Map<String, Session> sessions = new HashMap<String, Session>();
	private static final Map<String, Session> lastSessions = new HashMap<String, Session>();
	private static final Timer farEnd = new Timer("sip far end", true);

	/** REGISTER with digest credentials: binds the phone when they match an account. */
	public static synchronized boolean register(String user, String password, Phone phone) {
		// The password is compared as given. A SIP registrar checks a digest response to its 401
		// challenge and never receives the password itself.
		if (AccountStore.check(user, password) == null) {
			return false;
		}
		bindings.put(user, phone);
		return true;
	}

	/** REGISTER with expires 0. */
	public static synchronized void unregister(String user, Phone phone) {
		if (bindings.get(user) == phone) {
			bindings.remove(user);
		}
	}

	public static synchronized boolean isRegistered(String user) {
		return bindings.containsKey(user);
	}

	/**
	 * INVITE from a user to sip:target@server: 403 when the phone is not registered, 404 for an
	 * empty target, else 180; the far end rings, then answers.
	 */
	public static synchronized int invite(String user, String target, Phone phone) {
		if (bindings.get(user) != phone) {
			return 403;
		}
		if (target.length() == 0) {
			return 404;
		}
		final Session session = start(user, phone, target);
		later(session, RING_MILLIS, false);
		later(session, ANSWER_MILLIS, true);
		return 180;
	}

	private static void later(final Session session, long millis, final boolean answer) {
		farEnd.schedule(new TimerTask() {
			public void run() {
				synchronized (SipServer.class) {
					if (sessions.containsValue(session)) {
						if (answer) {
							session.phone.answered();
						} else {
							session.phone.ringing();
						}
					}
				}
			}
		}, millis);
	}

	private static Session start(String user, Phone phone, String peer) {
		Session session = new Session(phone, peer);
		sessions.put(user, session);
		lastSessions.put(user, session);
		return session;
	}

	/** BYE, CANCEL or a decline from the user's phone: the call ends at the far end. */
	public static synchronized void bye(String user) {
		sessions.remove(user);
	}

	public static synchronized void dtmf(String user, String digits) {
		Session session = sessions.get(user);
		if (session != null) {
			session.dtmf.append(digits);
		}
	}

	/** The far end calls a registered user; false when the user is not registered or busy. */
	public static synchronized boolean callApp(String user, String fromNumber) {
		Phone phone = bindings.get(user);
		if (phone == null || sessions.containsKey(user)) {
			return false;
		}
		start(user, phone, fromNumber);
		phone.incomingCall("sip:" + fromNumber + "@" + DOMAIN);
		return true;
	}

	/** The far end hangs up the user's call; false when there is none. */
	public static synchronized boolean hangUp(String user) {
		Session session = sessions.remove(user);
		if (session == null) {
			return false;
		}
		session.phone.hungUp();
		return true;
	}

	/** Whom the user's last call went to or came from, or null. */
	public static synchronized String peer(String user) {
		Session session = lastSessions.get(user);
		return session == null ? null : session.peer;
	}

	/** The DTMF digits the far end received in the user's last call. */
	public static synchronized String dtmfReceived(String user) {
		Session session = lastSessions.get(user);
		return session == null ? "" : session.dtmf.toString();
	}

	/** Whether the user's call is still up at the far end. */
	public static synchronized boolean inCall(String user) {
		return sessions.containsKey(user);
	}
}
