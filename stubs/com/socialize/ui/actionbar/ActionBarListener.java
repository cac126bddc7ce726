/*
 * Stand-in for the Socialize SDK's com.socialize.ui.actionbar.ActionBarListener (a social and sign-in
 * service no registry serves). Own code written from this app's callers: told when a bar is made.
 */
package com.socialize.ui.actionbar;

public interface ActionBarListener {

	void onCreate(ActionBarView actionBar);
}
