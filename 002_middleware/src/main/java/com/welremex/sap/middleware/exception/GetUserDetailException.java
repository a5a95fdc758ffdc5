/*
 * Unchecked exception extending SAPMiddlewareException, made from a message or from a message plus
 * the Throwable behind it.
 */
package com.welremex.sap.middleware.exception;

public class GetUserDetailException extends SAPMiddlewareException {

	private static final long serialVersionUID = -7268017355009667059L;

	public GetUserDetailException(String message) {
		super(message);
	}

	public GetUserDetailException(String message, Throwable cause) {
		super(message, cause);
	}

}
