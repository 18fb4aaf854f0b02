package com.zaldatia.im.xmpp.facebook;

import java.io.IOException;

/**
 * Base64 decoding of vCard photos (BINVAL), which may hold line breaks and other whitespace.
 */
public class Base64 {

	public static byte[] decode(String text) throws IOException {
		try {
			// The MIME decoder skips line breaks and characters outside the alphabet. Other
			// faults, such as bad padding, are thrown as IOException.
			return java.util.Base64.getMimeDecoder().decode(text);
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage());
		}
	}
}
