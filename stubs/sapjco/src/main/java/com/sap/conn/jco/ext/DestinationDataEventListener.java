/* Stand-in for SAP's JCo, written from the middleware's calls: told by a provider when a destination changes. */
package com.sap.conn.jco.ext;

public interface DestinationDataEventListener {

	void updated(String destinationName);

	void deleted(String destinationName);
}
