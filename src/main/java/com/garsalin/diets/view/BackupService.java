/*
 * Runs a backup pass each time it is started and schedules itself through a repeating alarm. A
 * pass first clears the backup table, then asks DataBaseHelper to save preferences with this
 * service as the observer, and the insert callbacks decide the rest. On success finishProcess
 * backs up user data, weight records, the current diet and the photo album through BackupData,
 * then the service stops; any failure stops it at once.
 */
package com.garsalin.diets.view;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.garsalin.diets.broadcast_receiver.AlarmReceiver;
import com.garsalin.diets.common.ObserverObject;
import com.garsalin.diets.controller.BackupData;
import com.garsalin.diets.controller.DataBaseHelper;
import com.belrino.model.CurrentDietModel;
import com.belrino.model.PhotosAlbumModel;
import com.belrino.model.SerializedObject;
import com.belrino.model.WeightRecordListModel;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class BackupService extends Service implements ObserverObject {
	
	
	private static final String TAG = "BackupService";
	
	public static final String WEIGHT_RECORDS_MODEL = "WeightRecords";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() 
	{
		super.onCreate();		
		// 720 minutes sets the first alarm twelve hours from now and repeats it every twelve
		// hours.
		startAlarm(this, 720);
	}
	
	public void onDestroy()
	{
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		
	
	}
	
	public void onStart(Intent intent, int startid) 
    {
    
		super.onStart(intent, startid);
		Log.d(TAG, "onStart");
		
	    startProcess();

    }
	
	private void startProcess()
	{

		// Old backup rows must be removed before new preferences are inserted; if the clear fails,
		// nothing is written and the service stops.
		if (DataBaseHelper.getInstance(this).clearBackupTable()) 
		{	
			DataBaseHelper.getInstance(this).savePreferencesToDB(this, this);
		} else {
			Log.d(TAG, "old records could not be deleted");
			stopSelf();
		}
	}
	
	private void finishProcess()
	{
				
		// The later steps run only when the user data backup reports success, and the service
		// stops at the end either way.
		if (BackupData.backupUserData())
		{
			WeightRecordListModel records = getSerializedWeightRecords();
			
			if (records != null)
			{
				Log.d(TAG, records.getWeightRecords().size() + " size");
				// now backup records
				BackupData.backupWeightRecords(records.getWeightRecords());
			}		
			
			CurrentDietModel dietModel = BaseActivity.getSavedCurrentDietModel(this);
			
			if (dietModel != null)
			{
				// A diet model with no days is not saved.
				if (dietModel.hasDays())
				{
					BackupData.saveDietListModel(dietModel);
				}
				
			}
			
			
			WeightRecordListModel weightModel = BaseActivity.getSerializedWeightRecords(this);
			
			if (weightModel != null)
			{
				if (weightModel.hasRecords())
				{
					BackupData.saveWeightRecordsModel(weightModel);
				}
				
			}
			
			PhotosAlbumModel albumModel = BaseActivity.getSavedBellyAlbumModel(this);
			
			if (albumModel != null)
			{
				BackupData.savePhotosAlbumModel(albumModel);
			}
			
			Log.d(TAG, "success");
		}
		
		stopSelf();
		
	}
	
	@Override
	public void documentParsed() 
	{
		
	}

	@Override
	public void documentParsedError(Exception exception) 
	{
		
	}

	@Override
	public void handleInsertSuccessful() 
	{
		Log.d(TAG, "handleInsertSuccesful");
		// This callback marks the point where the preferences are in the database, so the rest of
		// the backup continues from here.
		finishProcess();
	}

	@Override
	public void handleInsertError() 
	{
		Log.e(TAG, "insert error");
		stopSelf();
	}

	@Override
	public void handleDeleteSuccessful() {
		
	}

	@Override
	public void handleDeleteError() {
		
	}
	
	
    
    private void startAlarm(Context context, int minutes)
    {
    	AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    	
    	Intent alarmIntent = new Intent(context, AlarmReceiver.class);
    	// Because the intent and request code stay the same, each onCreate gets a matching
    	// PendingIntent, and setRepeating replaces the earlier alarm instead of adding another.
    	PendingIntent pi = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
    	
    		
    	// The period is minutes*60*1000 milliseconds, 43,200,000 for 720, measured on the
    	// elapsed-time clock, which keeps counting during sleep; the alarm wakes the device.
    	mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + minutes*60*1000,
                minutes*60*1000, pi);
    	
    }
	
	/**
	 * Reads the weight records serialized in the private WeightRecords file; a missing file or a
	 * failed read is printed and null is returned.
	 */
	public WeightRecordListModel getSerializedWeightRecords() 
	{
		WeightRecordListModel records = null;
	
		try
		{
			FileInputStream fis = this.openFileInput(WEIGHT_RECORDS_MODEL); //read
			
			records = (WeightRecordListModel)SerializedObject.read(fis);									
		} 
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	
		
		return records;
	}
	
	
	

}
