/*
 * Lists foods that can be swapped for the item named in the "EXTRAS_INFO" extra, and on a pick
 * replaces the old item with the new one in the saved shopping list. executeQuery loads food names
 * from the database into foodItems and rebuilds a sectioned adapter around them. The buttons on
 * the two bars change the lookup name and query again. The static CATEGORY is reset to -1 in
 * onCreate and read after each query to decide which bar to show; this class assigns it nowhere
 * else.
 */
package com.garsalin.diets.view;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garsalin.diets.common.StaticPreferences;
import com.garsalin.diets.controller.DataBaseHelper;
import com.belrino.model.FoodItemModel;
import com.belrino.model.ShoppingListModel;

public class PickFoodView extends BaseActivity {
	private Button cancel;
	private ListView mList;
	private String[] foodItems;
	private static final String TAG = "PickFoodView";

	/**
	 * After a query, 12 shows the dairy bar when not vegetarian and 5 shows the seafood bar.
	 */
	public static int CATEGORY = -1;
	/**
	 * Set once the dairy bar has been shown; the show-all button then queries with "Apple".
	 */
	boolean showFruits;
	private Button showAll;
	private Button seafoodBtn;
	private LinearLayout invBar;
	private LinearLayout seafoodBar;
	FoodItemModel oldFoodItem;
	FoodItemModel newFoodItem;

	private SectionedAdapter adapter;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.button_pick_food) {
				setResult(RESULT_CANCELED);
				finish();

			} else if (v.getId() == R.id.show_all_btn) {

				// Without showFruits the same name is queried again with vegan false, dropping the
				// vegetarian filter.
				invBar.setVisibility(View.GONE);

				if (showFruits)
					extras = "Apple";

				executeQuery(false);

			} else if (v.getId() == R.id.seafood_btn) {

				seafoodBar.setVisibility(View.GONE);
				extras = "Grilled Chicken Breast";

				executeQuery(false);

			}

		}

	};

	/**
	 * Current lookup name: starts as the item being swapped and is overwritten by the bar buttons,
	 * so later queries use the new name.
	 */
	String extras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.pick_food);

		mList = (ListView) findViewById(R.id.listview_pick_food);
		cancel = (Button) findViewById(R.id.button_pick_food);

		invBar = (LinearLayout) findViewById(R.id.show_all);

		showAll = (Button) findViewById(R.id.show_all_btn);

		seafoodBar = (LinearLayout) findViewById(R.id.seafood);

		seafoodBtn = (Button) findViewById(R.id.seafood_btn);

		CATEGORY = -1;
		showFruits=false;

		// getExtras() returns null when no extras were sent, and the chained getString would then
		// throw NullPointerException.
		extras = getIntent().getExtras().getString("EXTRAS_INFO");

		setTitle("Swap " + extras);

		boolean vegan = StaticPreferences.getInstance().isVegetarian(this);

		// The bar lets a vegetarian user rerun the query without the filter.
		if (vegan) {
			invBar.setVisibility(View.VISIBLE);
		}

		executeQuery(vegan);

		showAll.setOnClickListener(mOnClickListener);

		seafoodBtn.setOnClickListener(mOnClickListener);

		cancel.setOnClickListener(mOnClickListener);

		Button createItemBtn = (Button) findViewById(R.id.btn_create_meal);
		createItemBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPurchaseDialog();
				finish();
			}
		});

		// Looked up before any button can change extras, so this is the item being replaced;
		// updateShoppingList removes it.
		oldFoodItem = DataBaseHelper.getInstance(PickFoodView.this)
				.getFoodItem(extras);
		if (oldFoodItem != null) {
			Log.d(TAG, oldFoodItem.getId()+" food id");
		}

	}


	private void renewAdapter() {

		// A new adapter is built on each query; header views reuse convertView when one is given.
		adapter = new SectionedAdapter() {
			@Override
			protected View getHeaderView(String caption, int index,
					View convertView, ViewGroup parent) {
				TextView result = (TextView) convertView;
				if (convertView == null) {
					result = (TextView) getLayoutInflater().inflate(
							R.layout.header, null);
				}
				result.setText(caption);
				return (result);

			}

		};

	}

	private void executeQuery(boolean vegan) {

		// With a null name or cursor, foodItems keeps its earlier value, which is null on the
		// first call.
		if (extras != null) {

			Cursor mCursor = DataBaseHelper.getInstance(this)
					.getCommonCategory(extras, vegan);

			if (mCursor != null) {

				mCursor.moveToFirst();

				int rows = mCursor.getCount();

				foodItems = new String[rows];

				for (int i = 0; i < rows; i++) {

					// Only column 0 of each row is read, as the food name shown in the list.
					foodItems[i] = mCursor.getString(0);

					mCursor.moveToNext();
					Log.d(TAG,foodItems[i]);

				}

				mCursor.close();

				DataBaseHelper.getInstance(PickFoodView.this).close();

				// CATEGORY is checked here, after the query, so the bars reflect its value at that
				// point.
				if (!vegan && CATEGORY == 12) {
					showFruits = true;
					showAll.setText(getResources().getString(
							R.string.allergic_dairy_products));
					invBar.setVisibility(View.VISIBLE);
				} else if (CATEGORY == 5)
					seafoodBar.setVisibility(View.VISIBLE);

			}

		}

		renewAdapter();

		adapter.addSection(
				getResources().getString(R.string.choose_food_item_exchange),
				new ArrayAdapter<String>(PickFoodView.this,
						android.R.layout.simple_list_item_1, foodItems));

		mList.setAdapter(adapter);

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				// The list is disabled and the progress bar shown before the lookup and save,
				// which run on this thread.
				mList.setClickable(false);

				showProgressBar();

				String itemClicked = mList.getItemAtPosition(position)
						.toString();

				// temp may be null if no row matches; updateShoppingList then leaves the list
				// unchanged.
				FoodItemModel temp = DataBaseHelper.getInstance(
						PickFoodView.this)
						.getFoodItem(itemClicked);

				updateShoppingList(temp);
				StaticPreferences.getInstance().saveItemSelected(
						PickFoodView.this, itemClicked);

				// RESULT_OK is set even when the shopping list was not changed.
				setResult(Activity.RESULT_OK);
				finish();

			}
		});

	}

	private void showProgressBar() {

		ProgressBar bar = (ProgressBar) findViewById(R.id.progress_bar);
		bar.setVisibility(View.VISIBLE);

	}
	
	
	/**
	 * Changes the list only when both items and a saved list exist; the old item is deleted before
	 * the new one is added, then the list is saved. The parameter hides the field of the same
	 * name.
	 */
	private void updateShoppingList(FoodItemModel newFoodItem) {

		if (newFoodItem != null && oldFoodItem != null) {

			ShoppingListModel shoppingModel = getSavedShoppingList(PickFoodView.this);

			if (shoppingModel != null) {

				shoppingModel.deleteShoppingItem(oldFoodItem);
				shoppingModel.addShoppingItem(newFoodItem);

				saveShoppingList(PickFoodView.this, shoppingModel);

			}

		}

	}

}
