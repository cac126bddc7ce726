/*
 * Shows a fixed list of six discussion forums in a slide-menu screen, opens a Socialize comment
 * view for the tapped forum, and fills in each forum's comment count from the Socialize entity
 * service. onCreate builds the layout and then calls initialiseView, which creates the ForumModel
 * list, binds it to ForumAdapter and starts one downloadEntityData request per forum. Each
 * request's callback hands the entity stats to updateViews, which finds the matching model by key,
 * stores its comment total and refreshes the adapter. Forum ids map to keys in getEntityKey and
 * keys map to display names in getEntityName, so a new forum needs an entry in each.
 */
package com.garsalin.diets.view;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garsalin.common.util.ActivityHelper;
import com.garsalin.common.util.Logcat;
import com.garsalin.common.util.UsageTracker;
import com.garsalin.diets.adapter.ForumAdapter;
import com.belrino.model.ForumModel;
import com.socialize.CommentUtils;
import com.socialize.EntityUtils;
import com.socialize.entity.Entity;
import com.socialize.entity.EntityStats;
import com.socialize.error.SocializeException;
import com.socialize.listener.entity.EntityGetListener;

import java.util.ArrayList;
import java.util.List;

public class ForumActivity extends  BaseSlideMenuActivity {

	private static final String TAG = "ForumActivity";
	private ForumAdapter mAdapter;
	private ListView mListview;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Numeric forum ids, used only as the argument to downloadEntityData and translated to a key
	 * by getEntityKey.
	 */
	private final static int FORUM_GENERAL = 1;
	private final static int FORUM_RECIPES = 2;
	private final static int FORUM_FITNESS = 3;
	private final static int FORUM_WEIGHT_LOSS_PARTNER = 4;
	private final static int FORUM_INTRO = 5;
	private final static int FORUM_OFF_TOPIC = 6;

	/**
	 * Each key is both the Socialize entity key and the ForumModel key; the click handler and
	 * updateViews match on it, so the keys must stay distinct.
	 */
	private final static String FORUM_KEY_GENERAL = "diet_assistant_main";
	private final static String FORUM_KEY_RECIPES = "forum_recipes";
	private final static String FORUM_KEY_FITNESS = "forum_fitness";
	private final static String FORUM_KEY_WEIGHT_LOSS_PARTNER = "forum_weight_loss_partner";
	private final static String FORUM_KEY_INTRO = "forum_intro";
	private final static String FORUM_KEY_OFF_TOPIC = "forum_off_topic";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logcat.Log(TAG, "onCreate");
		disableTitleBar();

