package com.garsalin.diets.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belrino.model.WeightRecordListModel;
import com.garsalin.diets.TestModels;
import com.garsalin.diets.common.StaticPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Robolectric tests for the weight log screen: the quick entry, the row list and the reminder.
 */
@RunWith(RobolectricTestRunner.class)
public class WeightEntriesViewTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000.
     */
    private static final long DAY = 86400000L;

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Reset on both sides of each test, so no test depends on records another test saved.
        TestModels.reset();
        // Kilograms are set so the row text starts with the stored number, e.g. 73f is shown as
        // "73.0".
        StaticPreferences.getInstance().saveUnitWeight(app, app.getString(R.string.kilogram));
    }

    @After
    public void tearDown() {
        TestModels.reset();
    }

    private WeightEntriesView start(Intent intent) {
        return Robolectric.buildActivity(WeightEntriesView.class, intent).setup().get();
    }

    @Test
    public void quickWeightOpensTheWeightBoxForANewEntry() {
        Intent intent = new Intent(app, WeightEntriesView.class).putExtra("QUICK_WEIGHT", true);
        WeightEntriesView activity = start(intent);

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WeightBox.class.getName(), started.intent.getComponent().getClassName());
        // BOX_TYPE 1 is the new-entry box; the profile's goal weight uses 2.
        assertEquals(1, started.intent.getIntExtra("BOX_TYPE", 0));
    }

    @Test
    public void theLogShowsEachRecordAndATapEditsItByItsTime() {
        long now = System.currentTimeMillis();
        // Rows are newest first: row 0 is the 71.5 record from one day back, row 1 the 73 record
        // from eight days back.
        TestModels.saveWeights(app, TestModels.weight(now - DAY, 71.5f), TestModels.weight(now - 8 * DAY, 73f));

        WeightEntriesView activity = start(new Intent(app, WeightEntriesView.class));
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // The list has no child views to read until populateItems lays them out.
        shadowOf(list).populateItems();

        assertEquals(2, list.getAdapter().getCount());
        TextView weight = (TextView) list.getChildAt(1).findViewById(android.R.id.text1);
        assertTrue(weight.getText().toString().startsWith("73.0"));

        shadowOf(list).performItemClick(1);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WeightEditBox.class.getName(), started.intent.getComponent().getClassName());
        // The edit box is handed the record's timestamp as DATA, not its row index.
        assertEquals(now - 8 * DAY, started.intent.getLongExtra("DATA", 0));
    }

    @Test
    public void aReminderIsSavedWithItsFrequencyAndHandedToTheService() {
        WeightEntriesView activity = start(new Intent(app, WeightEntriesView.class));

        activity.findViewById(R.id.action_2_holder).performClick();
        // the third frequency: every 2 days
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        // Picking a frequency opens a second dialog; its OK is what saves the reminder.
        Dialog when = ShadowDialog.getLatestDialog();
        when.findViewById(R.id.box_ok).performClick();

        // Read back from the serialized store, so the check covers what was written and not only
        // the in-memory model.
        WeightRecordListModel saved = BaseActivity.getSerializedWeightRecords(app);
        assertEquals(WeightReminderService.EVERY_2_DAYS, saved.getAlarmCode());
        assertTrue(saved.hasAlarmActive());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(WeightReminderService.class.getName(), service.getComponent().getClassName());
    }
}
