package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for one gateway transport of the vendor's IM server (XEP-0100, e.g. msn.zaldatia.test)
 * and for the legacy network behind it, which can't be had any more. It keeps in memory the
 * network's accounts (password, contact list, presence, messages received) and the registrations:
 * the legacy credentials the server stores per user (jabber:iq:register get, set and remove).
 * On the user's available presence a registered gateway logs the user in to the network: it
 * shows itself online and puts the contacts in the user's roster with their presence, or, when
 * the network refuses the credentials, sends the user an error message. Legacy ids appear as
 * JIDs under the gateway with '@' written '%' (bob%hotmail.com@msn.zaldatia.test).
 * Tests play the legacy network with account(), show() and say().
 */
public class Gateway implements XmppDomain.Component {

	static class Account {
		final String password;
		final Set<String> contacts = new LinkedHashSet<String>();
		/** null while offline, "" when available, else away, dnd ... */
		String show;
		final List<String> inbox = new ArrayList<String>();

		Account(String password) {
			this.password = password;
		}
	}

	public final String jid;
	private final String title;
	private final XmppDomain domain;
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, String[]> registrations = new HashMap<String, String[]>();
	private final Set<String> online = new HashSet<String>();

	public Gateway(XmppDomain domain, String service, String title) {
		this.domain = domain;
		this.title = title;
		this.jid = service + "." + domain.name;
		domain.component(jid, this);
	}

	public String jidOf(String id) {
		return id.replace('@', '%') + "@" + jid;
	}

	// ---- the legacy network, played by tests ----

	public void account(String id, String password, String show, String... contacts) {
		synchronized (domain) {
			Account account = new Account(password);
			account.show = show;
			for (String contact : contacts) {
				account.contacts.add(contact);
			}
			accounts.put(id, account);
		}
	}

	/** A legacy account changes its presence (null: goes offline). */
	public void show(String id, String show) {
		synchronized (domain) {
			accounts.get(id).show = show;
			for (String user : online) {
				if (mine(user).contacts.contains(id)) {
					presence(id, user);
				}
			}
		}
	}

	/** A legacy contact writes to the user. */
	public void say(String id, String userJid, String body) {
		domain.deliver(Xml.element("message", "from", jidOf(id), "to", userJid, "type", "chat").add("body", body));
	}

	public List<String> inbox(String id) {
		synchronized (domain) {
			return new ArrayList<String>(accounts.get(id).inbox);
		}
	}

	/** Registers the user as if done earlier (e.g. from another device): the server holds it. */
	public void registration(String userJid, String id, String password) {
		synchronized (domain) {
			registrations.put(userJid, new String[] { id, password });
			domain.rosterItem(userJid, jid, title, null);
		}
	}

	/** The legacy id the server holds for the user, null when not registered. */
	public String registered(String userJid) {
		synchronized (domain) {
			String[] registration = registrations.get(userJid);
			return registration == null ? null : registration[0];
		}
	}

	// ---- the transport ----

	private Account mine(String user) {
		return online.contains(user) ? accounts.get(registrations.get(user)[0]) : null;
	}

	public void receive(String from, Xml.Element stanza) {
		String user = XmppDomain.bare(from);
		String to = XmppDomain.bare(stanza.attr("to"));
		String type = stanza.attr("type");
		if (to.equals(jid) && stanza.name.equals("iq") && stanza.child("query") != null) {
			register(user, from, stanza);
		} else if (to.equals(jid) && stanza.name.equals("presence")) {
			if (type == null) {
				login(user);
			} else if (type.equals("unavailable")) {
				online.remove(user);
			} else if (type.equals("subscribe")) {
				domain.deliver(Xml.element("presence", "from", jid, "to", user, "type", "subscribed"));
			}
		} else if (!to.equals(jid) && mine(user) != null) {
			String contact = to.substring(0, to.indexOf('@')).replace('%', '@');
			if (stanza.name.equals("message") && accounts.containsKey(contact)) {
				accounts.get(contact).inbox.add(stanza.childText("body"));
			} else if ("subscribe".equals(type) && accounts.containsKey(contact)) {
				mine(user).contacts.add(contact);
				domain.rosterItem(user, to, contact, title);
				presence(contact, user);
			} else if ("subscribe".equals(type)) {
				domain.deliver(Xml.element("presence", "from", to, "to", user, "type", "unsubscribed"));
			} else if ("unsubscribe".equals(type) || "unsubscribed".equals(type)) {
				mine(user).contacts.remove(contact);
			}
		}
	}

	private void register(String user, String from, Xml.Element iq) {
		Xml.Element query = iq.child("query");
		Xml.Element reply = Xml.element("iq", "type", "result", "id", iq.attr("id"), "from", jid, "to", from);
		String[] registration = registrations.get(user);
		if ("get".equals(iq.attr("type"))) {
			Xml.Element answer = Xml.element("query", "xmlns", "jabber:iq:register");
			if (registration != null) {
				answer.add(Xml.element("registered")).add("username", registration[0]).add("password", registration[1]);
			} else {
				answer.add("instructions", "Enter your " + title + " username and password.").add("username", "")
						.add("password", "");
			}
			domain.deliver(reply.add(answer));
		} else if (query.child("remove") != null && registration == null) {
			domain.deliver(reply.set("type", "error").add(Xml.element("error", "type", "cancel")
					.add(Xml.element("item-not-found", "xmlns", "urn:ietf:params:xml:ns:xmpp-stanzas"))));
		} else if (query.child("remove") != null) {
			if (online.remove(user)) {
				domain.deliver(Xml.element("presence", "from", jid, "to", user, "type", "unavailable"));
			}
			registrations.remove(user);
			domain.removeItems(user, jid);
			domain.deliver(reply);
		} else {
			// The credentials are stored without trying them on the legacy network. XEP-0100 has a
			// gateway try them before answering, while here a wrong password only shows up as the
			// error message at login.
			registrations.put(user, new String[] { query.childText("username"), query.childText("password") });
			online.remove(user);
			domain.deliver(reply);
			domain.deliver(Xml.element("presence", "from", jid, "to", user, "type", "subscribe"));
		}
	}

	/** Logs the user in to the legacy network with the registered credentials. */
	private void login(String user) {
		String[] registration = registrations.get(user);
		if (registration == null || online.contains(user)) {
			return;
		}
		Account account = accounts.get(registration[0]);
		if (account == null || !account.password.equals(registration[1])) {
			domain.deliver(Xml.element("message", "from", jid, "to", user, "type", "error")
					.add("body", title + " invalid username or password").add(Xml.element("error", "type", "auth")
							.add(Xml.element("not-authorized", "xmlns", "urn:ietf:params:xml:ns:xmpp-stanzas"))));
			return;
		}
		online.add(user);
		domain.deliver(Xml.element("presence", "from", jid, "to", user));
		for (String contact : account.contacts) {
			domain.rosterItem(user, jidOf(contact), contact, title);
			presence(contact, user);
		}
	}

	private void presence(String id, String user) {
		Account contact = accounts.get(id);
		Xml.Element presence = Xml.element("presence", "from", jidOf(id), "to", user);
		if (contact == null || contact.show == null) {
			presence.set("type", "unavailable");
		} else if (contact.show.length() > 0) {
			presence.add("show", contact.show);
		}
		domain.deliver(presence);
	}
}
