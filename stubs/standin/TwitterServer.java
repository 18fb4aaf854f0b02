/*
 * Answers the app's Twitter API calls and sign-in from memory, through handlers that register()
 * puts on VendorServer, so it must run before any request arrives. api() merges the query and body
 * parameters, finds the caller from the Authorization header's token, and answer() builds the XML
 * reply or throws Refused, which api() turns into an error hash with that HTTP status. Tests
 * create users, follows and statuses through the public static methods and read back timelines and
 * received messages.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Twitter's REST API (version 1, XML) as the twitter4j 2.0.10 library calls it at
 * http://twitter.com/..., reached through the library's proxy setting (twitter4j.properties names
 * the vendor's HTTP server): statuses/friends_timeline, statuses/update (with
 * in_reply_to_status_id), statuses/retweet/ID and direct_messages/new, each signed with an OAuth
 * access token this server issued to the vendor's app (CONSUMER_KEY), and the users' profile
 * images. It also stands in for the vendor's Twitter sign-in (vop_twitter_oauth_url), which checks
 * a Twitter user's password and hands the app that user's access token. Users, follows, statuses
 * and direct messages are kept in memory.
 */
public class TwitterServer {

	/** The consumer key Twitter gave the vendor's app (the app's R.string.twitter_consumer_key). */
	static final String CONSUMER_KEY = "zaldatiakey";

	public static class User {
		public final int id;
		public final String screenName, name, password;
		final Date createdAt = new Date();
		final Set<User> follows = ConcurrentHashMap.newKeySet();
		/** The profile image (PNG), or null: the image URL then answers 404. */
		public volatile byte[] image;
		volatile String token, secret;

		User(int id, String screenName, String name, String password) {
			this.id = id;
			this.screenName = screenName;
			this.name = name;
			this.password = password;
		}
	}

	public static class Status {
		public final long id, inReplyTo;
		public final User user;
		public final String text, source;
		final Date createdAt = new Date();
		final Status retweetOf;

		Status(long id, User user, String text, String source, long inReplyTo, Status retweetOf) {
			this.id = id;
			this.user = user;
			this.text = text;
			this.source = source;
			this.inReplyTo = inReplyTo;
			this.retweetOf = retweetOf;
		}
	}

	public static class DirectMessage {
		public final int id;
		public final User sender, recipient;
		public final String text;
		final Date createdAt = new Date();

		DirectMessage(int id, User sender, User recipient, String text) {
			this.id = id;
			this.sender = sender;
			this.recipient = recipient;
			this.text = text;
		}
	}

	/** A refused request: the HTTP status and Twitter's error text. */
	private static class Refused extends Exception {
		final int code;

		Refused(int code, String error) {
			super(error);
			this.code = code;
		}
	}

	private static final Map<String, User> users = new ConcurrentHashMap<String, User>();
	private static final Map<String, User> tokens = new ConcurrentHashMap<String, User>();
	/** Newest last. */
	private static final List<Status> statuses = new ArrayList<Status>();
	private static final List<DirectMessage> messages = new ArrayList<DirectMessage>();
	private static final SecureRandom random = new SecureRandom();
	private static final Pattern RETWEET = Pattern.compile("/statuses/retweet/(\\d+)\\.xml");
	private static int nextId = 1000;

	static void register() {
		VendorServer.handle("/twitter_oauth", p -> {
			User user = users.get(String.valueOf(p.get("username")));
			if (user == null || !user.password.equals(p.get("password"))) {
				return "<Response><Status>401</Status><Message>Invalid Twitter username or password</Message></Response>";
			}
			return "<Response><Status>200</Status><AccessToken>" + Xml.escape(token(user)) + "</AccessToken></Response>";
		});
		VendorServer.handleExchange("/statuses/", TwitterServer::api);
		VendorServer.handleExchange("/direct_messages/", TwitterServer::api);
		VendorServer.handleExchange("/twitter_images/", exchange -> {
			User user = users.get(exchange.getRequestURI().getPath().substring("/twitter_images/".length()));
			byte[] image = user == null ? null : user.image;
			send(exchange, image == null ? 404 : 200, "image/png", image == null ? new byte[0] : image);
		});
	}

