/* Stand-in for SAP's JCo, written from the middleware's calls: a record of named fields, read as "" while unset. */
package com.sap.conn.jco;

import java.util.HashMap;
import java.util.Map;

public class JCoStructure {

	private final Map<String, String> fields = new HashMap<>();

	Map<String, String> fields() {
		return fields;
	}

	public String getString(String name) {
		String value = fields().get(name);
		return value == null ? "" : value;
	}

	public void setValue(String name, String value) {
		fields().put(name, value);
	}
}
