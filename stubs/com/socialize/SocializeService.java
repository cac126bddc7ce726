/*
 * Stand-in for the Socialize SDK's service (com.socialize.SocializeService; a social and sign-in service
 * no registry serves). Own code written from this app's callers: entities with their views, likes, shares
 * and comments, and the networks the user signed in to, all in memory for the app's run on this machine.
 */
package com.socialize;

import android.content.Context;

import com.socialize.auth.AuthProviderType;
import com.socialize.entity.Entity;
import com.socialize.entity.EntityStats;
import com.socialize.entity.Like;
import com.socialize.entity.Share;
import com.socialize.networks.SocialNetwork;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SocializeService {

	private static SocializeService sCurrent;

	private final Context mApp;
	private final Map<String, Record> mEntities = new HashMap<String, Record>();
	private final Set<AuthProviderType> mSignedIn = EnumSet.noneOf(AuthProviderType.class);

	private static class Record {
		String name;
		int views;
		int shares;
		boolean liked;
		final List<String> comments = new ArrayList<String>();
	}

	private static class Stats implements EntityStats {
		private final int views, likes, shares, comments;

		Stats(Record r) {
			views = r.views;
			// Likes count at most one here, the user's own, unlike the Socialize service, which
			// counts the likes of all users.
			likes = r.liked ? 1 : 0;
			shares = r.shares;
			comments = r.comments.size();
		}

		public Integer getViews() { return views; }
		public Integer getLikes() { return likes; }
		public Integer getShares() { return shares; }
		public Integer getComments() { return comments; }
		public Integer getTotalActivityCount() { return views + likes + shares + comments; }
	}

	private SocializeService(Context app) {
		mApp = app;
	}

	/** The service of the app run that the context belongs to (a new app run starts empty). */
	static synchronized SocializeService forContext(Context context) {
		Context app = context == null ? null : context.getApplicationContext();
		if (sCurrent == null || (app != null && sCurrent.mApp != app)) {
			sCurrent = new SocializeService(app);
		}
		return sCurrent;
	}

	static synchronized SocializeService current() {
		return sCurrent != null ? sCurrent : forContext(null);
	}

	public synchronized boolean isAuthenticated(AuthProviderType type) {
		return mSignedIn.contains(type);
	}

	synchronized void signIn(SocialNetwork network) {
		mSignedIn.add(AuthProviderType.valueOf(network.name()));
	}

	private Record record(Entity entity) {
		Record r = mEntities.get(entity.getKey());
		if (r == null) {
			r = new Record();
			mEntities.put(entity.getKey(), r);
		}
		if (entity.getName() != null && entity.getName().length() > 0) {
			r.name = entity.getName();
		}
		return r;
	}

	private Entity read(String key, Record r) {
		return new Entity(key, r.name, new Stats(r));
	}

	/** The stored entity with its counts, or null when nothing was done on the key yet. */
	public synchronized Entity find(String key) {
		Record r = mEntities.get(key);
		return r == null ? null : read(key, r);
	}

	public synchronized Entity addView(Entity entity) {
		Record r = record(entity);
		r.views++;
		return read(entity.getKey(), r);
	}

	public synchronized boolean isLiked(Entity entity) {
		Record r = mEntities.get(entity.getKey());
		return r != null && r.liked;
	}

	public synchronized Like like(Entity entity) {
		record(entity).liked = true;
		return new Like(find(entity.getKey()));
	}

	public synchronized void unlike(Entity entity) {
		record(entity).liked = false;
	}

	public synchronized Share share(Entity entity, SocialNetwork... networks) {
		record(entity).shares++;
		return new Share(find(entity.getKey()), networks);
	}

	public synchronized void addComment(Entity entity, String text) {
		record(entity).comments.add(text);
	}

	public synchronized List<String> getComments(Entity entity) {
		Record r = mEntities.get(entity.getKey());
		return r == null ? new ArrayList<String>() : new ArrayList<String>(r.comments);
	}
}
