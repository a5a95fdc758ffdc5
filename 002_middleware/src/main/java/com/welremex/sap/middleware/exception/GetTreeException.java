/*
 * Runtime exception under SAPMiddlewareException, built with a message alone or with a message and
 * a wrapped cause.
 */
package com.welremex.sap.middleware.exception;

public class GetTreeException extends SAPMiddlewareException {

	private static final long serialVersionUID = -6645474239117318029L;

	public GetTreeException(String message) {
		super(message);
	}

	public GetTreeException(String message, Throwable cause) {
		super(message, cause);
	}

}
