/*
 * Unchecked exception in the SAPMiddlewareException family, created with a message or with a
 * message and its cause.
 */
package com.welremex.sap.middleware.exception;

public class TestConnectionException extends SAPMiddlewareException {

	private static final long serialVersionUID = 1259333534714838237L;

	public TestConnectionException(String message) {
		super(message);
	}

	public TestConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
