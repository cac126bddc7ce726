/*
 * Stand-in for the Socialize SDK's com.socialize.error.SocializeException (a social and sign-in service no
 * registry serves). Own code written from this app's callers: a failed request, with a result code
 * (404: nothing found under the key).
 */
package com.socialize.error;

public class SocializeException extends Exception {

	public static final int NOT_FOUND = 404;

	private final int mResultCode;

	public SocializeException(String message, int resultCode) {
		super(message);
		mResultCode = resultCode;
	}

	public int getResultCode() {
		return mResultCode;
	}
}
