/*
 * Stand-in for the Socialize SDK's com.socialize.EntityUtils (a social and sign-in service no registry
 * serves). Own code written from this app's callers: reads an entity from the in-memory service and
 * answers on the main thread, after the caller's code, as a request to a server would.
 */
package com.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.socialize.entity.Entity;
import com.socialize.error.SocializeException;
import com.socialize.listener.entity.EntityGetListener;

public class EntityUtils {

	public static void getEntity(Activity activity, final String key, final EntityGetListener listener) {
		final SocializeService service = SocializeService.forContext(activity);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Entity entity = service.find(key);
				if (entity != null) {
					listener.onGet(entity);
				} else {
					listener.onError(new SocializeException("No entity with key " + key,
							SocializeException.NOT_FOUND));
				}
			}
		});
	}
}
