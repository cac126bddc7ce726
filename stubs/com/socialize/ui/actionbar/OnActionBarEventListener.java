/*
 * Stand-in for the Socialize SDK's com.socialize.ui.actionbar.OnActionBarEventListener (a social and
 * sign-in service no registry serves). Own code written from this app's callers: the bar's events.
 * onClick returns true when the listener has handled the tap itself.
 */
package com.socialize.ui.actionbar;

import com.socialize.entity.Entity;
import com.socialize.entity.Like;
import com.socialize.entity.Share;

public interface OnActionBarEventListener {

	enum ActionBarEvent {
		LIKE, UNLIKE, SHARE, COMMENT
	}

	void onUpdate(ActionBarView actionBar);

	void onPostUnlike(ActionBarView actionBar);

	void onPostShare(ActionBarView actionBar, Share share);

	void onPostLike(ActionBarView actionBar, Like like);

	void onLoad(ActionBarView actionBar);

	void onGetLike(ActionBarView actionBar, Like like);

	void onGetEntity(ActionBarView actionBar, Entity entity);

	boolean onClick(ActionBarView actionBar, ActionBarEvent evt);
}
