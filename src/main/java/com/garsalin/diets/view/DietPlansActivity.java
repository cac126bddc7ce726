/*
 * Shows the list of diet plans and turns the user's pick into the current diet and its shopping
 * list. onCreate starts a background DataBaseHelper load and passes the activity as its
 * ObserverObject. documentParsed then copies DietPlansModel into index-aligned name and plan lists
 * and binds a DietPlanAdapter on the UI thread. Tapping a row starts SelectDietView for a result
 * carrying week, name and category. A RESULT_OK clears the diet plan table, saves
 * CurrentDietModel, starts a background shopping-list build and the widget update service, then
 * opens MyDietPlanActivity and finishes.
 */
package com.garsalin.diets.view;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garsalin.common.util.ActivityHelper;
import com.garsalin.common.util.UsageTracker;
import com.garsalin.diets.adapter.DietPlanAdapter;
import com.garsalin.diets.common.ObserverObject;
import com.garsalin.diets.common.StaticPreferences;
import com.garsalin.diets.controller.DataBaseHelper;
import com.belrino.model.CurrentDietModel;
import com.belrino.model.DietPlanModel;
import com.belrino.model.DietPlansModel;
import com.belrino.model.FacesListModel;
import com.belrino.model.ShoppingListModel;
import com.belrino.utils.Logcat;

import java.util.ArrayList;
import java.util.List;

public class DietPlansActivity extends BaseSlideMenuActivity implements ObserverObject {

	private static final String TAG = "DietPlansActivity";
	/**
	 * Index-aligned with dietPlans, since both are filled in one loop in documentParsed; both stay
	 * null until that callback has run.
	 */
	private List<String> dietNames;
	private List<DietPlanModel> dietPlans;
	private ListView mListview;
	private DietPlanModel dietPlanSelected;
	private DietPlanAdapter mDietPlanAdapter;
	/**
	 * Request code given to SelectDietView; onActivityResult ignores results that carry any other
	 * code.
	 */
	private static final int SELECT_CODE=50;
	/**
	 * Intent extra keys under which launchDiet sends the chosen plan's week, name and category.
	 */
	final static String SELECT_DIET="SELECT_DIET";
	final static String SELECT_NAME="SELECT_NAME";
	final static String SELECT_CATEGORY="SELECT_CATEGORY";

	@TargetApi(android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Logcat.LogDebug(TAG,"onCreate");	
		disableTitleBar();
		
		// setStatusBarColor exists only from API 21, and the system-bar-backgrounds flag must be
		// set for the colour to be drawn.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(getResources().getColor(R.color.app_theme));
		}
		setContentView(R.layout.material_diet_plans);

		// SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION was added in API 14, which the TargetApi
		// annotation above also marks.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
		}
		mListview = (ListView) findViewById(R.id.listview);
		setBehindContentView(R.layout.slide_menu_layout);
		setSlideListView((ListView) findViewById(R.id.slide_menu_list));
		initialiseSlideMenu(ActivityHelper.ACTIVITY_DIET_PLANS);
		setHeaderText(getString(R.string.diet_plans));
		addTypefaceOnView((TextView) findViewById(R.id.header_title));

		addTypefaceOnView((TextView)findViewById(R.id.diet_plans_text_add_custom_diet));
		Button addBtn=(Button)findViewById(R.id.diet_plans_btn_add_custom_diet);
		addTypefaceOnView(addBtn);
		addBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				showActivity(AddDietPlanView.class, null);
			}});

		// The list has no adapter until documentParsed runs, so rows appear only after the
		// background load reports back.
		findDietPlans();
		UsageTracker tracker = UsageTracker.getInstance(getApplication());
	    tracker.trackPageView("diet_plans");
	}
	public void onResume()
	{
		super.onResume();
		//Ads Scripting
    	LinearLayout ad_layout = (LinearLayout) findViewById(R.id.ad_layout);
		// Ads are requested on every resume, not only when the activity is created.
		requestAds(ad_layout,false, false);
	}
	private void updateViews()
	{
		// A new adapter and click listener are built on each call, from whatever lists
		// documentParsed last stored.
		mDietPlanAdapter = new DietPlanAdapter(this,dietNames,dietPlans);
		mListview.setAdapter(mDietPlanAdapter);
		mListview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View v,
					int position, long id) {
				Logcat.LogDebug(TAG,"position clicked "+position);
				// The row position indexes dietPlans directly; this is correct only because
				// dietNames, which the adapter receives, has the same order.
				dietPlanSelected=dietPlans.get(position);
				int week = dietPlanSelected.getWeek();
				String name = dietPlanSelected.getName();
				String category = dietPlanSelected.getCategory();

				launchDiet(week, name, category, 0);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode,resultCode,data);
		Logcat.LogDebug(TAG,"onActivityResult");
		if (requestCode == SELECT_CODE)
		{
			if (resultCode==RESULT_OK)
			{
				Logcat.LogInfo(TAG,"result OK");
				// Order matters: the chosen diet is saved before setShoppingList reads
				// CurrentDietModel to pick the week.
				updateDietPlan();
				setShoppingList(CurrentDietModel.getInstance());
				startService(new Intent(this, MealWidget.UpdateService.class));
				// MyDietPlanActivity is shown and this activity finishes at once, while the
				// shopping-list thread keeps running and calls its own observer later.
				showActivity(MyDietPlanActivity.class, null);
				finish();
			}
			else
			{
				Logcat.LogInfo(TAG,"action cancelled");
			}
		}
	}
	private void launchDiet(int dietId, String name, String cat, int mood)
	{
		Logcat.LogInfo(TAG,""+dietId);
		Intent intent = new Intent(this,SelectDietView.class);
		intent.putExtra(SELECT_DIET, dietId);
		intent.putExtra(SELECT_NAME, name);
		intent.putExtra(SELECT_CATEGORY, cat);
		startActivityForResult(intent, SELECT_CODE);

	}    
	/**
	 * launches a thread that loads the diet plans from the database
	 */
	private void findDietPlans()
	{

		Thread t = new Thread(){
			public void run()
			{
				DataBaseHelper.getInstance(DietPlansActivity.this).processDietPlanModel(DietPlansActivity.this, true);
			}
		};
		t.start();
	}
	private void updateDietPlan()
	{
		// Clears the diet plan table, persists the singleton CurrentDietModel, then logs its week
		// id as the event label, e.g. week 12 gives "ID: 12".
		DataBaseHelper.getInstance(this).clearDietPlanTable();
		CurrentDietModel dietModel = CurrentDietModel.getInstance();
		BaseActivity.saveCurrentDietModel(this, dietModel);	
		UsageTracker tracker = UsageTracker.getInstance(getApplication());
		tracker.trackEventAction("pick_diet", "chosen", "ID: " + dietModel.getWeekId());
	}
	/**
	 * sets up a thread that builds the shopping list for the current diet week,
	 * falling back to the vegetarian or default week when no diet is set
	 * @param currentDiet
	 */
	private void setShoppingList(CurrentDietModel currentDiet)
	{
		int week;
		// A week id of 0 counts as no diet set. With a null model or week 0, a vegetarian user
		// gets getVegetarianWeek and anyone else gets getDietWeek.
		if (currentDiet != null && currentDiet.getWeekId() != 0)
			week=currentDiet.getWeekId();
		else
		{
			if (StaticPreferences.getInstance().isVegetarian(this))
				week = StaticPreferences.getInstance().getVegetarianWeek(this);
			else
				week=StaticPreferences.getInstance().getDietWeek(this);
		}
		Logcat.LogDebug(TAG,"week id "+week);
		// Copied into a final local so the anonymous Thread below can capture it.
		final int fweek=week;
		final ObserverObject observer=new ObserverObject()
		{     	    
			public void handleInsertSuccessful(){}
			public void handleInsertError(){}
			public void handleDeleteSuccessful()
			{

			}
			public void handleDeleteError()
			{

			}
			// The error path and the success path both set RESULT_OK with EXTRAS_INFO true and
			// finish; only documentParsed saves the ShoppingListModel first.
			public void documentParsedError(Exception ex)
			{
				Intent intent = new Intent();
				intent.putExtra("EXTRAS_INFO", true);
				setResult(RESULT_OK,intent);
				finish();
			}
			public void documentParsed()
			{
				Logcat.LogDebug(TAG,"shopping list setup");
				ShoppingListModel shoppingList = ShoppingListModel.getInstance();
				BaseActivity.saveShoppingList(DietPlansActivity.this, shoppingList);
				Intent intent = new Intent();
				intent.putExtra("EXTRAS_INFO", true);
				setResult(RESULT_OK,intent);
				finish();
			}	
		};
		
		Thread t = new Thread(){
			public void run()
			{
				DataBaseHelper.getInstance(DietPlansActivity.this).setupShoppingListModel(observer, fweek);
			}
		};
		t.start();
	}

	/**
	 * Of the activity's own observer callbacks, only documentParsed does any work; the insert,
	 * delete and error callbacks are empty.
	 */
	public void handleInsertSuccessful() {}

	public void handleInsertError() {}

	public void handleDeleteSuccessful() {}

	public void handleDeleteError() {}

	public void documentParsedError(Exception ex) {}
	
	/**
	 * Rebuilds the name list from DietPlansModel in plan order, then posts updateViews to the UI
	 * thread, because the ListView adapter must be set there.
	 */
	public void documentParsed() {
		dietNames = new ArrayList<String>();
		dietPlans=DietPlansModel.getInstance().getDietPlans();
		for(DietPlanModel dpm:dietPlans)
		{
			dietNames.add(dpm.getName());
		}
		Logcat.LogInfo(TAG,dietNames.size()+" diet plans");
		FacesListModel faces  = BaseActivity.getSavedFacesList(this);
		if (faces == null || faces.getFacesList().size() <=0)
		{
		}
		
		runOnUiThread(new Runnable(){
			public void run()
			{
				updateViews();
			}});
		
	}

}
