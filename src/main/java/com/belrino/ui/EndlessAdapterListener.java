/*
 * Single-method callback interface, onDownloadRequested, with no arguments or result.
 */
package com.belrino.ui;

public interface EndlessAdapterListener {
	void onDownloadRequested();
}
