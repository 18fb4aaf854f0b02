package com.zaldatia.im.utils;

/**
 * Holds a logging hook that discards its input.
 */
public class VPFactory {

	/**
	 * Logging hook; currently does nothing.
	 */
	public static void log(String info) {
	}
}
