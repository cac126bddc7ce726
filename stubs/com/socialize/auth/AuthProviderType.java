/*
 * Stand-in for the Socialize SDK's com.socialize.auth.AuthProviderType (a social and sign-in service no
 * registry serves). Own code written from this app's callers: the networks a user can be signed in to.
 */
package com.socialize.auth;

public enum AuthProviderType {
	FACEBOOK, TWITTER
}
