/*
 * Startup screen that prepares the diet database and then opens MyDietPlanActivity. When
 * BackupData reports a backup, createDBFromSDCard shows a progress dialog, builds the database
 * from the SD card and passes this activity to the helper's backup-model setup. documentParsed
 * then copies the restored BackupModel values into StaticPreferences and launches the plan, while
 * documentParsedError only closes the dialog. Without a backup, createDB builds a fresh database
 * and launches the plan straight away. In both cases onCreate then saves whichever diet, weight
 * and photo models BackupData returns.
 */
package com.garsalin.diets.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.garsalin.diets.common.ObserverObject;
import com.garsalin.diets.common.StaticPreferences;
import com.garsalin.diets.controller.BackupData;
import com.garsalin.diets.controller.DataBaseHelper;
import com.belrino.model.BackupModel;
import com.belrino.model.CurrentDietModel;
import com.belrino.model.PhotosAlbumModel;
import com.belrino.model.WeightRecordListModel;

import java.io.IOException;

public class PersonalDietitianView extends Activity implements ObserverObject {

	private static final String TAG = "PersonalDietitianView";

	private Button startDiet;

	ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		startDiet = (Button) findViewById(R.id.start_diet);

		// A restore continues later through documentParsed, while a fresh install calls startDiet
		// and finish before onCreate returns; the model-saving steps below run in both cases.
		if (BackupData.backupExits()) {

			Log.d(TAG, "backup exits");

			createDBFromSDCard();

		} else {

			Log.d(TAG, "backup doesn't exits");

			createDB();
		}

		// Each model is passed to BaseActivity only when BackupData returns a non-null one.
		CurrentDietModel dietModel = BackupData.getCurrentDietModel();

		if (dietModel != null) {

			BaseActivity.saveCurrentDietModel(this, dietModel);
		}

		WeightRecordListModel weightModel = BackupData
				.getWeightRecordsModel();

		if (weightModel != null) {
			BaseActivity.saveSerializedWeightRecords(this, weightModel);
		}

		PhotosAlbumModel photosModel = BackupData.getPhotosAlbumModel();
		if (photosModel != null) {
			BaseActivity.saveBellyAlbumModel(photosModel, this);
		}

