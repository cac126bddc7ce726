package com.garsalin.diets.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrino.model.ProfileModel;
import com.belrino.model.SlideMenuModel;
import com.belrino.model.WeightRecordListModel;
import com.garsalin.diets.HostDatabase;
import com.garsalin.diets.StartAppTest;
import com.garsalin.diets.TestModels;
import com.garsalin.diets.adapter.SlideMenuAdapter;
import com.garsalin.diets.common.StaticPreferences;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    private Application app;

    /**
     * Models are reset before and after each test so singleton state from one test never reaches
     * the next.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestModels.reset();
        HostDatabase.link(app);
    }

    @After
    public void tearDown() {
        TestModels.reset();
    }

    /**
     * Saves a week of meals, marks the first run done and stores one 80.5 kg weight at 20:30 local
     * time, in kilograms, with a 1.75 m height. The instant comes from a fixed time: dropping the
     * remainder modulo 86400000 ms gives midnight UTC, adding 20 h 30 min and subtracting the zone
     * offset gives 20:30 local in any zone.
     */
    private void saveDietAndWeight() {
        TestModels.saveWeekOfMeals(app);
        StaticPreferences.getInstance().setIsFirstTime(app);
        StaticPreferences.getInstance().setTimestamp(app, System.currentTimeMillis());
        // 20:30 on some day
        TestModels.saveWeights(app, TestModels.weight(1700000000000L - 1700000000000L % 86400000L
                + 20 * 3600000L + 30 * 60000L - java.util.TimeZone.getDefault().getOffset(1700000000000L), 80.5f));
        WeightRecordListModel.reset();
        StaticPreferences.getInstance().saveUnitWeight(app, app.getString(R.string.kilogram));
        StaticPreferences.getInstance().saveHeight(app, 1.75f);
    }

    /** Opens a slide menu entry of an activity and returns the intent it started. */
    static Intent openMenu(BaseSlideMenuActivity activity, int title) {
        // Clicks every entry whose name equals the title. If none matches, nothing starts and null
        // is returned.
        ListView menu = (ListView) activity.findViewById(R.id.slide_menu_list);
        List<SlideMenuModel> items = ((SlideMenuAdapter) menu.getAdapter()).getListData();
        for (int i = 0; i < items.size(); i++) {
            if (activity.getString(title).equals(items.get(i).getName())) {
                shadowOf(menu).performItemClick(i);
            }
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    /** What a list preference does when the user picks a value in its dialog. */
    private static void choose(Preference preference, String value) {
        // Mirrors a ListPreference: the value is stored only when there is no listener or the
        // listener accepts it, so a refused change keeps the old value.
        Preference.OnPreferenceChangeListener listener = preference.getOnPreferenceChangeListener();
        if (listener == null || listener.onPreferenceChange(preference, value)) {
            ((ListPreference) preference).setValue(value);
        }
    }

    /**
     * Builds a fresh log on each call, so it reflects the preferences as saved at that moment.
     * populateItems lays out the rows; without it getChildAt(0) would be null.
     */
    private String weightLogRow() {
        WeightEntriesView log = Robolectric.buildActivity(WeightEntriesView.class,
                new Intent(app, WeightEntriesView.class)).setup().get();
        ListView list = (ListView) log.findViewById(R.id.listview);
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        return ((TextView) row.findViewById(android.R.id.text1)).getText() + " / "
                + ((TextView) row.findViewById(android.R.id.text2)).getText();
    }

    @Test
    public void unitsRoundingClockAndMealTimesChangeTheScreens() throws Exception {
        saveDietAndWeight();
        MyDietPlanActivity myDiet = Robolectric.buildActivity(MyDietPlanActivity.class,
                new Intent(app, MyDietPlanActivity.class)).setup().get();
        Intent open = openMenu(myDiet, R.string.menu_preferences);
        assertEquals(Settings.class.getName(), open.getComponent().getClassName());
        Settings settings = Robolectric.buildActivity(Settings.class, open).setup().get();
        // Each weightLogRow() call builds its own activity: one for the message, one for the
        // check.
        assertTrue(weightLogRow(), weightLogRow().startsWith("80.5 Kg"));
        assertTrue(weightLogRow(), weightLogRow().endsWith("20:30"));

        // pounds: the rounding options appear; whole pounds; a 12-hour clock
        assertNull(settings.findPreference("ROUNDING_KEY"));
        // The rounding preference only exists once pounds are chosen, as the assertNull above
        // shows.
        choose(settings.findPreference("unitPref"), app.getString(R.string.pound));
        choose(settings.findPreference("ROUNDING_KEY"), app.getString(R.string.round_number));
        // One click switches the clock to 12-hour form, which the "8:30 PM" check relies on.
        settings.findPreference("HOUR_24_KEY").performClick(settings.getPreferenceScreen());
        // 80.5 kg × 2.2046 ≈ 177.47 lbs; whole-number rounding shows 177.
        assertTrue(weightLogRow(), weightLogRow().startsWith("177 lbs"));
        assertTrue(weightLogRow(), weightLogRow().endsWith("8:30 PM"));

        choose(settings.findPreference("HEIGHT_UNIT"), app.getString(R.string.centimeter));
        // The 1.75 m saved earlier reads back as 175 cm.
        assertEquals("175 cm", ProfileModel.getInstance().getHeight());

        // a new breakfast time shows in 12-hour form and refreshes the widget
        shadowOf(app).clearStartedServices();
        settings.findPreference("BREAKFAST_KEY").performClick(settings.getPreferenceScreen());
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(8, 15);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Breakfast is stored as hours plus minutes over 100, so 8:15 is 8.15, not 8.25.
        assertEquals(8.15f, StaticPreferences.getBreakfastTime(app), 0.001f);
        assertEquals("8:15 AM", settings.findPreference("BREAKFAST_KEY").getSummary().toString());
        assertEquals(MealWidget.UpdateService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Pending work finishes before the screenshot.
        StartAppTest.settle();
        StartAppTest.saveScreen(settings, new File("target/screens/settings.png"));
    }

    @Test
    public void theEmailAndMoreAppsEntriesSendTheirIntents() {
        saveDietAndWeight();
        PreferenceActivity settings = Robolectric.buildActivity(Settings.class).setup().get();

        settings.findPreference("email_diet_preference").performClick(settings.getPreferenceScreen());
        Intent plan = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, plan.getAction());
        String text = plan.getStringExtra(Intent.EXTRA_TEXT);
        // The e-mailed plan must reach the seventh day of the saved week.
        assertTrue(text, text.contains("Day 7") && text.contains("Salad 7"));

        settings.findPreference("email_preference").performClick(settings.getPreferenceScreen());
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(app.getString(R.string.feedback_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // The more-apps entry is the first child of the category third from the end. Adding or
        // moving a preference near the end shifts this index.
        Preference more = settings.getPreferenceScreen().getPreference(
                settings.getPreferenceScreen().getPreferenceCount() - 3);
        more = ((android.preference.PreferenceCategory) more).getPreference(0);
        more.performClick(settings.getPreferenceScreen());
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("market://search"));
    }
}
