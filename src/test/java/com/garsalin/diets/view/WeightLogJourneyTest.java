package com.garsalin.diets.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrino.model.ProfileModel;
import com.belrino.model.WeightRecordListModel;
import com.garsalin.diets.HostDatabase;
import com.garsalin.diets.StartAppTest;
import com.garsalin.diets.TestModels;
import com.garsalin.diets.common.StaticPreferences;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The weight log as a user runs it from the launcher (slide menu Weight): weights on three days in
 * kg and lbs through WeightBox, the refused inputs, an edit and a delete through WeightEditBox, the
 * log after a restart; then height, goal weight and BMI from the Profile screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeightLogJourneyTest {

    /**
     * Screenshots of each step are written under this folder.
     */
    private static final File SCREENS = new File("target/screens/weight");

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestModels.reset();
    }

    @After
    public void tearDown() {
        TestModels.reset();
    }

    @Test
    public void weightsOnThreeDaysInBothUnitsAreEditedDeletedAndKeptAfterARestart() throws Exception {
        List<Activity> reached = StartAppTest.start(app, new File(SCREENS, "start"), 6);
        Activity myDiet = reached.get(reached.size() - 1);
        // Kilograms are set only after the start flow, so the first two weights are typed in kg.
        StaticPreferences.getInstance().saveUnitWeight(app, app.getString(R.string.kilogram));

        // slide menu: Weight
        Intent weight = SettingsTest.openMenu((BaseSlideMenuActivity) myDiet, R.string.weight_entries);
        ActivityController<WeightEntriesView> controller = Robolectric.buildActivity(WeightEntriesView.class, weight).setup();
        WeightEntriesView entries = controller.get();

        addWeight(controller, "80", -3);
        addWeight(controller, "79.4", -2);
        StaticPreferences.getInstance().saveUnitWeight(app, app.getString(R.string.pound));
        // 172 is typed in lbs after the unit switch; the two earlier kg entries are later shown
        // converted.
        addWeight(controller, "172", -1);

        // refused: 5 lbs is out of range, and a weight dated tomorrow
        WeightBox refused = openWeightBox(entries);
        // 5 lbs is below the accepted range, so OK shows invalid_value and saves nothing.
        type(refused, "5");
        refused.findViewById(R.id.box_ok).performClick();
        assertEquals(app.getString(R.string.invalid_value), ShadowToast.getTextOfLatestToast());
        type(refused, "171");
        // A valid value dated tomorrow is refused with a dialog, and the box stays open.
        pickDate(refused, 1);
        refused.findViewById(R.id.box_ok).performClick();
        AlertDialog oops = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.invalid_time), shadowOf(oops).getMessage());
        assertFalse(refused.isFinishing());

        controller.pause().resume();
        StartAppTest.saveScreen(entries, new File(SCREENS, "log-lbs.png"));
        // Newest first, in lbs: 172 as typed, 79.4 kg ≈ 175.05 lbs shown "175.0", 80 kg ≈ 176.37
        // lbs shown "176.4". Neither refused value appears.
        assertRows(entries, "172.0 lbs", "175.0 lbs", "176.4 lbs");

        // edit the oldest entry (80 kg) to 170 lbs, dated today: it becomes the latest weight
        ListView list = (ListView) entries.findViewById(R.id.listview);
        // Row 2 is the oldest entry, the 80 kg one.
        shadowOf(list).performItemClick(2);
        ShadowActivity.IntentForResult edit = shadowOf(entries).getNextStartedActivityForResult();
        WeightEditBox editBox = Robolectric.buildActivity(WeightEditBox.class, edit.intent).setup().get();
        EditText value = (EditText) editBox.findViewById(R.id.box_edit);
        // The edit box shows the stored kg value in the current unit.
        assertEquals("176.4", value.getText().toString());
        value.setText("170");
        pickDate(editBox, 0);
        StartAppTest.saveScreen(editBox, new File(SCREENS, "edit.png"));
        editBox.findViewById(R.id.box_ok).performClick();
        assertEquals(app.getString(R.string.weight_record_updated), ShadowToast.getTextOfLatestToast());
        controller.pause().resume();
        // Dated today, the edited entry moves to row 0.
        assertRows(entries, "170.0 lbs", "172.0 lbs", "175.0 lbs");

        // delete the 175 lbs entry
        shadowOf(list).performItemClick(2);
        edit = shadowOf(entries).getNextStartedActivityForResult();
        editBox = Robolectric.buildActivity(WeightEditBox.class, edit.intent).setup().get();
        editBox.findViewById(R.id.weight_delete).performClick();
        // Delete finishes the box on its own, with no OK.
        assertTrue(editBox.isFinishing());
        controller.pause().resume();
        assertRows(entries, "170.0 lbs", "172.0 lbs");

        // a restart reads the log back from its file
        controller.pause().stop().destroy();
        // With the in-memory models reset, the rows below can only come from the stored log.
        TestModels.reset();
        StaticPreferences.getInstance().saveUnitWeight(app, app.getString(R.string.kilogram));
        WeightEntriesView again = Robolectric.buildActivity(WeightEntriesView.class, weight).setup().get();
        // Back in kg: 170 lbs ≈ 77.11 kg, shown "77.1", and 172 lbs ≈ 78.02 kg, shown "78.0".
        assertRows(again, "77.1 Kg", "78.0 Kg");

        // the slide menu's Profile, where the next test begins
        assertEquals(ProfileActivity.class.getName(),
                SettingsTest.openMenu(again, R.string.profile).getComponent().getClassName());
    }

    @Test
    public void heightInEachUnitGoalWeightAndBmiFromTheProfile() throws Exception {
        HostDatabase.link(app);
        // A single 77 kg record one hour back is the weight the BMI uses.
        TestModels.saveWeights(app, TestModels.weight(System.currentTimeMillis() - 3600000L, 77f));
        StaticPreferences.getInstance().saveUnitWeight(app, app.getString(R.string.pound));

        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        ProfileActivity profile = controller.get();
        StartAppTest.settle();

        // 3 m is refused: invalid_value is shown and the box stays open.
        setHeight(controller, R.string.meters, "3", null);
        assertEquals(app.getString(R.string.invalid_value), ShadowToast.getTextOfLatestToast());
        setHeight(controller, R.string.meters, "1.75", "1.75 m");
        setHeight(controller, R.string.centimeter, "180", "180 cm");
        setHeight(controller, R.string.feet, "5'10", "5'10");
        // Height is stored in meters whatever the unit: 5'10 is 70 in × 0.0254 = 1.778 m.
        assertEquals(1.778f, StaticPreferences.getInstance().getHeight(app), 0.001f);

        // goal weight: WeightBox with BOX_TYPE 2, in lbs
        ListView list = (ListView) profile.findViewById(R.id.listview);
        shadowOf(list).performItemClick(3);
        ShadowActivity.IntentForResult goal = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(2, goal.intent.getIntExtra("BOX_TYPE", 0));
        WeightBox goalBox = Robolectric.buildActivity(WeightBox.class, goal.intent).setup().get();
        type(goalBox, "150");
        goalBox.findViewById(R.id.box_ok).performClick();
        assertTrue(goalBox.isFinishing());
        // The goal is stored in kg: 150 lbs × 0.4536 ≈ 68.04.
        assertEquals(68.04f, StaticPreferences.getInstance().getGoalWeight(app), 0.01f);
        // Setting a goal weight adds no record to the weight log.
        assertEquals(1, WeightRecordListModel.getInstance().getWeightRecords().size());
        controller.pause().resume();
        StartAppTest.settle();
        assertEquals("150.0 lbs", profileValue(profile, 3));
        StartAppTest.saveScreen(profile, new File(SCREENS, "profile.png"));

        // BMI from the last weight and the height: 77 / 1.778^2
        shadowOf(list).performItemClick(7);
        // The BMI screen is started without a result, so it is read from the application's started
        // activities.
        Intent bmi = shadowOf(app).getNextStartedActivity();
        BMIView bmiView = Robolectric.buildActivity(BMIView.class, bmi).setup().get();
        StartAppTest.saveScreen(bmiView, new File(SCREENS, "bmi.png"));
        assertEquals(app.getString(R.string.your_bmi_is) + " 24.4",
                ((TextView) bmiView.findViewById(R.id.bmi_txt)).getText().toString());
    }

    @Test
    public void aWeightSavedInLbsKeepsTheProfileKilogramsAsTheCurrentWeight() {
        StaticPreferences.getInstance().saveUnitWeight(app, app.getString(R.string.pound));
        // 70 kg is in the profile while Settings holds lbs.
        ProfileModel.getInstance().setWeight(70f);
        Intent intent = new Intent(app, WeightBox.class).putExtra("BOX_TYPE", 1);
        WeightBox box = Robolectric.buildActivity(WeightBox.class, intent).setup().get();
        box.handleInsertSuccessful();
        // The last weight stays 70 kg, with no lbs conversion applied.
        assertEquals(70f, StaticPreferences.getInstance().getLastWeight(app), 0f);
    }

    @Test
    public void anEditBoxForAnEntryNoLongerInTheLogLeavesTheLogAsItIs() {
        long now = System.currentTimeMillis();
        TestModels.saveWeights(app, TestModels.weight(now - 86400000L, 71.5f));
        // Two days back matches no record; the only record is one day back.
        Intent intent = new Intent(app, WeightEditBox.class).putExtra("DATA", now - 2 * 86400000L);
        WeightEditBox box = Robolectric.buildActivity(WeightEditBox.class, intent).setup().get();
        // Both delete and OK run against the missing time; the log must still hold its one record.
        box.findViewById(R.id.weight_delete).performClick();
        ((EditText) box.findViewById(R.id.box_edit)).setText("70");
        box.findViewById(R.id.box_ok).performClick();
        assertEquals(1, BaseActivity.getSerializedWeightRecords(app).getWeightRecords().size());
    }

    /** The height row opens HeightBox in the unit Settings holds; "5'10" is typed as feet and inches. */
    private void setHeight(ActivityController<ProfileActivity> controller, int unit, String typed, String shown)
            throws Exception {
        // The unit is saved before the row is tapped, so HeightBox opens in that unit.
        StaticPreferences.getInstance().saveUnitHeight(app, app.getString(unit));
        controller.pause().resume();
        StartAppTest.settle();
        ProfileActivity profile = controller.get();
        ListView list = (ListView) profile.findViewById(R.id.listview);
        shadowOf(list).performItemClick(1);
        ShadowActivity.IntentForResult height = shadowOf(profile).getNextStartedActivityForResult();
        HeightBox box = Robolectric.buildActivity(HeightBox.class, height.intent).setup().get();
        if (typed.contains("'")) {
            // "5'10" splits into "5" for feet and "10" for inches.
            String[] feetInches = typed.split("'");
            ((EditText) box.findViewById(R.id.height_feet_box)).setText(feetInches[0]);
            ((EditText) box.findViewById(R.id.height_inch_box)).setText(feetInches[1]);
        } else {
            ((EditText) box.findViewById(R.id.box_edit)).setText(typed);
        }
        box.findViewById(R.id.box_ok).performClick();
        // The box finishes only on accepted input; a null shown value means a refusal is expected.
        assertEquals(shown != null, box.isFinishing());
        if (shown != null) {
            controller.pause().resume();
            StartAppTest.settle();
            assertEquals(shown, profileValue(profile, 1));
        }
    }

    private static String profileValue(ProfileActivity profile, int row) {
        ListView list = (ListView) profile.findViewById(R.id.listview);
        // Rows have no child views until populateItems lays them out.
        shadowOf(list).populateItems();
        return ((TextView) list.getChildAt(row).findViewById(R.id.row_data)).getText().toString();
    }

    private static WeightBox openWeightBox(WeightEntriesView entries) {
        entries.findViewById(R.id.action_1_holder).performClick();
        ShadowActivity.IntentForResult box = shadowOf(entries).getNextStartedActivityForResult();
        // The log's first action opens WeightBox as a new entry, BOX_TYPE 1.
        assertEquals(1, box.intent.getIntExtra("BOX_TYPE", 0));
        return Robolectric.buildActivity(WeightBox.class, box.intent).setup().get();
    }

    /** Adds a weight through WeightBox, dated the given number of days from today. */
    private static void addWeight(ActivityController<WeightEntriesView> controller, String typed, int days) {
        WeightEntriesView entries = controller.get();
        WeightBox box = openWeightBox(entries);
        type(box, typed);
        pickDate(box, days);
        box.findViewById(R.id.box_ok).performClick();
        assertTrue(box.isFinishing());
        // The result arrives between pause and resume, as when returning from the box.
        controller.pause();
        shadowOf(entries).receiveResult(new Intent(entries, WeightBox.class), shadowOf(box).getResultCode(), null);
        controller.resume();
        // The toast shows the result was handled on return.
        assertEquals(entries.getString(R.string.weight_updated), ShadowToast.getTextOfLatestToast());
    }

    private static void type(Activity box, String text) {
        ((EditText) box.findViewById(R.id.box_edit)).setText(text);
    }

    /** Date button, then the date picker's OK, as the user picks a day. */
    private static void pickDate(Activity box, int days) {
        box.findViewById(R.id.button_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Negative days go back and 1 is tomorrow; Calendar.add rolls over month and year ends.
        day.add(Calendar.DAY_OF_MONTH, days);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted to the main looper by the picker's OK before the next step reads the
        // box.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertRows(WeightEntriesView entries, String... weights) {
        ListView list = (ListView) entries.findViewById(R.id.listview);
        shadowOf(list).populateItems();
        // The count must match exactly, so an extra or refused entry fails the check.
        assertEquals(weights.length, list.getAdapter().getCount());
        for (int i = 0; i < weights.length; i++) {
            TextView row = (TextView) list.getChildAt(i).findViewById(android.R.id.text1);
            assertEquals(weights[i], row.getText().toString());
        }
    }
}
