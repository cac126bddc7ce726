/*
 * Stand-in for the Socialize SDK's com.socialize.networks.SocialNetwork (a social and sign-in service no
 * registry serves). Own code written from this app's callers: the networks a share can go to.
 */
package com.socialize.networks;

public enum SocialNetwork {
	FACEBOOK, TWITTER
}
