package standin;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the XMPP stand-in (see XmppServer): one served domain and its users, held in memory:
 * rosters and subscriptions (RFC 6121), presence, messages between users, vCards with photos
 * (their hash goes out in presence), ping, and components (services under the domain, such as
 * the gateways) that get every stanza sent to their domain or to a JID under it.
 * Tests act as other users through the public methods below (available, message, send ...): such
 * a user needs no connection, and what is sent to it lands in its inbox.
 */
public class XmppDomain {

	/** A service under the domain: it receives what is sent to it and answers through deliver(). */
	public interface Component {
		void receive(String from, Xml.Element stanza);
	}

	static class Item {
		final String jid;
		String name;
		String group;
		boolean to, from, ask;

		Item(String jid) {
			this.jid = jid;
		}

		String subscription() {
			return to && from ? "both" : to ? "to" : from ? "from" : "none";
		}

		Xml.Element xml(boolean removed) {
			return Xml.element("item", "jid", jid, "name", name, "subscription", removed ? "remove" : subscription(),
					"ask", ask && !removed ? "subscribe" : null).add("group", group);
		}
	}

	static class User {
		final String jid;
		final Map<String, Item> roster = new LinkedHashMap<String, Item>();
		final List<XmppServer.Session> sessions = new ArrayList<XmppServer.Session>();
		/** The presence of a user that a test plays, null while unavailable. */
		Xml.Element played;
		final List<Xml.Element> pending = new ArrayList<Xml.Element>();
		final List<String> inbox = new ArrayList<String>();
		int pings;

		User(String jid) {
			this.jid = jid;
		}

		Item item(String contact) {
			Item item = roster.get(contact);
			if (item == null) {
				item = new Item(contact);
				roster.put(contact, item);
			}
			return item;
		}

		List<Xml.Element> presences() {
			List<Xml.Element> all = new ArrayList<Xml.Element>();
			for (XmppServer.Session session : sessions) {
				if (session.presence != null) {
					all.add(session.presence);
				}
			}
			if (played != null) {
				all.add(played);
			}
			return all;
		}
	}

	public final String name;
	final XmppServer.Sasl sasl;
	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<String, Component> components = new HashMap<String, Component>();
	private final Map<String, Xml.Element> vcards = new HashMap<String, Xml.Element>();
	private int pushes;

	public XmppDomain(String name, XmppServer.Sasl sasl) {
		this.name = name;
		this.sasl = sasl;
	}

	public static String bare(String jid) {
		return jid == null || jid.indexOf('/') < 0 ? jid : jid.substring(0, jid.indexOf('/'));
	}

	// ---- what tests and components use ----

	public synchronized void component(String jid, Component component) {
		components.put(jid, component);
	}

	/** Puts each user in the other's roster with a mutual subscription (an existing friendship). */
	public synchronized void friends(String jid, String name, String otherJid, String otherName) {
		rosterItem(jid, otherJid, otherName, null);
		rosterItem(otherJid, jid, name, null);
	}

	/** Sets (and pushes) a roster item with a mutual subscription, as the server's own services do. */
	public synchronized void rosterItem(String userJid, String contact, String name, String group) {
		User user = user(userJid);
		Item item = user.item(contact);
		item.name = name;
		item.group = group;
		item.to = item.from = true;
		item.ask = false;
		push(user, item, false);
	}

	/** Drops (and pushes the removal of) the roster items of that domain, e.g. a gateway's. */
	public synchronized void removeItems(String userJid, String domain) {
		User user = user(userJid);
		for (Iterator<Item> it = user.roster.values().iterator(); it.hasNext();) {
			Item item = it.next();
			if (item.jid.equals(domain) || item.jid.endsWith("@" + domain)) {
				it.remove();
				push(user, item, true);
			}
		}
	}

