/*
 * Runs one XMPP session per thread. run() connects, opens the stream and loops read() then
 * handle(), which dispatches each top-level element by name to the SASL, iq, presence and message
 * handlers, and these call every listener in the order they were added. The public send methods
 * are called from other threads, while the reader thread also writes its own replies, so all
 * writes go through the synchronized send(). The volatile closed flag is shared by both sides:
 * once it is set, the reader's end or failure is not reported.
 */
package com.zaldatia.im.xmpp.engine;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The XMPP client of the vendor's IM server and its gateways. The thread signs in (SASL PLAIN as
 * username@host, resource binding, initial presence) and then reports what the server sends to
 * its listeners; the other methods send the user's stanzas. Transports are the host's
 * subdomains ("msn." + host ...), registered with jabber:iq:register.
 */
public class IMCommunicator extends Thread {

	/**
	 * Sent in the initial presence once the resource is bound.
	 */
	private final String username;
	private final String password;
	private final String resource;
	private final int priority;
	private final String host;
	/**
	 * Kept as text and parsed in run(); a non-numeric value throws there and is reported through
	 * onConnFailed.
	 */
	private final String port;
	private final boolean use_ssl;
	private final Vector<IMXmppListener> listeners = new Vector<IMXmppListener>();

	/**
	 * These four are set only by run(); until then os is null and send() drops whatever it is
	 * given.
	 */
	private Socket socket;
	private OutputStream os;
	private Reader reader;
	private XmlPullParser parser;
	/** Set once the connection is ended on purpose (sign-out, refused login), so no loss is reported. */
	private volatile boolean closed;

	/**
	 * Only stores the settings: nothing connects until the thread is started.
	 */
	public IMCommunicator(String username, String password, String resource, int priority, String host,
			String port, boolean use_ssl) {
		this.username = username;
		this.password = password;
		this.resource = resource;
		this.priority = priority;
		this.host = host;
		this.port = port;
		this.use_ssl = use_ssl;
	}

	public void addListener(IMXmppListener listener) {
		listeners.add(listener);
	}

	public void run() {
		try {
			socket = new Socket(host, Integer.parseInt(port));
			os = socket.getOutputStream();
			// The input is read as UTF-8, matching the UTF-8 bytes that send() writes.
			reader = new InputStreamReader(socket.getInputStream(), "UTF-8");
			parser = XmlPullParserFactory.newInstance().newPullParser();
			openStream();
			Node stanza;
			// read() gives null once the server's closing stream tag arrives.
			while ((stanza = read()) != null) {
				handle(stanza);
			}
			// The server ended the stream without being asked, so the listeners hear
			// onStreamCloseEvent.
			if (!closed) {
				close();
				for (IMXmppListener listener : listeners) {
					listener.onStreamCloseEvent();
				}
			}
		} catch (Exception e) {
			// This covers connect, parse and read failures, including the socket that send()
			// closes after a failed write. When closed is already set, as after logoff() or
			// interrupt(), nothing is reported.
			if (!closed) {
				close();
				for (IMXmppListener listener : listeners) {
					listener.onConnFailed(e.toString());
				}
			}
		}
	}

	private void openStream() throws XmlPullParserException, IOException {
		send("<?xml version='1.0'?><stream:stream to='" + esc(host)
				+ "' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>");
		// setInput resets the parser, so after SASL success the server's new stream header is read
		// as the start of a new document on the same reader.
		parser.setInput(reader);
		// The loop skips the XML declaration up to the server's stream start tag, which stays open
		// for the whole session, so every stanza is one of its children.
		while (parser.next() != XmlPullParser.START_TAG) {
			// up to the server's stream header
		}
	}

	/** The next top-level element, or null when the server closes the stream. */
	private Node read() throws XmlPullParserException, IOException {
		int event;
		// Because the stream element is open, an END_TAG at this depth can only be the server's
		// closing stream tag. Whitespace between stanzas is skipped.
		while ((event = parser.next()) != XmlPullParser.START_TAG) {
			if (event == XmlPullParser.END_TAG) {
				return null;
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new EOFException("connection closed");
			}
		}
		return node();
	}

