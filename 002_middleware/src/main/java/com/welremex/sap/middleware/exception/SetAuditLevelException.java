/*
 * SAPMiddlewareException subtype, hence unchecked; it carries a message and can also keep the
 * Throwable that caused it.
 */
package com.welremex.sap.middleware.exception;

public class SetAuditLevelException extends SAPMiddlewareException {

	private static final long serialVersionUID = 5968048023662798402L;

	public SetAuditLevelException(String message) {
		super(message);
	}

	public SetAuditLevelException(String message, Throwable cause) {
		super(message, cause);
	}
}
