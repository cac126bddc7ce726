/*
 * Shows an editable profile screen: a fixed eight-row list of labels whose values come from the
 * shared ProfileModel, StaticPreferences, stored weight records and the database. onCreate builds
 * the labels and asks AppController, on a background thread, to load the profile. Its
 * documentParsed or documentParsedError callback builds the adapter and sets hasCreated, and from
 * then on onResume rebuilds it each time. A row tap opens a picker dialog or a child activity
 * chosen by position, and each editor writes the new value to preferences and/or the model, then
 * calls initAdapter so the row re-reads it. Tapping the photo opens an image picker whose result
 * replaces the picture.
 */
package com.garsalin.diets.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsalin.common.util.UsageTracker;
import com.garsalin.diets.common.ObserverObject;
import com.garsalin.diets.common.StaticPreferences;
import com.garsalin.diets.controller.AppController;
import com.garsalin.diets.controller.DataBaseHelper;
import com.belrino.model.ProfileModel;
import com.belrino.model.WeightRecordListModel;
import com.belrino.model.WeightRecordModel;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements ObserverObject so the profile loader can report back; of its callbacks, only
 * documentParsed and documentParsedError do anything here.
 */
public class ProfileView extends BaseActivity  implements ObserverObject{	
	
	private static final String TAG = "ProfileView";	
	
	private final static String AGE ="Age";
	private final static String HEIGHT="Height";
	private final static String WEIGHT="Weight";
	private final static String GOAL_WEIGHT="Goal Weight";
	private final static String GENDER="Gender";
	private final static String VEGAN ="Food Preference";
	private final static String ACTIVITY="Activity";
	private final static String BMI="BMI";	
	
	private static final int DATE_DIALOG_ID = 1;
	private static final int HEIGHT_BOX_ID =5;
	static final int WEIGHT_BOX_ID =15;
	private static final int WEIGHT_GOAL_ID =25;	
	private static final int CAMERA_PIC_REQUEST =50;
	private static final int GALLERY_REQUEST =60;
    
	/**
	 * Date of birth being edited, in Calendar form (month 0-based); changeAge fills these before
	 * the dialog is built, and onDateSet overwrites them with the chosen day.
	 */
	private int mYear;
    private int mMonth;
    private int mDay;	
    
    private ProfileAdapter mProfileAdapter;
    private ListView mList;
    /**
     * Row labels in display order; each entry's index is the position that onItemClick and
     * ProfileAdapter.getView switch on, so the three must change together.
     */
    private List<String> adapterList;	
    private ImageView photoProfile;
    
    /**
     * False until the first profile-load callback, so onResume does not build the adapter before
     * the profile has been loaded.
     */
    private boolean hasCreated =false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.d(TAG,"onCreate");
        
        hasCreated =false;
        
        this.setContentView(R.layout.profile);  

        mList = (ListView) findViewById(R.id.profile_list);
        this.photoProfile = (ImageView)findViewById(R.id.profile_image);
        // Starts with the default contact picture; the call also installs the listener that opens
        // the image picker on tap.
        this.setProfilePhoto(null);
   
