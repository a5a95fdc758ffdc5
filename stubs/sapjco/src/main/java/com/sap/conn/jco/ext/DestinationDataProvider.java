/* Stand-in for SAP's JCo, written from the middleware's calls: supplies destination properties by name. */
package com.sap.conn.jco.ext;

import java.util.Properties;

public interface DestinationDataProvider {

	String JCO_R3NAME = "jco.client.r3name";
	String JCO_GROUP = "jco.client.group";
	String JCO_SAPROUTER = "jco.client.saprouter";
	String JCO_MSHOST = "jco.client.mshost";
	String JCO_SYSNR = "jco.client.sysnr";
	String JCO_CLIENT = "jco.client.client";
	String JCO_USER = "jco.client.user";
	String JCO_PASSWD = "jco.client.passwd";
	String JCO_LANG = "jco.client.lang";
	String JCO_ASHOST = "jco.client.ashost";

	// null for an unknown name
	Properties getDestinationProperties(String destinationName);

	void setDestinationDataEventListener(DestinationDataEventListener eventListener);

	boolean supportsEvents();
}
