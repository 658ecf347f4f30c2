// Part of the stand-in for the app's cloud services (see StubServer): a small JSON reader and
// writer so the stand-in runs on the bare JDK. Objects are LinkedHashMaps, arrays ArrayLists,
// numbers Long or Double.
package com.welvavex.stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Accepts more than standard JSON. An unknown escape gives the character after the backslash, so
 * \x reads as x, and a number is any run of + - digits . e E, so forms such as +1 or 01 read as
 * Long 1.
 */
final class Json {
	private final String text;
	private int pos;

	private Json(String text) {
		this.text = text;
	}

	static Object parse(String text) {
		Json reader = new Json(text);
		reader.skipSpace();
		Object value = reader.readValue();
		reader.skipSpace();
		if (reader.pos != text.length()) {
			throw reader.error("trailing text");
		}
		return value;
	}

	private IllegalArgumentException error(String what) {
		return new IllegalArgumentException("JSON " + what + " at " + pos);
	}

	private void skipSpace() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
	}

	private Object readValue() {
		if (pos >= text.length()) {
			throw error("ends early");
		}
		char c = text.charAt(pos);
		switch (c) {
		case '{':
			return readObject();
		case '[':
			return readArray();
		case '"':
			return readString();
		case 't':
			expect("true");
			return Boolean.TRUE;
		case 'f':
			expect("false");
			return Boolean.FALSE;
		case 'n':
			expect("null");
			return null;
		default:
			return readNumber();
		}
	}

	private void expect(String word) {
		if (!text.startsWith(word, pos)) {
			throw error("unexpected text");
		}
		pos += word.length();
	}

	private Map<String, Object> readObject() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		pos++;
		skipSpace();
		if (peek() == '}') {
			pos++;
			return map;
		}
		while (true) {
			skipSpace();
			String key = readString();
			skipSpace();
			if (peek() != ':') {
				throw error("':' expected");
			}
			pos++;
			skipSpace();
			map.put(key, readValue());
			skipSpace();
			char c = peek();
			pos++;
			if (c == '}') {
				return map;
			}
			if (c != ',') {
				throw error("',' expected");
			}
		}
	}

	private List<Object> readArray() {
		List<Object> list = new ArrayList<Object>();
		pos++;
		skipSpace();
		if (peek() == ']') {
			pos++;
			return list;
		}
		while (true) {
			skipSpace();
			list.add(readValue());
			skipSpace();
			char c = peek();
			pos++;
			if (c == ']') {
				return list;
			}
			if (c != ',') {
				throw error("',' expected");
			}
		}
	}

	private char peek() {
		if (pos >= text.length()) {
			throw error("ends early");
		}
		return text.charAt(pos);
	}

	private String readString() {
		if (peek() != '"') {
			throw error("string expected");
		}
		pos++;
		StringBuilder sb = new StringBuilder();
		while (true) {
			char c = peek();
			pos++;
			if (c == '"') {
				return sb.toString();
			}
			if (c == '\\') {
				char e = peek();
				pos++;
				switch (e) {
				case 'n':
					sb.append('\n');
					break;
				case 't':
					sb.append('\t');
					break;
				case 'r':
					sb.append('\r');
					break;
				case 'b':
					sb.append('\b');
					break;
				case 'f':
					sb.append('\f');
					break;
				case 'u':
					sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
					pos += 4;
					break;
				default:
					sb.append(e);
				}
			} else {
				sb.append(c);
			}
		}
	}

	private Object readNumber() {
		int start = pos;
		while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
			pos++;
		}
		String number = text.substring(start, pos);
		if (number.length() == 0) {
			throw error("value expected");
		}
		if (number.indexOf('.') < 0 && number.indexOf('e') < 0 && number.indexOf('E') < 0) {
			return Long.valueOf(number);
		}
		return Double.valueOf(number);
	}

	static String write(Object value) {
		StringBuilder sb = new StringBuilder();
		write(sb, value);
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(StringBuilder sb, Object value) {
		if (value == null) {
			sb.append("null");
		} else if (value instanceof String) {
			writeString(sb, (String) value);
		} else if (value instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				writeString(sb, e.getKey());
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (value instanceof List) {
			sb.append('[');
			boolean first = true;
			for (Object item : (List<Object>) value) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				write(sb, item);
			}
			sb.append(']');
		} else {
			// Numbers and any other values are written with toString, so a NaN or infinite Double
			// comes out as NaN or Infinity, which standard JSON has no form for.
			sb.append(value.toString());
		}
	}

	private static void writeString(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}
}
