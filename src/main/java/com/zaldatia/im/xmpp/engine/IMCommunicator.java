package com.zaldatia.im.xmpp.engine;

import java.io.IOException;
import java.util.Vector;

/**
 * The XMPP client of the vendor's IM server and its gateways.
 */
public class IMCommunicator extends Thread {

	private final String username;
	private final String password;
	private final String resource;
	private final int priority;
	private final String host;
	private final String port;
	private final boolean use_ssl;
	private final Vector<IMXmppListener> listeners = new Vector<IMXmppListener>();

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
	}

	public void sendMessage(String to, String message) {
	}

	public void askServerForCredentials(String service) {
	}

	public void getRoster(String from) throws IOException {
	}

	public void sendPresence(String to, String from, String type, String show, String status, int priority) {
	}

	public void register(String service, String username, String password) {
	}

	public void unRegister(String service) {
	}

	public void deleteContact(String from, String service, String jid, String subscription) {
	}

	public void saveContact(String from, String service, String jid, String name, String group, String subscription) {
	}

	public void subscribe(String jid, String from) {
	}

	public void subscribed(String jid, String from) {
	}

	public void unsubscribed(String jid) {
	}

	public void getVcard(String to, String from) throws IOException {
	}

	public void logoff() {
	}

	public void pingServer() {
	}
}
