/*
 * Unchecked exception derived from SAPMiddlewareException, created with a message or with a
 * message and its wrapped cause.
 */
package com.welremex.sap.middleware.exception;

public class GetAuditLogException extends SAPMiddlewareException {

	private static final long serialVersionUID = -870302672047349255L;

	public GetAuditLogException(String message) {
		super(message);
	}

	public GetAuditLogException(String message, Throwable cause) {
		super(message, cause);
	}
}