		startDiet.setOnClickListener(mOnClickListener);

	}

	/**
	 * Records DB version 12 only if createDataBase did not throw; on IOException the version is
	 * skipped but startDiet still runs.
	 */
	private void createDB() {

		try {

			DataBaseHelper.getInstance(this).createDataBase();

			StaticPreferences.getInstance().setDBVersion(this, 12);

		} catch (IOException e) {
			e.printStackTrace();
		}

		if (!StaticPreferences.getInstance().hasAcceptedTC(this)) {
		}

		startDiet();

	}

	/**
	 * The progress dialog stays up until finishSetupPreferences, documentParsedError or the
	 * IOException handler below dismisses it.
	 */
	private void createDBFromSDCard() {

		showProgressDialog();

		try {

			DataBaseHelper.getInstance(this).createDatabaseFromSDCard();

			setupPreferences();

		} catch (IOException ex) {

			Log.e(TAG, "error creating DB from the sdcard");

			ex.printStackTrace();

			dismissDialog();

		}

	}

	/**
	 * Runs only after a successful SD-card copy; setupBackupModel is called last and receives this
	 * activity as its ObserverObject, whose documentParsed and documentParsedError methods carry
	 * the restore on.
	 */
	private void setupPreferences() {

		DataBaseHelper.getInstance(this).openDataBase();

		DataBaseHelper.getInstance(this).close();

		StaticPreferences pref = StaticPreferences.getInstance();

		pref.registerDiet(this);

		pref.setProfileFirstTime(this);

		pref.setIsFirstTime(this);

		pref.saveTermsConditions(this);

		DataBaseHelper.getInstance(this).setupBackupModel(this);
	}

	/**
	 * Copies each BackupModel field into StaticPreferences, including its DB version, which
	 * replaces any earlier value, then closes the dialog, opens the plan with CLEAR_TOP and
	 * finishes this screen.
	 */
	private void finishSetupPreferences() {

		BackupModel backup = BackupModel.getInstance();

		long timestamp = backup.getTimestamp();
		String weightUnit = backup.getWeightUnit();

		String heightUnit = backup.getHeightUnit();

		long dob = backup.getDob();

		float lastWeight = backup.getLastWeight();

		long lastWeightTime = backup.getLastWeightTime();

		float height = backup.getHeight();

		String gender = backup.getGender();

		String livestyle = backup.getLivestyle();

		int dietWeek = backup.getDietWeek();

		int dbVersion = backup.getDbVersion();

		int vegetarianWeek = backup.getVegetarianWeek();

		boolean isVegetarian = backup.getIsVegetarian();

		float goalWeight = backup.getGoalWeight();

		long goalWeightTime = backup.getGoalWeightTime();

		StaticPreferences pref = StaticPreferences.getInstance();

		pref.setTimestamp(this, timestamp);
		pref.saveUnitWeight(this, weightUnit);
		pref.saveUnitHeight(this, heightUnit);
		pref.saveDateOfBirth(this, dob);
		pref.saveWeightAndTime(this, lastWeight, lastWeightTime);
		pref.saveHeight(this, height);
		pref.saveGender(this, gender);
		pref.saveLivestyle(this, livestyle);
		pref.saveDietWeek(this, dietWeek);
		pref.setDBVersion(this, dbVersion);
		pref.setVegetarianWeek(this, vegetarianWeek);
		pref.setIsVegetarian(this, isVegetarian);
		pref.saveGoalWeightAndTime(this,goalWeight, goalWeightTime);
		

		dismissDialog();

		Log.d(TAG, "done!");

		Intent intent = new Intent(this, MyDietPlanActivity.class);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(intent);

		finish();
	}

	/**
	 * Opens and at once closes the singleton helper's database; both launch paths call it before
	 * starting MyDietPlanActivity.
	 */
	private void dummyDBPoke() {

		DataBaseHelper.getInstance(this).openDataBase();

		DataBaseHelper.getInstance(this).close();
	}

	/**
	 * Because the dialog cannot be cancelled, the user must choose: OK stores the terms acceptance
	 * and starts the diet, Decline finishes the activity.
	 */
	protected void showIntroMessage() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getResources().getString(R.string.disclaimer));

		builder.setMessage(
				getString(R.string.terms_conditions))
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						StaticPreferences.getInstance().saveTermsConditions(
								PersonalDietitianView.this);

						startDiet();
					}
				})
				.setNegativeButton(getResources().getString(R.string.decline),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});

		builder.setCancelable(false);

		builder.show();

	}

	/**
	 * Same launch steps as the start button's listener below: new task, CLEAR_TOP, then finish.
	 */
	private void startDiet() {

		dummyDBPoke();

		Log.d(TAG, "let's start a diet!");

		Intent i = new Intent(this, MyDietPlanActivity.class);

		i.putExtra("DUMMY", "DUMMY");

		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(i);

		finish();

	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.start_diet) {

				dummyDBPoke();

				Log.d(TAG, "let's start a diet!");

				Intent i = new Intent(PersonalDietitianView.this,
						MyDietPlanActivity.class);

				i.putExtra("DUMMY", "DUMMY");

				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivity(i);

				finish();
			}
		}
	};

	@Override
	public void handleInsertSuccessful() {

	}

	@Override
	public void handleInsertError() {

	}

	@Override
	public void handleDeleteSuccessful() {

	}

	@Override
	public void handleDeleteError() {

	}

	protected void showRestoreDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(
				"Restore your data");

		builder.setMessage(
				getString(R.string.restore_message)).setPositiveButton(
				"OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {


					}
				});

		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		builder.show();

	}

	public void showProgressDialog() {


		dialog = ProgressDialog
				.show(this, null,
						getResources().getString(R.string.please_wait), true);

	}

	public void dismissDialog() {

		// The dialog is only created on the restore path, so on a fresh install this field is
		// still null here.
		if (dialog != null) {
			dialog.dismiss();
		}

	}

	@Override
	public void documentParsed() {

		Log.d(TAG, "DB parsed");

		finishSetupPreferences();

	}

	@Override
	public void documentParsedError(Exception ex) {

		Log.e(TAG, "DB parse error");

		dismissDialog();

	}

}
