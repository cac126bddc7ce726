package com.telsafen.common.xml;

/** Receives notifications about the outcome of parsing a file. **/
public interface FileParseObserver {

	/**
	 * Called with the name of a file that was parsed.
	 */
	public void handleFileParsed(final String fileName);
	
	/**
	 * Called with the file name and the exception that stopped its parsing.
	 */
	public void handleFileParseError(final String fileName, final Exception e);
}
