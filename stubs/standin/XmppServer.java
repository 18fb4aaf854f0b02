package standin;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the XMPP servers the app connects to on port 5222 (plain TCP, as the app speaks
 * it): one listener on 127.0.0.1:5222 per JVM. Each stream is served by the domain its header
 * names in 'to' (XmppDomain, registered with serve()); a domain brings its own authentication
 * (Sasl) and its own users. This class only runs the streams: header and features, the SASL
 * exchange and the stream restart after it, resource binding and session, then it hands every
 * other stanza to the domain.
 */
public class XmppServer {

	public static final int PORT = 5222;

	/** The SASL authentication of one domain. */
	public interface Sasl {
		/** The mechanism elements offered before authentication. */
		String mechanisms();

		/**
		 * Answers the client's auth or response element with the element to send back (a
		 * challenge, success or failure); before a success it calls session.authenticated().
		 */
		String step(Session session, Xml.Element element);
	}

	private static final Map<String, XmppDomain> domains = new ConcurrentHashMap<String, XmppDomain>();
	private static final AtomicInteger ids = new AtomicInteger();
	private static ServerSocket server;

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
		Thread acceptor = new Thread("xmpp-standin") {
			public void run() {
				while (true) {
					try {
						Socket socket = server.accept();
						Thread session = new Thread(new Session(socket), "xmpp-standin-session");
						session.setDaemon(true);
						session.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public static void serve(XmppDomain domain) {
		domains.put(domain.name, domain);
	}

	/** One client connection and its stream. */
	public static class Session implements Runnable {
		private final Socket socket;
		private Writer out;
		private Xml.StreamReader in;
		public XmppDomain domain;
		/** The local part of the authenticated user, null before. */
		public String user;
		public String resource;
		/** State of a SASL exchange that takes several steps. */
		public Object saslState;
		/** The last available presence this session broadcast, null while unavailable. */
		Xml.Element presence;

		Session(Socket socket) {
			this.socket = socket;
		}

		public void authenticated(String user) {
			this.user = user;
		}

		public String bare() {
			return user + "@" + domain.name;
		}

		public String full() {
			return bare() + "/" + resource;
		}

		public synchronized void send(String xml) {
			try {
				out.write(xml);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		public void send(Xml.Element element) {
			send(element.toString());
		}

		/** Ends the connection without closing the stream, as a lost connection does. */
		public void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}

		public void run() {
			try {
				in = new Xml.StreamReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
				Xml.Element element;
				while ((element = in.next()) != null) {
					if (element.name.equals("stream:stream")) {
						open(element.attr("to"));
					} else if (user == null) {
						String reply = domain.sasl.step(this, element);
						if (user != null) {
							in.restart();
						}
						send(reply);
					} else if (element.name.equals("iq") && element.child("bind") != null) {
						String asked = element.child("bind").childText("resource");
						// A resource that another session already holds is granted again, so two
						// sessions can share one full JID, unlike RFC 6120, under which two
						// sessions never hold the same full JID.
						resource = asked != null && asked.length() > 0 ? asked : "r" + ids.incrementAndGet();
						// laid out on lines, as RFC 6120 7.6.1 shows it
						send("<iq type='result' id='" + Xml.escape(element.attr("id")) + "'>\n  <bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'>\n    <jid>"
								+ Xml.escape(full()) + "</jid>\n  </bind>\n</iq>");
						domain.bound(this);
					} else if (element.name.equals("iq") && element.child("session") != null) {
						send("<iq type='result' id='" + Xml.escape(element.attr("id")) + "'/>");
					} else if (resource != null) {
						domain.stanza(this, element);
					}
				}
				send("</stream:stream>");
			} catch (IOException e) {
				// the connection ended
			} catch (RuntimeException e) {
				e.printStackTrace();
			} finally {
				close();
				if (resource != null) {
					domain.ended(this);
				}
			}
		}

		private void open(String to) {
			domain = to == null ? null : domains.get(to);
			String header = "<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
					+ " id='s" + ids.incrementAndGet() + "' from='" + Xml.escape(String.valueOf(to)) + "' version='1.0'>";
			if (domain == null) {
				send(header + "<stream:error><host-unknown xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
				close();
			} else if (user == null) {
				send(header + "<stream:features><mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'>"
						+ domain.sasl.mechanisms() + "</mechanisms></stream:features>");
			} else {
				send(header + "<stream:features><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/>"
						+ "<session xmlns='urn:ietf:params:xml:ns:xmpp-session'/></stream:features>");
			}
		}
	}
}
