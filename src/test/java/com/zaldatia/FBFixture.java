package com.zaldatia;

import com.zaldatia.im.global.VOPGlobal;

import java.util.Arrays;

import standin.FacebookChat;
import standin.XmppDomain;

/** The app signed in to the IM server, and a Facebook account of the user's on the Facebook stand-in. */
class FBFixture {

	final IMFixture im = new IMFixture("secret");
	final XmppDomain chat = FacebookChat.chat();
	final String name = "fb" + IMFixture.fresh();
	final String me = FacebookChat.account(name, "pass");

	FBFixture() throws Exception {
	}

	/** Another Facebook user, already the user's friend. */
	String friend(String friendName) {
		String friend = IMFixture.fresh() + "@" + FacebookChat.DOMAIN;
		chat.friends(me, "Me", friend, friendName);
		return friend;
	}

	/** Signs in on the IM tab, then enters the Facebook account in the IM settings' Facebook row. */
	void signIn(String password) {
		im.openIm();
		im.await(() -> VOPGlobal.isZaldatiaLogin);
		// Row 5 of the IM settings is the Facebook row.
		IMGatewayTest.openNetwork(im, 5);
		IMGatewayTest.save(im, name + "@facebook.com", password, false);
	}

	/** Signs in to Facebook and waits for the list to show these rows. */
	void signedIn(String... rows) {
		signIn("pass");
		// Waits until the login flag is set and the rows equal these, in this order.
		im.await(() -> VOPGlobal.isFBLogin && im.rows().equals(Arrays.asList(rows)));
	}
}
