/*
 * Unchecked application exception carrying a message and, optionally, the cause it wraps.
 */
package com.welremex.ispe.shared;

/**
 * Custom exception of the application
 */
public class WelremexException extends RuntimeException {
    public WelremexException(String message, Throwable cause) {
        super(message, cause);
    }

    public WelremexException(String message) {
        super(message);
    }
}