        this.initFixedList();
        // No adapter is set here; the list stays empty until the loader calls documentParsed or
        // documentParsedError.
        this.downloadProfileInBackground();

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	// Positions follow initFixedList's order: 0 age, 1 height, 2 weight, 3 goal
            	// weight, 4 gender, 5 activity, 6 food preference, 7 BMI.
            	switch(position){
	            		case 0: changeAge();
            					break;            					
	            		case 1: changeHeight();
								break;
	            		case 2: launchQuickWeightEntries();
								break;	            		
	            		case 3: changeGoalWeight();
								break;
	            		case 4: showGenderDialog();
								break;
	            		case 5: showActivityDialog();
            					break;
	            		case 6: showFoodPrefDialog();
								break;
	            		case 7: showBmiTable();
								break;	        		
            	}   		            	
            }
        });
        
        // The toast shows only when the preferences report that the profile is being opened for
        // the first time.
        if(StaticPreferences.getInstance().isProfileFirstTime(this)){
    		Toast.makeText(this, this.getResources().getString(R.string.profile_new_toast), Toast.LENGTH_LONG).show();
    	}
        
        UsageTracker.getInstance(this.getApplication()).trackPageView("my_profile");	
    }
    
    public void showHome(){
		this.finish();		
	}
    
    private void setProfilePhoto(Bitmap photo){          
        if(photo==null){
            this.photoProfile.setImageResource(R.drawable.ic_contact_picture);
        	
         }
         else{        	 
        	 this.photoProfile.setImageBitmap(photo);
         }
        
        // Registered again on every call, replacing the previous listener, so the photo stays
        // tappable after each change of picture.
        this.photoProfile.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
            	launchGallery();
            }
        });       

    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

    	// Both items are in group 0, with ids 8 and 4; a menu-selection handler has to compare
    	// against these ids.
    	menu.add(0,8, 0, getString(R.string.menu_home)).setIcon(R.drawable.ic_menu_home);   	
    	menu.add(0,4, 0, getString(R.string.menu_weight_records)).setIcon(android.R.drawable.ic_menu_agenda);
   
        return true;
    }
    
    protected void onResume() {
		super.onResume();
		Log.d(TAG,"onResume");
		
		// Skipped on the resume that follows onCreate, because the download has not reported back
		// yet; later resumes rebuild the list so values changed in other screens show up.
		if(this.hasCreated){
		
			this.initAdapter();
		}
	}
    
    protected void onPause() {
		super.onPause();
		
	}
    
    private void initFixedList(){
    	adapterList= new ArrayList<String>();
   	
    	adapterList.add(this.getResources().getString(R.string.age)); 
    	adapterList.add(this.getResources().getString(R.string.height)); 
    	adapterList.add(this.getResources().getString(R.string.weight));
    	adapterList.add(this.getResources().getString(R.string.goal_weight));
    	adapterList.add(this.getResources().getString(R.string.gender));
    	adapterList.add(this.getResources().getString(R.string.activity));
    	adapterList.add(this.getResources().getString(R.string.food_preference)); 
    	// The BMI label is a literal rather than a string resource, so it stays the same in every
    	// locale.
    	adapterList.add(this.BMI); 
    	
    }
    
    private void downloadProfileInBackground(){
    	Log.d(TAG,"download profile");
        // downloadUserProfile runs off the UI thread and receives this activity both as its
        // context and as the observer to notify.
        Thread t = new Thread() {   
            public void run() {        	
            	AppController.getController().downloadUserProfile(ProfileView.this, ProfileView.this);
            }
        };
        t.start();    	
    }
    
	private void initAdapter() {
		Log.d(TAG,"refreshAdapter");
		// The work is posted to the UI thread because initAdapter is also reached from the loader
		// callbacks. A new adapter is built each time so that its constructor reloads the weight
		// records.
		this.runOnUiThread(new Runnable() {
			public void run() {
				mProfileAdapter = null;

				mProfileAdapter = new ProfileAdapter();

				mList.setAdapter(mProfileAdapter);

				mProfileAdapter.notifyDataSetChanged();
			}
		});	

	}	

	/**
	 * Renders each label with its current value. Values are read from the singletons when getView
	 * runs, except weightRecords, which is loaded once per adapter instance.
	 */
	class ProfileAdapter extends ArrayAdapter<String>
	{				
		private TextView rowTxt, rowData;
		private ImageView rowImage;
		private WeightRecordListModel weightRecords =null;
		
		ProfileAdapter(){
			
			super( ProfileView.this, R.layout.profile_row, adapterList); 				
			// Snapshot of the serialized weight records, refreshed only when initAdapter builds a
			// new adapter.
			weightRecords = getSerializedWeightRecords(ProfileView.this);
		}


		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// Reuses a recycled row when the list offers one, and inflates profile_row only for
			// new rows.
			if(row == null)
			{				
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(R.layout.profile_row, parent, false);
			}

			rowTxt = (TextView)row.findViewById(R.id.row_txt);
			rowData = (TextView)row.findViewById(R.id.row_data);
			rowImage = (ImageView)row.findViewById(R.id.row_image);

			//set first and last items to have rounded corners.
			boolean top = false,bottom = false;
			if(position == 0 && getCount()>0)
			{
				top = true;
			}
			if(position == getCount()-1 && getCount()>0)
			{
				bottom= true;
			}
		
			RelativeLayout layout=(RelativeLayout)row.findViewById(R.id.profile_row);

			// With a single row, position 0 is both first and last; the top background wins
			// because it is checked first.
			if(top)
				layout.setBackgroundResource(R.drawable.row_gradient_top_selector);
			else if(bottom)
				layout.setBackgroundResource(R.drawable.row_gradient_bottom_selector);
			else
				layout.setBackgroundResource(R.drawable.row_gradient_selector);


			// The same rounding flag goes to both the conversion and the formatting, so the shown
			// number and its text agree.
			boolean roundLbs=StaticPreferences.getInstance().getRoundLbs(ProfileView.this);

			switch(position){
				case 0: rowData.setText(ProfileModel.getInstance().getAge()+" "+ getResources().getString(R.string.years));
						break;
				case 1: rowData.setText(ProfileModel.getInstance().getHeight());
						break;
				case 2: 
						String unit=ProfileModel.getInstance().getWeightUnit();
						// Shows the last serialized weight record, stored in kg and converted to
						// the profile's unit. With no records, or no record list, the row shows a
						// dash.
						if(weightRecords!=null && weightRecords.hasRecords()){
							float w = weightRecords.getLastWeightRecord().getWeight();
							w = StaticPreferences.convertFromKg(unit, w, ProfileView.this,roundLbs);
							rowData.setText(StaticPreferences.parseCovertedWeight(unit,w, ProfileView.this,roundLbs));
						}
						else
							rowData.setText("-");
						break;
				case 3: String gunit=ProfileModel.getInstance().getWeightUnit();

						// The goal weight is also kept in kg and goes through the same conversion
						// and formatting as the current weight.
						float gw = ProfileModel.getInstance().getGoalWeight();
						gw = StaticPreferences.convertFromKg(gunit, gw, ProfileView.this,roundLbs);
						rowData.setText(StaticPreferences.parseCovertedWeight(gunit,gw, ProfileView.this,roundLbs));
						break;
				case 4: rowData.setText(ProfileModel.getInstance().getGender());
						break;
				case 5: rowData.setText(ProfileModel.getInstance().getActivity());
						break;
				case 6: rowData.setText(ProfileModel.getInstance().getFoodPreference());
				    	break;
				case 7:
			    		// BMI reads its last weight from the database rather than from the
			    		// serialized records, and its height from preferences; with no record, a
			    		// weight of 0 is passed to getBMI.
			    		WeightRecordModel r=  DataBaseHelper.getInstance(ProfileView.this).getLastWeightRecord();
			    		float w=0;
			    		if(r!=null)
			    			w=r.getWeight();
						rowData.setText(""+StaticPreferences.getBMI(w,StaticPreferences.getInstance().getHeight(ProfileView.this)));
						break;	
			}

			rowImage.setImageResource(R.drawable.profile_arrow);
			rowTxt.setText(adapterList.get(position));
			return row;
		}

	}
	
	
	/******* BUTTON ACTIONS START *********/
	
	/*** AGE ***/	
	private void changeAge(){
		// start the picker at the stored date of birth
	    final Calendar c = Calendar.getInstance();	    
	    
	    // Stored date of birth in epoch milliseconds; the picker opens on that day.
	    long millis=StaticPreferences.getInstance().getDateOfBirth(ProfileView.this);

	    c.setTimeInMillis(millis);
	    
	    mYear = c.get(Calendar.YEAR);
	    mMonth = c.get(Calendar.MONTH);
	    mDay = c.get(Calendar.DAY_OF_MONTH);
		
	    removeDialog(DATE_DIALOG_ID);
	    showDialog(DATE_DIALOG_ID);
	}

	/**
	 * The framework creates a managed dialog once and then reuses it, so changeAge removes it
	 * first and the new fields are read again.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case DATE_DIALOG_ID:
            return new DatePickerDialog(this,
                        mDateSetListener,
                        mYear, mMonth, mDay);
        }
        return null;
    }

	
    // the callback received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, 
                                      int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    // The date is saved first, and the age is then computed from the value read
                    // back, so the model's age matches what is stored.
                    StaticPreferences.getInstance().saveDateOfBirth(ProfileView.this,getTimeInMillis());
                    int age=millisToAge(StaticPreferences.getInstance().getDateOfBirth(ProfileView.this));
                    ProfileModel.getInstance().setAge(age);
                    showMessageAgeUpdated();
                    initAdapter();
                }
            };
            
      /**
       * Builds the chosen day at 10:00 in the default time zone. Seconds and milliseconds keep the
       * current time's values, because the five-field set leaves them untouched.
       */
      private long getTimeInMillis(){
      		Calendar c =Calendar.getInstance();
      		c.set(mYear, mMonth, mDay,10, 0);
      		 
      		return c.getTimeInMillis();
      }


	
	/*** HEIGHT ***/
	/** Get the result from the dialog box (Height and/or Units might have been updated**/
	
	private void changeHeight(){		
		// HeightBox's result comes back to onActivityResult under HEIGHT_BOX_ID, which shows a
		// toast and rebuilds the list.
		Intent intent = new Intent(this, HeightBox.class);
		startActivityForResult(intent, HEIGHT_BOX_ID);
	}
	
	/*** WEIGHT ***/
	
	private void changeWeight(){
		Bundle bundle = new Bundle();		
		bundle.putInt("BOX_TYPE",1);	
		Intent intent = new Intent(this, WeightBox.class);     	
		intent.putExtras(bundle);
		startActivityForResult(intent, WEIGHT_BOX_ID);
	}
	
	/*** WEIGHT GOAL ***/
	
	private void changeGoalWeight(){
		Bundle bundle = new Bundle();		
		// BOX_TYPE 2 is the value this screen sends with the goal-weight request, whose result
		// returns under WEIGHT_GOAL_ID.
		bundle.putInt("BOX_TYPE",2);
		Intent intent = new Intent(this, WeightBox.class);     	
		intent.putExtras(bundle);
		startActivityForResult(intent, WEIGHT_GOAL_ID);
	}
	
	
	//// -------------------------- GENDER DIALOG -------------------- ////
	private void showGenderDialog(){
		final String female=this.getResources().getString(R.string.female);
		final String male=this.getResources().getString(R.string.male);
		final String[] items =  {female,male};  
   
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(  this.getResources().getString(R.string.select_gender));
		
		builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					
					// Compares the tapped text with the two resource strings ignoring case, and
					// saves the matching string to both preferences and the model.
					if(items[item].equalsIgnoreCase(female)){
						StaticPreferences.getInstance().saveGender(ProfileView.this, female);
						ProfileModel.getInstance().setGender(female);
					}
					else if (items[item].equalsIgnoreCase(male)){
						StaticPreferences.getInstance().saveGender(ProfileView.this, male);
						ProfileModel.getInstance().setGender(male);
					}					
					
					showMessage(ProfileView.this.getResources().getString(R.string.gender_updated));
					initAdapter();
				}
		});
		builder.show();
	}
	
	
	//// -------------------------- ACTIVITY DIALOG -------------------- ////
	private void showActivityDialog(){
		
	   // The chosen entry's text, not its index, is what gets saved to preferences and to the
	   // model.
	   final CharSequence[] items =  getResources().getStringArray(R.array.active);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getResources().getString(R.string.select_activity));
		
		builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					StaticPreferences.getInstance().saveLivestyle(ProfileView.this, (String)items[item]);
					ProfileModel.getInstance().setActivity((String)items[item]);
					showMessage(ProfileView.this.getResources().getString(R.string.activity_updated));
					initAdapter();
				}
		});
		builder.show();
		
		
	}
	
	//// -------------------------- FOOD PREFERENCE DIALOG -------------------- ////
	private void showFoodPrefDialog(){
		
		final String[] items =  getResources().getStringArray(R.array.vegetarian);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getResources().getString(R.string.select_food_preference));
		
		builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// The vegetarian flag is true only when the chosen entry equals the vegetarian
					// string ignoring case, and any other entry clears it; the model keeps the
					// entry's text either way.
					if(items[item].equalsIgnoreCase(ProfileView.this.getResources().getString(R.string.vegetarian))){
						StaticPreferences.getInstance().setIsVegetarian(ProfileView.this,true);
					}
					else{
						StaticPreferences.getInstance().setIsVegetarian(ProfileView.this,false);
					}
					ProfileModel.getInstance().setFoodPreference(items[item]);
					showMessage(ProfileView.this.getResources().getString(R.string.food_preference_updated));
					initAdapter();
				}
		});
		builder.show();
	}
	
	
	//// -------------------------- SHOW BMI SCREEN -------------------- ////
	private void showBmiTable(){
		Intent bmi = new Intent(this,BMIView.class);
		startActivity(bmi);
	}
	
	/******* BUTTON ACTIONS END *********/
	
	/**Get data from the inputbox dialogs. height, units, weight,goal weight,units **/
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
         	// Cancelled or failed results are ignored, so the list and the photo stay as they
         	// were.
         	if (resultCode == RESULT_OK) {  
         		
         		Log.d(TAG,"Result OK");
         		
                switch(requestCode) { 
                
                	case HEIGHT_BOX_ID:	  
                				this.showMessageHeightUpdated();
                            	initAdapter();	                            	
                            	break;
                  	case WEIGHT_BOX_ID:  
                				this.showMessageWeightUpdated();
                				initAdapter();
                            	break;
                  	case WEIGHT_GOAL_ID:  
                				this.showMessageGoalUpdated();
        						initAdapter();
                            	break;     
                  	case CAMERA_PIC_REQUEST: 
                				Log.d(TAG,"retorned from camera");
			                	// The camera returns a small bitmap in the "data" extra rather
			                	// than a file.
			                	Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
			                    this.setProfilePhoto(thumbnail);
			                    break;
         			case GALLERY_REQUEST:	
				    				Log.d(TAG,"retorned from gallery");
				                    Uri selectedImageUri = data.getData();
				                    // The picker returns a content Uri. getPath turns it into a
				                    // file path through the media store, and that path is then
				                    // loaded as a bitmap.
				                    String selectedImagePath = this.getPath(selectedImageUri);   
				                    Log.d(TAG,"path "+selectedImagePath);	                    
				                    Bitmap bitmap= getBitmapFromSDCard(selectedImagePath);
				                    this.setProfilePhoto(bitmap);
                				break;
                }
         	}
    }
	
	/**
	 * Reads the DATA column from the first row for the Uri. Null when the provider gives no
	 * cursor, no row or no such column.
	 */
	public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        // managedQuery hands the cursor to the activity, which manages its lifecycle, so it is not
        // closed here.
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor == null) return null;
        int column_index = cursor
        .getColumnIndex(MediaStore.Images.Media.DATA);
        if (column_index < 0 || !cursor.moveToFirst()) return null;
        return cursor.getString(column_index);
      }
	       
    /*** OBSERVER OBJECT INTERFACE METHODS ****/
    public void documentParsed(){	  
    	 Log.d(TAG,"DB Parsed");
    	 // The adapter is built only once the profile has been parsed (or failed to), and hasCreated
    	 // is set after that. Until then onResume does not rebuild the list.
    	 this.initAdapter();   		
    	 this.hasCreated =true;
	  }

	  public void documentParsedError(Exception ex){
		  Log.e(TAG,"DB parsedError");
		  // The list is still built from the model as it is, so its rows and editors stay reachable.
		  this.initAdapter();
		  this.hasCreated =true;
	  }  
	  
	  public void handleInsertError(){
		  
	  }
	  
	  public void handleInsertSuccessful(){
		  
	  }
	  
	  public void handleDeleteError(){
		  
	  }
	  
	  public void handleDeleteSuccessful(){
		  
	  }
	  
	  /***CAMERA/GALLERY*/
	  
	  private void launchCamera(){
		  try{
			  Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			  startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);

			  
		  }catch(Exception ex){
			  ex.printStackTrace();
			  Log.e(TAG, "Error launching the camera");
		  }
	  }
	  
	  

      private void launchGallery() {

              try{
            	// ACTION_GET_CONTENT with an image MIME type lets the user pick from any app that
            	// offers images. A failure to start the picker is only logged.
            	Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            	intent.setType("image/*");

            	startActivityForResult(intent, GALLERY_REQUEST);
                                        
              }catch(Exception ex){
            	  Log.e(TAG, "Error launching the gallery");
    			  ex.printStackTrace();
              }
      }
      
      
      
      
      ////// MISC ////////
      
      
      private void showMessageAgeUpdated(){
    	  Toast.makeText(this, this.getResources().getString(R.string.age_updated), Toast.LENGTH_SHORT).show();
      }
      
      private void showMessageHeightUpdated(){
    	  Toast.makeText(this, this.getResources().getString(R.string.height_updated), Toast.LENGTH_SHORT).show();
      }
      
      private void showMessageWeightUpdated(){
    	  Toast.makeText(this, this.getResources().getString(R.string.weight_updated), Toast.LENGTH_SHORT).show();
      }
      
      private void showMessageGoalUpdated(){
    	  Toast.makeText(this, this.getResources().getString(	R.string.goal_updated), Toast.LENGTH_SHORT).show();
      }
      
      private void showMessage(String msg){
    	  Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
      }
      

      /**
       * Converts a birth time into whole years elapsed. For example, a birth time 30 ×
       * 31,557,600,000 + 86,400,000 ms ago gives 30. Integer division truncates toward zero, so a
       * date less than 365.25 days in the past gives 0.
       */
      private int millisToAge(long millies){
    	  
    	  Log.d(TAG,millies+"");
    	  
          long time=System.currentTimeMillis()-millies;
    	  BigInteger elapsed=BigInteger.valueOf(time); 
    	  // average length of a year in milliseconds (365.25 days)
    	  BigInteger yearLength=BigInteger.valueOf(31557600000L);  
    	  return elapsed.divide(yearLength).intValue();
      }
      
      
////////////////// WHATS NEW MESSAGE

	  
     private void showWhatsNewMessage(){	
    	 AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	 builder.setTitle("What's new in Profile");
    	 
    	 builder
    	 	.setMessage("Please check the Menu for the new Weight Records.\n\nFrom that screen you will be able to edit/remove any inserted weight.")
    	 	.setPositiveButton("OK",
    	 		new DialogInterface.OnClickListener() {
    	 			public void onClick(DialogInterface dialog, int which) {

    	 				
    	 			}
    	 		});    	 
    	 builder.show(); 				
	}

}
