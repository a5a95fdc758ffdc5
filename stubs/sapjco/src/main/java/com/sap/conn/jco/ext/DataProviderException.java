/* Stand-in for SAP's JCo, written from the middleware's calls: a destination provider's failure. */
package com.sap.conn.jco.ext;

public class DataProviderException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public enum Reason {
		INVALID_CONFIGURATION, INTERNAL_ERROR
	}

	public DataProviderException(Reason reason, String message, Throwable cause) {
		super(reason + ": " + message, cause);
	}

	public DataProviderException(Reason reason, Throwable cause) {
		super(reason + ": " + cause, cause);
	}
}
