/*
 * SAPMiddlewareException subtype, hence unchecked; it can wrap a lower-level Throwable as its
 * cause or carry a message alone.
 */
package com.welremex.sap.middleware.exception;

public class GetDestinationException extends SAPMiddlewareException {

	private static final long serialVersionUID = 8813248776994794713L;

	public GetDestinationException(String message) {
		super(message);
	}

	public GetDestinationException(String message, Throwable cause) {
		super(message, cause);
	}

}
