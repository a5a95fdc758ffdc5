/*
 * Runtime exception extending SAPMiddlewareException; one constructor takes a message, the other
 * also wraps a cause.
 */
package com.welremex.sap.middleware.exception;

public class XmiLogoffException extends SAPMiddlewareException {

	private static final long serialVersionUID = -4832487475866533762L;

	public XmiLogoffException(String message) {
		super(message);
	}

	public XmiLogoffException(String message, Throwable cause) {
		super(message, cause);
	}

}
