package com.evvabex.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads Valve's KeyValues text, as Steam writes it in libraryfolders.vdf and the app manifests:
 * quoted keys and values, nested { } blocks and // comments. Every value stays a String.
 */
public class VDF {
	private final String text;
	private final boolean convertArrays;
	private int position = 0;

	private VDF(String text, boolean convertArrays) {
		this.text = text;
		this.convertArrays = convertArrays;
	}

	/**
	 * Each block becomes a JSONObject under its key. With convertArrays, a block whose keys are
	 * exactly "0" to "n-1" becomes a JSONArray in that order. Input that ends inside a block or a
	 * string throws JSONException.
	 */
	public static JSONObject toJSONObject(String vdf, boolean convertArrays) {
		return new VDF(vdf, convertArrays).readBlock(false);
	}

	private JSONObject readBlock(boolean nested) {
		JSONObject block = new JSONObject();
		while(true) {
			char c = skipToToken();
			if(c == 0 && nested) {
				throw new JSONException("Block not closed at end of input");
			} else if(c == 0) {
				return block;
			} else if(c == '}' && nested) {
				position++;
				return block;
			}
			String key = readString();
			if(skipToToken() == '{') {
				position++;
				block.put(key, toArrayIfIndexed(readBlock(true)));
			} else {
				block.put(key, readString());
			}
		}
	}

	private Object toArrayIfIndexed(JSONObject block) {
		if(!convertArrays || block.isEmpty()) {
			return block;
		}
		JSONArray array = new JSONArray();
		for(int i = 0; i < block.length(); i++) {
			if(!block.has(Integer.toString(i))) {
				return block;
			}
			array.put(block.get(Integer.toString(i)));
		}
		return array;
	}

	/**
	 * Skips white space and comments; returns the next character, or 0 at the end of the input.
	 */
	private char skipToToken() {
		while(position < text.length()) {
			char c = text.charAt(position);
			if(text.startsWith("//", position)) {
				int lineEnd = text.indexOf('\n', position);
				position = lineEnd < 0 ? text.length() : lineEnd;
			} else if(Character.isWhitespace(c)) {
				position++;
			} else {
				return c;
			}
		}
		return 0;
	}

	private String readString() {
		if(position >= text.length() || text.charAt(position) != '"') {
			throw new JSONException("Expected a quoted string at character " + position);
		}
		StringBuilder b = new StringBuilder();
		position++;
		while(position < text.length()) {
			char c = text.charAt(position++);
			if(c == '"') {
				return b.toString();
			} else if(c == '\\' && position < text.length()) {
				char escaped = text.charAt(position++);
				switch(escaped) {
					case 'n':
						b.append('\n');
						break;
					case 't':
						b.append('\t');
						break;
					case '\\':
					case '"':
						b.append(escaped);
						break;
					default:
						b.append(c).append(escaped);
				}
			} else {
				b.append(c);
			}
		}
		throw new JSONException("String not closed at end of input");
	}
}