	private Node node() throws XmlPullParserException, IOException {
		// Called with the parser on a START_TAG. It recurses for each child and returns at the
		// matching END_TAG, which leaves the parser ready for the next read().
		Node node = new Node(parser.getName());
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			node.attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
		}
		while (true) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				node.children.add(node());
			} else if (event == XmlPullParser.TEXT) {
				// Text may come in several events, so it is appended; a child's text stays in the
				// child's node.
				node.text.append(parser.getText());
			} else if (event == XmlPullParser.END_TAG) {
				return node;
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new EOFException("connection closed");
			}
		}
	}

	private void handle(Node stanza) throws XmlPullParserException, IOException {
		// Features that offer mechanisms arrive after the first stream opens, so SASL PLAIN is
		// sent. The payload is NUL, username, NUL, password in base64, with an empty authorization
		// id and no host part. Features without mechanisms arrive after the restart and lead to
		// resource binding.
		if (stanza.name.equals("stream:features") && stanza.child("mechanisms") != null) {
			send("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>"
					+ Base64.encode(("\0" + username + "\0" + password).getBytes("UTF-8")) + "</auth>");
		} else if (stanza.name.equals("stream:features")) {
			send("<iq type='set' id='res_binding'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><resource>"
					+ esc(resource) + "</resource></bind></iq>");
		} else if (stanza.name.equals("success")) {
			// After SASL success a new stream is opened on the same socket.
			openStream();
		} else if (stanza.name.equals("failure")) {
			// closed is set before the socket is closed, so the read error that follows is not
			// also reported as a lost connection.
			closed = true;
			close();
			// For example, <failure><not-authorized/></failure> gives the reason "not-authorized".
			String reason = stanza.children.isEmpty() ? "failure" : stanza.children.elementAt(0).name;
			for (IMXmppListener listener : listeners) {
				listener.onAuthFailed(reason, null, false);
			}
		} else if (stanza.name.equals("iq")) {
			iq(stanza);
		} else if (stanza.name.equals("presence")) {
			presence(stanza);
		} else if (stanza.name.equals("message")) {
			message(stanza);
		}
	}

	private void iq(Node iq) {
		String type = iq.attr("type");
		String from = iq.attr("from");
		Node query = iq.child("query");
		// Without a query, xmlns is "", so the namespace comparisons below simply do not match.
		String xmlns = query == null ? "" : query.attr("xmlns");
		// The bind result sends the initial presence and passes the resource part of the jid to
		// onAuth. For example, "user@host/res" gives "res"; a jid without '/' gives indexOf -1
		// plus 1, so the whole jid is passed.
		if ("res_binding".equals(iq.attr("id")) && "result".equals(type)) {
			String jid = iq.child("bind").text("jid");
			sendPresence(null, null, null, null, null, priority);
			for (IMXmppListener listener : listeners) {
				listener.onAuth(jid.substring(jid.indexOf('/') + 1));
			}
		} else if ("jabber:iq:roster".equals(xmlns) && ("result".equals(type) || "set".equals(type))) {
			// Each roster item becomes one onContactEvent. A missing name or group is passed as ""
			// and a missing subscription as "none". One onContactOverEvent follows for each roster
			// iq.
			for (int i = 0; i < query.children.size(); i++) {
				Node item = query.children.elementAt(i);
				String subscription = item.attr("subscription");
				for (IMXmppListener listener : listeners) {
					listener.onContactEvent(item.attr("jid"), item.attr("name") == null ? "" : item.attr("name"),
							item.text("group") == null ? "" : item.text("group"),
							subscription == null ? "none" : subscription);
				}
			}
			for (IMXmppListener listener : listeners) {
				listener.onContactOverEvent();
			}
			// A roster push (type set) is acknowledged with a result that carries the same id.
			if ("set".equals(type)) {
				send("<iq type='result' id='" + esc(iq.attr("id")) + "'/>");
			}
		} else if ("jabber:iq:register".equals(xmlns) && "result".equals(type) && from != null) {
			for (IMXmppListener listener : listeners) {
				// The transport name is the text before the first dot of the sender, so "msn.host"
				// gives "msn". A missing username or password is passed as "".
				listener.onCredentialsEvent(from.substring(0, from.indexOf('.')), text(query.text("username")),
						text(query.text("password")));
			}
		} else if (iq.child("vCard") != null && "result".equals(type) && from != null) {
			// The photo type and the base64 BINVAL are passed as "" when the vCard has no PHOTO,
			// and the sender is reduced to its bare jid.
			Node photo = iq.child("vCard").child("PHOTO");
			for (IMXmppListener listener : listeners) {
				listener.onVcardEvent(bare(from), photo == null ? "" : text(photo.text("TYPE")),
						photo == null ? "" : text(photo.text("BINVAL")));
			}
		} else if (iq.child("ping") != null && "get".equals(type)) {
			// Answers the server's ping with an empty result.
			send("<iq type='result' id='" + esc(iq.attr("id")) + "' to='" + esc(text(from)) + "'/>");
		}
	}

	private void presence(Node presence) {
		String type = presence.attr("type");
		String from = presence.attr("from");
		String status = text(presence.text("status"));
		for (IMXmppListener listener : listeners) {
			// A presence without a type means the contact is available: show is "" when absent,
			// and the photo comes from the last x child that holds a photo element.
			if (type == null) {
				String photo = "";
				for (int i = 0; i < presence.children.size(); i++) {
					Node x = presence.children.elementAt(i);
					if (x.name.equals("x") && x.text("photo") != null) {
						photo = x.text("photo");
					}
				}
				listener.onStatusEvent(from, text(presence.text("show")), status, photo);
			} else if (type.equals("unavailable")) {
				// An unavailable presence is reported as show "na".
				listener.onStatusEvent(from, "na", status, "");
			} else if (type.equals("subscribe")) {
				listener.onSubscribeEvent(bare(from));
			} else if (type.equals("unsubscribe") || type.equals("unsubscribed")) {
				listener.onUnsubscribeEvent(bare(from));
			}
		}
	}

	/** A chat message from a contact; a transport's non-chat message tells of its login failure. */
	private void message(Node message) {
		String type = message.attr("type");
		String from = message.attr("from");
		String body = message.text("body");
		if (body == null || from == null) {
			return;
		}
		for (IMXmppListener listener : listeners) {
			// A sender without '@' that ends in "." + host is a transport domain, such as
			// "msn.host". Its messages that are neither chat nor headline carry a login failure:
			// the body is the reason and the last argument marks it as coming from a transport.
			if (from.indexOf('@') < 0 && from.endsWith("." + host) && !"chat".equals(type) && !"headline".equals(type)) {
				listener.onAuthFailed(body, from, true);
			} else if (!"error".equals(type)) {
				listener.onMessageEvent(bare(from), body, "headline".equals(type));
			}
		}
	}

	public void sendMessage(String to, String message) {
		send("<message type='chat' to='" + esc(to) + "'><body>" + esc(message) + "</body></message>");
	}

	public void askServerForCredentials(String service) {
		// The reply comes back through iq() as onCredentialsEvent.
		send("<iq type='get' id='credentials' to='" + esc(service + "." + host)
				+ "'><query xmlns='jabber:iq:register'/></iq>");
	}

	/**
	 * The result arrives in iq() as one onContactEvent per item, then onContactOverEvent.
	 */
	public void getRoster(String from) throws IOException {
		send("<iq type='get' id='roster'><query xmlns='jabber:iq:roster'/></iq>");
	}

	/** type "available" (or null) is plain presence; show null or "" means available. */
	public void sendPresence(String to, String from, String type, String show, String status, int priority) {
		// For example, show "away", status null and priority 5 give
		// "<presence><show>away</show><priority>5</priority></presence>". A status of "" still
		// writes an empty status element.
		StringBuffer presence = new StringBuffer("<presence");
		if (to != null) {
			presence.append(" to='").append(esc(to)).append('\'');
		}
		if (type != null && !type.equals("available")) {
			presence.append(" type='").append(esc(type)).append('\'');
		}
		presence.append('>');
		if (show != null && show.length() > 0) {
			presence.append("<show>").append(esc(show)).append("</show>");
		}
		if (status != null) {
			presence.append("<status>").append(esc(status)).append("</status>");
		}
		send(presence.append("<priority>").append(priority).append("</priority></presence>").toString());
	}

	public void register(String service, String username, String password) {
		// Sends the user's login for the "service.host" transport; unRegister() removes it again
		// with <remove/>.
		send("<iq type='set' id='register' to='" + esc(service + "." + host)
				+ "'><query xmlns='jabber:iq:register'><username>" + esc(username) + "</username><password>"
				+ esc(password) + "</password></query></iq>");
	}

	public void unRegister(String service) {
		send("<iq type='set' id='unregister' to='" + esc(service + "." + host)
				+ "'><query xmlns='jabber:iq:register'><remove/></query></iq>");
	}

	public void deleteContact(String from, String service, String jid, String subscription) {
		send("<iq type='set' id='roster_remove'><query xmlns='jabber:iq:roster'><item jid='" + esc(jid)
				+ "' subscription='" + esc(subscription) + "'/></query></iq>");
	}

	public void saveContact(String from, String service, String jid, String name, String group, String subscription) {
		// The name and group parts are written only when not null, and at most one group is sent.
		send("<iq type='set' id='roster_set'><query xmlns='jabber:iq:roster'><item jid='" + esc(jid) + "'"
				+ (name != null ? " name='" + esc(name) + "'" : "") + ">"
				+ (group != null ? "<group>" + esc(group) + "</group>" : "") + "</item></query></iq>");
	}

	public void subscribe(String jid, String from) {
		sendPresence(jid, from, "subscribe");
	}

	public void subscribed(String jid, String from) {
		sendPresence(jid, from, "subscribed");
	}

	public void unsubscribed(String jid) {
		sendPresence(jid, null, "unsubscribed");
	}

	private void sendPresence(String to, String from, String type) {
		// Builds the presence element with the given type, such as subscribe, subscribed or
		// unsubscribed.
		send("<presence to='" + esc(to) + "' type='" + type + "'/>");
	}

	public void getVcard(String to, String from) throws IOException {
		send("<iq type='get' id='getvcard' to='" + esc(to) + "'><vCard xmlns='vcard-temp'/></iq>");
	}

	/** Signs out: unavailable presence, end of stream, then onSignoutCompleteEvent. */
	public void logoff() {
		// closed is set first, so the reader's end of stream or error after the socket closes is
		// not reported as a loss.
		closed = true;
		send("<presence type='unavailable'/></stream:stream>");
		close();
		for (IMXmppListener listener : listeners) {
			listener.onSignoutCompleteEvent();
		}
	}

	public void pingServer() {
		// A plain result reply matches no branch in iq() and is ignored.
		send("<iq type='get' id='ping' to='" + esc(host) + "'><ping xmlns='urn:xmpp:ping'/></iq>");
	}

	/** Stops the reader: the connection is closed without reporting a loss. */
	public void interrupt() {
		closed = true;
		close();
		super.interrupt();
	}

	/** A write that fails closes the socket, and the reader then reports the lost connection. */
	private synchronized void send(String xml) {
		if (os == null) {
			return;
		}
		try {
			os.write(xml.getBytes("UTF-8"));
			os.flush();
		} catch (IOException e) {
			// Closing the socket makes the reader's next read fail, and run() then reports
			// onConnFailed.
			close();
		}
	}

	private void close() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			// already closed
		}
	}

	private static String bare(String jid) {
		// For example, "a@b/c" gives "a@b"; a jid without '/' is returned as it is.
		return jid.indexOf('/') < 0 ? jid : jid.substring(0, jid.indexOf('/'));
	}

	private static String text(String text) {
		return text == null ? "" : text;
	}

	private static String esc(String text) {
		// '&' is replaced first so the entities added afterwards are not escaped again; for
		// example, "a<b" gives "a&lt;b".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;")
				.replace("\"", "&quot;");
	}

	/** One received element with its attributes, children and text. */
	private static class Node {
		final String name;
		final Hashtable<String, String> attrs = new Hashtable<String, String>();
		final Vector<Node> children = new Vector<Node>();
		final StringBuffer text = new StringBuffer();

		Node(String name) {
			this.name = name;
		}

		String attr(String key) {
			return attrs.get(key);
		}

		/**
		 * Returns the first child with that name, or null when there is none.
		 */
		Node child(String childName) {
			for (int i = 0; i < children.size(); i++) {
				if (children.elementAt(i).name.equals(childName)) {
					return children.elementAt(i);
				}
			}
			return null;
		}

		/** The text of the first child of that name, or null when there is none. */
		String text(String childName) {
			Node child = child(childName);
			return child == null ? null : child.text.toString();
		}
	}
}
