/*
 * Runtime exception extending SAPMiddlewareException, so callers need not declare it; it carries a
 * message and an optional cause.
 */
package com.welremex.sap.middleware.exception;

public class GeneratePasswordException extends SAPMiddlewareException {

	private static final long serialVersionUID = 2443653791029962301L;

	public GeneratePasswordException(String message) {
		super(message);
	}

	public GeneratePasswordException(String message, Throwable cause) {
		super(message, cause);
	}
}
