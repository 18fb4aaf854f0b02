package com.zaldatia.im.xmpp.engine;

/**
 * Base64 (RFC 4648, padded, no line breaks) for the SASL exchange.
 */
public class Base64 {

	public static byte[] decode(String text) {
		// Surrounding whitespace is dropped. Inner whitespace or characters outside the alphabet
		// throw IllegalArgumentException.
		return java.util.Base64.getDecoder().decode(text.trim());
	}

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
