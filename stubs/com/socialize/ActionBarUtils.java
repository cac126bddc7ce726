/*
 * Stand-in for the Socialize SDK's com.socialize.ActionBarUtils (a social and sign-in service no registry
 * serves). Own code written from this app's callers: wraps a layout with a bar of like, share and comment
 * counts for an entity (see ActionBarView).
 */
package com.socialize;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.socialize.entity.Entity;
import com.socialize.ui.actionbar.ActionBarListener;
import com.socialize.ui.actionbar.ActionBarOptions;
import com.socialize.ui.actionbar.ActionBarView;

public class ActionBarUtils {

	/** Returns the layout with the bar under it; the listener gets the bar before it loads. */
	public static View showActionBar(Activity activity, int layoutId, Entity entity, ActionBarOptions options,
			ActionBarListener listener) {
		SocializeService.forContext(activity);
		if (options == null) {
			options = new ActionBarOptions();
		}
		LinearLayout wrapper = new LinearLayout(activity);
		wrapper.setOrientation(LinearLayout.VERTICAL);

		View content = activity.getLayoutInflater().inflate(layoutId, wrapper, false);
		if (options.isAddScrollView()) {
			ScrollView scroll = new ScrollView(activity);
			scroll.addView(content);
			content = scroll;
		}
		wrapper.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		ActionBarView bar = new ActionBarView(activity, entity, options.getAccentColor());
		wrapper.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		if (listener != null) {
			listener.onCreate(bar);
		}
		bar.load();
		return wrapper;
	}
}
