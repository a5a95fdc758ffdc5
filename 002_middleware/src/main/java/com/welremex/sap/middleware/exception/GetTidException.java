/*
 * Unchecked SAPMiddlewareException subtype whose constructors accept a message, or a message with
 * an underlying cause.
 */
package com.welremex.sap.middleware.exception;

public class GetTidException extends SAPMiddlewareException {

	private static final long serialVersionUID = -3827915394273458433L;

	public GetTidException(String message) {
		super(message);
	}

	public GetTidException(String message, Throwable cause) {
		super(message, cause);
	}
}
