/*
 * Stand-in for the Socialize SDK's com.socialize.Socialize (a social and sign-in service no registry
 * serves). Own code written from this app's callers: the entry point to the in-memory service.
 */
package com.socialize;

import android.app.Activity;
import android.os.Bundle;

public class Socialize {

	/** Joins the activity to the service of its app run. */
	public static void onCreate(Activity activity, Bundle savedInstanceState) {
		SocializeService.forContext(activity);
	}

	public static SocializeService getSocialize() {
		return SocializeService.current();
	}
}
