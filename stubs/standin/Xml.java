package standin;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the XMPP stand-in (see XmppServer): the XML of an XMPP stream, read element by element
 * from a socket as it arrives, and written back. Plain JDK, no namespaces (names keep their
 * prefix, as in "stream:stream").
 */
public class Xml {

	/** One element with its attributes, children and text. */
	public static class Element {
		public final String name;
		public final Map<String, String> attrs = new LinkedHashMap<String, String>();
		public final List<Element> children = new ArrayList<Element>();
		public final StringBuilder text = new StringBuilder();

		public Element(String name) {
			this.name = name;
		}

		public String attr(String key) {
			return attrs.get(key);
		}

		public Element set(String key, String value) {
			if (value == null) {
				attrs.remove(key);
			} else {
				attrs.put(key, value);
			}
			return this;
		}

		/** The first child of that name (any namespace), or null. */
		public Element child(String childName) {
			for (Element child : children) {
				if (child.name.equals(childName)) {
					return child;
				}
			}
			return null;
		}

		/** The text of the first child of that name, or null when there is no such child. */
		public String childText(String childName) {
			Element child = child(childName);
			return child == null ? null : child.text.toString();
		}

		public Element add(Element child) {
			children.add(child);
			return this;
		}

		/** Adds a child holding only text, unless the text is null. */
		public Element add(String childName, String childText) {
			if (childText != null) {
				Element child = new Element(childName);
				child.text.append(childText);
				children.add(child);
			}
			return this;
		}

		public Element copy() {
			Element copy = new Element(name);
			copy.attrs.putAll(attrs);
			copy.text.append(text);
			for (Element child : children) {
				copy.children.add(child.copy());
			}
			return copy;
		}

		public String toString() {
			StringBuilder sb = new StringBuilder("<").append(name);
			for (Map.Entry<String, String> attr : attrs.entrySet()) {
				sb.append(' ').append(attr.getKey()).append("='").append(escape(attr.getValue())).append('\'');
			}
			if (children.isEmpty() && text.length() == 0) {
				return sb.append("/>").toString();
			}
			sb.append('>').append(escape(text.toString()));
			for (Element child : children) {
				sb.append(child);
			}
			return sb.append("</").append(name).append('>').toString();
		}
	}

	public static Element element(String name, String... keyValues) {
		Element element = new Element(name);
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			element.set(keyValues[i], keyValues[i + 1]);
		}
		return element;
	}

	public static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;")
				.replace("\"", "&quot;");
	}

	static String unescape(String s) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < s.length()) {
			int amp = s.indexOf('&', i);
			int semi = amp < 0 ? -1 : s.indexOf(';', amp);
			if (semi < 0) {
				sb.append(s.substring(i));
				break;
			}
			sb.append(s, i, amp);
			String entity = s.substring(amp + 1, semi);
			if (entity.startsWith("#x")) {
				sb.appendCodePoint(Integer.parseInt(entity.substring(2), 16));
			} else if (entity.startsWith("#")) {
				sb.appendCodePoint(Integer.parseInt(entity.substring(1)));
			} else {
				// An entity other than the five predefined ones becomes empty text here, whereas a
				// conforming XML parser rejects the document.
				sb.append(entity.equals("lt") ? "<" : entity.equals("gt") ? ">" : entity.equals("amp") ? "&"
						: entity.equals("apos") ? "'" : entity.equals("quot") ? "\"" : "");
			}
			i = semi + 1;
		}
		return sb.toString();
	}

	/**
	 * Reads a stream: the stream header comes back as an element of its own (without children),
	 * then each top-level element once it is complete; null at the end of the stream or of the
	 * socket.
	 */
	public static class StreamReader {
		private final Reader in;
		private boolean inStream;

		public StreamReader(Reader in) {
			this.in = in;
		}

		/** The peer starts a new stream on the same socket (after authentication). */
		public void restart() {
			inStream = false;
		}

		public Element next() throws IOException {
			List<Element> stack = new ArrayList<Element>();
			StringBuilder text = new StringBuilder();
			int c;
			while ((c = in.read()) >= 0) {
				if (c != '<') {
					text.append((char) c);
					continue;
				}
				if (!stack.isEmpty()) {
					stack.get(stack.size() - 1).text.append(unescape(text.toString()));
				}
				text.setLength(0);
				String tag = readTag();
				if (tag == null) {
					return null;
				}
				// Comments, processing instructions and CDATA sections are skipped whole, so CDATA
				// text is lost, whereas an XML parser keeps it as element text.
				if (tag.startsWith("?") || tag.startsWith("!")) {
					continue;
				}
				if (tag.startsWith("/")) {
					if (stack.isEmpty()) {
						return null; // </stream:stream>
					}
					Element done = stack.remove(stack.size() - 1);
					if (stack.isEmpty()) {
						return done;
					}
					continue;
				}
				boolean empty = tag.endsWith("/");
				Element element = parseTag(empty ? tag.substring(0, tag.length() - 1) : tag);
				if (!inStream) {
					inStream = true;
					return element;
				}
				if (!stack.isEmpty()) {
					stack.get(stack.size() - 1).children.add(element);
				}
				if (!empty) {
					stack.add(element);
				} else if (stack.isEmpty()) {
					return element;
				}
			}
			return null;
		}

		private String readTag() throws IOException {
			StringBuilder sb = new StringBuilder();
			char quote = 0;
			int c;
			while ((c = in.read()) >= 0) {
				if (quote == 0 && c == '>') {
					return sb.toString().trim();
				}
				if (c == '\'' || c == '"') {
					quote = quote == 0 ? (char) c : (quote == c ? 0 : quote);
				}
				sb.append((char) c);
			}
			return null;
		}

		private static Element parseTag(String tag) {
			int i = 0;
			while (i < tag.length() && !Character.isWhitespace(tag.charAt(i))) {
				i++;
			}
			Element element = new Element(tag.substring(0, i));
			while (true) {
				int eq = tag.indexOf('=', i);
				if (eq < 0) {
					return element;
				}
				String key = tag.substring(i, eq).trim();
				int open = eq + 1;
				while (tag.charAt(open) != '\'' && tag.charAt(open) != '"') {
					open++;
				}
				int close = tag.indexOf(tag.charAt(open), open + 1);
				element.attrs.put(key, unescape(tag.substring(open + 1, close)));
				i = close + 1;
			}
		}
	}
}
