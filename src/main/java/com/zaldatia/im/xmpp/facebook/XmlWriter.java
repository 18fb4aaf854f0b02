/*
 * Keeps a stack of open tag names. endTag() writes "/>" when nothing followed the start tag, and
 * otherwise writes the matching close tag. For example, startTag("presence"), attribute("to","x"),
 * endTag() writes "<presence to='x'/>". Output is buffered by the OutputStreamWriter, so it
 * reaches the stream only on flush().
 */
package com.zaldatia.im.xmpp.facebook;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Stack;

/**
 * Writes XMPP stanzas as UTF-8 to the connection's stream. A start tag stays open for its
 * attributes until content, another tag, its end or flush() follows.
 */
public class XmlWriter {

	private final Writer writer;
	private final Stack<String> tags = new Stack<String>();
	private boolean tagOpen;

	public XmlWriter(OutputStream os, boolean use_ssl) throws IOException {
		writer = new OutputStreamWriter(os, "UTF-8");
	}

	public void startTag(String name) throws IOException {
		closeStartTag();
		writer.write("<" + name);
		tags.push(name);
		tagOpen = true;
	}

	public void attribute(String name, String value) throws IOException {
		// A null value leaves the attribute out. Attributes belong to the start tag that is still
		// open.
		if (value != null) {
			writer.write(" " + name + "='" + escape(value) + "'");
		}
	}

	public void text(String text) throws IOException {
		closeStartTag();
		if (text != null) {
			writer.write(escape(text));
		}
	}

	public void endTag() throws IOException {
		// The stack supplies the name for the closing tag; popping an empty Stack throws
		// EmptyStackException.
		String name = tags.pop();
		if (tagOpen) {
			writer.write("/>");
			tagOpen = false;
		} else {
			writer.write("</" + name + ">");
		}
	}

	public void flush() throws IOException {
		closeStartTag();
		writer.flush();
	}

	public void close() {
		try {
			writer.close();
		} catch (IOException e) {
			// the connection is going away anyway
		}
	}

	private void closeStartTag() throws IOException {
		if (tagOpen) {
			writer.write(">");
			tagOpen = false;
		}
	}

	private static String escape(String s) {
		// The string is escaped in one pass, so characters already escaped are not escaped again.
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '\'': sb.append("&apos;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
