package com.telsafen.common.network;

/**
 * Class containing global app configuration
 * 
 */
public class StaticConfig {
	
	// //////////////////////////////////////////////////////////////////////////////////////////
	// DEBUG - USED BY HTTP TRANSACTION
	// //////////////////////////////////////////////////////////////////////////////////////////
	public static final boolean DEBUG_DISABLE_THROW_ON_HTTP_REDIRECT = false;// DO NOT SET THE VALUE TO TRUE ON A PRODUCTION BUILD
	/**
	 * Compile-time switches read by HttpTransaction. Compression is on when the flag is false, and
	 * these three flags are not read by the code here.
	 */
	public static final boolean DEBUG_LOG_HTTP_RESPONSE_HEADERS = false;
	public static final boolean DEBUG_LOG_HTTP_REQUEST_HEADERS = false;
	public static final boolean DEBUG_REDIRECTION_SUPPORTED = false;
	public static final boolean DEBUG_DISABLE_COMPRESSION = false;
}
