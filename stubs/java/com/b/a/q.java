// Stand-in for the obfuscated HTTP response-entity type com.b.a.q (a third-party HTTP library
// that is not served). The app keeps it in ServerResponse.entity and only reads headers from it.
package com.b.a;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class q {
	private final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	public q() {
	}

	public q(Map<String, List<String>> fields) {
		if (fields != null) {
			for (Map.Entry<String, List<String>> e : fields.entrySet()) {
				if (e.getKey() != null && e.getValue() != null && !e.getValue().isEmpty()) {
					headers.put(e.getKey(), e.getValue().get(0));
				}
			}
		}
	}

	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	/** The first value of the named header, matched without regard to case; null if absent. */
	public String getHeader(String name) {
		return headers.get(name);
	}
}
