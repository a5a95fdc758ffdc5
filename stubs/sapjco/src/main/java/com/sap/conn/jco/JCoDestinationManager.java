/* Stand-in for SAP's JCo, written from the middleware's calls: looks destinations up in the registered provider. */
package com.sap.conn.jco;

import com.sap.conn.jco.stub.StandInSystem;

public final class JCoDestinationManager {

	private JCoDestinationManager() {
	}

	// Fails for a name the provider does not know
	public static JCoDestination getDestination(String destinationName) throws JCoException {
		StandInSystem.destination(destinationName);
		return new JCoDestination(destinationName);
	}
}
