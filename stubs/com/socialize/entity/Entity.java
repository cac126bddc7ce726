/*
 * Stand-in for the Socialize SDK's com.socialize.entity.Entity (a social and sign-in service no registry
 * serves). Own code written from this app's callers: a thing users like, share and comment on, found by
 * its key; an entity read from the in-memory service carries its counts.
 */
package com.socialize.entity;

public class Entity {

	private final String mKey;
	private final String mName;
	private final EntityStats mStats;

	public Entity(String key, String name, EntityStats stats) {
		mKey = key;
		mName = name;
		mStats = stats;
	}

	public static Entity newInstance(String key, String name) {
		return new Entity(key, name, null);
	}

	public String getKey() {
		return mKey;
	}

	public String getName() {
		return mName;
	}

	/** The counts when this entity was read from the service; null for an entity only made here. */
	public EntityStats getEntityStats() {
		return mStats;
	}
}
