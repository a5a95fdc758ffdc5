/*
 * Runtime SAPMiddlewareException subtype carrying a message and, through its second constructor,
 * the Throwable that caused it.
 */
package com.welremex.sap.middleware.exception;

public class GetInstanceException extends SAPMiddlewareException {

	private static final long serialVersionUID = -800486699339236889L;

	public GetInstanceException(String message) {
		super(message);
	}

	public GetInstanceException(String message, Throwable cause) {
		super(message, cause);
	}

}
