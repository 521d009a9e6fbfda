/*
 * Re-indents a JSON string for logging in one pass, character by character. A newline plus
 * level-based indent follows each opening bracket and comma and comes before each closing bracket.
 * Colons become ": ", and whitespace outside strings is dropped. Text inside quotes is copied as
 * it is. Null input returns null.
 */
package com.almevel.android.hscomm3.volley;

/**
 * 日志用：把JSON字符串按层级缩进换行
 */
public class JsonPrinter {

	public static String formatJson(String json, String indent) {
		if (json == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		int level = 0;
		boolean inString = false;
		for (int i = 0; i < json.length(); i++) {
			char c = json.charAt(i);
			if (inString) {
				sb.append(c);
				// The character after a backslash is copied at once, so in "a\"b" the escaped
				// quote does not end the string.
				if (c == '\\' && i + 1 < json.length()) {
					sb.append(json.charAt(++i));
				} else if (c == '"') {
					inString = false;
				}
				continue;
			}
			switch (c) {
			case '"':
				inString = true;
				sb.append(c);
				break;
			case '{':
			case '[':
				sb.append(c);
				newLine(sb, ++level, indent);
				break;
			case '}':
			case ']':
				// On input with more closers than openers the level goes negative, and newLine
				// then adds no indent.
				newLine(sb, --level, indent);
				sb.append(c);
				break;
			case ',':
				sb.append(c);
				newLine(sb, level, indent);
				break;
			case ':':
				sb.append(": ");
				break;
			default:
				if (!Character.isWhitespace(c)) {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

	private static void newLine(StringBuilder sb, int level, String indent) {
		sb.append('\n');
		for (int i = 0; i < level; i++) {
			sb.append(indent);
		}
	}
}
