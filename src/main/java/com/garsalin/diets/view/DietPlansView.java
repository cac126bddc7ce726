/*
 * Shows diet plans with a face icon for each and records the user's pick as the current diet.
 * findDietPlans shows a progress bar and loads plans on a background thread, passing this activity
 * as its ObserverObject. documentParsed rebuilds the name list on the UI thread, and initAdapter
 * then binds the inner DietPlanAdapter. A tap starts SelectDietView for a result with week, name,
 * category and mood. RESULT_OK saves the choice, with one extra update if an insert error was
 * reported, then builds the shopping list in the background and finishes; static counters cap load
 * retries.
 */
package com.garsalin.diets.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garsalin.diets.common.ObserverObject;
import com.garsalin.diets.common.StaticPreferences;
import com.garsalin.diets.controller.DataBaseHelper;
import com.belrino.model.CurrentDietModel;
import com.belrino.model.DietPlanModel;
import com.belrino.model.DietPlansModel;
import com.belrino.model.FacesListModel;
import com.belrino.model.ShoppingListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a view displays the diet plans
 *
 */
public class DietPlansView extends BaseActivity implements ObserverObject{
    private static final String TAG="DietPlansView";
    private ProgressBar progress;
    /**
     * Counts load attempts since the last success. It is static, so onCreate and documentParsed
     * reset it to 0.
     */
    private static int fetchDietsCounter;
    private List<String> dietNames;
    private List<DietPlanModel> dietPlans;
    private ListView mList;
    private DietPlanAdapter adapter;
    private static final int SELECT_CODE=50;
    /**
     * Public static flag set to true on a RESULT_OK; nothing in this class resets it.
     */
    public static boolean LAUNCH_DIETS=false;
	DietPlanModel dietPlanSelected;
	static final String SELECT_DIET="SELECT_DIET";
	final static String SELECT_NAME="SELECT_NAME";
	final static String SELECT_CATEGORY="SELECT_CATEGORY";
	final static String SELECT_MOOD="SELECT_MOOD";
	/**
	 * Set only by handleInsertError; onActivityResult reads it to decide on the one extra
	 * updateDietPlan call.
	 */
	private boolean hasError=false;
	private static int tryCounter=0;
    /**
     * standard onCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
        Log.d(TAG,"onCreate");
        // Both counters are static and outlive the activity instance, so each new screen starts
        // from zero.
        tryCounter=0;
        fetchDietsCounter=0;
        setContentView(R.layout.weight_entries);  
        LinearLayout tb = (LinearLayout)findViewById(R.id.weight_entry_header);
        // The weight-entries layout is reused, with its header shown and its top bar hidden.
        tb.setVisibility(View.VISIBLE);
        LinearLayout topbar=(LinearLayout)findViewById(R.id.top_bar);
        topbar.setVisibility(View.GONE);
        TextView header = (TextView)findViewById(R.id.header_txt);
        header.setText(getString(R.string.tap_diet_plan));
        mList=(ListView)findViewById(R.id.weight_entry_list);
        progress=(ProgressBar)findViewById(R.id.progress_bar);
        // Only starts the load. The click listener set next reads dietPlans on a tap, which needs
        // documentParsed to have filled the list first.
        findDietPlans();
        mList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View v,
					int position, long id) {
				Log.d(TAG,"position clicked "+position);
				dietPlanSelected=dietPlans.get(position);
				int week = dietPlanSelected.getWeek();
				String name = dietPlanSelected.getName();
				String category = dietPlanSelected.getCategory();
				int mood = dietPlanSelected.getMood();
				launchDiet(week, name, category, mood);
			}
		});
        
        // Shows the smileys message only while the preference reports that the user has not seen
        // it yet.
        if (StaticPreferences.getInstance().isFirstTimeSmileys(DietPlansView.this) )
    	{
			showSmileysMessage();
    	}
    }
    public void showHome()
    {
    	finish();
    }
   
    private void launchDiet(int dietId, String name, String cat, int mood)
    {
    	Log.d(TAG,""+dietId);
    	Intent intent = new Intent(this,SelectDietView.class);
    	intent.putExtra(SELECT_DIET, dietId);
    	intent.putExtra(SELECT_NAME, name);
    	intent.putExtra(SELECT_CATEGORY, cat);
    	intent.putExtra(SELECT_MOOD, mood);
        startActivityForResult(intent, SELECT_CODE);
        
    }
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	// Adds a single Home entry with item id 8; returning true makes the menu display.
    	menu.add(0,8,0,getString(R.string.menu_home)).setIcon(R.drawable.ic_menu_home);
    	return true;
    }
    /**
	 * shows the progress bar and launches a thread that loads the diet plans from the database
	 */
	private void findDietPlans()
	{
		// Incremented before the thread starts, e.g. a first call gives 1 and the retry from
		// documentParsedError gives 2.
		fetchDietsCounter++;
		// The progress bar change is posted to the UI thread, so this method works whichever
		// thread calls it, including the error callback.
		runOnUiThread(new Runnable(){
    		public void run()
    		{
    			progress.setVisibility(View.VISIBLE);
    		}});
		Thread t = new Thread(){
			public void run()
			{
				DataBaseHelper.getInstance(DietPlansView.this).processDietPlanModel(DietPlansView.this, true);
			}
		};
		t.start();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode,resultCode,data);
		// Only resultCode is checked here; any result that is not RESULT_OK takes the cancel
		// branch.
		if (resultCode==RESULT_OK)
		{
			Log.d(TAG,"result OK");
			updateDietPlan();
			// A failed insert sets hasError; updateDietPlan runs once more, then the shopping list
			// is built either way.
			if (hasError && tryCounter < 1)
			{
				tryCounter++;
				updateDietPlan();
			}
			LAUNCH_DIETS=true;
			setShoppingList(CurrentDietModel.getInstance());
			startService(new Intent(this, MealWidget.UpdateService.class));

		}
		else
		{
			Log.d(TAG,"action cancelled");
			// After a cancel, the plans are reloaded only if the smiley changed. The reload builds
			// a new adapter, which re-reads the saved faces.
			if (SelectDietView.SMILEY_CHANGED)
				findDietPlans();
		}
	}
	private void updateDietPlan()
	{
		DataBaseHelper.getInstance(this).clearDietPlanTable();
		CurrentDietModel dietModel = CurrentDietModel.getInstance();
		saveCurrentDietModel(this, dietModel);	
		// Logs the week id as a string label with value 0.
		trackActionSelected("Pick_Diet", "Diet_Selected", ""+dietModel.getWeekId(), 0);

	}
	/**
	 * sets up a thread that builds the shopping list for the current diet week,
	 * falling back to the vegetarian or default week when no diet is set
	 * @param currentDiet
	 */
	private void setShoppingList(CurrentDietModel currentDiet)
	{
		int week;
		// A week id of 0 means no diet, so the week falls back to the vegetarian week or the
		// default diet week, depending on preference.
		if (currentDiet != null && currentDiet.getWeekId() != 0)
			week=currentDiet.getWeekId();
		else
		{
			if (StaticPreferences.getInstance().isVegetarian(this))
				week = StaticPreferences.getInstance().getVegetarianWeek(this);
			else
				week=StaticPreferences.getInstance().getDietWeek(this);
		}
		Log.d(TAG,"week id "+week);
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
			// The activity finishes on either outcome; only a successful parse saves the
			// ShoppingListModel first.
			public void documentParsedError(Exception ex)
			{
				DietPlansView.this.finish();
			}
			public void documentParsed()
			{
				Log.d(TAG,"shopping list setup");
				ShoppingListModel shoppingList = ShoppingListModel.getInstance();
				saveShoppingList(DietPlansView.this, shoppingList);
				DietPlansView.this.finish();
			}	
		};
		Thread t = new Thread(){
			public void run()
			{
				DataBaseHelper.getInstance(DietPlansView.this).setupShoppingListModel(observer, fweek);
			}
		};
		t.start();
	}
	/**
	 * this method is called after the database thread.
	 * resets the views and adapter
	 */
    private void initAdapter()
    {
        Log.d(TAG,"initAdapter");  
        runOnUiThread(new Runnable(){
			public void run()
			{
                progress.setVisibility(View.GONE);
				// A fresh adapter is built each time, so its facesModel is read again from the
				// saved faces list.
				adapter = null;
				adapter = new DietPlanAdapter();
                mList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
			}
		});
    }
    
	class DietPlanAdapter extends ArrayAdapter<String> 
	{
		TextView name;
		TextView category;
		ImageView face;
		DietPlanModel diet;
		/**
		 * Loaded once per adapter; getView looks up every row's mood here instead of reading
		 * storage again.
		 */
		FacesListModel facesModel=BaseActivity.getSavedFacesList(DietPlansView.this);

		DietPlanAdapter() 
		{
			super(DietPlansView.this, R.layout.diet_plan_row, dietNames);
		}

		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View row = convertView; 
			if (row == null)
				row = getLayoutInflater().inflate(R.layout.diet_plan_row, parent, false);
			// These views are adapter fields, overwritten on every getView call, so they hold only
			// the row last drawn.
			name = (TextView)row.findViewById(R.id.diet_name);
			category= (TextView)row.findViewById(R.id.diet_category);
			face = (ImageView)row.findViewById(R.id.nav_icon);

			// Rows alternate colours: position 0 gives 1 % 2 = 1 and a grey row, and position 1
			// gives 2 % 2 = 0 and a white row.
			if ((position +1) % 2 == 0)
			{
				row.setBackgroundResource(R.drawable.white_color_selector);		        
			}
			else
			{
				row.setBackgroundResource(R.drawable.grey_color_selector);		        
			}


			diet = dietPlans.get(position);
			
			name.setText(diet.getName());
			category.setText(diet.getCategory());
			
			// With a saved faces list, a stored mood other than -1 picks the icon. A -1 stores the
			// plan's own mood into facesModel, and the icon is not set in that pass. Without a
			// saved list, the plan's own mood picks the icon.
			if (facesModel != null)
			{
				int mood = facesModel.getMood(diet.getWeek());
				if (mood != -1)
				{
					face.setImageResource(getFaceResource(mood));
				}
				else
					facesModel.updateMood(diet.getWeek(), diet.getMood());
			}
			else
					face.setImageResource(getFaceResource(diet.getMood()));

			return row;
		}   
		/**
		 * The count comes from dietNames, which documentParsed builds from the same plans that
		 * getView reads by position.
		 */
		public int getCount()
		{
			return dietNames.size();
		}
		public int getFaceResource(int mood)
		{
			// Moods 0, 1, 3 and 4 have their own faces; any other value, including 2 and -1, keeps
			// face_not_sure.
			int res = R.drawable.face_not_sure;
			
			
			switch(mood)
			{
			case 0:
				res=R.drawable.face_big_smile;
				break;
			case 1:
				res=R.drawable.face_smile;
				break;
			case 3:
				res=R.drawable.face_indiferent;
				break;
			case 4:
				res=R.drawable.face_sad;
				break;
			}
			return res;
		}
	}
	public void handleInsertSuccessful() 
	{
		Log.d(TAG,"insertSuccesful");
	}
	public void handleInsertError() 
	{
		Log.d(TAG,"insert error");
		// Lets onActivityResult run updateDietPlan once more.
		hasError=true;
	}
	public void handleDeleteSuccessful() {}
	public void handleDeleteError() {}
	public void documentParsed() 
	{
		// The lists the shown adapter reads are replaced on the UI thread, not on the loading thread.
		runOnUiThread(new Runnable(){
			public void run()
			{
				Log.d(TAG,"DB parsed");
				// A successful load resets the retry counter, so later failures get their retry
				// again.
				fetchDietsCounter=0;
				dietNames = new ArrayList<String>();
				dietPlans=DietPlansModel.getInstance().getDietPlans();
				for(DietPlanModel dpm:dietPlans)
				{
					dietNames.add(dpm.getName());
				}
				Log.d(TAG,dietNames.size()+" diet plans");
				initAdapter();
			}
		});
	}
	public void documentParsedError(Exception ex) 
	{
		Log.e(TAG,"DB parsedError");
		// The first attempt leaves the counter at 1, so one retry runs; that retry raises it to 2,
		// so a second failure stops the loading and leaves the progress bar showing.
		if (fetchDietsCounter < 2)
			findDietPlans();
	}
}
