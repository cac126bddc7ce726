package com.garsalin.diets.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.database.Cursor;

import com.belrino.model.CurrentDietModel;
import com.garsalin.diets.HostDatabase;
import com.garsalin.diets.TestModels;
import com.garsalin.diets.common.ObserverObject;

/** DietsDB through DataBaseHelper as the app calls it. */
@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest {

    private Application app;
    private DataBaseHelper db;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The order matters: link drops DataBaseHelper's singleton, so getInstance below builds
        // one with this test's context.
        TestModels.reset();
        HostDatabase.link(app);
        db = DataBaseHelper.getInstance(app);
    }

    @After
    public void tearDown() {
        db.close();
        TestModels.reset();
    }

    /** An observer that records whether the load ended in documentParsed and counts insert errors. */
    private static class Result implements ObserverObject {
        /**
         * Null until one of the two document callbacks runs.
         */
        Boolean parsed;
        int insertErrors;
        public void documentParsed() { parsed = true; }
        public void documentParsedError(Exception ex) { parsed = false; }
        public void handleInsertSuccessful() {}
        public void handleInsertError() { insertErrors++; }
        public void handleDeleteSuccessful() {}
        public void handleDeleteError() {}
    }

    /**
     * Reads column 0 of every row and closes the cursor.
     */
    private List<String> names(Cursor cursor) {
        List<String> names = new ArrayList<String>();
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        return names;
    }

    @Test
    public void theFirstRunCopiesTheBundledDatabaseOnce() throws Exception {
        File device = new File(DataBaseHelper.DB_PATH + DataBaseHelper.DB_NAME);
        // The device path leads through the link into this test's own folder, which starts empty.
        assertFalse(device.exists());

        db.createDataBase();
        long copied = device.length();
        assertTrue(copied > 0);
        // the helper's own connection opens the same file, with the bundled tables
        assertEquals("Balanced Start", db.getDietPlanModel(1).getName());

        // a later start keeps the file (and what the app wrote into it)
        db.getWritableDatabase().execSQL("INSERT INTO WeightUpdates (_id, weight, time) VALUES (1, 80.5, 1)");
        db.createDataBase();
        // 1 is the time of the row inserted above, so the second call did not replace the file.
        assertEquals(1, db.getLastTime());
    }

    @Test
    public void aPlanWeekIsReadIntoItsSevenDays() throws Exception {
        db.createDataBase();
        // 202 is the vegetarian week. Each week has to give 7 days of 5 meals.
        for (int week : new int[] { 2, 202 }) {
            Result result = new Result();
            db.setupDietModel(result, week);
            assertEquals(Boolean.TRUE, result.parsed);
            CurrentDietModel diet = CurrentDietModel.getInstance();
            assertEquals(week, diet.getWeekId());
            assertEquals(7, diet.getDaysDiet().size());
            for (int day = 0; day < 7; day++) {
                assertEquals(5, diet.getDayDietArray(day).size());
            }
        }
        // the vegetarian week's first day, meal by meal, items in their order
        Cursor row = db.getCursorDiet(202);
        row.moveToFirst();
        String breakfast = row.getString(0);
        row.close();
        // The last character of the stored column is dropped before splitting on '|'. For example,
        // "Eggs|Toast|" gives {"Eggs", "Toast"}.
        assertArrayEquals(breakfast.substring(0, breakfast.length() - 1).split("\\|"),
                CurrentDietModel.getInstance().getDayDietArray(0).get(0));

        // a week the database does not hold is refused
        Result missing = new Result();
        // 99 is not a week in the database, so documentParsedError runs.
        db.setupDietModel(missing, 99);
        assertEquals(Boolean.FALSE, missing.parsed);
    }

    @Test
    public void theSwapListHoldsTheFoodsOfItsCategoryAndOnlyVegetarianOnesWhenAsked() throws Exception {
        db.createDataBase();

        List<String> meat = names(db.getCommonCategory("Grilled Chicken Breast", false));
        assertTrue(meat.contains("Lamb Burger"));
        assertTrue(meat.contains("Grilled Chicken Breast"));
        assertFalse(meat.contains("Porridge Oats"));
        // a vegetarian is offered no meat in its place
        assertTrue(names(db.getCommonCategory("Grilled Chicken Breast", true)).isEmpty());

        List<String> cereals = names(db.getCommonCategory("Porridge Oats", true));
        // For a vegetarian food the flag changes nothing.
        assertEquals(names(db.getCommonCategory("Porridge Oats", false)), cereals);
        assertTrue(cereals.contains("Muesli"));
    }

    @Test
    public void anOpenThatFailsAfterACloseIsReportedAsAFailure() throws Exception {
        db.createDataBase();
        db.openDataBase();
        db.close();
        // a folder where the file was: the next open fails
        File file = app.getDatabasePath(DataBaseHelper.DB_NAME);
        assertTrue(file.delete());
        assertTrue(file.mkdir());

        Result result = new Result();
        // Each write path reports the failure its own way. The insert reports an error to the
        // observer even for an empty list, updateRecord returns false, and updateWeightRecord
        // calls documentParsedError.
        db.insertIntoDietPlan(result, new ArrayList<String[]>(), 1);
        assertEquals(1, result.insertErrors);
        assertFalse(db.updateRecord("Toast", new String[] { "Eggs" }, DataBaseHelper.BREAKFAST, 0, 1));
        db.updateWeightRecord(result, 1, 2, 80f, "");
        assertEquals(Boolean.FALSE, result.parsed);
    }
}
