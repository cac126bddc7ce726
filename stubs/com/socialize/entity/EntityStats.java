/*
 * Stand-in for the Socialize SDK's com.socialize.entity.EntityStats (a social and sign-in service no
 * registry serves). Own code written from this app's callers: the counts of what users did on an entity.
 */
package com.socialize.entity;

public interface EntityStats {

	Integer getViews();

	Integer getLikes();

	Integer getShares();

	Integer getComments();

	Integer getTotalActivityCount();
}
