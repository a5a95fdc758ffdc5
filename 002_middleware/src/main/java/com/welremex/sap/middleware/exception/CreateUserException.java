package com.welremex.sap.middleware.exception;

public class CreateUserException extends SAPMiddlewareException {

	private static final long serialVersionUID = -5203067257108712931L;

	public CreateUserException(String message) {
		super(message);
	}

	public CreateUserException(String message, Throwable cause) {
		super(message, cause);
	}

}
