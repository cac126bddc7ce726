/*
 * Shows a promotional message as a dimmed, dialog-style activity whose title and body come from
 * the EXTRA_TITLE and EXTRA_BODY intent extras. The EXTRA_SAVVY flag switches between two
 * variants: it shows the logo and a different background, keeps the layout's OK label, and makes
 * OK call searchTrackerSavvy instead of searchMarket. The screen is measured for the current
 * orientation before the layout is set, and adjusted after the content is filled in. Either button
 * restarts the tracker, records a Promo_Message action with Yes or No, and closes the activity.
 */
package com.garsalin.diets.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PromoMessageActivity extends BaseCustomDialogActivity { 
	
	private static final String TAG ="PromoMessageActivity";
	
	public final static String EXTRA_SAVVY="EXTRA_SAVVY";
	public final static String EXTRA_TRIMIRROR="EXTRA_TRIMIRROR";
	public final static String EXTRA_TITLE="EXTRA_TITLE";
	public final static String EXTRA_BODY="EXTRA_BODY";
	
	private boolean isTrackersavvy=false;
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        
        // Dims whatever is underneath, so this activity reads as a dialog over it.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        
        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Measuring happens before setContentView, using the orientation from the current
			// configuration.
			this.meassureScreen(true);
		}
        else{
			this.meassureScreen(false);
        }
        
        Log.d(TAG,"onCreate");
       
        this.hideApplicationTitle();
        
        this.setContentView(R.layout.promo_message_dialog);

     	RelativeLayout mainLayout = (RelativeLayout)this.findViewById(R.id.main_layout);
             
        // The layout is handed to the base class before adjustScreenSize runs.
        this.setMainLayout(mainLayout);       
        
        ImageView logo=(ImageView)findViewById(R.id.dialog_logo);
        
        // Defaults to false when the extra is absent, which gives the Rate_App variant.
        this.isTrackersavvy=this.getIntent().getBooleanExtra(EXTRA_SAVVY, false);
        
        if(this.isTrackersavvy){
        	logo.setVisibility(View.VISIBLE);
        	mainLayout.setBackgroundResource(R.drawable.reminder_bg);
        }
        else{	
        	logo.setVisibility(View.GONE);
        }
        
        this.initialiseContent();
        
        // Runs after initialiseContent, so the size is adjusted once the title and body text are
        // in place.
        if(config.orientation == Configuration.ORIENTATION_LANDSCAPE)
			this.adjustScreenSize(true);
        else{
			this.adjustScreenSize(false);
        }         
        
        Button okBtn=(Button)this.findViewById(R.id.button_ok);
        Button cancelBtn=(Button)this.findViewById(R.id.button_cancel);
        
        if(!this.isTrackersavvy){
        	okBtn.setText("Ok");
        }
        
        
        okBtn.setOnClickListener(new View.OnClickListener (){        

            public void onClick(View v) {
               
            	// The label starts as Rate_App and becomes TrackerSavvy for the other variant; it
            	// is the second argument of the tracked action.
            	String label="Rate_App";
            	
            	if(isTrackersavvy){
            		label="TrackerSavvy";                		
            		searchTrackerSavvy();
            	}
            	else{
                	searchMarket();
            	}
            	
            	
            	BaseActivity.startGATracker(PromoMessageActivity.this);//start it again
         		
     		   	BaseActivity.trackActionSelected("Promo_Message",label, "Yes",0);

                finish();
            }        	
        });
        
      cancelBtn.setOnClickListener(new View.OnClickListener (){        

            public void onClick(View v) {
            	
            	String label="Rate_App";
            	
             	if(isTrackersavvy)
             		label="TrackerSavvy";
            	
            	BaseActivity.startGATracker(PromoMessageActivity.this);//start it again
         		
        		BaseActivity.trackActionSelected("Promo_Message", label, "No", 0);
                finish();
            }        	
        });
    }
	
	
	private void initialiseContent(){
		TextView title=(TextView)findViewById(R.id.dialog_title);
        TextView body=(TextView)findViewById(R.id.dialog_body);
        
        String bodyString =getIntent().getStringExtra(EXTRA_BODY);
        String titleString =getIntent().getStringExtra(EXTRA_TITLE);
        
        // A missing extra leaves the layout's own title or body text in place.
        if(titleString!=null)
        	title.setText(titleString);
        
        if(bodyString!=null)
        	body.setText(bodyString);
	}
	
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
	
	
	
	
	public void searchTrimirror(){
		//open the market page via URI
		String data ="market://details?id=com.example.promo";
		Uri uri=Uri.parse(data);
		
		Intent searchIntent = new Intent(Intent.ACTION_VIEW);
		searchIntent.setData(uri);
		startActivity(searchIntent);	
	}
	
	
	

}
