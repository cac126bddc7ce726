/*
 * Stand-in for the Socialize SDK's com.socialize.api.action.share.SocialNetworkDialogListener (a social
 * and sign-in service no registry serves). Own code written from this app's callers: the share dialog's
 * events. onContinue returns true when the listener has done the sharing itself; false lets the dialog
 * share to the chosen networks.
 */
package com.socialize.api.action.share;

import android.app.Dialog;

import com.socialize.entity.Share;
import com.socialize.networks.SocialNetwork;

public abstract class SocialNetworkDialogListener {

	public void onCancel(Dialog dialog) {
	}

	public boolean onContinue(Dialog dialog, boolean remember, SocialNetwork... networks) {
		return false;
	}

	public void onCreate(Share share) {
	}
}
