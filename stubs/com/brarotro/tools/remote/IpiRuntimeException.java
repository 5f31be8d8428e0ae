package com.brarotro.tools.remote;

/**
 * Stand-in for the tools library's unchecked wrapper of a checked exception.
 */
public class IpiRuntimeException extends RuntimeException {

	public IpiRuntimeException(Exception cause) {
		super(cause.getMessage(), cause);
	}
}
