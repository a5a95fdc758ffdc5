/*
 * Unchecked exception in the SAPMiddlewareException family; it is built from a message, optionally
 * with the cause it wraps.
 */
package com.welremex.sap.middleware.exception;

public class GetRepositoryException extends SAPMiddlewareException {

	private static final long serialVersionUID = -975220686771851462L;

	public GetRepositoryException(String message) {
		super(message);
	}

	public GetRepositoryException(String message, Throwable cause) {
		super(message, cause);
	}

}
