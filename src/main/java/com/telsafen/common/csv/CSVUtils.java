package com.telsafen.common.csv;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

/**
 * Writes rows of strings to a CSV file on a background thread.
 */
public class CSVUtils {
	private static final String TAG = "CSVUtils";
	private static CSVUtils mInstance=null;
	private CSVUtils() {}
	
	/**
	 * Returns an instance for the CSVUtils class.
	 * @return A CSVUtils application scope instance
	 */
	public static CSVUtils getInstance(){
		if(mInstance==null) mInstance = new CSVUtils();
		return mInstance;
	}

	/**
	 * Returns at once; success or failure is reported later through the observer, from the new
	 * thread. Each inner list becomes one line, and an empty list gives an empty line.
	 */
	public static void exportData(final CSVObserver observer,final String filename,final List<List<String>> data,final int event) {
		final File file=new File(filename);
		Thread t = new Thread() {
			public void run() {
				try {
					// Any exception, not only IO, goes to onCSVFailed.
					Writer writer = new OutputStreamWriter(new FileOutputStream(file));
					try {
						doExport(writer,data);
					} finally {
						writer.close();
					}
					Log.d(TAG,"finished");
					observer.onCSVSuccess(filename,event);
				} catch (IOException e) {
					Log.i(TAG, "IO exception",e); 
					observer.onCSVFailed(filename, e);
				}catch (Exception ex) {
					Log.i(TAG, "Exception",ex); 
					observer.onCSVFailed(filename, ex);
				}
			}
		};
		t.start();
	}

	/**
	 * Values are written in list order and each row ends with a newline; closing the CSVWriter
	 * here ends the export.
	 */
	private static void doExport(Writer writer,List<List<String>> data) throws IOException {
		CSVWriter csvwriter = new CSVWriter(writer);
		for(List<String> list : data){
			for(String s : list){
				csvwriter.writeValue(s);
			}
			csvwriter.writeNewline();
		}
		csvwriter.close();
	}
}
