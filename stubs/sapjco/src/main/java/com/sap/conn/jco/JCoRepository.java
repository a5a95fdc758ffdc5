/* Stand-in for SAP's JCo, written from the middleware's calls: hands out function module calls. */
package com.sap.conn.jco;

public class JCoRepository {

	JCoRepository() {
	}

	// An unknown function module fails when executed
	public JCoFunction getFunction(String functionName) throws JCoException {
		return new JCoFunction(functionName);
	}
}
