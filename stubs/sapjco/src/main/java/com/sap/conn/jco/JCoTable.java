/* Stand-in for SAP's JCo, written from the middleware's calls: rows of fields; getString and setValue act on the current row. */
package com.sap.conn.jco;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JCoTable extends JCoStructure {

	private final List<Map<String, String>> rows = new ArrayList<>();
	private int row;

	@Override
	Map<String, String> fields() {
		return rows.get(row);
	}

	public boolean isEmpty() {
		return rows.isEmpty();
	}

	public int getNumRows() {
		return rows.size();
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getInt(String name) {
		String value = getString(name);
		return value.isEmpty() ? 0 : Integer.parseInt(value.trim());
	}

	// Appends empty rows and makes the first of them current
	public void appendRows(int count) {
		row = rows.size();
		for (int i = 0; i < count; i++)
			rows.add(new HashMap<>());
	}
}
