/*
 * Starts the messenger login and pulls each gateway's stored credentials from the server, saving
 * any that arrive in local settings. getUserCredentials asks for six gateways, and each answer
 * comes back through credentialsReceived. That method writes "user#password#true", which
 * VOPIMGatewaySettingsList later parses with auto-login on.
 */
package com.zaldatia.im.ui;

import android.app.Activity;

import com.zaldatia.im.listeners.VOPCredentialsListener;
import com.zaldatia.im.utils.VOPGateWayInformation;
import com.zaldatia.im.utils.VOPIMCommunicationHandler;

public class VOPIMLogin implements VOPCredentialsListener {

	/**
	 * Shared communication handler, taken once in the constructor.
	 */
	private VOPIMCommunicationHandler connection;

	/**
	 * Context passed to the settings store when credentials are saved.
	 */
	private Activity activity;
	private String serverSideUsername;
	private String serverSidePassword;
	private String serverSideGateway;

	public VOPIMLogin(Activity _activity) {
		activity = _activity;
		connection = VOPIMCommunicationHandler.getInstance();
	}

	public void messengerLogin(String vopUsername, String vopPassword) {
		connection.login(vopUsername, vopPassword);
	}

	public void getUserCredentials() {

		// Only these six gateways are requested; facebook and twitter credentials are not fetched
		// here.
		connection.getUserCredentialsFromServer("msn");
		connection.getUserCredentialsFromServer("yahoo");
		connection.getUserCredentialsFromServer("gtalk");
		connection.getUserCredentialsFromServer("skype");
		connection.getUserCredentialsFromServer("aim");
		connection.getUserCredentialsFromServer("icq");

	}

	public void credentialsReceived(String username, String password,
			String gateway) {

		serverSideUsername = username;
		serverSidePassword = password;
		serverSideGateway = gateway;
		
		// An empty username skips saving, so any value already stored stays, and a gateway name
		// that matches none of the six is ignored. Example: ("ann", "pw", "YAHOO") stores
		// "ann#pw#true" as the yahoo credentials.
		if(serverSideUsername.length()>0)
		{

		if (serverSideGateway.equalsIgnoreCase("msn"))
			VOPGateWayInformation.getGateWayInformation().setMSNCredentials(
					activity,
					serverSideUsername	+ "#" + serverSidePassword+ "#" + "true");
		
		else if (serverSideGateway.equalsIgnoreCase("yahoo"))
			VOPGateWayInformation.getGateWayInformation().setyahooCredentials(
					activity,
					serverSideUsername + "#" + serverSidePassword+ "#" + "true");
		else if (serverSideGateway.equalsIgnoreCase("gtalk"))
			VOPGateWayInformation.getGateWayInformation().setGTalkCredentials(
					activity,
					serverSideUsername + "#" + serverSidePassword+ "#" + "true");
		else if (serverSideGateway.equalsIgnoreCase("skype"))
			VOPGateWayInformation.getGateWayInformation().setSkypeCredentials(
					activity,
					serverSideUsername + "#" + serverSidePassword+ "#" + "true");

		else if (serverSideGateway.equalsIgnoreCase("aim"))
			VOPGateWayInformation.getGateWayInformation().setAIMCredentials(
					activity,
					serverSideUsername + "#" + serverSidePassword+ "#" + "true");

		else if (serverSideGateway.equalsIgnoreCase("icq"))
			VOPGateWayInformation.getGateWayInformation().setICQCredentials(
					activity,
					serverSideUsername + "#" + serverSidePassword+ "#" + "true");
		}
		
		
		
	}

}
