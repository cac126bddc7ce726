/*
 * Picks the first real screen, MyDietPlanActivity when a diet is active and otherwise
 * PersonalDietitianView, then finishes so Back does not return to the splash.
 */
package com.garsalin.diets.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garsalin.diets.common.StaticPreferences;

public class SplashScreen extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
		if (StaticPreferences.getInstance().hasActiveDiet(this)) {
			Intent seeDiet = new Intent(SplashScreen.this, MyDietPlanActivity.class);

			// The state bundle exists only when the activity is recreated, so a fresh launch
			// passes no extras.
			if (savedInstanceState != null) {
				seeDiet.putExtras(savedInstanceState);
			}
		    startActivity(seeDiet);
			
		} else {
	        Intent startDiet = new Intent(SplashScreen.this, PersonalDietitianView.class);
	        startActivity(startDiet);
		}
		finish();
	}
}