	public static synchronized User user(String screenName, String name, String password) {
		User user = new User(nextId++, screenName, name, password);
		users.put(screenName, user);
		return user;
	}

	public static void follow(User who, User whom) {
		who.follows.add(whom);
	}

	/** A status posted from Twitter's own site. */
	public static synchronized Status post(User user, String text) {
		Status status = new Status(nextId++, user, text, "web", -1, null);
		statuses.add(status);
		return status;
	}

	/**
	 * The user's access token for the vendor's app, as the vendor hands it over:
	 * "oauth_token=T&oauth_token_secret=S". The same token is given on every sign-in.
	 */
	public static synchronized String token(User user) {
		if (user.token == null) {
			user.token = user.id + "-" + Long.toHexString(random.nextLong());
			user.secret = Long.toHexString(random.nextLong());
			tokens.put(user.token, user);
		}
		return "oauth_token=" + user.token + "&oauth_token_secret=" + user.secret;
	}

	/** The user's own statuses and those of the users they follow, newest first (at most 20). */
	public static synchronized List<Status> timeline(User user) {
		List<Status> timeline = new ArrayList<Status>();
		for (int i = statuses.size() - 1; i >= 0 && timeline.size() < 20; i--) {
			Status status = statuses.get(i);
			if (status.user == user || user.follows.contains(status.user)) {
				timeline.add(status);
			}
		}
		return timeline;
	}

	/** The direct messages the user has received, oldest first. */
	public static synchronized List<DirectMessage> messages(User recipient) {
		List<DirectMessage> received = new ArrayList<DirectMessage>();
		for (DirectMessage message : messages) {
			if (message.recipient == recipient) {
				received.add(message);
			}
		}
		return received;
	}

