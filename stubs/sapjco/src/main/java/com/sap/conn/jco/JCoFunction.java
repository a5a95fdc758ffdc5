/* Stand-in for SAP's JCo, written from the middleware's calls: a function module call, run by the stand-in system. */
package com.sap.conn.jco;

import com.sap.conn.jco.stub.StandInSystem;

public class JCoFunction {

	private final String name;
	private final JCoParameterList imports = new JCoParameterList();
	private final JCoParameterList exports = new JCoParameterList();
	private final JCoParameterList tables = new JCoParameterList();

	JCoFunction(String name) {
		this.name = name;
	}

	public JCoParameterList getImportParameterList() {
		return imports;
	}

	public JCoParameterList getExportParameterList() {
		return exports;
	}

	public JCoParameterList getTableParameterList() {
		return tables;
	}

	// Runs in the destination's open context session, or else in a session of its own
	public void execute(JCoDestination destination) throws JCoException {
		StandInSystem.Session session = JCoContext.session(destination);
		if (session != null) {
			session.call(name, imports, exports, tables);
			return;
		}
		session = StandInSystem.logon(destination.name);
		try {
			session.call(name, imports, exports, tables);
		} finally {
			session.logoff();
		}
	}
}
