/*
 * Stand-in for the Socialize SDK's com.socialize.entity.Like (a social and sign-in service no registry
 * serves). Own code written from this app's callers: a like given to an entity.
 */
package com.socialize.entity;

public class Like {

	private final Entity mEntity;

	public Like(Entity entity) {
		mEntity = entity;
	}

	public Entity getEntity() {
		return mEntity;
	}
}
