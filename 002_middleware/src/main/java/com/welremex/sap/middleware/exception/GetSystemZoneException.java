/*
 * Extends SAPMiddlewareException, so it is unchecked; its constructors take a message, or a
 * message together with a cause.
 */
package com.welremex.sap.middleware.exception;

public class GetSystemZoneException extends SAPMiddlewareException {

	private static final long serialVersionUID = 7296533722299792282L;

	public GetSystemZoneException(String message) {
		super(message);
	}

	public GetSystemZoneException(String message, Throwable cause) {
		super(message, cause);
	}

}
