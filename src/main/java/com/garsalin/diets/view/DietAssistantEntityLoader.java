package com.garsalin.diets.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.socialize.entity.Entity;
import com.socialize.ui.SocializeEntityLoader;

public class DietAssistantEntityLoader implements SocializeEntityLoader{

	@Override
	public void loadEntity(Activity context, Entity entity) {
		//set your entity load Intent here
		
		Intent intent = new Intent(context,SplashScreen.class);
	    // Every entity opens the splash screen, whatever the entity holds; canLoad always returns
	    // true so this is always reached.
	    context.startActivity(intent);
	}

	@Override
	public boolean canLoad(Context context, Entity entity) {
		//determines if an entity can be loaded in this app
		return true;
	}

}
