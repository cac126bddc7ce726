/*
 * Stand-in for the Socialize SDK's com.socialize.ui.actionbar.ActionBarView (a social and sign-in service
 * no registry serves). Own code written from this app's callers: a bar of Like, Share and Comment buttons
 * showing the entity's counts from the in-memory service. Each tap is first offered to the listener's
 * onClick; when that does not take it, Like likes or unlikes, Share opens ShareUtils' dialog and Comment
 * opens CommentUtils' view.
 */
package com.socialize.ui.actionbar;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.socialize.CommentUtils;
import com.socialize.ShareUtils;
import com.socialize.Socialize;
import com.socialize.SocializeService;
import com.socialize.api.action.share.SocialNetworkDialogListener;
import com.socialize.entity.Entity;
import com.socialize.entity.EntityStats;
import com.socialize.entity.Like;
import com.socialize.entity.Share;
import com.socialize.ui.actionbar.OnActionBarEventListener.ActionBarEvent;

public class ActionBarView extends LinearLayout {

	private final Activity mActivity;
	private final Entity mEntity;
	private final TextView mLike;
	private final TextView mShare;
	private final TextView mComment;
	private OnActionBarEventListener mListener;

	public ActionBarView(Activity activity, Entity entity, int accentColor) {
		super(activity);
		mActivity = activity;
		mEntity = entity;
		setOrientation(HORIZONTAL);
		setBackgroundColor(accentColor);
		mLike = addButton();
		mShare = addButton();
		mComment = addButton();
		mLike.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onLikeTapped();
			}
		});
		mShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onShareTapped();
			}
		});
		mComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!offer(ActionBarEvent.COMMENT)) {
					CommentUtils.showCommentView(mActivity, mEntity);
				}
			}
		});
	}

	private TextView addButton() {
		TextView button = new TextView(getContext());
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		button.setPadding(pad, pad, pad, pad);
		button.setGravity(Gravity.CENTER);
		button.setTextColor(Color.WHITE);
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(0x55000000));
		states.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
		button.setBackground(states);
		addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		return button;
	}

	public void setOnActionBarEventListener(OnActionBarEventListener listener) {
		mListener = listener;
	}

	private SocializeService service() {
		return Socialize.getSocialize();
	}

	private boolean offer(ActionBarEvent event) {
		return mListener != null && mListener.onClick(this, event);
	}

	/** Counts a view of the entity and shows its counts. */
	public void load() {
		Entity stored = service().addView(mEntity);
		refresh();
		if (mListener != null) {
			mListener.onGetEntity(this, stored);
			if (service().isLiked(mEntity)) {
				mListener.onGetLike(this, new Like(stored));
			}
			mListener.onLoad(this);
		}
	}

	private void refresh() {
		Entity stored = service().find(mEntity.getKey());
		EntityStats stats = stored == null ? null : stored.getEntityStats();
		int likes = stats == null ? 0 : stats.getLikes();
		int shares = stats == null ? 0 : stats.getShares();
		int comments = stats == null ? 0 : stats.getComments();
		mLike.setText((service().isLiked(mEntity) ? "Liked " : "Like ") + likes);
		mShare.setText("Share " + shares);
		mComment.setText("Comment " + comments);
	}

	private void onLikeTapped() {
		boolean liked = service().isLiked(mEntity);
		if (offer(liked ? ActionBarEvent.UNLIKE : ActionBarEvent.LIKE)) {
			return;
		}
		if (liked) {
			service().unlike(mEntity);
			refresh();
			if (mListener != null) {
				mListener.onPostUnlike(this);
			}
		} else {
			Like like = service().like(mEntity);
			refresh();
			if (mListener != null) {
				mListener.onPostLike(this, like);
			}
		}
		if (mListener != null) {
			mListener.onUpdate(this);
		}
	}

	private void onShareTapped() {
		if (offer(ActionBarEvent.SHARE)) {
			return;
		}
		ShareUtils.showShareDialog(mActivity, mEntity, new SocialNetworkDialogListener() {
			@Override
			public void onCreate(Share share) {
				refresh();
				if (mListener != null) {
					mListener.onPostShare(ActionBarView.this, share);
					mListener.onUpdate(ActionBarView.this);
				}
			}
		});
	}

	// Comments and shares made in a dialog, or by the app's own share dialog, show once the
	// screen has the focus back.
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus) {
			refresh();
		}
	}
}
