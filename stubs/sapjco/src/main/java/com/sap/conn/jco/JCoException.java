/* Stand-in for SAP's JCo, written from the middleware's calls: the checked error of every failed call. */
package com.sap.conn.jco;

/**
 * This holds only a message and a cause, while JCo's own JCoException also carries an error group
 * and key.
 */
public class JCoException extends Exception {

	private static final long serialVersionUID = 1L;

	public JCoException(String message) {
		super(message);
	}

	public JCoException(String message, Throwable cause) {
		super(message, cause);
	}
}
