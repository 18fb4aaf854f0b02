/*
 * Runs an XMPP client connection on its own thread: it opens a socket to the host and port held in
 * VOPGlobal, starts a stream, and reads incoming stanzas with a pull parser. Each stanza is turned
 * into calls on every registered FacebookXmppListener. Outgoing stanzas go through the
 * synchronized writer methods, so calls from other threads do not interleave with replies written
 * while parsing. Login goes like this: features without session or bind start a DIGEST-MD5
 * request, challenges go to listeners (who answer through writeResponse), and success resets the
 * parser; later features with bind or session signal onAuth. When the stream closes or fails,
 * parse calls clean, which closes the streams and drops the listeners.
 */
package com.zaldatia.im.xmpp.facebook;

import com.zaldatia.im.global.VOPGlobal;
import com.zaldatia.utils.APPLog;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class FBCommunicator extends Thread {

	final static boolean DEBUG = true;
	/**
	 * Listeners in the order they were added; every event is sent to each of them in that order.
	 * clean sets this to null, so it must not be used once the connection has been torn down.
	 */
	private Vector listeners = new Vector();
	private XmlPullParser reader;
	private InputStream is;
	private OutputStream os;
	private XmlWriter writer;
	boolean logoffFlag = false;
	private Socket connection;
	/**
	 * Current event of the main parse loop; parseIq and the other stanza parsers keep their own
	 * local copy instead.
	 */
	private int eventType;
	/**
	 * Stop flag of the main parse loop; the stream:features scan borrows it as its own stop flag
	 * and then sets it back to false.
	 */
	private boolean done = false;
	/**
	 * Never assigned in this class, so it stays 0, which makes sendPresence leave out the priority
	 * element.
	 */
	private int priority;
     /**
      * id and type hold the attributes of the iq that parseIq is handling; both are set to "" when
      * the attribute is missing.
      */
     String id;
    String type;
   /**
    * Passed to XmlWriter; it also decides whether parse skips the first event and whether clean
    * closes the socket.
    */
   private final boolean use_ssl; 
	/**
	 * Only stores the flag; no socket is opened until the thread is started and run executes.
	 */
	public FBCommunicator(boolean use_ssl) {
		this.use_ssl = use_ssl; 
	}

	/**
	 * Setup and reading run in two stages. A failure while opening the socket or parser is
	 * reported through connectionFailed(msg) and ends the thread. During the stream,
	 * NullPointerException and InterruptedIOException are only logged, while any other exception
	 * is also reported to listeners.
	 */
	public void run() {
		try {
			// Blocks this thread until the TCP connection is made or fails.
			connection = new Socket(VOPGlobal.xmppFBServer, VOPGlobal.xmppFBServerPort);
			os = connection.getOutputStream();
			is = connection.getInputStream();
			XmlPullParserFactory factory;
			factory = XmlPullParserFactory.newInstance();
			reader = factory.newPullParser();
			// The reader uses the platform default charset to decode the socket bytes.
			reader.setInput(new InputStreamReader(is));
			writer = new XmlWriter(os,use_ssl);
		} catch (Exception e) {
			APPLog.i("run ()------------------->", ">>" + e.getMessage());
			connectionFailed(e.toString());
			return;
		}

		try {
			startStream();
			parse();
		}

		catch (NullPointerException npE) {
			APPLog.i("run () stack trace of NullPointerException -->", ">>" + npE.getMessage());
		} catch (InterruptedIOException iE) {
			APPLog.i("run () stack trace InterruptedIOException -->", ">>" + iE.getMessage());
		} catch (Exception e) {
			APPLog.i("run () stack trace Exception -->", ">>" + e.getMessage());
			connectionFailed(e.toString());
		}

	}

	/**
	 * The XML declaration is written straight to the raw stream and flushed first, so it goes out
	 * ahead of anything the writer has buffered. No end tag is written for stream:stream, because
	 * every later stanza belongs inside it.
	 */
	public synchronized void startStream() throws IOException {
		os.write("<?xml version=\"1.0\"?>".getBytes());
		os.flush();
		writer.startTag("stream:stream");
		writer.attribute("xmlns:stream", "http://etherx.jabber.org/streams");
		writer.attribute("version", "1.0");
		writer.attribute("xmlns", "jabber:client");
		writer.attribute("to", "chat.facebook.com");
		writer.attribute("xml:lang", "en");
		writer.attribute("xmlns:xml", "http://www.w3.org/XML/1998/namespace");
		writer.flush();
	}
	/**
	 * Sent by parse when the stream features offer neither session nor bind. The server's
	 * challenges then arrive as challenge elements.
	 */
	public synchronized void writeAuth() throws IOException{
		writer.startTag("auth");
		writer.attribute("xmlns", "urn:ietf:params:xml:ns:xmpp-sasl");
		writer.attribute("mechanism", "DIGEST-MD5");
		writer.endTag();
		writer.flush();
	}
	/**
	 * The fixed id bind_resource is what parseIq matches on; it passes the resource part of the
	 * returned jid to onResource.
	 */
	public synchronized void registerResource(String resource) throws IOException {
		writer.startTag("iq");
		writer.attribute("type", "set");
		writer.attribute("id", "bind_resource");
		writer.startTag("bind");
		writer.attribute("xmlns", "urn:ietf:params:xml:ns:xmpp-bind");
		writer.startTag("resource");
		writer.text(resource);
		writer.endTag();
		writer.endTag();
		writer.endTag();
		writer.flush();
	}

	/**
	 * Writes raw bytes, bypassing the writer. With flag true the base64 text becomes the element
	 * content; with flag false an empty response element is sent instead. The response string is
	 * also written to the log.
	 */
	public synchronized void writeResponse(String b64ResponseStr,boolean flag) throws IOException {
		APPLog.i("writeResponse -------------->", ">>>" + b64ResponseStr);
		if(flag){
			os.write(("<response xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\">" + b64ResponseStr + "</response>").getBytes());
			os.flush();
		}
		else{
			os.write("<response xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"/>".getBytes());
			os.flush();
		}
	}

	
	/**
	 * Uses equals-based contains, so adding the same listener twice registers it once.
	 */
	public void addListener(FacebookXmppListener xl) {
		if (!listeners.contains(xl)) {
			listeners.addElement(xl);
		}
	}

	public void removeListener(FacebookXmppListener xl) {
		listeners.removeElement(xl);
	}

	/**
	 * Sends an unavailable presence to the server host. sendPresence catches its own failures, and
	 * in that case onConnFailed("") can fire before the sign-out events.
	 */
	public void logoff() {
		try{
			this.logoffFlag = true;
			sendPresence("chat.facebook.com", null, "unavailable", null, "Logged out", this.priority);
		}catch(Exception e){
			this.connectionFailed();
		}finally {
			// Runs even if sending failed: each listener gets onSignoutCompleteEvent, and then
			// clean runs. If a listener throws, clean is skipped and only the socket reference is
			// cleared.
			Enumeration e;
			try {
				e = listeners.elements();
				FacebookXmppListener xl;
				while (e.hasMoreElements()) {
					xl = (FacebookXmppListener) e.nextElement();
					xl.onSignoutCompleteEvent();

				}
				this.clean();
			} catch (Exception ex) {
				connection = null;
			}

		}
	}
	/**
	 * Closes the writer and both streams, then the socket, and nulls every field including
	 * listeners. An exception at any step prints a trace and skips the remaining steps, including
	 * the nulling.
	 */
	public void clean() {
		try {
			// The writer is closed only when both the parser and the writer exist.
			if(reader != null && writer != null)
			{
				this.writer.close();
			}
			if(os != null)
			{
				os.close();
			}
			if(is != null)
			{
				is.close();
			}
			// The socket itself is closed only when use_ssl is false.
			if(!this.use_ssl)
			{
				if(connection != null)
					connection.close();
			}
			reader = null;
			writer = null;
			os = null;
			is = null;
			connection = null;
			if(listeners != null)
				listeners.removeAllElements();
			listeners = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Empty iq result addressed back to the sender. parseIq sends one of these after every iq it
	 * finishes reading.
	 */
	public synchronized void sendIQResult(String id,String jid)
	{
		try {
			writer.startTag("iq");
			writer.attribute("type", "result");
			writer.attribute("to", jid);
			writer.attribute("id", id);
			writer.endTag();
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * An IOException is only printed; listeners are not told.
	 */
	public synchronized void pingServer() {
		try {
			writer.startTag("iq");
			writer.attribute("type", "get");
			writer.attribute("to", "chat.facebook.com");
			writer.attribute("id", "ping");
			writer.startTag("ping");
			writer.attribute("xmlns", "urn:xmpp:ping");
			writer.endTag();
			writer.endTag();
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every message carries the same fixed id and an active chat-state element. Any failure goes
	 * to connectionFailed(), which notifies listeners with an empty message only while the parser
	 * exists.
	 */
	public synchronized void sendMessage(String to, String msg) {
		try {
			writer.startTag("message");
			writer.attribute("type", "chat");
			writer.attribute("to", to);
			writer.attribute("id", "message-id");
			writer.startTag("body");
			writer.text(msg);
			writer.endTag();
			writer.startTag("active");
			writer.attribute("xmlns", "http://jabber.org/protocol/chatstates");
			writer.endTag();
			writer.endTag();
			writer.flush();
		} catch (Exception e) {
			connectionFailed();
		}
	}

	/**
	 * When the reply has type result and id session, parseIq requests the roster.
	 */
	public synchronized void sessionIq() throws IOException {
		writer.startTag("iq");
		writer.attribute("type", "set");
		writer.attribute("id", "session");
		writer.startTag("session");
		writer.attribute("xmlns", "urn:ietf:params:xml:ns:xmpp-session");
		writer.endTag();
		writer.endTag();
		writer.flush();

	}

	/**
	 * The id iq_version tags the request; the to attribute names the entity being asked.
	 */
	public synchronized void setIqVersion(String name) throws IOException {
		// Ask the entity for its client name, version and OS
		writer.startTag("iq");
		writer.attribute("type", "get");
		writer.attribute("id", "iq_version");
		writer.attribute("to", name);
		writer.startTag("query");
		writer.attribute("xmlns", "jabber:iq:version");
		writer.endTag();
		writer.endTag();
		writer.flush();
	}

	/**
	 * Null arguments are left out, and priority 0 is left out too. The capabilities c element is
	 * always appended. Example: setStatus("away", "", 0) sends a presence holding only
	 * <show>away</show> and the c element.
	 */
	public synchronized void sendPresence(String to, String from, String type, String show, String status, int priority) {
		try {
			writer.startTag("presence");
			if (type != null){
				writer.attribute("type", type);
			}
			if (to != null){
				writer.attribute("to", to);
			}
			if (from != null){
				writer.attribute("from", from);
			}
			if (show != null) {
				writer.startTag("show");
				writer.text(show);
				writer.endTag();
			}
			if (status != null) {
				writer.startTag("status");
				writer.text(status);
				writer.endTag();
			}
			if (priority != 0) {
				writer.startTag("priority");
				writer.text(Integer.toString(priority));
				writer.endTag();
			}
			writer.startTag("c");
			writer.attribute("xmlns", "http://jabber.org/protocol/caps");
			writer.attribute("node", "http://zaldatia.com/caps");
			writer.attribute("ver", "0.12.1");
			writer.attribute("ext", "cs ep-notify html");
			writer.endTag();
			writer.endTag();
			writer.flush();
		} catch (Exception e) {
			connectionFailed();
		}
	}

	public synchronized void setIqPrivate() throws IOException {
		writer.startTag("iq");
		writer.attribute("type", "get");
		writer.attribute("id", "iq-private");
		writer.startTag("query");
		writer.attribute("xmlns", "jabber:iq:private");
		writer.startTag("storage");
		writer.attribute("xmlns", "storage:bookmarks");
		writer.endTag();
		writer.endTag();
		writer.endTag();
		writer.flush();
	}

	public synchronized void setIqDisc() throws IOException {
		writer.startTag("iq");
		writer.attribute("type", "get");
		writer.attribute("id", "iq-disco");
		writer.startTag("query");
		writer.attribute("xmlns", "http://jabber.org/protocol/disco#info");
		writer.endTag();
		writer.endTag();
		writer.flush();
	}

	/**
	 * show and status must not be null, because equals is called on them; empty strings become
	 * null. Example: ("invisible", "Busy", 0) sends type invisible and drops both show and status.
	 */
	public void setStatus(String show, String status, int priority) {
		if (show.equals(""))
			show = null;
		if (status.equals(""))
			status = null;
		if ("invisible".equals(show)) {
			sendPresence(null, null, "invisible", null, null, priority);
		} else {
			sendPresence(null, null, null, show, status, priority);
		}
	}

	/**
	 * The reply's query with xmlns jabber:iq:roster is read in parseIq: each item triggers
	 * onContactEvent, and its closing tag triggers onContactOverEvent.
	 */
	public synchronized void getRoster() throws IOException {
		writer.startTag("iq");
		writer.attribute("id", "roster");
		writer.attribute("type", "get");
		writer.startTag("query");
		writer.attribute("xmlns", "jabber:iq:roster");
		writer.endTag();
		writer.endTag();
		writer.flush();
	}

	/**
	 * Puts the same hash in two x elements, one per avatar namespace. Unlike the other senders, it
	 * does not call flush at the end.
	 */
	public synchronized void setAvatarHash(String hash) throws IOException {
		writer.startTag("presence");
		writer.startTag("x");
		writer.attribute("xmlns", "vcard-temp:x:update");
		writer.startTag("photo");
		writer.text(hash);
		writer.endTag();
		writer.endTag();
		writer.startTag("x");
		writer.attribute("xmlns", "jabber:x:avatar");
		writer.startTag("hash");
		writer.text(hash);
		writer.endTag();
		writer.endTag();
		writer.endTag();
	}

	/**
	 * NICKNAME is written only for a non-empty nickname, and PHOTO only for a non-empty binVal;
	 * pType is written only inside PHOTO.
	 */
	public synchronized void setVcard(String to, String nickname, String pType, String binVal) throws IOException {
		writer.startTag("iq");
		writer.attribute("id", "setvcard");
		writer.attribute("type", "set");
		writer.startTag("vCard");
		writer.attribute("xmlns", "vcard-temp");
		if (nickname != null && !nickname.equals("")) {
			writer.startTag("NICKNAME");
			writer.text(nickname);
			writer.endTag();
		}
		if (binVal != null && !binVal.equals("")) {
			writer.startTag("PHOTO");
			writer.startTag("TYPE");
			writer.text(pType);
			writer.endTag();
			writer.startTag("BINVAL");
			writer.text(binVal);
			writer.endTag();
			writer.endTag();
		}
		writer.endTag();
		writer.endTag();
		writer.flush();
	}

	/**
	 * The reply with id getvcard is read by parseIq, which reports FN as the nickname and BINVAL
	 * as the image.
	 */
	public synchronized void getVcard(String to, String from) throws IOException {
		writer.startTag("iq");
		writer.attribute("id", "getvcard");
		writer.attribute("type", "get");
		writer.attribute("to", to);
		writer.startTag("vCard");
		writer.attribute("xmlns", "vcard-temp");
		writer.attribute("version", "2.0");
		writer.attribute("prodid", "-//HandGen//NONSGML vGen v1.0//EN");
		writer.endTag();
		writer.endTag();
		writer.flush();
	}

	/**
	 * Reads events until the stream closes, handing each top-level start tag to its handler. Every
	 * handler consumes its element up to the closing tag, so the next event here is a sibling or
	 * the end of the stream.
	 */
	private void parse() {
		try {
			this.done = false;
			// Consumes one event before the loop. When it is not skipped, the opening stream tag
			// falls through every branch below, so both paths end up in the same place.
			if (!use_ssl) {
				reader.next(); // move to next
			}
			while (!done) {
				eventType = reader.next();
				String tmp = null;
				// Text and end-of-document events have no name; mapping them to "" lets the equals
				// checks below run safely.
				if (reader.getName() == null){
					tmp = "";
				} else {
					tmp = reader.getName();
				}
				if (eventType == XmlPullParser.START_TAG) {
					// /////////////////////////////////////////
					// /
					// / Actual Message
					// /
					// /////////////////////////////////////////
					if (tmp.equals("message")) {
						parseMessage();
					}
					// /////////////////////////////////////////
					// /
					// / Presence
					// /
					// /////////////////////////////////////////
					else if (tmp.equals("presence")) {
						parsePresence();
					}
					// /////////////////////////////////////////
					// /
					// / IQ Responces
					// /
					// /////////////////////////////////////////
					else if (tmp.equals("iq")) {
						parseIq();
					}
					// /////////////////////////////////////////
					// /
					// / SASL negotiation
					else if (tmp.equals("challenge")) {
						// The challenge text is read up to its end tag and passed to each
						// listener; the answer is expected through writeResponse.
						String challenge = parseText();
						Enumeration e = listeners.elements();
						while (e.hasMoreElements()) {
							FacebookXmppListener xl = (FacebookXmppListener) e.nextElement();
							xl.onChallenge(challenge);
						}
						
					} else if (tmp.equals("failure")) {
						// Steps one event further and reports that event's name, which is the
						// condition child when it follows directly, as the reason for failure.
						reader.next();
						Enumeration e = listeners.elements();
						while (e.hasMoreElements()) {
							FacebookXmppListener xl = (FacebookXmppListener) e.nextElement();
							xl.onAuthFailed(reader.getName(),"",true,null);
						}
					} else if (tmp.equals("success")) {
						// After SASL success the server starts a new stream, with its own XML
						// declaration and stream tag. Pointing the parser at a fresh reader over
						// the same socket stream lets it accept that new document.
						reader.setInput(new InputStreamReader(is));
						Enumeration e = listeners.elements();
						while (e.hasMoreElements()) {
							FacebookXmppListener xl = (FacebookXmppListener) e.nextElement();
							xl.onSuccess();
						}
					}
					// /////////////////////////////////////////
					// /
					// / Server stream features
					// / stream:features
					// /////////////////////////////////////////
					/*
					 * A session or bind feature means authentication is done,
					 * otherwise SASL authentication is started.
					 */

					else if (tmp.equals("stream:features")) {
						// Set when the features offer session or bind, which means authentication
						// has already taken place.
						boolean isSecondFeature = false;
						// Reads through the features to </stream:features> using done as the stop
						// flag; done is reset right after so the outer loop keeps going.
						while (!done) {
							eventType = reader.next();
							String name = null;
							if ((name = reader.getName()) != null){
								if (eventType == XmlPullParser.START_TAG) {
									if(name.equals("session")){
										isSecondFeature = true;
									} else if(name.equals("bind")){
										isSecondFeature = true;										
									}
								}
							}
							if (eventType == XmlPullParser.END_TAG && name != null) {
								if (name.equals("stream:features")) {
									done = true;
								}
							}
						}
						done = false;
						if(isSecondFeature){
							Enumeration e = listeners.elements();
							while (e.hasMoreElements()) {
								FacebookXmppListener xl = (FacebookXmppListener) e.nextElement();
								xl.onAuth();
							}
						} else{
							writeAuth();
						}
					}
				} else if ((eventType == XmlPullParser.END_TAG) && tmp.equals("stream:stream")) {
					this.done = true;
				} else if (eventType == XmlPullParser.END_DOCUMENT) {
					// The connection ended without the stream's end; the parser would return this forever.
					throw new EOFException("stream ended");
				}
			}
			// After a normal exit the parser sits on the </stream:stream> end tag, so each
			// listener gets onStreamCloseEvent.
			if(reader.getName().equalsIgnoreCase("stream:stream") && reader.getEventType() == XmlPullParser.END_TAG){
				Enumeration e = listeners.elements();
				while (e.hasMoreElements()) {
					FacebookXmppListener xl = (FacebookXmppListener) e.nextElement();
					xl.onStreamCloseEvent();
				}
			}
		}

		catch (NullPointerException npE) {

			// NullPointerException and interrupted I/O are printed only; no listener is told.
			npE.printStackTrace();
		} catch (InterruptedIOException iE) {

			iE.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
			// A drop or a parse error, not a close of our own (logoff, disconnect), is reported.
			if (connection != null && !connection.isClosed())
				connectionFailed(e.toString());
		}
		// Reached on every exit path, so listeners are removed and the streams closed even after a
		// normal stream close.
		this.clean();
	}

	private void responseBack() {
		Enumeration e = listeners.elements();
		while (e.hasMoreElements()) {
			FacebookXmppListener xl = (FacebookXmppListener) e.nextElement();
			xl.onConnectionClosed();
		}
	}

	/**
	 * Reads type, id and from into fields, mapping null to "", and picks a branch by the type and
	 * id pair. Each branch reads up to </iq>, and then an acknowledgement is sent. Any exception
	 * is printed and swallowed, so parse carries on with the next event.
	 */
	private void parseIq() throws IOException {
		
		type = reader.getAttributeValue(null, "type");
		type = type == null ? "" : type;
		id = reader.getAttributeValue(null, "id");
		id = id == null ? "" : id;
		
		String from = reader.getAttributeValue(null, "from");

		from = from == null ? "" : from;
		if (id.equals("getvcard")) {
			APPLog.i(type+" -----------praseIq()------------"+id, ">>");
		}
		try {
			int eventType;
			// /////////////////////////////////////////
			// /
			// / to check startup of some session
			// /
			// /////////////////////////////////////////
			if (type.equals("result") && id.equals("session")) {
				while (true) {
					eventType = reader.next();
					if (eventType == XmlPullParser.END_TAG && reader.getName().equals("iq")) {
						break;
					}
				}

				// Session established, request the roster
				getRoster();
			}
			// /////////////////////////////////////////
			// /
			// / get current resource
			// / use to create full jid
			// /////////////////////////////////////////
			else if (type.equals("result") && id.equals("bind_resource")) {
				// The jid text goes to onResource with everything from the first slash on.
				// Example: "u@host/res" gives "/res", slash included.
				String jid = "";
				while (true) {
					eventType = reader.next();
					// Events named bind are passed over without action.
					if ("bind".equals(reader.getName())) {
					} else if (reader.getName() != null && reader.getName().equals("jid")) {
						jid = parseText();
					} else if (eventType == XmlPullParser.END_TAG && reader.getName().equals("iq")) {
						Enumeration e = listeners.elements();
						while (e.hasMoreElements()) {
							FacebookXmppListener xl = (FacebookXmppListener) e.nextElement();
							xl.onResource(jid.substring(jid.indexOf('/')));
						}
						break;
					}
				}
			}
			// /////////////////////////////////////////
			// /
			// / to handle auth failed messages
			// /
			// /////////////////////////////////////////
			else if (type.equals("error") && id.equals("auth")) {
				// Each error child's code attribute is joined to its text, for example "401:
				// text", and sent to onAuthFailed with the flag false.
				while (true) {
					eventType = reader.next();
					if (reader.getName() == null){
						continue;
					} else if (reader.getName().equals("error")) {
						String code = null;
						code = reader.getAttributeValue(null, "code");
						Enumeration e = listeners.elements();
						while (e.hasMoreElements()) {
							FacebookXmppListener xl = (FacebookXmppListener) e.nextElement();
							xl.onAuthFailed(code + ": " + parseText(),null,false,null);
						}
					} else if (eventType == XmlPullParser.END_TAG && reader.getName().equals("iq")) {
						break;
					}
				}
			}
			// /////////////////////////////////////////
			// /
			// / Resource binding for new client
			// /
			// /////////////////////////////////////////
			else if ((type.equals("result") && id != null && id.equals("res_binding")) || id.equals("auth")) {
				// Because && binds tighter than ||, this branch also catches id auth with any type
				// except error, since that case was taken above. At </iq> listeners get onAuth,
				// and then an initial presence carrying only the caps element is sent.
				while (true) {
					eventType = reader.next();
					String tagname;
					if ((tagname = reader.getName()) != null){
						if (reader.getEventType() == XmlPullParser.START_TAG && tagname.equals("jid")) {
							reader.next();
							String rsp_jid = reader.getText();
							int indx = rsp_jid.indexOf('/');
						} else if (eventType == XmlPullParser.END_TAG && tagname.equals("iq")) {
							Enumeration e = listeners.elements();
							while (e.hasMoreElements()) {
								FacebookXmppListener xl = (FacebookXmppListener) e.nextElement();
								xl.onAuth();
							}
							// //////////////////////////////////
							// /
							// / initial presence
							// /
							// //////////////////////////////////
							sendPresence(null, null, null, null, null, priority);
							break;
						}
					}
				}
			}
			// /////////////////////////////////////////
			// /
			// / received vcard
			// /
			// /////////////////////////////////////////
			else if (type.equals("result") && id != null && id.equals("getvcard")) {
				// FN, not NICKNAME, is read as the nickname, and BINVAL as the image. The inner
				// loops stop at </PHOTO> and </vCard>, and the from of the iq identifies whose
				// card it is.
				String nickname = "";
				String image = "";
				while (true) {
					eventType = reader.next();
					if ((reader.getName() != null && reader.getName().equalsIgnoreCase("vCard"))) {
						do {
							eventType = reader.next();
							if ((reader.getName() != null && reader.getName().equalsIgnoreCase("FN"))) {
								nickname = parseText();
							}
							else if (reader.getName() != null && reader.getName().equalsIgnoreCase("PHOTO")) {
								do {
									eventType = reader.next();
									if ((reader.getName() != null && reader.getName().equals("BINVAL"))) {
										image = parseText();
									}
									else if ((reader.getName() != null && reader.getName().equals("TYPE"))) {
										parseText();
									}
								} while ((eventType != XmlPullParser.END_TAG)
										|| !(reader.getName() != null && reader.getName().equalsIgnoreCase("PHOTO")));
							}
						} while ((eventType != XmlPullParser.END_TAG)
								|| !(reader.getName() != null && reader.getName().equalsIgnoreCase("vCard")));
						Enumeration e = listeners.elements();
						while (e.hasMoreElements()) {
							FacebookXmppListener xl = (FacebookXmppListener) e.nextElement();
							xl.onVcardEvent(from, nickname, image);
						}
					}
					if ((eventType == XmlPullParser.END_TAG) && (reader.getName() != null && reader.getName().equalsIgnoreCase("iq"))) {
						break;
					}
				}
			}
			else if (!type.equals("error")) {
				// Every other non-error iq: looks for a query or x start tag and handles it
				// according to its namespace.
				while (true) {
					eventType = reader.next();
					if (eventType == XmlPullParser.START_TAG
							&& (reader.getName() != null && (reader.getName().equals("query") || reader
									.getName().equals("x")))) {
						// Covers roster replies and roster-exchange items. A missing jid, name or
						// subscription is passed on as "".
						if ((reader.getAttributeValue(null, "xmlns") != null && (reader.getAttributeValue(null,
								"xmlns").equals("jabber:iq:roster") || reader.getAttributeValue(null, "xmlns")
								.equals("http://jabber.org/protocol/rosterx")))) {
							while (true) {
								eventType = reader.next();
								String jid, name;
								if (eventType == XmlPullParser.START_TAG && reader.getName() != null
										&& reader.getName().equals("item")) {
									type = reader.getAttributeValue(null, "type");
									jid = reader.getAttributeValue(null, "jid");
									if (jid == null)
										jid = "";
									name = reader.getAttributeValue(null, "name");
									if (name == null)
										name = "";
									String subscription = reader.getAttributeValue(null, "subscription");
									if (subscription == null)
										subscription = "";
									boolean check = true;
									if (check) {
										Enumeration e = listeners.elements();
										while (e.hasMoreElements()) {
											FacebookXmppListener xl = (FacebookXmppListener) e.nextElement();
											xl.onContactEvent(jid, name, "", subscription);
										}
									}
								} else if (eventType == XmlPullParser.END_TAG && reader.getName() != null
										&& (reader.getName().equals("query") || reader.getName().equals("x"))) {
									Enumeration e = listeners.elements();
									while (e.hasMoreElements()) {
										FacebookXmppListener xl = (FacebookXmppListener) e.nextElement();
										xl.onContactOverEvent();
									}
									break;
								}
							}
						} else if (reader.getAttributeValue(null, "xmlns") != null
								&& reader.getAttributeValue(null, "xmlns").equals("jabber:iq:version")) {
							// An incoming version query: the request is read to </iq>, and then a
							// reply with fixed client name, version and OS strings goes back to
							// the sender with the same id.
							while (true) {
								eventType = reader.next();
								if (eventType == XmlPullParser.END_TAG && reader.getName() != null
										&& reader.getName().equals("iq")) {
									break;
								}
							}
							// Send client version
							synchronized (this) {
								writer.startTag("iq");
								writer.attribute("type", "result");
								writer.attribute("id", id);
								writer.attribute("to", from);
								writer.startTag("query");
								writer.attribute("xmlns", "jabber:iq:version");
								writer.startTag("name");
								writer.text("Psi");
								writer.endTag();
								writer.startTag("version");
								writer.text("0.12.1");
								writer.endTag();
								writer.startTag("os");
								writer.text("Windows Vista");
								writer.endTag();
								writer.endTag();
								writer.endTag();
							}
						} else {
							while (true) {
								eventType = reader.next();
								if (eventType == XmlPullParser.END_TAG && reader.getName() != null
										&& reader.getName().equals("iq")) {
									break;
								}
							}
						}
					} else if (eventType == XmlPullParser.END_TAG && reader.getName() != null
							&& reader.getName().equals("iq")) {
						break;
					}
				}
			}
			// /////////////////////////////////////////
			// /
			// / Error responses
			// /
			// /////////////////////////////////////////
			else {
				// Error replies are read to </iq> with no listener call.
				while (true) {
					eventType = reader.next();
					String tagname;
					if (eventType == XmlPullParser.END_TAG && (tagname = reader.getName()).equals("iq")) {
						break;
					}
				}
			}
			// ////////////////////////Send Ack///////////////////////////
			sendIQResult(id, from);
		} catch (Exception e) {
			System.out.println("here in exception-->");
			e.printStackTrace();
		}
	}

	/**
	 * Collects show, status and the photo hash from an x child. Only available presence (no type)
	 * and unavailable presence reach listeners, and unavailable is reported with show "na". Other
	 * types are read and dropped, and every exception is swallowed.
	 */
	private void parsePresence() throws IOException {

		String from = reader.getAttributeValue(null, "from");
		String type = reader.getAttributeValue(null, "type");
		String status = "", show = "", hash = "";
		boolean done = false;
		int eventType;
		try {
			while (!done) {
				eventType = reader.next();
				String tmp;
				if (reader.getName() == null){
					tmp = "";
				} else {
					tmp = reader.getName();
				}
				if (eventType == XmlPullParser.START_TAG) {
					if (tmp.equals("status")) {
						status = parseText();
					} else if (tmp.equals("show")) {
						show = parseText();
					} else if (tmp.equals("x")) {
						// Reuses the local done flag to read to </x>, then resets it so the outer
						// loop continues to </presence>.
						while (!done) {
							eventType = reader.next();
							String name;
							if ((name = reader.getName()) != null) {
								if (name.equalsIgnoreCase("photo")) {
									hash = parseText();
									if (hash == null) {
										hash = "empty";
									}
								}
							}
							if (eventType == XmlPullParser.END_TAG && name != null) {
								if (name.equals("x")) {
									done = true;
								}
							}
						}
						done = false;
					}
				}
				else if (eventType == XmlPullParser.END_TAG) {
					if (tmp.equals("presence")) {
						done = true;
					}
				}
			}
			if (type == null) {
				Enumeration e = listeners.elements();
				while (e.hasMoreElements()) {
					FacebookXmppListener xl = (FacebookXmppListener) e.nextElement();
					xl.onStatusEvent(from, show, status, hash);
				}
			} else if (type.equals("unavailable")) {
				Enumeration e = listeners.elements();
				while (e.hasMoreElements()) {
					FacebookXmppListener xl = (FacebookXmppListener) e.nextElement();
					xl.onStatusEvent(from, "na", status, hash);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Gathers the body and skips subject text. Messages without a body produce no event. Chat,
	 * normal and headline messages go to onMessageEvent with headline marked as a nudge, and any
	 * other type with a body goes to onAuthFailed along with that type.
	 */
	private void parseMessage() throws Exception {
		int eventType;
		String from = reader.getAttributeValue(null, "from");
		String type = reader.getAttributeValue(null, "type");
		if (type == null) type = "normal"; // no type: a normal message (RFC 6121), shown like a chat
		String body = null;
		boolean done = false;
		while (!done) {
			eventType = reader.next();
			// Null for text events; a start tag always has a name, so the equals calls in the
			// START_TAG branch are safe.
			String tmp = reader.getName();
			if (eventType == XmlPullParser.START_TAG) {
				if (tmp.equals("body")) {
					body = parseText();
				} else if (tmp.equals("subject")) {
					parseText();
				} else if (tmp.equals("active")) {
				} else if (tmp.equals("composing")) {
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (tmp == null){
					continue;
				} else if (tmp.equals("message")) {
					done = true;
				}
			}
		}
		if (body != null && (type.equals("chat") || type.equals("normal") || type.equals("headline"))) {
			boolean isNudge = false;
			if (type.equals("headline")) {
				isNudge = true;
			}
			Enumeration e = listeners.elements();
			while (e.hasMoreElements()) {
				FacebookXmppListener xl = (FacebookXmppListener) e.nextElement();
				// The sender loses its resource part. Example: "a@host/phone" is reported as
				// "a@host", and a sender with no slash is passed on unchanged.
				xl.onMessageEvent((from.indexOf('/') == -1 ? from : from.substring(0, from.indexOf('/'))), body, isNudge);

			}
		} else if (body != null) {
			Enumeration e = listeners.elements();
			while (e.hasMoreElements()) {
					FacebookXmppListener xl = (FacebookXmppListener) e.nextElement();
					xl.onAuthFailed(body,from,true,type);
			}
		}
	}

	/**
	 * Called with the parser on a start tag. Joins all text events until an event carrying that
	 * same name, which for a flat element is its end tag, and leaves the parser there. Example:
	 * <status>Away</status> returns "Away", and an empty element returns "". An exception stops
	 * the loop and returns whatever text has been gathered so far.
	 */
	private String parseText() throws Exception {

		String tmp, endTagName;

		int localEventType;
		endTagName = reader.getName();
		StringBuffer text = new StringBuffer("");
		localEventType = reader.next();
		try {
			while (endTagName != null && !endTagName.equals(reader.getName())) {
				if (localEventType == XmlPullParser.TEXT) {
					tmp = reader.getText();
					text.append(tmp);
				}
				localEventType = reader.next();
			}
		} catch (Exception e) {
		}
		return text.toString();
	}

	private void parseIgnore() throws Exception {

		reader.next();
	}

	/**
	 * Closes the writer, then notifies listeners with an empty message, but only while the parser
	 * exists.
	 */
	private void connectionFailed() {
		if (writer != null)
			writer.close();
		if (reader != null) {
			Enumeration e = listeners.elements();
			while (e.hasMoreElements()) {
				((FacebookXmppListener)e.nextElement()).onConnFailed("");
			}
		}

	}

	/**
	 * Closes only the writer, not the socket. It notifies listeners only while the list exists, so
	 * it is silent once clean has run.
	 */
	private void connectionFailed(String msg) {
		if (writer != null)
			writer.close();
		if (listeners != null) {
			Enumeration e = listeners.elements();
			while (e.hasMoreElements()) {
				FacebookXmppListener xl = (FacebookXmppListener) e.nextElement();
				xl.onConnFailed(msg);
			}
		}

	}
}
