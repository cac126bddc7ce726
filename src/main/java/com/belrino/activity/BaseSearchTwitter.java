/*
 * Base activity that gives its subclasses shared screen helpers: a progress dialog and header
 * spinner, toasts, a header bar with up to three action slots, two styles of yes/no dialog, a
 * comment-entry popup and a first-run flag. The header helpers look up views by id in the current
 * layout, so they are called after the layout is set, and each skips any view the layout lacks.
 * User input comes back through empty protected or public hooks that subclasses override. The
 * yes/no hooks receive the dialogId given when the dialog was shown, so one subclass can tell its
 * dialogs apart.
 */
package com.belrino.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrino.model.R;

public class BaseSearchTwitter extends Activity
{
	public final static int DIALOG_GET_PLUGIN 		= 1;
	public final static int DIALOG_ERROR_CONNECTION = 2;

	/**
	 * Holds only the most recently shown progress dialog; each showProgressDialog call replaces
	 * the reference, so dismissProgressDialog closes only the latest one.
	 */
	private ProgressDialog mProgressDialog;

	public BaseSearchTwitter()
	{}
	
	public void showProgressDialog(Context ctx, String msg, boolean isCancelable)
	{
		// Empty title and an indeterminate spinner; isCancelable decides whether the back key can
		// close it.
		mProgressDialog = ProgressDialog.show(ctx, "", msg, true, isCancelable);
	}
	
	public void dismissProgressDialog()
	{
		// Does nothing if no progress dialog has been shown yet.
		if(mProgressDialog != null)
			mProgressDialog.dismiss();
	}
	
	public void showHeaderProgress(boolean show) {
		// Looks the spinner up in the current content view, so a layout without header_progress
		// makes this call do nothing.
		ProgressBar progressBar = (ProgressBar)findViewById(R.id.header_progress);
		if(progressBar != null)
		{
			if(show)
				progressBar.setVisibility(View.VISIBLE);
			else
				progressBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Display Toast message on screen for 'dur' period of time
	 * @param msg
	 * @param dur
	 */
	public void showToastMessage(String msg, int dur)
	{
		Toast.makeText(this, msg, dur).show();
	}
	
	/**
	 * A value of -1 leaves that slot as the layout defined it; any other value is used as a
	 * drawable resource id, the slot is made visible and its taps go to the matching
	 * onActionNPressed hook.
	 */
	public void setupActionBar(int iconRes1, int iconRes2, int iconRes3)
	{
		RelativeLayout actionHolder_1 = (RelativeLayout)findViewById(R.id.action_1_holder);
		RelativeLayout actionHolder_2 = (RelativeLayout)findViewById(R.id.action_2_holder);
		RelativeLayout actionHolder_3 = (RelativeLayout)findViewById(R.id.action_3_holder);
		
		if(iconRes1 != -1)
		{
			ImageView iconOne = (ImageView)findViewById(R.id.action_image_1);
			if(iconOne != null)
				iconOne.setImageResource(iconRes1);
			if(actionHolder_1 != null)
			{
				actionHolder_1.setVisibility(View.VISIBLE);
				// The listener sits on the whole holder, not just the icon, so a tap anywhere in
				// the slot counts.
				actionHolder_1.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						onAction1Pressed();
					}
				});		
			}
		}
		
