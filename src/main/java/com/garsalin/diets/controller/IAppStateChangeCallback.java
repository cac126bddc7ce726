/*
 * Callback notified through GlobalListener when the premium status changes.
 */
package com.garsalin.diets.controller;

public interface IAppStateChangeCallback {

	void onPremiumStatusChanged();
}