	/** A user played by a test comes online (show "" for available) or changes its status. */
	public synchronized void available(String jid, String show, String status) {
		Xml.Element presence = Xml.element("presence").add("show", show == null || show.length() == 0 ? null : show)
				.add("status", status);
		outbound(user(jid), null, presence);
	}

	public synchronized void unavailable(String jid) {
		outbound(user(jid), null, Xml.element("presence", "type", "unavailable"));
	}

	public synchronized void vcard(String jid, String fullName, byte[] photo) {
		Xml.Element vcard = Xml.element("vCard", "xmlns", "vcard-temp").add("FN", fullName);
		if (photo != null) {
			vcard.add(Xml.element("PHOTO").add("TYPE", "image/png").add("BINVAL",
					Base64.getEncoder().encodeToString(photo)));
		}
		vcards.put(jid, vcard);
	}

	public synchronized void message(String from, String to, String body) {
		send(from, Xml.element("message", "to", to, "type", "chat").add("body", body));
	}

	/** Sends any stanza as that user (presence, subscription or message). */
	public synchronized void send(String from, Xml.Element stanza) {
		outbound(user(bare(from)), null, stanza.set("from", from));
	}

	public synchronized List<String> inbox(String jid) {
		return new ArrayList<String>(user(jid).inbox);
	}

	/** The user's roster: each contact with its subscription. */
	public synchronized Map<String, String> roster(String jid) {
		Map<String, String> roster = new LinkedHashMap<String, String>();
		for (Item item : user(jid).roster.values()) {
			roster.put(item.jid, item.subscription() + (item.ask ? "+ask" : ""));
		}
		return roster;
	}

	/** The show of the user's presence ("" when simply available), null when unavailable. */
	public synchronized String show(String jid) {
		List<Xml.Element> presences = user(jid).presences();
		if (presences.isEmpty()) {
			return null;
		}
		String show = presences.get(0).childText("show");
		return show == null ? "" : show;
	}

	public synchronized int pings(String jid) {
		return user(jid).pings;
	}

	/** Breaks the user's connections off, as a lost network does. */
	public synchronized void drop(String jid) {
		for (XmppServer.Session session : new ArrayList<XmppServer.Session>(user(jid).sessions)) {
			session.close();
		}
	}

	/** Ends the user's streams as a server going down does: the stream's end, then the connection. */
	public synchronized void endStreams(String jid) {
		for (XmppServer.Session session : new ArrayList<XmppServer.Session>(user(jid).sessions)) {
			session.send("</stream:stream>");
			session.close();
		}
	}

	/** Delivers a stanza to its 'to': a local user (by RFC 6121's inbound rules) or a component. */
	public synchronized void deliver(Xml.Element stanza) {
		String to = bare(stanza.attr("to"));
		Component component = component(to);
		if (component != null) {
			component.receive(stanza.attr("from"), stanza);
		} else if (to != null && to.endsWith("@" + name)) {
			inbound(user(to), stanza);
		}
	}

	// ---- what the streams use ----

	synchronized void bound(XmppServer.Session session) {
		user(session.bare()).sessions.add(session);
	}

	synchronized void ended(XmppServer.Session session) {
		User user = user(session.bare());
		user.sessions.remove(session);
		if (session.presence != null) {
			session.presence = null;
			broadcast(user, session.full(), Xml.element("presence", "type", "unavailable"));
		}
	}

	synchronized void stanza(XmppServer.Session session, Xml.Element stanza) {
		stanza.set("from", session.full());
		User user = user(session.bare());
		if (stanza.name.equals("iq")) {
			iq(session, user, stanza);
		} else {
			outbound(user, session, stanza);
		}
	}

	// ---- routing ----

	private User user(String jid) {
		User user = users.get(jid);
		if (user == null) {
			user = new User(jid);
			users.put(jid, user);
		}
		return user;
	}

	private Component component(String jid) {
		if (jid == null) {
			return null;
		}
		Component component = components.get(jid);
		return component != null || jid.indexOf('@') < 0 ? component : components.get(jid.substring(jid.indexOf('@') + 1));
	}

