/*
 * Stand-in for the Socialize SDK's com.socialize.listener.entity.EntityGetListener (a social and sign-in
 * service no registry serves). Own code written from this app's callers: the answer to EntityUtils.getEntity.
 */
package com.socialize.listener.entity;

import com.socialize.entity.Entity;
import com.socialize.error.SocializeException;

public abstract class EntityGetListener {

	public abstract void onGet(Entity entity);

	public abstract void onError(SocializeException error);

	/** True when the error only says that no entity has the asked key yet. */
	public boolean isNotFoundError(SocializeException error) {
		return error != null && error.getResultCode() == SocializeException.NOT_FOUND;
	}
}
