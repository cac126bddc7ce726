/*
 * Shows the user's profile as a fixed eight-row list and lets each row open an editor for that
 * value. onCreate builds the screen, slide menu, row labels and ads, then maps a tapped row
 * position to its editor. onResume starts a background thread that asks AppController to download
 * the profile with this activity as the observer, and the documentParsed callback rebuilds the
 * list. The date picker and the gender, activity and food dialogs write the choice to
 * StaticPreferences and the ProfileModel singleton, show a toast and rebuild the list. Height,
 * goal weight and weight entries open other activities instead.
 */
package com.garsalin.diets.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsalin.common.util.ActivityHelper;
import com.garsalin.common.util.AdHelper;
import com.garsalin.common.util.Logcat;
import com.garsalin.diets.adapter.ProfileAdapter;
import com.garsalin.diets.common.ObserverObject;
import com.garsalin.diets.common.StaticPreferences;
import com.garsalin.diets.controller.AppController;
import com.belrino.model.ProfileModel;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ProfileActivity extends BaseSlideMenuActivity implements ObserverObject{

    private static final int DATE_DIALOG_ID = 1;
    private static final String TAG = "ProfileActivity";

    /**
     * Date-of-birth parts shared by changeAge, onCreateDialog and the date listener; the month is
     * zero-based, as in Calendar.
     */
    private int mYear, mMonth, mDay;
    private ListView mListview;
    private ProfileAdapter mProfileAdapter;
    /**
     * The order of these labels must match the positions in the row click switch in onCreate.
     */
    private List<String> adapterList;
    /**
     * Request codes passed to startActivityForResult for the goal weight and height screens.
     */
    private static final int WEIGHT_GOAL_ID = 25;
    private static final int HEIGHT_BOX_ID = 5;
    static final int WEIGHT_BOX_ID = 15;
    private static final String AGE = "Age";
    private static final String HEIGHT = "Height";
    private static final String WEIGHT = "Weight";
    private static final String GOAL_WEIGHT = "Goal Weight";
    private static final String GENDER = "Gender";
    private static final String ACTIVITY = "Activity";
    private static final String VEGAN = "Food Preference";
    private static final String BMI="BMI";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logcat.Log(TAG,"onCreate");
        disableTitleBar();
        // setStatusBarColor exists only from API 21, and the status bar color takes effect only
        // with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.app_theme));

        }
        setContentView(R.layout.material_profile);
        setBehindContentView(R.layout.slide_menu_layout);
        setSlideListView((ListView)findViewById(R.id.slide_menu_list));
        initialiseSlideMenu(ActivityHelper.ACTIVITY_PROFILE);

        mListview = (ListView)findViewById(R.id.listview);

        addTypefaceOnView((TextView)findViewById(R.id.header_title));
        setHeaderText(getString(R.string.profile));
        // Read once here and handed to every adapter built later, so a changed setting shows only
        // after the activity is created again.
        roundLbs = StaticPreferences.getInstance().getRoundLbs(this);
        initFixedList();
        AdHelper.getInstance().showAdInterestial(this);

        LinearLayout container = (LinearLayout)findViewById(R.id.ad_layout);
        requestAds(container, false, false);

        mListview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Positions follow the order built in initFixedList, so 0 is Age and 7 is BMI;
                // adding a row means changing both places. Any other position does nothing.
                switch(position){

                    case 0:
                        changeAge();
                        break;
                    case 1:
                        changeHeight();
                        break;
                    case 2:
                        launchQuickWeightEntries();
                        break;
                    case 3:
                        changeGoalWeight();
                        break;
                    case 4:
                        showGenderDialog();
                        break;
                    case 5:
                        showActivityDialog();
                        break;
                    case 6:
                        showFoodPrefDialog();
                        break;
                    case 7:
                        showActivity(BMIView.class, null);
                        break;
                }
            }
        });

    }

    /**
     * Defaults to false but is always overwritten in onCreate before the first adapter is built.
     */
    private boolean roundLbs = false;

    @Override
    public void onResume(){
        super.onResume();
        // Runs on every resume, so coming back from the height, weight or BMI screens downloads
        // the profile again.
        downloadProfileInBackground();
    }

    private void initFixedList(){
        adapterList = new ArrayList<String>();
        adapterList.add(AGE);
        adapterList.add(HEIGHT);
        adapterList.add(WEIGHT);
        adapterList.add(GOAL_WEIGHT);
        adapterList.add(GENDER);
        adapterList.add(ACTIVITY);
        adapterList.add(VEGAN);
        adapterList.add(BMI);
    }

    private void downloadProfileInBackground() {

        Log.d(TAG, "download profile");
        // The download runs on a plain thread to keep it off the UI thread; the observer callbacks
        // may arrive on it, which is why initProfileAdapter goes through runOnUiThread.
        final Thread t = new Thread(){

            public void run(){
                AppController.getController().downloadUserProfile(ProfileActivity.this,ProfileActivity.this);
            }
        };
        t.start();
    }

    private void initProfileAdapter()
    {
        Logcat.Log(TAG,"refreshAdapter");

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A fresh adapter is built from the same labels each time, so the rows pick up the
                // latest stored values rather than patching the old adapter.
                mProfileAdapter = null;
                mProfileAdapter = new ProfileAdapter(ProfileActivity.this, adapterList, roundLbs);
                mListview.setAdapter(mProfileAdapter);
                mProfileAdapter.notifyDataSetChanged();

            }
        });

    }

    private void changeAge(){
        Calendar c = Calendar.getInstance();
        long millis = StaticPreferences.getInstance().getDateOfBirth(this);
        c.setTimeInMillis(millis);

        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        // showDialog caches the dialog after it is first built, so the cached one is removed
        // first and the picker is built again from the values set here.
        removeDialog(DATE_DIALOG_ID);
        showDialog(DATE_DIALOG_ID);
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            // If the DatePickerDialog constructor throws IllegalArgumentException, the trace is
            // printed and control falls through to return null.
            case DATE_DIALOG_ID:
                try{
                    return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
                }
                catch(IllegalArgumentException ex){
                    ex.printStackTrace();
                }
        }
        return null;
    }

    private OnDateSetListener mDateSetListener = new OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            // The picked date is saved as 10:00 local time, then read back from StaticPreferences
            // so the age comes from the stored value.
            StaticPreferences.getInstance().saveDateOfBirth(ProfileActivity.this, getTimeInMillis());


            // For example, a birth date 946,728,000,000 ms in the past gives an age of 30.
            int age = millisToAge(StaticPreferences.getInstance().getDateOfBirth(ProfileActivity.this));
            ProfileModel.getInstance().setAge(age);
            showToastMessage(getString(R.string.age_updated), Toast.LENGTH_SHORT);
            initProfileAdapter();
        }
    };

    /**
     * Builds a timestamp from mYear, mMonth and mDay at 10:00 local time; seconds and milliseconds
     * keep the current clock's values because Calendar.set leaves them untouched.
     */
    private long getTimeInMillis(){
        Calendar c = Calendar.getInstance();
        c.set(mYear, mMonth, mDay,10,0);
        return c.getTimeInMillis();
    }

    private void changeHeight(){
        Intent intent = new Intent(this, HeightBox.class);
        startActivityForResult(intent, HEIGHT_BOX_ID);


    }



    private void changeGoalWeight() {
        Bundle extras = new Bundle();
        // WeightBox receives a BOX_TYPE extra of 2, and its result comes back under
        // WEIGHT_GOAL_ID.
        extras.putInt("BOX_TYPE", 2);
        Intent intent = new Intent(this, WeightBox.class);
        intent.putExtras(extras);
        startActivityForResult(intent, WEIGHT_GOAL_ID);

    }

    private void showGenderDialog(){
        final String female = getResources().getString(R.string.female);
        final String male = getResources().getString(R.string.male);
        final String[] items = {female,male};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.select_gender));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The tapped label is compared with the localized strings, so the saved gender is
                // the label in the current language. The toast and refresh run even if neither
                // label matches.
                if(items[item].equalsIgnoreCase(female)){
                    StaticPreferences.getInstance().saveGender(ProfileActivity.this,female);
                    ProfileModel.getInstance().setGender(female);
                }else if(items[item].equalsIgnoreCase(male)){
                    StaticPreferences.getInstance().saveGender(ProfileActivity.this,male);
                    ProfileModel.getInstance().setGender(male);
                }
                showToastMessage(getResources().getString(R.string.gender_updated), Toast.LENGTH_SHORT);
                initProfileAdapter();
            }
        });
        builder.show();
    }

    private void showActivityDialog(){
        final String[] items = getResources().getStringArray(R.array.active);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.select_activity));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The localized label itself is stored and set on the model, not the item index.
                StaticPreferences.getInstance().saveLivestyle(ProfileActivity.this, items[item]);
                ProfileModel.getInstance().setActivity(items[item]);

                showToastMessage(getResources().getString(R.string.activity_updated), Toast.LENGTH_LONG);

                initProfileAdapter();
            }
        });
        builder.show();
    }

    private void showFoodPrefDialog(){
        final String[] items = getResources().getStringArray(R.array.vegetarian);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.select_food_preference));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                // Only the localized "vegetarian" label sets the flag. Any other item clears it.
                if(items[item].equalsIgnoreCase(getString(R.string.vegetarian))){
                    StaticPreferences.getInstance().setIsVegetarian(ProfileActivity.this, true);
                }else{
                    StaticPreferences.getInstance().setIsVegetarian(ProfileActivity.this, false);
                }
                // The model receives the tapped label, while StaticPreferences keeps only the
                // vegetarian flag.
                ProfileModel.getInstance().setFoodPreference(items[item]);
                showToastMessage(getResources().getString(R.string.food_preference_updated), Toast.LENGTH_SHORT);

                initProfileAdapter();

            }
        });
        builder.show();
    }



    public void launchQuickWeightEntries() {
        Intent intent = new Intent(this,WeightEntriesView.class);
        // WeightEntriesView gets QUICK_WEIGHT set to true and is started without a request code,
        // so no result returns here.
        intent.putExtra("QUICK_WEIGHT", true);
        startActivity(intent);
    }

    /**
     * Converts a date-of-birth timestamp into whole years from now, using a 365.25-day year.
     */
    private int millisToAge(long millies){
        Log.d(TAG, "" + millies);

        // A birth date in the future makes this negative.
        long time = System.currentTimeMillis() - millies;
        BigInteger elapsed = BigInteger.valueOf(time);
        // milliseconds in an average year of 365.25 days
        BigInteger yearLength = BigInteger.valueOf(31557600000L);
        // BigInteger division truncates toward zero. For example, 946,728,000,000 divided by
        // 31,557,600,000 gives 30 exactly, while one day less gives 29. A negative elapsed time of
        // under one year gives 0.
        return elapsed.divide(yearLength).intValue();

    }



    /**
     * Insert results do not change this screen.
     */
    @Override
    public void handleInsertSuccessful() {

    }



    @Override
    public void handleInsertError() {

    }



    @Override
    public void documentParsed() {

        // Rebuilds the rows so they show the values from the downloaded profile.
        initProfileAdapter();

        runOnUiThread(new Runnable(){

            @Override
            public void run() {

            }

        });
    }



    /**
     * Parse errors leave the list with whatever adapter it already has.
     */
    @Override
    public void documentParsedError(Exception ex) {

    }



    /**
     * Delete results do not change this screen.
     */
    @Override
    public void handleDeleteSuccessful() {

    }



    @Override
    public void handleDeleteError() {

    }

}
