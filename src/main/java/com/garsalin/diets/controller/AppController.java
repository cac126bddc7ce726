/*
 * Keeps one shared controller that turns stored preferences and the current diet table into model
 * singletons. downloadUserProfile reads age, height, weight and food settings, fills ProfileModel,
 * then calls the observer's documentParsed on the same thread. downloadDietModel walks each
 * database row, splits each of its five meal columns on '|', and stores the rows in DietModel.
 * Parsing works through shared instance fields: processQueryResponse fills tempList, and
 * prepareList copies it into a meal array and appends that to dietList, so for each column the two
 * must run in that order. performTransaction wires an XML download to a FileParseObserver.
 */
package com.garsalin.diets.controller;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;

import com.telsafen.common.network.XmlHttpTransaction;
import com.telsafen.common.xml.ElementHandler;
import com.telsafen.common.xml.FileParseObserver;
import com.garsalin.diets.common.ObserverObject;
import com.garsalin.diets.common.StaticPreferences;
import com.garsalin.diets.view.BaseActivity;
import com.garsalin.diets.view.R;
import com.belrino.model.DietModel;
import com.belrino.model.ProfileModel;
import com.belrino.model.WeightRecordListModel;
import com.belrino.model.WeightRecordModel;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class AppController {
	
	private static final String TAG = "AppController";
	/**
	 * Milliseconds in a year of 365.25 days: 365.25 × 86,400,000 = 31,557,600,000.
	 */
	private static final long YEAR_MILIS = 31557600000L ;
	private String breakfast[];
	private String snack1[];
	private String dinner[];
	private String lunch[];
	private String snack2[];
	/**
	 * Scratch list written by processQueryResponse and read right after by prepareList; each parse
	 * replaces it.
	 */
	private ArrayList<String> tempList;
	/**
	 * Meal arrays of the row being parsed; downloadDietModel replaces it at the start of each row.
	 */
	private List<String[]>dietList;
	/**
	 * All parsed rows, with one list of five meal arrays per database row.
	 */
	private List<List<String[]>>supremeList;
	/**
	 * Set by getProfileWeight and then copied into the profile; they hold nothing useful before
	 * that call.
	 */
	float mWeight;
	float mGoalWeight;
	static AppController mInstance;
	ProfileModel mProfile; 


	
	private AppController(){

	}

	/**
	 * Created on the first call and reused afterwards, so every caller shares the fields above.
	 */
	public static AppController getController(){
		if(mInstance==null){
			mInstance = new AppController();
		}
		return mInstance;
	}

	public void downloadUserProfile(ObserverObject callback, Context context){
		int age = millisToAge(StaticPreferences.getInstance().getDateOfBirth(context));
		
		Log.d(TAG,"Age " + age);
		String weightUnit = StaticPreferences.getInstance().getWeightUnit(context);
		String heightUnit = StaticPreferences.getInstance().getHeightUnit(context);
		String height = getProfileHeight(context, StaticPreferences.getInstance().getHeight(context), heightUnit);
		Log.d(TAG,height+" " + heightUnit);
		WeightRecordModel lastWeightRecord = null;
		WeightRecordListModel list = BaseActivity.getSerializedWeightRecords(context);
		if(list!=null && list.hasRecords()){
			lastWeightRecord = list.getLastWeightRecord();
		}
		
		float lastWeightRcdValue = 0;
		if(lastWeightRecord != null){
			lastWeightRcdValue = lastWeightRecord.getWeight();
			
		}
		// Must run before the profile setters below, because it sets mWeight and mGoalWeight,
		// which they read. With no weight record, the current weight is 0.
		getProfileWeight(lastWeightRcdValue,StaticPreferences.getInstance().getGoalWeight(context), weightUnit);
		String gender = StaticPreferences.getInstance().getGender(context);
		String activityLevel = StaticPreferences.getInstance().getLivestyle(context);
		String foodPreference = "";
		boolean vegetarian = StaticPreferences.getInstance().isVegetarian(context);
		if(vegetarian)
			foodPreference = context.getString(R.string.vegetarian);
		else
			foodPreference = context.getString(R.string.non_vegetarian);
		
		
		// Fills the shared ProfileModel instance in place and then reports success; this method
		// never calls documentParsedError.
		mProfile = ProfileModel.getInstance();
		mProfile.setAge(age);
		mProfile.setHeight(height);
		mProfile.setHeightUnit(heightUnit);
		mProfile.setWeight(mWeight);
		mProfile.setWeightUnit(weightUnit);
		mProfile.setGoalWeight(mGoalWeight);
		mProfile.setGender(gender);
		mProfile.setFoodPreference(foodPreference);

		mProfile.setActivity(activityLevel);
		callback.documentParsed();

	}
	/**
	 * Gives whole years from the birth time to now, truncated: someone born 30 years and 200 days
	 * ago gets 30. A birth time less than a year in the future also gives 0, because the division
	 * truncates toward zero.
	 */
	private int millisToAge(long millies){
		long todayDate = System.currentTimeMillis();
		Log.d(TAG,""+millies);
		long age = todayDate - millies;
		BigInteger big1 = BigInteger.valueOf(age);
		BigInteger big2 = BigInteger.valueOf(YEAR_MILIS);
		return big1.divide(big2).intValue();
		
		
	}
	
	@SuppressWarnings("unused")
	private String getProfileHeight(Context context, float height, String heightUnit){
		if(heightUnit != null){
			if(heightUnit.equalsIgnoreCase(context.getString(R.string.meters))){

				return StaticPreferences.roundToTwoDigits(height)+" m";
			}else if(heightUnit.equalsIgnoreCase(context.getString(R.string.centimeter)))
			{
				return (int) (height*100) + " cm";
			}else
			{
				return StaticPreferences.convertMeterToFeetInches(height);
			}
		}else
		return ""+StaticPreferences.roundToOneDigit(height);

	}
	/**
	 * A null unit sets both weights to zero instead of using the given values.
	 */
	private void getProfileWeight(float lastWeightRecord, float goalWeight, String weightUnit){

		if(weightUnit != null){
			mWeight = lastWeightRecord;
			mGoalWeight = goalWeight;
		}else
		{
			mWeight = 0;
			mGoalWeight = 0;
		}
		
	
	}
	
	/**
	 * Each call starts a new supremeList. A null cursor does nothing. An empty table shows a toast
	 * and leaves DietModel's old list in place. Only the non-empty path closes the database
	 * helper.
	 */
	public void downloadDietModel(Context context){
		supremeList = new ArrayList<>();
		Cursor mCursor = DataBaseHelper.getInstance(context).getCurrentDiet();

		// Columns 0 to 4 of each row are read as the five meals.
		final int numCols = 5;

		if (mCursor != null) {
			int rows = mCursor.getCount();

			if (rows == 0) {
				Log.e(TAG, "table is empty");
				mCursor.close();
				Toast.makeText(context, "An error has occurred", Toast.LENGTH_SHORT).show();
			} else {
				mCursor.moveToFirst();
				Log.d(TAG, "rows " + rows);
				for (int r = 0; r < rows; r++) {

					dietList = new ArrayList<>();
					for (int i = 0; i < numCols; i++) {
						
						String col = mCursor.getString(i);
						prepareList(col, i);
						
					}
					
					supremeList.add(dietList);
					mCursor.moveToNext();
				}
				
				DietModel.getInstance().setDietList(supremeList);
				mCursor.close();
				DataBaseHelper.getInstance(context).close();
			}
			
		}

	}
	/**
	 * Index 0 fills breakfast, 1 snack1, 2 lunch, 3 snack2 and any other index dinner, so the
	 * order in the list follows the column order.
	 */
	private void prepareList(String colString, int counter){
		processQueryResponse(colString);
		int size = tempList.size();
		 if(counter==0){
			 breakfast = new String[size];
			 for(int i = 0; i< size; i++)
				 breakfast[i] = tempList.get(i);
			 dietList.add(breakfast);
		 }else if(counter==1){
			 snack1 = new String[size];
			 for(int i = 0; i< size; i++)
				 snack1[i] = tempList.get(i);
			 dietList.add(snack1);
		 }else if(counter==2){
			 lunch = new String[size];
			 for(int i = 0; i< size; i++)
				 lunch[i] = tempList.get(i);
			 dietList.add(lunch);
		 }else if(counter==3){
			 snack2 = new String[size];
			 for(int i = 0; i< size; i++)
				 snack2[i] = tempList.get(i);
			 dietList.add(snack2);
		 }else{
			 dinner = new String[size];
			 for(int i = 0; i< size; i++)
				 dinner[i] = tempList.get(i);
			 dietList.add(dinner); 
		 }
	}
	// Collects the first three '|'-terminated fields of the column value
	private void processQueryResponse(String response){
		// For "a|b|c|d|" the list becomes [a, b, c]. Text after the last '|' is dropped, and a
		// value with no '|' gives an empty list, so that meal's array has length 0.
		int startIndex = 0;
		int counter = 0;

		tempList = new ArrayList<>();
		for (int i=0; i < response.length(); i++){
			if(response.charAt(i) == '|'){

				if(counter==0){
					tempList.add(response.substring(startIndex, i));
					startIndex = i + 1;
				}
				else if (counter==1){
					tempList.add(response.substring(startIndex,i));
					startIndex = i + 1;
				}
				else if(counter==2){
					tempList.add(response.substring(startIndex,i));

					startIndex = i + 1;
				}
				counter++;
			}
		}
	}
	
	public void downloadDietPlans(ObserverObject callback, Context ctx){
	}
	
	/**
	 * Starts an XML download of the given url, reporting the result to the observer.
	 */
	public XmlHttpTransaction performTransaction(Context activityContext,final FileParseObserver fileObserver, final String url, ElementHandler handler){
		// The url is captured so the observer learns which download finished or failed.
		XmlHttpTransaction trans = new XmlHttpTransaction(activityContext)
		{

			@Override
			protected void transactionCompleted(int responseCode) {
				fileObserver.handleFileParsed(url);
			}

			@Override
			protected void transactionError(Exception error) {
				fileObserver.handleFileParseError(url, error);
			}
		};
		trans.setUrl(url);
		trans.setXmlHandler(handler);
		// The url and handler are set before start, and the started transaction is returned to the
		// caller.
		trans.start();
		return trans;
	}
	
}
