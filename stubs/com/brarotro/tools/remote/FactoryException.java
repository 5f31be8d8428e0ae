package com.brarotro.tools.remote;

/**
 * Stand-in for the tools library's exception for a factory that cannot be reached; unchecked, as its
 * callers catch it without declaring it.
 */
public class FactoryException extends RuntimeException {

	public FactoryException(Exception cause) {
		super(cause.getMessage(), cause);
	}
}
