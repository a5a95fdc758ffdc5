/* Stand-in for SAP's JCo, written from the middleware's calls: a function's import, export or table parameters. */
package com.sap.conn.jco;

import java.util.HashMap;
import java.util.Map;

public class JCoParameterList extends JCoStructure {

	private final Map<String, JCoStructure> records = new HashMap<>();

	// Copies the structure's fields into the parameter of that name
	public void setValue(String name, JCoStructure value) {
		getStructure(name).fields().putAll(value.fields());
	}

	public JCoStructure getStructure(String name) {
		return records.computeIfAbsent(name, n -> new JCoStructure());
	}

	public JCoTable getTable(String name) {
		return (JCoTable) records.computeIfAbsent(name, n -> new JCoTable());
	}
}
