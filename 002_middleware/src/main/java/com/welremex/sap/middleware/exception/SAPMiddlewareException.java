/*
 * Common unchecked base for the exception classes here, so a single catch of this type handles
 * them all. It extends RuntimeException, so callers need not declare it.
 */
package com.welremex.sap.middleware.exception;

public class SAPMiddlewareException extends RuntimeException {

	private static final long serialVersionUID = 6937761870535667018L;

	public SAPMiddlewareException(String message) {
		super(message);
	}

	public SAPMiddlewareException(String message, Throwable cause) {
		super(message, cause);
	}
}
