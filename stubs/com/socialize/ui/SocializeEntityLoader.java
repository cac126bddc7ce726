/*
 * Stand-in for the Socialize SDK's com.socialize.ui.SocializeEntityLoader (a social and sign-in service no
 * registry serves). Own code written from this app's callers: the app's way to open an entity.
 */
package com.socialize.ui;

import android.app.Activity;
import android.content.Context;

import com.socialize.entity.Entity;

public interface SocializeEntityLoader {

	void loadEntity(Activity activity, Entity entity);

	boolean canLoad(Context context, Entity entity);
}
