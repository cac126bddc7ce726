/*
 * Keeps one shared list of callbacks and tells each of them when the premium status changes.
 */
package com.garsalin.diets.controller;

import java.util.ArrayList;
import java.util.List;

public class GlobalListener {
	/**
	 * reset clears this, so the next getInstance starts with an empty callback list.
	 */
	private static GlobalListener mInstance;
	private List<IAppStateChangeCallback> callbacks;
	private GlobalListener(){
		
		callbacks = new ArrayList<IAppStateChangeCallback>();
	}
	
	public static GlobalListener getInstance(){
		if(null == mInstance){
			mInstance = new GlobalListener();
		}
		return mInstance;
	}

	public List<IAppStateChangeCallback> getCallbacks() {
		return callbacks;
	}

	/**
	 * Duplicates are kept and nothing is ever removed, so a callback added twice is notified
	 * twice.
	 */
	public void addCallback(IAppStateChangeCallback callback) {
		this.callbacks.add(callback);
	}
	public boolean hasCallbacks(){
		return null!= callbacks && callbacks.size() > 0;
		
	}
	public void notifyCallbacksPremium(){
		if(this.hasCallbacks()){
			for(IAppStateChangeCallback callback: callbacks){
				callback.onPremiumStatusChanged();
			}
		}
	}
	public static void reset(){
		mInstance = null;
	}
}