	private static void api(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> p = VendorServer.parse(exchange.getRequestURI().getRawQuery());
		p.putAll(VendorServer.parse(new String(VendorServer.readAll(exchange.getRequestBody()), "UTF-8")));
		String reply;
		int code = 200;
		try {
			reply = answer(caller(exchange.getRequestHeaders().getFirst("Authorization")), path, p);
		} catch (Refused refused) {
			code = refused.code;
			reply = "<hash><request>" + path + "</request><error>" + Xml.escape(refused.getMessage()) + "</error></hash>";
		}
		send(exchange, code, "application/xml; charset=utf-8",
				("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + reply).getBytes("UTF-8"));
	}

	/** The user whose token signed the request for the vendor's app. */
	private static User caller(String authorization) throws Refused {
		String consumer = oauth(authorization, "oauth_consumer_key");
		// Only the consumer key and the token are checked. oauth_signature, oauth_nonce and
		// oauth_timestamp are never verified here, unlike Twitter, which refused requests whose
		// signature did not verify.
		User user = tokens.get(String.valueOf(oauth(authorization, "oauth_token")));
		if (!CONSUMER_KEY.equals(consumer) || user == null) {
			throw new Refused(401, "Could not authenticate you.");
		}
		return user;
	}

	private static String oauth(String authorization, String name) {
		Matcher m = Pattern.compile("[ ,]" + name + "=\"([^\"]*)\"").matcher(String.valueOf(authorization));
		try {
			return m.find() ? java.net.URLDecoder.decode(m.group(1), "UTF-8") : null;
		} catch (IOException e) {
			return null;
		}
	}

	private static synchronized String answer(User me, String path, Map<String, String> p) throws Refused {
		Matcher retweet = RETWEET.matcher(path);
		// Paging parameters such as count, since_id and page are ignored here, unlike Twitter,
		// which honoured them. The reply is at most the 20 newest matching statuses.
		if (path.equals("/statuses/friends_timeline.xml")) {
			StringBuilder xml = new StringBuilder("<statuses type=\"array\">");
			for (Status status : timeline(me)) {
				xml.append(xml(status));
			}
			return xml.append("</statuses>").toString();
		} else if (path.equals("/statuses/update.xml")) {
			String text = String.valueOf(p.get("status"));
			Status last = null;
			for (Status status : statuses) {
				last = status.user == me ? status : last;
			}
			if (last != null && last.text.equals(text)) {
				throw new Refused(403, "Status is a duplicate");
			}
			Status repliedTo = find(p.get("in_reply_to_status_id"));
			Status status = new Status(nextId++, me, text, String.valueOf(p.get("source")),
					repliedTo == null ? -1 : repliedTo.id, null);
			statuses.add(status);
			return xml(status);
		} else if (retweet.matches()) {
			Status original = find(retweet.group(1));
			if (original == null) {
				throw new Refused(404, "Not found");
			}
			boolean shared = original.user == me;
			for (Status status : statuses) {
				shared |= status.user == me && status.retweetOf == original;
			}
			if (shared) {
				throw new Refused(403, "sharing is not permissable for this status (Share validations failed)");
			}
			Status status = new Status(nextId++, me, "RT @" + original.user.screenName + ": " + original.text,
					String.valueOf(p.get("source")), -1, original);
			statuses.add(status);
			return xml(status);
		} else if (path.equals("/direct_messages/new.xml")) {
			String to = String.valueOf(p.get("user"));
			User recipient = users.get(to);
			for (User user : users.values()) {
				recipient = String.valueOf(user.id).equals(to) ? user : recipient;
			}
			if (recipient == null) {
				throw new Refused(404, "Not found");
			}
			for (DirectMessage sent : messages) {
				if (sent.sender == me && sent.recipient == recipient && sent.text.equals(p.get("text"))) {
					throw new Refused(403, "There was an error sending your message: Whoops! You already said that");
				}
			}
			DirectMessage message = new DirectMessage(nextId++, me, recipient, String.valueOf(p.get("text")));
			messages.add(message);
			return "<direct_message><id>" + message.id + "</id><sender_id>" + me.id + "</sender_id><text>"
					+ Xml.escape(message.text) + "</text><recipient_id>" + recipient.id + "</recipient_id>"
					+ "<created_at>" + date(message.createdAt) + "</created_at><sender_screen_name>"
					+ me.screenName + "</sender_screen_name><recipient_screen_name>" + recipient.screenName
					+ "</recipient_screen_name>" + xml("sender", me) + xml("recipient", recipient)
					+ "</direct_message>";
		}
		throw new Refused(404, "Not found");
	}

	private static Status find(String id) {
		for (Status status : statuses) {
			if (String.valueOf(status.id).equals(id)) {
				return status;
			}
		}
		return null;
	}

	/** A status as the API gives it: its own fields before its user's (parsers take the first). */
	private static String xml(Status status) {
		return "<status><created_at>" + date(status.createdAt) + "</created_at><id>" + status.id + "</id><text>"
				+ Xml.escape(status.text) + "</text><source>" + Xml.escape(status.source)
				+ "</source><truncated>false</truncated><in_reply_to_status_id>"
				+ (status.inReplyTo < 0 ? "" : String.valueOf(status.inReplyTo)) + "</in_reply_to_status_id>"
				+ "<favorited>false</favorited>" + xml("user", status.user) + "</status>";
	}

	private static String xml(String element, User user) {
		return "<" + element + "><id>" + user.id + "</id><name>" + Xml.escape(user.name) + "</name><screen_name>"
				+ user.screenName + "</screen_name><profile_image_url>http://localhost:" + VendorServer.PORT
				+ "/twitter_images/" + user.screenName + "</profile_image_url><protected>false</protected>"
				+ "<created_at>" + date(user.createdAt) + "</created_at></" + element + ">";
	}

	private static String date(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(date);
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}
}
