package com.cm.billing.security;

public class Base64DecoderException extends Exception {

	public Base64DecoderException(String message) {
		super(message);
	}
}
