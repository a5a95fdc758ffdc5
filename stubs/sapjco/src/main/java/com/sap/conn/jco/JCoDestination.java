/* Stand-in for SAP's JCo, written from the middleware's calls: a named destination; its properties are read from the provider on every use. */
package com.sap.conn.jco;

import com.sap.conn.jco.ext.DestinationDataProvider;
import com.sap.conn.jco.stub.StandInSystem;

public class JCoDestination {

	final String name;

	JCoDestination(String name) {
		this.name = name;
	}

	// Fails when the destination lacks what a connection needs
	public JCoRepository getRepository() throws JCoException {
		StandInSystem.of(StandInSystem.destination(name));
		return new JCoRepository();
	}

	public String getR3Name() {
		try {
			return StandInSystem.destination(name).getProperty(DestinationDataProvider.JCO_R3NAME);
		} catch (JCoException e) {
			return null;
		}
	}
}
