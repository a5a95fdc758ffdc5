/* Stand-in for SAP's JCo, written from the middleware's calls: registers the one destination provider. */
package com.sap.conn.jco.ext;

import com.sap.conn.jco.stub.StandInSystem;

public final class Environment {

	private Environment() {
	}

	public static boolean isDestinationDataProviderRegistered() {
		return StandInSystem.hasProvider();
	}

	// Throws IllegalStateException when a provider is registered already
	public static void registerDestinationDataProvider(DestinationDataProvider provider) {
		StandInSystem.setProvider(provider);
		provider.setDestinationDataEventListener(new DestinationDataEventListener() {
			// properties are read on every use, so nothing is cached to refresh or drop
			public void updated(String destinationName) {
			}

			public void deleted(String destinationName) {
			}
		});
	}
}
