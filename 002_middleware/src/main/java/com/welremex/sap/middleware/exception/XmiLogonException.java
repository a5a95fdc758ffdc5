/*
 * Unchecked SAPMiddlewareException subtype that accepts a message alone, or a message with the
 * Throwable it wraps.
 */
package com.welremex.sap.middleware.exception;

public class XmiLogonException extends SAPMiddlewareException {

	private static final long serialVersionUID = -4117593457130554801L;

	public XmiLogonException(String message, Throwable cause) {
		super(message, cause);
	}

	public XmiLogonException(String message) {
		super(message);
	}
}
