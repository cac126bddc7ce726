/*
 * Callbacks that report parse results, and the success or failure of inserts and deletes, to an
 * observer.
 */
package com.garsalin.diets.common;

public interface ObserverObject {

	void documentParsed();
	void documentParsedError(Exception e);
	
	void handleInsertSuccessful();
	void handleInsertError();
	void handleDeleteSuccessful();
	void handleDeleteError();
}
