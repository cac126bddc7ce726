/*
 * Stand-in for the Socialize SDK's com.socialize.entity.Share (a social and sign-in service no registry
 * serves). Own code written from this app's callers: a share of an entity to some networks.
 */
package com.socialize.entity;

import com.socialize.networks.SocialNetwork;

public class Share {

	private final Entity mEntity;
	private final SocialNetwork[] mNetworks;

	public Share(Entity entity, SocialNetwork... networks) {
		mEntity = entity;
		mNetworks = networks;
	}

	public Entity getEntity() {
		return mEntity;
	}

	public SocialNetwork[] getNetworks() {
		return mNetworks;
	}
}
