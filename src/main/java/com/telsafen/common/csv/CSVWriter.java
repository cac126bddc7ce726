package com.telsafen.common.csv;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes CSV records value by value: values are separated by commas, and a value holding a comma,
 * a quote or a line break is quoted, with its quotes doubled.
 */
public class CSVWriter {

	/**
	 * Quoting and line-break rules here follow the common CSV convention; NEWLINE is the CRLF
	 * record end.
	 */
	private static final char SEPARATOR = ',';
	private static final char QUOTE = '"';
	private static final String NEWLINE = "\r\n";

	private Writer mWriter;
	// True until the first value of the current record is written.
	private boolean mFirstValue = true;

	public CSVWriter(Writer writer) {
		mWriter = writer;
	}

	/**
	 * Appends one value to the current record; null is written as an empty value.
	 */
	public void writeValue(String value) throws IOException {
		if (!mFirstValue) {
			mWriter.write(SEPARATOR);
		}
		// Cleared before the null check, so a null still counts as a value and the next value gets
		// its separator.
		mFirstValue = false;
		if (value == null) {
			return;
		}
		if (value.indexOf(SEPARATOR) >= 0 || value.indexOf(QUOTE) >= 0
				|| value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0) {
			mWriter.write(QUOTE);
			// Quotes are doubled inside the quoted value: a"b is written as "a""b".
			mWriter.write(value.replace("\"", "\"\""));
			mWriter.write(QUOTE);
		} else {
			mWriter.write(value);
		}
	}

	/**
	 * Ends the current record.
	 */
	public void writeNewline() throws IOException {
		mWriter.write(NEWLINE);
		mFirstValue = true;
	}

	/**
	 * Flushes and closes the underlying writer.
	 */
	public void close() throws IOException {
		mWriter.flush();
		mWriter.close();
	}
}
