package com.welremex.sap.middleware.exception;

public class UserLoginStatusException extends SAPMiddlewareException {

	private static final long serialVersionUID = -7238274604188132195L;

	public UserLoginStatusException(String message) {
		super(message);
	}

	public UserLoginStatusException(String message, Throwable cause) {
		super(message, cause);
	}

}
