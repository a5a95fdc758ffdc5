/*
 * Unchecked exception under SAPMiddlewareException, built from a message alone or from a message
 * plus the underlying cause.
 */
package com.welremex.sap.middleware.exception;

public class AssignUserProfileException extends SAPMiddlewareException {

	private static final long serialVersionUID = -1248864282634153640L;

	public AssignUserProfileException(String message) {
		super(message);
	}

	public AssignUserProfileException(String message, Throwable cause) {
		super(message, cause);
	}

}
