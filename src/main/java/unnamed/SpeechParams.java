/*
 * A LinkedHashMap keeps insertion order, so toString writes keys in the order they were first
 * added; replacing a key keeps its old position. add and the String constructor parse the same
 * "k=v,k=v" form that toString writes.
 */
package unnamed;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Ordered key/value parameters, written and parsed as "k=v,k=v".
 */
public class SpeechParams {
	private LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

	public SpeechParams() {
	}

	/**
	 * Parses params (null is empty), then adds each {key, value} pair.
	 */
	public SpeechParams(String params, String[][] pairs) {
		add(params, ConfigSection.DEFAULT);
		if (pairs != null) {
			for (String[] pair : pairs)
				put(pair[0], pair[1]);
		}
	}

	public void put(String key, String value) {
		// Null or empty keys are ignored; keys are trimmed but values are not, and null becomes
		// empty, e.g. put(" a ", null) stores a=.
		if (!TextUtils.isEmpty(key))
			values.put(key.trim(), value == null ? "" : value);
	}

	public String get(String key) {
		return values.get(key);
	}

	public int getInt(String key, int def) {
		try {
			// A missing or non-numeric value makes parseInt throw, so def is returned.
			return Integer.parseInt(values.get(key).trim());
		} catch (Exception e) {
			return def;
		}
	}

	public boolean getBoolean(String key, boolean def) {
		String value = values.get(key);
		// Accepts true or false in any case and 1 or 0; any other value, including empty or
		// missing, gives def.
		if ("true".equalsIgnoreCase(value) || "1".equals(value))
			return true;
		if ("false".equalsIgnoreCase(value) || "0".equals(value))
			return false;
		return def;
	}

	/**
	 * Merges a parameter string; later keys replace earlier ones.
	 */
	public void add(String params, ConfigSection section) {
		if (TextUtils.isEmpty(params))
			return;
		for (String item : params.split(",")) {
			int eq = item.indexOf('=');
			// Items with no '=' or a leading '=' are skipped; the value is cut at the first '=',
			// so "a=b=c" gives a the value "b=c".
			if (eq > 0)
				put(item.substring(0, eq), item.substring(eq + 1).trim());
		}
	}

	public SpeechParams copy() {
		SpeechParams other = new SpeechParams();
		// Copies the map, so later puts on either object do not affect the other.
		other.values.putAll(values);
		return other;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : values.entrySet()) {
			if (sb.length() > 0)
				sb.append(',');
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}
}
