package com.telsafen.common.network;

import android.content.Context;

import com.telsafen.common.xml.ElementHandler;
import com.telsafen.common.xml.XmlParser;

import java.io.InputStream;

import org.xml.sax.InputSource;

/**
 * HTTP connection with xml parsing.
 */
public class XmlHttpTransaction extends HttpTransaction {
	
	private static final String TAG = "XmlHttpTransaction";
	private XmlParser mParser = null;
	protected volatile boolean mCanceled=false;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public XmlHttpTransaction(Context context) {
		super(context);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param userAgent
	 */
	public XmlHttpTransaction(Context context, boolean userAgent) {
		super(context, userAgent);
	}

	/**
	 * Set the XML handler to parse the xml stream.
	 * 
	 * @param handler
	 * @return self to allow method call chaining
	 */
	public XmlHttpTransaction setXmlHandler(ElementHandler handler) {
		try {
			// If the parser cannot be built, the error is swallowed and mParser can stay null, so
			// responses are then read without any parsing.
			mParser= new XmlParser();
			mParser.setElementHandler(handler);
		} catch (Exception e) {
			
		}
		return this;
	}

	/**
	 * Transaction is completed
	 */
	@Override
	protected void transactionCompleted(int statusCode) {
	}

	/**
	 * Error during transaction
	 */
	@Override
	protected void transactionError(Exception e) {
	}

	/**
	 * Transaction response
	 */
	@Override
	protected void transactionResponse(InputStream is) throws  Exception {
			// With no handler set, the body is never read and is closed unread by the caller.
			if(mParser!=null){
				InputSource input = new InputSource(is);
				mParser.parse(input);
			}
		
	}

	/**
	 * Transaction was canceled
	 */
	@Override
	protected void transactionCanceled() {
		// Set from the thread that calls cancel and read by subclasses on the worker thread, hence
		// volatile.
		mCanceled=true;
	}
}
