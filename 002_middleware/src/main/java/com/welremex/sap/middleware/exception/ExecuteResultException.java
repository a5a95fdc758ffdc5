package com.welremex.sap.middleware.exception;

public class ExecuteResultException extends SAPMiddlewareException {

	private static final long serialVersionUID = 1781646721488754043L;

	public ExecuteResultException(String message) {
		super(message);
	}

	public ExecuteResultException(String message, Throwable cause) {
		super(message, cause);
	}

}
