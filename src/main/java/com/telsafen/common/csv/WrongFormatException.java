package com.telsafen.common.csv;

/**
 * getMessage always returns the fixed TAG, whatever message a caller might expect.
 */
public class WrongFormatException extends Exception {

	private static final long serialVersionUID = -9086571444281948588L;
	public static final String TAG = "WrongFormatException";

	public WrongFormatException() {
		super();
	}

	public String getMessage() {
		return TAG;
	}
}