		// setStatusBarColor only exists from Lollipop, so older devices keep the default status
		// bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(getResources().getColor(R.color.app_theme));

		}
		setContentView(R.layout.forum_list);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
		}

		setBehindContentView(R.layout.slide_menu_layout);

		setSlideListView((ListView)findViewById(R.id.slide_menu_list));
		initialiseSlideMenu(ActivityHelper.ACTIVITY_FORUM);

		TextView tv = (TextView) findViewById(R.id.header_title);
		addTypefaceOnView(tv);
		setHeaderText(getString(R.string.forum));

		// The list view must be assigned before initialiseView, which sets its adapter and click
		// listener.
		mListview = (ListView) findViewById(R.id.forum_list);
		initialiseView();

		UsageTracker.getInstance(getApplication()).trackPageView("forum");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Ads are requested on every resume, not only on creation.
		LinearLayout adContainer = (LinearLayout) findViewById(R.id.ad_layout);
		requestAds(adContainer, false, false);
	}

	@Override
	protected void onAction1Pressed() {
		// Do Nothing
	}

	private void initialiseView() {

		// The order of adds is the on-screen order, and the click handler indexes this list by row
		// position.
		List<ForumModel> data = new ArrayList<ForumModel>();

		data.add(new ForumModel(FORUM_KEY_GENERAL, getString(R.string.forum_title_general_talk),getString(R.string.forum_body_general_talk)));
		data.add(new ForumModel(FORUM_KEY_RECIPES, getString(R.string.forum_title_recipes),getString(R.string.forum_body_recipes)));
		data.add(new ForumModel(FORUM_KEY_FITNESS, getString(R.string.forum_title_fitness),getString(R.string.forum_body_fitness)));
		data.add(new ForumModel(FORUM_KEY_WEIGHT_LOSS_PARTNER, getString(R.string.forum_title_weight_loss_partner),getString(R.string.forum_body_weight_loss_partner)));
		data.add(new ForumModel(FORUM_KEY_INTRO, getString(R.string.forum_title_introduction),getString(R.string.forum_body_introduction)));
		data.add(new ForumModel(FORUM_KEY_OFF_TOPIC, getString(R.string.forum_title_off_topic),getString(R.string.forum_body_off_topic)));

		mAdapter = new ForumAdapter(ForumActivity.this, data);
		mListview.setAdapter(mAdapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Guards against a position beyond the adapter's list before reading it.
				if (mAdapter.getListData().size() > position) {
					String key = mAdapter.getListData().get(position).getKey();
					// The entity is built from the row's key plus the fixed display name that
					// getEntityName returns for it.
					Entity entity = Entity.newInstance(key, getEntityName(key));
					CommentUtils.showCommentView(ForumActivity.this, entity);
				}
			}
		});

		// Six independent asynchronous requests; each turns the header progress on, and each
		// completion turns it off, so the indicator stays visible only until the first request
		// finishes.
		downloadEntityData(FORUM_GENERAL);
		downloadEntityData(FORUM_FITNESS);
		downloadEntityData(FORUM_RECIPES);
		downloadEntityData(FORUM_INTRO);
		downloadEntityData(FORUM_WEIGHT_LOSS_PARTNER);
		downloadEntityData(FORUM_OFF_TOPIC);
	}

	/**
	 * Maps a forum id to its entity key, for example FORUM_FITNESS (3) to "forum_fitness"; an
	 * unknown id returns an empty string.
	 */
	private String getEntityKey(int forumId) {
		String entityKey = "";
		switch (forumId) {
			case FORUM_GENERAL:
				entityKey = FORUM_KEY_GENERAL;
				break;
			case FORUM_RECIPES:
				entityKey =  FORUM_KEY_RECIPES;
				break;
			case FORUM_FITNESS:
				entityKey =  FORUM_KEY_FITNESS;
				break;
			case FORUM_WEIGHT_LOSS_PARTNER:
				entityKey =  FORUM_KEY_WEIGHT_LOSS_PARTNER;
				break;
			case FORUM_INTRO:
				entityKey =  FORUM_KEY_INTRO;
				break;
			case FORUM_OFF_TOPIC:
				entityKey =  FORUM_KEY_OFF_TOPIC;
				break;
			default:
				break;
		}
		return entityKey;
	}

	/**
	 * Maps an entity key to a fixed display name; an unknown key yields an empty string, and the
	 * key must not be null because equals is called on it.
	 */
	private String getEntityName(String entityKey) {
		String entityName = "";
		if (entityKey.equals(FORUM_KEY_GENERAL)) {
			entityName = "Diet Assistant - Weight Loss";
		} else if (entityKey.equals(FORUM_KEY_RECIPES)) {
			entityName = "Diet Assistant Recipes";
		} else if (entityKey.equals(FORUM_KEY_FITNESS)) {
			entityName = "Diet Assistant Fitness";
		} else if (entityKey.equals(FORUM_KEY_WEIGHT_LOSS_PARTNER)) {
			entityName = "Weight Loss Partner";
		} else if (entityKey.equals(FORUM_KEY_INTRO)) {
			entityName = "Diet Assistant Introductions";
		} else if (entityKey.equals(FORUM_KEY_OFF_TOPIC)) {
			entityName = "Off Topic";
		}
		return entityName;
	}

	/**
	 * Logs the stats, then writes the comment count into the model whose key matches the forum,
	 * and hides the header progress after a 1500 ms delay.
	 */
	private void updateViews(EntityStats entityStats,int forum) {
		Logcat.LogInfo(TAG, "Views: " + entityStats.getViews());
		Logcat.LogInfo(TAG, "Likes: " + entityStats.getLikes());
		Logcat.LogInfo(TAG, "Shares: " + entityStats.getShares());
		Logcat.LogInfo(TAG, "Comments: " + entityStats.getComments());
		Logcat.LogInfo(TAG, "Activity Count: " + entityStats.getTotalActivityCount());
		Integer comments = entityStats.getComments();

		// Despite its name, this variable holds the entity key, which is what ForumModel.getKey is
		// compared with.
		String entityName = getEntityKey(forum);
		Logcat.LogInfo(TAG, "updateViews: Entity " + entityName);
		// A null comment count leaves the models unchanged and skips the adapter refresh; the
		// delayed progress hide still runs.
		if (comments != null) {
			List<ForumModel> list = mAdapter.getListData();
			for (ForumModel forumModel : list) {
				if (forumModel.getKey().equals(entityName)) {
					// The count is stored as text, so 12 comments becomes "12".
					forumModel.setTotalComments("" + comments);
					break;
				}
			}
			mAdapter.notifyDataSetChanged();
		}
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showHeaderProgress(false);
			}
		}, 1500);
	}

	/**
	 * Fetches the entity for one forum; a result with stats goes to updateViews, and any other
	 * outcome just hides the header progress.
	 */
	private void downloadEntityData(final int forumId) {

		showHeaderProgress(true);
		EntityUtils.getEntity(ForumActivity.this, getEntityKey(forumId), new EntityGetListener() {
			@Override
			public void onGet(Entity entity) {
				Logcat.Log(TAG, "onGet Entity");
				// A null entity or null stats ends the request without touching any count.
				if (entity != null) {
					EntityStats entityStats = entity.getEntityStats();
					if (entityStats != null) {
						updateViews(entityStats,forumId);
						return;
					}
				}
				showHeaderProgress(false);
			}
			@Override
			public void onError(SocializeException error) {
				// Not-found errors are not printed; every error still hides the progress, posted
				// to the UI thread through runOnUiThread.
				if (!this.isNotFoundError(error)) {
					if (error != null) {
						error.printStackTrace();
					}
				}
				ForumActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showHeaderProgress(false);
					}
				});
			}
		});
	}
}
