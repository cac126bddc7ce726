package com.garsalin.diets.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrino.model.BackupModel;
import com.belrino.model.WeightRecordListModel;
import com.garsalin.diets.HostDatabase;
import com.garsalin.diets.StartAppTest;
import com.garsalin.diets.TestModels;
import com.garsalin.diets.common.ObserverObject;
import com.garsalin.diets.controller.DataBaseHelper;
import com.garsalin.diets.broadcast_receiver.AlarmReceiver;
import com.garsalin.diets.common.StaticPreferences;
import com.garsalin.diets.controller.BackupData;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Backup and restore in Robolectric. Backing out of My Diet starts BackupService, and an alarm
 * repeats it. A fresh install restores it on first start, and the preferences row round-trips
 * through the database.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackupRestoreTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Models are singletons, so they are reset before and after each test; otherwise one
        // test's data would leak into the next.
        TestModels.reset();
    }

    @After
    public void tearDown() {
        TestModels.reset();
    }

    /** What the user had before: a week of meals and two weights. */
    private void useTheApp() {
        TestModels.saveWeekOfMeals(app);
        // The two weights are 86400000 ms (24 h) apart, so they sort as yesterday's 80.5 kg and
        // today's 79 kg.
        TestModels.saveWeights(app, TestModels.weight(System.currentTimeMillis() - 86400000L, 80.5f),
                TestModels.weight(System.currentTimeMillis(), 79f));
        WeightRecordListModel.reset();
        // Pounds are saved here so the restore test can check the weight comes back converted, not
        // in kg.
        StaticPreferences.getInstance().saveUnitWeight(app, app.getString(R.string.pound));
    }


    @Test
    public void theTwoStepBackExitBacksUpAndTheAlarmRepeatsIt() throws Exception {
        useTheApp();
        List<Activity> reached = StartAppTest.start(app, new File("target/screens/backup"), 6);
        Activity myDiet = reached.get(reached.size() - 1);
        // Services started during launch are dropped, so the next two checks see only what the
        // back presses start.
        shadowOf(app).clearStartedServices();

        // The first back press must start nothing; only the second finishes My Diet and starts the
        // backup.
        myDiet.onBackPressed();
        assertTrue(shadowOf(app).getNextStartedService() == null);
        myDiet.onBackPressed();
        assertTrue(myDiet.isFinishing());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BackupService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the start, so the service is built and run by hand to write the
        // files.
        Robolectric.buildService(BackupService.class, started).create().startCommand(0, 1);

        File folder = BackupData.getCacheDirectory();
        for (String name : new String[] { "db_backup.db", "weight_records.ser", "current_diet.ser",
                "weight_records_model.ser", "photos_album_model.ser" }) {
            assertTrue(name, new File(folder, name).length() > 0);
        }
        // Day index 2 is the third day; the first meal's first field is checked.
        assertEquals("Porridge 3", BackupData.getCurrentDietModel().getDayDietArray(2).get(0)[0]);
        assertEquals(2, BackupData.getWeightRecordsModel().getWeightRecords().size());

        // every 12 hours AlarmReceiver starts the backup again
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // 12 * 3600000 = 43,200,000 ms, the 12-hour repeat.
        assertEquals(12 * 3600000L, alarm.getIntervalMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        // The alarm is not fired by the shadow, so the receiver is called with the saved intent.
        new AlarmReceiver().onReceive(app, fired);
        assertEquals(BackupService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** A clean install: no database, preferences, saved files or models; the backup folder stays. */
    private void uninstall() {
        // listFiles gives null if shared_prefs does not exist, so this expects preferences to have
        // been saved first.
        File[] prefs = new File(app.getDataDir(), "shared_prefs").listFiles();
        for (File file : prefs) {
            // Clearing through SharedPreferences also empties the in-memory copy, which deleting
            // the xml file would leave behind.
            app.getSharedPreferences(file.getName().replace(".xml", ""), 0).edit().clear().commit();
        }
        for (File file : app.getFilesDir().listFiles()) {
            file.delete();
        }
        for (File file : app.getDatabasePath("DietsDB").getParentFile().listFiles()) {
            file.delete();
        }
        TestModels.reset();
    }

    @Test
    public void aFirstStartRestoresTheBackupAndMyDietShowsIt() throws Exception {
        useTheApp();
        HostDatabase.link(app);
        DataBaseHelper.getInstance(app).createDataBase();
        // Two days back puts the diet on its third day, the day the restore must show again.
        StaticPreferences.getInstance().setTimestamp(app, System.currentTimeMillis() - 2 * 86400000L);
        StaticPreferences.getInstance().saveDietWeek(app, 2);
        // The backup is written before uninstall() so only the backup folder survives to restore
        // from.
        Robolectric.buildService(BackupService.class).create().startCommand(0, 1);
        uninstall();
        assertFalse(StaticPreferences.getInstance().hasActiveDiet(app));

        List<Activity> reached = StartAppTest.start(app, new File("target/screens/restore"), 6);
        // Index 1 being PersonalDietitianView shows this start took the first-run path, yet still
        // reached My Diet.
        assertEquals(PersonalDietitianView.class, reached.get(1).getClass());
        Activity myDiet = reached.get(reached.size() - 1);
        assertEquals(MyDietPlanActivity.class, myDiet.getClass());

        // the diet on its third day, as before, and the preferences
        ViewFlipper flipper = (ViewFlipper) myDiet.findViewById(R.id.view_flipper);
        ListView meals = (ListView) flipper.getCurrentView().findViewById(R.id.listview);
        assertEquals("Porridge 3", meals.getItemAtPosition(1).toString());
        assertEquals(app.getString(R.string.pound), StaticPreferences.getInstance().getWeightUnit(app));
        assertEquals(2, StaticPreferences.getInstance().getDietWeek(app));
        assertTrue(StaticPreferences.getInstance().hasActiveDiet(app));

        // the weights, from the slide menu
        Intent weights = SettingsTest.openMenu((BaseSlideMenuActivity) myDiet, R.string.weight_entries);
        assertEquals(WeightEntriesView.class.getName(), weights.getComponent().getClassName());
        WeightEntriesView log = Robolectric.buildActivity(WeightEntriesView.class, weights).setup().get();
        StartAppTest.settle();
        StartAppTest.saveScreen(log, new File("target/screens/restore/weights.png"));
        ListView list = (ListView) log.findViewById(R.id.listview);
        // Without populateItems the ListView has no child views and getChildAt(0) would be null.
        shadowOf(list).populateItems();
        assertEquals(2, list.getAdapter().getCount());
        // in the restored unit: 80.5 kg
        TextView first = (TextView) list.getChildAt(0).findViewById(android.R.id.text1);
        // 80.5 kg at about 2.2046 lb/kg is 177.47, shown as 177.5; it is the older record, listed
        // first.
        assertTrue(first.getText().toString(), first.getText().toString().startsWith("177.5 lbs"));
    }

    @Test
    public void thePreferencesBackupRowIsWrittenAndReadBack() {
        HostDatabase.link(app);
        StaticPreferences prefs = StaticPreferences.getInstance();
        prefs.saveUnitWeight(app, app.getString(R.string.stone));
        prefs.saveGender(app, "female");
        prefs.saveWeightAndTime(app, 64.5f, 1234567L);
        prefs.setIsVegetarian(app, true);
        prefs.setVegetarianWeek(app, 202);
        prefs.saveGoalWeightAndTime(app, 60f, 7654321L);
        // calls[0] counts successes and calls[1] errors; both insert and parse callbacks feed
        // them.
        final int[] calls = new int[2];
        ObserverObject callback = new ObserverObject() {
            public void handleInsertSuccessful() { calls[0]++; }
            public void handleInsertError() { calls[1]++; }
            public void documentParsed() { calls[0]++; }
            public void documentParsedError(Exception ex) { calls[1]++; }
            public void handleDeleteSuccessful() { }
            public void handleDeleteError() { }
        };
        DataBaseHelper db = DataBaseHelper.getInstance(app);
        try {
            db.createDataBase();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // the row is written again at each backup: cleared, then inserted
        for (int i = 0; i < 2; i++) {
            assertTrue(db.clearBackupTable());
            db.savePreferencesToDB(app, callback);
        }
        // Gender changes after the backup, so reading back "female" proves the values come from
        // the table, not live preferences.
        prefs.saveGender(app, "male");
        db.setupBackupModel(callback);
        // Three successes: two inserts plus one parsed document.
        assertEquals(3, calls[0]);
        assertEquals(0, calls[1]);

        BackupModel row = BackupModel.getInstance();
        assertEquals(app.getString(R.string.stone), row.getWeightUnit());
        assertEquals("female", row.getGender());
        assertEquals(64.5f, row.getLastWeight(), 0f);
        assertEquals(1234567L, row.getLastWeightTime());
        assertTrue(row.getIsVegetarian());
        assertEquals(202, row.getVegetarianWeek());
        assertEquals(7654321L, row.getGoalWeightTime());
    }
}