	private void iq(XmppServer.Session session, User user, Xml.Element iq) {
		String to = bare(iq.attr("to"));
		String type = iq.attr("type");
		Xml.Element reply = Xml.element("iq", "type", "result", "id", iq.attr("id"), "from", iq.attr("to"));
		// An iq for another user, even for a connected full JID, is answered here by the server
		// (vCard, ping or service-unavailable) and never reaches that user's sessions, unlike RFC
		// 6120, which routes an iq for a full JID to that resource.
		if (component(to) != null && iq.child("vCard") == null) {
			deliver(iq);
			return;
		} else if (iq.child("vCard") != null && "get".equals(type)) {
			String target = to == null ? user.jid : to;
			Xml.Element vcard = vcards.get(target);
			reply.set("from", target).add(vcard != null ? vcard.copy() : Xml.element("vCard", "xmlns", "vcard-temp"));
		} else if (iq.child("ping") != null) {
			user.pings++;
		} else if (iq.child("query") != null && "jabber:iq:roster".equals(iq.child("query").attr("xmlns"))) {
			if ("get".equals(type)) {
				Xml.Element query = Xml.element("query", "xmlns", "jabber:iq:roster");
				for (Item item : user.roster.values()) {
					query.add(item.xml(false));
				}
				reply.add(query);
			} else {
				rosterSet(user, iq.child("query"));
			}
		} else if ("result".equals(type) || "error".equals(type)) {
			return;
		} else {
			reply.set("type", "error").add(Xml.element("error", "type", "cancel")
					.add(Xml.element("service-unavailable", "xmlns", "urn:ietf:params:xml:ns:xmpp-stanzas")));
		}
		session.send(reply);
	}

	private void rosterSet(User user, Xml.Element query) {
		for (Xml.Element element : query.children) {
			String jid = element.attr("jid");
			if ("remove".equals(element.attr("subscription"))) {
				Item item = user.roster.remove(jid);
				if (item != null) {
					push(user, item, true);
					if (item.to) {
						deliver(Xml.element("presence", "type", "unsubscribe", "from", user.jid, "to", jid));
					}
					if (item.from) {
						deliver(Xml.element("presence", "type", "unsubscribed", "from", user.jid, "to", jid));
					}
				}
			} else {
				Item item = user.item(jid);
				item.name = element.attr("name");
				item.group = element.childText("group");
				push(user, item, false);
			}
		}
	}

	private void push(User user, Item item, boolean removed) {
		Xml.Element push = Xml.element("iq", "type", "set", "id", "push" + (++pushes))
				.add(Xml.element("query", "xmlns", "jabber:iq:roster").add(item.xml(removed)));
		for (XmppServer.Session session : user.sessions) {
			session.send(push);
		}
	}

	/** A stanza the user sends (from a session, or played by a test when session is null). */
	private void outbound(User user, XmppServer.Session session, Xml.Element stanza) {
		String type = stanza.attr("type");
		String to = bare(stanza.attr("to"));
		String from = session != null ? session.full() : user.jid;
		stanza.set("from", from);
		if (!stanza.name.equals("presence") || (to != null && type == null)) {
			deliver(stanza);
		} else if (to == null && (type == null || type.equals("unavailable"))) {
			boolean initial = session != null && session.presence == null && type == null;
			if (session != null) {
				session.presence = type == null ? stanza : null;
			} else {
				user.played = type == null ? stanza : null;
			}
			broadcast(user, from, stanza);
			if (initial) {
				probe(user, session);
			}
		} else if (to != null) {
			subscription(user, type, to, stanza);
		}
	}