		if(iconRes2 != -1)
		{
			ImageView iconTwo = (ImageView)findViewById(R.id.action_image_2);
			if(iconTwo != null)
				iconTwo.setImageResource(iconRes2);
			if(actionHolder_2 != null)
			{
				actionHolder_2.setVisibility(View.VISIBLE);
				actionHolder_2.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						onAction2Pressed();
					}
				});		
			}
		}
		
		if(iconRes3 != -1)
		{
			ImageView iconThree = (ImageView)findViewById(R.id.action_image_3);
			if(iconThree != null)
				iconThree.setImageResource(iconRes3);
			if(actionHolder_3 != null)
			{
				actionHolder_3.setVisibility(View.VISIBLE);
				actionHolder_3.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						onAction3Pressed();
					}
				});		
			}
		}
	}
	
	public void setHeaderText(String txt)
	{

		TextView txtView = (TextView) findViewById(R.id.header_bar_txt);
		if (txtView != null)
		{
			txtView.setText(txt);
			// Tapping the header title calls onActionHomePressed, which does nothing unless a
			// subclass overrides it.
			txtView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onActionHomePressed();
				}
			});
		}
	}
	
	/**
	 * Action 1 Button Pressed
	 */
	protected void onAction1Pressed()
	{}
	
	/**
	 * Action 2 Button Pressed
	 */
	protected void onAction2Pressed()
	{}
	
	/**
	 * Action 3 Button Pressed
	 */
	protected void onAction3Pressed()
	{}
	
	protected void onActionHomePressed()
	{
	}
	
	/**
	 * Show Yes/No custom dialog
	 * @param dialogTitle
	 * @param dialogBody
	 * @param okText
	 * @param noText
	 * @param showPreference
	 */
	protected void showCustomYesNoDialog(final int dialogId, int dialogTitle, int dialogBody, String okText, String noText, boolean showPreference)
	{
		// Title and body are string resource ids while button labels are plain strings; dialogId
		// is handed back unchanged to whichever hook fires.
		final Dialog fullScreenDialog = new Dialog(BaseSearchTwitter.this, R.style.Theme_CustomPopupTheme);
		fullScreenDialog.setContentView(R.layout.tweet_custom_popup);
		TextView titleTxt = (TextView)fullScreenDialog.findViewById(R.id.title);
		TextView bodyTxt = (TextView)fullScreenDialog.findViewById(R.id.popup_body_txt);
		
		titleTxt.setText(dialogTitle);
		bodyTxt.setText(dialogBody);
	
		Button okBtn = (Button) fullScreenDialog.findViewById(R.id.btn_ok);
		Button noBtn = (Button) fullScreenDialog.findViewById(R.id.btn_cancel);
		
		// Without showPreference the OK button is restyled white with black text and padding of
		// 25dp sideways and 10dp vertically, converted to pixels for the screen; with it, the
		// layout's own button style stays.
		if(!showPreference)
		{
			okBtn.setBackgroundResource(R.drawable.btn_white_selector);
			okBtn.setTextColor(getResources().getColor(R.color.color_black));
			
			int verticalPadding = convertDpToPx(BaseSearchTwitter.this, 10);
			int horizontalPadding = convertDpToPx(BaseSearchTwitter.this, 25);
			okBtn.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
		}
		
		okBtn.setText(okText);
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is dismissed before the hook runs, so the hook sees it already closed.
				fullScreenDialog.dismiss();
				onDialogYesPressed(dialogId);
			}
		});
	
		// A null noText hides the cancel button, leaving a one-button notice.
		if(noText != null)
		{
			noBtn.setText(noText);
			noBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					fullScreenDialog.dismiss();
					onDialogNoPressed(dialogId);
				}
			});
		}
		else 
			noBtn.setVisibility(View.GONE);
		
		fullScreenDialog.show();
	}
	
	/**
	 * Show Yes/No system dialog
	 * @param dialogTitle
	 * @param dialogBody
	 * @param okText
	 * @param noText
	 */
	protected void showYesNoDialog(final int dialogId, String dialogTitle, String dialogBody, String okText, String noText)
	{
		AlertDialog dialog;

		dialog = new AlertDialog.Builder(this).create();
		
		dialog.setTitle(dialogTitle);
		dialog.setMessage(dialogBody);
		
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, okText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				onDialogYesPressed(dialogId);
			}
		});
		
		// With noText null there is no negative button, but the back key handler below still
		// reports onDialogNoPressed.
		if(noText != null)
		{
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, noText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					onDialogNoPressed(dialogId);
				}
			});
		}
		
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
	        @Override
	        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	        	boolean handled = false;
	            // Only the key release counts, so one back press calls onDialogNoPressed once
	            // instead of on both down and up; other keys return false and keep their default
	            // handling.
	            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
	                dialog.dismiss();
	                onDialogNoPressed(dialogId);
	                handled = true;
	            }
	            return handled;
	        }
	    });

		dialog.show();
	}

	/**
	 * Called when user has pressed ok on Yes/No dialog
	 * @param id
	 */
	protected void onDialogYesPressed(int id)
	{}
	
	/**
	 * Called when user has pressed no on Yes/No dialog
	 * @param id
	 */
	protected void onDialogNoPressed(int id)
	{}
	
    /**
     * Converts density-independent pixels to physical pixels using the display density of the
     * given context.
     */
    public static int convertDpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel by adding 0.5 before truncating; with density 2.0, 10 gives
        // 20 and 25 gives 50.
        return (int) ((dp * density) + 0.5f);
    }
    
    /**
     * Opens a comment popup titled header; a non-empty icon is pre-inserted at the cursor followed
     * by a space, and the send button passes the text on to onSendComment.
     */
    public void showChatDialog(String header, String icon){
    	final Dialog dialog = new Dialog(this, R.style.Theme_CustomPopupTheme);
		dialog.setContentView(R.layout.chat_layout);
		TextView txt = (TextView) dialog.findViewById(R.id.title);
		txt.setText(header);
		final EditText chatBox = (EditText) dialog.findViewById(R.id.etText);
		Button sendBtn = (Button) dialog.findViewById(R.id.btSend);
		Button cancelBtn = (Button) dialog.findViewById(R.id.btCancel);
		final TextView textLeft = (TextView) dialog.findViewById(R.id.chat_text_left);
		sendBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Whitespace-only input counts as empty and shows the error toast while the popup
				// stays open; otherwise the hashtag string resource is appended after a space
				// before sending.
				String msg = chatBox.getText().toString().trim();
				if (msg.length() > 0) {
					onSendComment(msg + " " + getString(R.string.hashtag_dietassistant));
					dialog.dismiss();
				} else {
					showToastMessage(getString(R.string.empty_comment_error), Toast.LENGTH_SHORT);
				}
			}
		});

		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		chatBox.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Counts the raw, untrimmed text, so 100 characters shows 20 left.
				int count = chatBox.getText().length();
				// characters left out of a 120 character comment
				int textCount = 120 - count;
				textLeft.setText(""+textCount);
			}
		});
		// Inserted after the watcher is attached, so the counter already reflects the icon when
		// the popup opens; a 3-character icon plus its space shows 116.
		if(icon!=null && icon.length()>0){
			chatBox.getText().insert(chatBox.getSelectionStart(), icon+ " ");
		}
		dialog.show();
    }
    
    /**
     * Sends the text through an explicit intent to a status-updating service in the app package
     * named by a string resource, with the text in the BODY extra, then toasts and calls
     * onRefreshDelayed.
     */
    public void onSendComment(String msg) {
	    Log.d("DEBUG", "onSendTweet " + msg);
	    try {
	    	Intent service = new Intent();
	        service.setClassName(getString(R.string.diet_assistant_twitter_package), "com.telsafen.diettwitter.service.StatusUpdaterService");
	        service.putExtra("BODY", msg);
	        
	        startService(service);
	        showToastMessage(this.getString(R.string.message_posted_body), Toast.LENGTH_LONG);	
	    	
	        // Runs as soon as startService returns, not once the service has posted; it is empty
	        // here, so any refresh comes from an override.
	        onRefreshDelayed();
	        
	    } catch (Exception ex) {
	    	// If starting the service throws, only the stack trace is printed and neither the
	    	// toast nor the refresh happens.
	    	ex.printStackTrace();
	    }
	    
    }
    
    public void onRefreshDelayed(){
    	
    }
    
    /**
     * Opens url_market with any app that handles ACTION_VIEW for that URI; parse or launch
     * failures, such as no app matching, are ignored.
     */
    public void searchMarket(String url_market){
    	try {
			Uri uri = Uri.parse(url_market);
			Intent browse = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(browse);
    	}
		catch (Exception e) {
		}
    }
    
    /**
     * The first call reads the default true and stores false under INTRO, so it returns true once
     * and every later call, from any activity, returns false.
     */
    public boolean isFirstTimeIntro(){
    	SharedPreferences prefs = getSharedPreferences("INTRO", Activity.MODE_PRIVATE);
    	boolean first_time = prefs.getBoolean("FIRST", true);
    	
    	if(first_time){
    		SharedPreferences.Editor editor = prefs.edit();
    		editor.putBoolean("FIRST", false);
    		// commit writes synchronously, so the flag is stored before this method returns.
    		editor.commit();
    	}
    	
    	return first_time;
    }
}
