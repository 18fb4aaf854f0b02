package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vendor's IM server (R.string.im_server = zaldatia.test, port 5222, see
 * XmppServer): an XmppDomain whose users are the accounts of the shared AccountStore, signing in
 * with SASL PLAIN, with the gateway transports msn., yahoo., gtalk., skype., aim. and icq. under
 * it (Gateway).
 */
public class ImServer {

	public static final String DOMAIN = "zaldatia.test";

	private static XmppDomain im;
	private static final Map<String, Gateway> gateways = new HashMap<String, Gateway>();

	/** SASL PLAIN (RFC 4616) against the AccountStore. */
	static final XmppServer.Sasl PLAIN = new XmppServer.Sasl() {
		public String mechanisms() {
			return "<mechanism>PLAIN</mechanism>";
		}

		public String step(XmppServer.Session session, Xml.Element element) {
			String[] parts = {};
			if (element.name.equals("auth") && "PLAIN".equals(element.attr("mechanism"))) {
				try {
					parts = new String(Base64.getDecoder().decode(element.text.toString().trim()),
							StandardCharsets.UTF_8).split("\0", -1);
				} catch (IllegalArgumentException e) {
					// not base64: refused below
				}
			}
			// A non-empty authzid is ignored and the session belongs to the authcid. RFC 4616 has
			// the server act as that identity or refuse it.
			if (parts.length == 3 && AccountStore.check(parts[1], parts[2]) != null) {
				session.authenticated(parts[1]);
				return "<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>";
			}
			return "<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>";
		}
	};

	public static synchronized void start() throws IOException {
		if (im != null) {
			return;
		}
		XmppServer.start();
		im = new XmppDomain(DOMAIN, PLAIN);
		String[][] networks = { { "msn", "MSN" }, { "yahoo", "Yahoo" }, { "gtalk", "GTalk" }, { "skype", "Skype" },
				{ "aim", "AIM" }, { "icq", "ICQ" } };
		for (String[] network : networks) {
			gateways.put(network[0], new Gateway(im, network[0], network[1]));
		}
		XmppServer.serve(im);
	}

	public static XmppDomain im() {
		return im;
	}

	public static Gateway gateway(String service) {
		return gateways.get(service);
	}
}