	private void subscription(User user, String type, String to, Xml.Element stanza) {
		Item item = type.equals("subscribe") || type.equals("subscribed") ? user.item(to) : user.roster.get(to);
		if (item != null) {
			if (type.equals("subscribe")) {
				item.ask = !item.to;
			} else if (type.equals("subscribed")) {
				item.from = true;
			} else if (type.equals("unsubscribed")) {
				item.from = false;
			} else if (type.equals("unsubscribe")) {
				item.to = item.ask = false;
			}
			push(user, item, false);
		}
		for (Iterator<Xml.Element> it = user.pending.iterator(); type.endsWith("subscribed") && it.hasNext();) {
			if (to.equals(bare(it.next().attr("from")))) {
				it.remove();
			}
		}
		deliver(stanza.set("from", user.jid).set("to", to));
		if (type.equals("subscribed")) {
			for (Xml.Element presence : user.presences()) {
				deliver(withPhoto(presence.copy().set("to", to), user.jid));
			}
		}
	}

	private void broadcast(User user, String from, Xml.Element presence) {
		for (Item item : new ArrayList<Item>(user.roster.values())) {
			if (item.from) {
				deliver(withPhoto(presence.copy().set("from", from).set("to", item.jid), user.jid));
			}
		}
	}

	/** The current presence of the user's contacts and the requests waiting for the user. */
	private void probe(User user, XmppServer.Session session) {
		for (Item item : user.roster.values()) {
			User contact = item.to && component(item.jid) == null ? users.get(item.jid) : null;
			if (contact != null) {
				for (Xml.Element presence : contact.presences()) {
					session.send(withPhoto(presence.copy().set("to", session.full()), contact.jid));
				}
			}
		}
		for (Xml.Element request : user.pending) {
			session.send(request);
		}
	}

	private Xml.Element withPhoto(Xml.Element presence, String jid) {
		Xml.Element vcard = vcards.get(jid);
		String photo = vcard == null || vcard.child("PHOTO") == null ? null : vcard.child("PHOTO").childText("BINVAL");
		if (photo != null && presence.attr("type") == null) {
			try {
				StringBuilder hash = new StringBuilder();
				for (byte b : MessageDigest.getInstance("SHA-1").digest(Base64.getDecoder().decode(photo))) {
					hash.append(String.format("%02x", b));
				}
				presence.add(Xml.element("x", "xmlns", "vcard-temp:x:update").add("photo", hash.toString()));
			} catch (java.security.NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
		}
		return presence;
	}

	/** A stanza arriving for a local user, by RFC 6121's rules for the contact's server. */
	private void inbound(User user, Xml.Element stanza) {
		String type = stanza.attr("type");
		String from = bare(stanza.attr("from"));
		Item item = user.roster.get(from);
		boolean deliver = true;
		// A message goes to every session of the user whatever resource its 'to' names, unlike RFC
		// 6121, which gives a message for a connected full JID to that resource only; with no
		// session, only its body is kept in the inbox and nothing is delivered later.
		if (stanza.name.equals("message")) {
			if (user.sessions.isEmpty()) {
				user.inbox.add(stanza.childText("body"));
			}
		} else if (!stanza.name.equals("presence")) {
			deliver = false;
			for (XmppServer.Session session : user.sessions) {
				if (session.full().equals(stanza.attr("to"))) {
					session.send(stanza);
				}
			}
		} else if ("subscribe".equals(type)) {
			if (item != null && item.from) {
				subscription(user, "subscribed", from, Xml.element("presence", "type", "subscribed"));
				deliver = false;
			} else {
				user.pending.add(stanza);
			}
		} else if ("subscribed".equals(type) || "unsubscribed".equals(type) || "unsubscribe".equals(type)) {
			deliver = item != null;
			if (item != null) {
				if (type.equals("subscribed")) {
					item.to = item.to || item.ask;
				} else if (type.equals("unsubscribed")) {
					item.to = false;
				} else {
					item.from = false;
				}
				item.ask = false;
				push(user, item, false);
			}
		} else {
			deliver = item != null && item.to;
		}
		if (deliver) {
			for (XmppServer.Session session : user.sessions) {
				session.send(stanza);
			}
		}
	}
}
