package com.welremex.sap.middleware.exception;

public class DeleteUserException extends SAPMiddlewareException {

	private static final long serialVersionUID = -2725748341867854565L;

	public DeleteUserException(String message) {
		super(message);
	}

	public DeleteUserException(String message, Throwable cause) {
		super(message, cause);
	}

}
