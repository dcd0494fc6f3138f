// Stand-in for libGDX 0.9.6's SerializationException: thrown when Json can't read or write a value.
package com.badlogic.gdx.utils;

public class SerializationException extends RuntimeException {
	public SerializationException(String message) {
		super(message);
	}

	public SerializationException(String message, Throwable cause) {
		super(message, cause);
	}
}
