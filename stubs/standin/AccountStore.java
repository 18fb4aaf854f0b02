package standin;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the vendor's account database: the accounts that the vendor's HTTP server, its
 * SIP registrar and its IM server share, kept in memory.
 */
public class AccountStore {

	/** One customer account; the username is the customer's number with its country code. */
	public static class Account {
		public final String username;
		public volatile String password;
		// account jobs (AccountEndpoints): what the customer gave at sign-up, and whether the
		// number is activated (a signed-up number is not until it asks for the activation call)
		public volatile String email = "";
		public volatile String countryCode = "";
		public volatile boolean activated = true;

		/** Balance: the credit left, and the numbers the customer has registered for transfers. */
		public volatile BigDecimal balance = BigDecimal.ZERO;
		public final Set<String> recipients = ConcurrentHashMap.newKeySet();

		Account(String username, String password) {
			this.username = username;
			this.password = password;
		}
	}

	private static final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();

	public static Account add(String username, String password) {
		Account account = new Account(username, password);
		accounts.put(username, account);
		return account;
	}

	/** The account of a number given with its country code, with or without the international '+'. */
	public static Account get(String username) {
		return username == null ? null : accounts.get(username.startsWith("+") ? username.substring(1) : username);
	}

	/** The account when the password matches it, else null. */
	public static Account check(String username, String password) {
		Account account = get(username);
		return account != null && account.password.equals(password) ? account : null;
	}

	public static void clear() {
		accounts.clear();
	}
}
