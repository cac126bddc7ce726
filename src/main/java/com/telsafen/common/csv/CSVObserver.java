package com.telsafen.common.csv;

/**
 * Receives the result of a CSV export; callbacks arrive on the export's worker thread.
 */
public interface CSVObserver {
	
	public static final int EVENT_SDCARD=1;
	public static final int EVENT_EMAIL=2;

	public void onCSVSuccess(String name,int event);
	public void onCSVFailed(String name,Exception e);
}
