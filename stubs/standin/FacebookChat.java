package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Facebook's chat service (chat.facebook.com, XMPP on port 5222, see XmppServer),
 * which was shut down: an XmppDomain (rosters, presence with photo hashes, vCards, messages, ping)
 * whose users are the Facebook accounts held here (name and password), signing in with SASL
 * DIGEST-MD5 (RFC 2831): a challenge with realm and a fresh Base64 nonce, the client's response
 * digest recomputed from the account's password and checked (qop auth, nc the 8 hex digits
 * 00000001), rspauth in a second challenge, then success.
 * Tests add accounts with account() and play the other Facebook users through chat().
 */
public class FacebookChat {

	public static final String DOMAIN = "chat.facebook.com";

	private static XmppDomain chat;
	private static final Map<String, String> accounts = new HashMap<String, String>();
	private static final SecureRandom random = new SecureRandom();
	/** The qop options the challenge offers (RFC 2831 2.1.1); only "auth" is checked. */
	public static volatile String qopOptions = "auth";

	/** One DIGEST-MD5 exchange: the nonce sent, then the user whose response was right. */
	static class Exchange {
		final String nonce;
		String user;

		Exchange(String nonce) {
			this.nonce = nonce;
		}
	}

	static final XmppServer.Sasl DIGEST_MD5 = new XmppServer.Sasl() {
		public String mechanisms() {
			return "<mechanism>DIGEST-MD5</mechanism>";
		}

		public String step(XmppServer.Session session, Xml.Element element) {
			Exchange exchange = (Exchange) session.saslState;
			session.saslState = null;
			if (element.name.equals("auth") && "DIGEST-MD5".equals(element.attr("mechanism"))) {
				byte[] bytes = new byte[16];
				random.nextBytes(bytes);
				String nonce = Base64.getEncoder().encodeToString(bytes); // ends in "=="
				session.saslState = new Exchange(nonce);
				return challenge("realm=\"" + DOMAIN + "\",nonce=\"" + nonce
						+ "\",qop=\"" + qopOptions + "\",charset=utf-8,algorithm=md5-sess");
			}
			if (exchange != null && element.name.equals("response")) {
				String text = element.text.toString().trim();
				if (exchange.user != null && text.length() == 0) {
					session.authenticated(exchange.user);
					return "<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>";
				}
				String rspauth = exchange.user == null ? verify(exchange, text) : null;
				if (rspauth != null) {
					session.saslState = exchange;
					return challenge("rspauth=" + rspauth);
				}
			}
			return "<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>";
		}
	};

	public static synchronized void start() throws IOException {
		if (chat != null) {
			return;
		}
		XmppServer.start();
		chat = new XmppDomain(DOMAIN, DIGEST_MD5);
		XmppServer.serve(chat);
	}

	public static XmppDomain chat() {
		return chat;
	}

	/** A Facebook account: its JID is name@chat.facebook.com. */
	public static synchronized String account(String name, String password) {
		accounts.put(name, password);
		return name + "@" + DOMAIN;
	}

	private static String challenge(String text) {
		return "<challenge xmlns='urn:ietf:params:xml:ns:xmpp-sasl'>"
				+ Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)) + "</challenge>";
	}

	/**
	 * Checks the client's response (RFC 2831 2.1.2) against the account's password and the
	 * exchange's nonce; on success notes the user and returns rspauth, else null.
	 */
	static String verify(Exchange exchange, String base64) {
		try {
			Map<String, String> d = directives(new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8));
			String user = d.get("username"), cnonce = d.get("cnonce"), nc = d.get("nc"), uri = d.get("digest-uri");
			String password;
			synchronized (FacebookChat.class) {
				password = accounts.get(user);
			}
			if (password == null || !exchange.nonce.equals(d.get("nonce")) || !DOMAIN.equals(d.get("realm"))
					|| !"auth".equals(d.get("qop")) || !("xmpp/" + DOMAIN).equals(uri) || !"00000001".equals(nc)
					|| cnonce == null) {
				return null;
			}
			// The name and password are always hashed as UTF-8 here. Under charset=utf-8, RFC 2831
			// has text that fits ISO 8859-1 hashed in that charset, so a client doing that with a
			// non-ASCII password fails here.
			byte[] secret = md5((user + ":" + DOMAIN + ":" + password).getBytes(StandardCharsets.UTF_8));
			// An authzid directive is ignored and never appended to A1, as DIGEST-MD5 does when
			// one is sent, so a response computed with one is refused.
			byte[] tail = (":" + exchange.nonce + ":" + cnonce).getBytes(StandardCharsets.UTF_8);
			byte[] a1 = new byte[secret.length + tail.length];
			System.arraycopy(secret, 0, a1, 0, secret.length);
			System.arraycopy(tail, 0, a1, secret.length, tail.length);
			String ha1 = hex(md5(a1));
			String common = ":" + exchange.nonce + ":" + nc + ":" + cnonce + ":auth:";
			String expected = hex(md5((ha1 + common + hex(md5(("AUTHENTICATE:" + uri).getBytes(StandardCharsets.UTF_8))))
					.getBytes(StandardCharsets.UTF_8)));
			if (!expected.equals(d.get("response"))) {
				return null;
			}
			exchange.user = user;
			return hex(md5((ha1 + common + hex(md5((":" + uri).getBytes(StandardCharsets.UTF_8))))
					.getBytes(StandardCharsets.UTF_8)));
		} catch (RuntimeException e) {
			return null; // not base64, a directive missing or malformed
		}
	}

	/** The directives of a digest-challenge or digest-response: key=value or key="quoted value". */
	static Map<String, String> directives(String text) {
		Map<String, String> directives = new HashMap<String, String>();
		int i = 0;
		while (i < text.length()) {
			int eq = text.indexOf('=', i);
			String key = text.substring(i, eq).trim();
			int end;
			if (text.charAt(eq + 1) == '"') {
				int close = text.indexOf('"', eq + 2);
				directives.put(key, text.substring(eq + 2, close));
				end = text.indexOf(',', close);
			} else {
				end = text.indexOf(',', eq);
				directives.put(key, text.substring(eq + 1, end < 0 ? text.length() : end).trim());
			}
			i = end < 0 ? text.length() : end + 1;
		}
		return directives;
	}

	private static byte[] md5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
