package standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the vendor's paid services on its HTTP server: the balance check, the two-step
 * balance transfer (a passcode, then the transfer; a number the customer has not registered as a
 * recipient asks for confirmation with 007), the top-up passcode for the vendor's buy-credit page,
 * SMS sent through the vendor (SMS_PRICE per recipient and 160-character part, taken from the
 * balance) and friend invitations. Balances and recipients are AccountStore's.
 */
public class BalanceEndpoints {

	static final BigDecimal SMS_PRICE = new BigDecimal("0.10");

	/** Passcodes handed out and not used yet, each to its purpose ("share" or "topup") and username. */
	private static final Map<String, String> passcodes = new ConcurrentHashMap<String, String>();
	private static final Random random = new Random();

	public static void register() {
		VendorServer.handle("/balance", p -> {
			AccountStore.Account a = AccountStore.check(p.get("username"), p.get("password"));
			return a == null ? "201|Invalid username or password" : "200|" + balance(a);
		});
		VendorServer.handle("/top_up", p -> passcode("topup", p));
		VendorServer.handle("/share_balance", p -> passcode("share", p));
		VendorServer.handle("/let_share_balance", p -> transfer(p.get("fromPhone"), p.get("toPhone"),
				p.get("amount"), p.get("passcode"), "yes".equals(p.get("confirm"))));
		VendorServer.handle("/send_sms", p -> {
			AccountStore.Account a = AccountStore.check(p.get("username"), p.get("password"));
			if (a == null) {
				return "201|Invalid username or password";
			}
			String[] to = p.get("tophone").split(",");
			int parts = Math.max(1, (p.get("message").length() + 159) / 160);
			BigDecimal cost = SMS_PRICE.multiply(new BigDecimal(to.length * parts));
			synchronized (BalanceEndpoints.class) {
				if (a.balance.compareTo(cost) < 0) {
					return "201|Your balance is too low to send this SMS. " + balance(a);
				}
				a.balance = a.balance.subtract(cost);
			}
			return "200|Your SMS has been sent to " + String.join(", ", to) + ". " + balance(a);
		});
		VendorServer.handle("/invite_friend", p -> {
			if (AccountStore.check(p.get("username"), p.get("password")) == null) {
				return "201|Invalid username or password";
			}
			List<String> invited = new ArrayList<String>(), customers = new ArrayList<String>();
			for (String number : p.get("tophone").split(",")) {
				(customer(number) == null ? invited : customers).add(number);
			}
			return "200|" + (invited.isEmpty() ? "" : "An invitation has been sent to " + String.join(", ", invited) + ". ")
					+ (customers.isEmpty() ? "" : String.join(", ", customers) + " already use the service.");
		});
	}

	private static String balance(AccountStore.Account a) {
		return "Balance : " + a.balance.setScale(2, RoundingMode.HALF_UP);
	}

	private static String passcode(String purpose, Map<String, String> p) {
		AccountStore.Account a = AccountStore.check(p.get("phone"), p.get("pw"));
		if (a == null) {
			return "201|Invalid phone number or password";
		}
		String passcode = String.valueOf(100000 + random.nextInt(900000));
		passcodes.put(passcode, purpose + " " + a.username);
		return "200|" + passcode;
	}

	private static synchronized String transfer(String from, String toNumber, String amountText, String passcode,
			boolean confirmed) {
		if (passcode == null || !("share " + from).equals(passcodes.remove(passcode))) {
			return "201|Invalid passcode";
		}
		AccountStore.Account sender = AccountStore.get(from), to = customer(toNumber);
		BigDecimal amount;
		try {
			amount = new BigDecimal(amountText.trim());
		} catch (RuntimeException e) {
			amount = BigDecimal.ZERO;
		}
		if (amount.signum() <= 0) {
			return "201|Invalid amount: " + amountText;
		}
		if (to == null) {
			return "201|" + toNumber + " is not a customer";
		}
		if (sender.balance.compareTo(amount) < 0) {
			return "201|Your balance is too low. " + balance(sender);
		}
		if (!confirmed && !sender.recipients.contains(to.username)) {
			return "007|" + to.username + " is not registered as a recipient. Register it and transfer " + amount + "?";
		}
		sender.recipients.add(to.username);
		sender.balance = sender.balance.subtract(amount);
		to.balance = to.balance.add(amount);
		return "000|" + amount + " has been transferred to " + to.username + ". " + balance(sender);
	}

	/** The customer with this number: international (+ or 00) or with a trunk 0 after the country code. */
	private static AccountStore.Account customer(String number) {
		String n = number.trim().replaceFirst("^(\\+|00)", "");
		AccountStore.Account a = AccountStore.get(n);
		for (int i = 1; a == null && i <= 3 && i < n.length(); i++) {
			if (n.charAt(i) == '0') {
				a = AccountStore.get(n.substring(0, i) + n.substring(i + 1));
			}
		}
		return a;
	}
}
