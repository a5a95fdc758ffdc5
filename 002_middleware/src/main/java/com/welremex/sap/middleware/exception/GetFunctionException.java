/*
 * Unchecked exception extending SAPMiddlewareException, offering a message-only constructor and
 * one that also records the original cause.
 */
package com.welremex.sap.middleware.exception;

public class GetFunctionException extends SAPMiddlewareException {

	private static final long serialVersionUID = -3448508679028686099L;

	public GetFunctionException(String message) {
		super(message);
	}

	public GetFunctionException(String message, Throwable cause) {
		super(message, cause);
	}

}
