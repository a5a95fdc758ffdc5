/*
 * Unchecked SAPMiddlewareException subtype; one constructor takes only a message, the other also
 * keeps the causing Throwable.
 */
package com.welremex.sap.middleware.exception;

public class EndContextException extends SAPMiddlewareException {

	private static final long serialVersionUID = -2037010069181263450L;

	public EndContextException(String message) {
		super(message);
	}

	public EndContextException(String message, Throwable cause) {
		super(message, cause);
	}
}
