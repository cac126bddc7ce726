package com.garsalin.diets.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrino.model.CurrentDietModel;
import com.belrino.model.DietModel;
import com.garsalin.diets.HostDatabase;
import com.garsalin.diets.HostTabs;
import com.garsalin.diets.StartAppTest;
import com.garsalin.diets.TestModels;
import com.garsalin.diets.adapter.MainTabsAdapter;
import com.garsalin.diets.common.StaticPreferences;
import com.garsalin.diets.controller.DataBaseHelper;

/**
 * The legacy tabbed UI's My Diet and Diet Plans tabs (DietListView, DietPlansView), opened from
 * the main menu in TabbedView; HostTabs does the host's part of the tabs. The rules below build a
 * tab's activity from the intent TabbedView gives it, with the current tab set as TabbedView sets it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { HostTabs.RealTabActivity.class, HostTabs.RealActivityGroup.class, HostTabs.RealTabHost.class,
        HostTabs.RealTabSpec.class, HostTabs.TabActivityManager.class })
public class DietTabsTest {

    private static final File SCREENS = new File("target/screens/diet-tabs");
    private static final long DAY = 86400000L;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestModels.reset();
    }

    @After
    public void tearDown() {
        TestModels.reset();
        // CURRENT_TAB is static and tab() sets it, so it is put back to 0 for the next test.
        BaseActivity.CURRENT_TAB = 0;
    }

    /** Builds the tab's activity as TabbedView would, lets its threads finish, saves its screen. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T tab(Class<T> type, int tab, String png) throws Exception {
        // Set before the build so the activity is created with the current tab that TabbedView
        // would have set.
        BaseActivity.CURRENT_TAB = tab;
        T activity = Robolectric.buildActivity(type, new Intent(app, type)).setup().get();
        StartAppTest.settle();
        StartAppTest.saveScreen(activity, new File(SCREENS, png + ".png"));
        return activity;
    }

    /** Opens a main menu button's tab in TabbedView, lets its threads finish, saves its screen. */
    private <T extends Activity> T fromMenu(Class<T> type, int button, String png) throws Exception {
        Activity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(button).performClick();
        // The menu click only records the intent it starts; TabbedView is built from that intent
        // so the tab opens as the button asks.
        TabbedView tabs = Robolectric.buildActivity(TabbedView.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        StartAppTest.settle();
        StartAppTest.saveScreen(tabs, new File(SCREENS, png + ".png"));
        // The tab's activity is the one TabbedView hosts; the cast fails if the button opened
        // another tab.
        return type.cast(tabs.getCurrentActivity());
    }

    /** Picks the plan at a row of the plans tab, starts it in the preview and hands the answer back; returns the preview's intent. */
    private static Intent pickPlan(DietPlansView plans, ListView list, int at) throws Exception {
        list.performItemClick(list, at, at);
        ShadowActivity.IntentForResult select = shadowOf(plans).getNextStartedActivityForResult();
        SelectDietView preview = Robolectric.buildActivity(SelectDietView.class, select.intent).setup().get();
        StartAppTest.settle();
        preview.findViewById(R.id.header_btn_pick_diet).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.box_ok).performClick();
        // A result does not pass between separately built activities by itself, so the preview's
        // result code and intent are given to the plans tab here.
        shadowOf(plans).receiveResult(select.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        StartAppTest.settle();
        return select.intent;
    }

    private static ListView shownMeals(Activity activity) {
        ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.view_flipper);
        return (ListView) ((LinearLayout) flipper.getCurrentView()).findViewById(R.id.listview);
    }

    private static String dayText(Activity activity) {
        return ((TextView) activity.findViewById(R.id.day_txt)).getText().toString();
    }

    @Test
    public void thePlansTabSchedulesAVegetarianPlanAndTheMyDietTabShowsAndSwapsIt() throws Exception {
        StartAppTest.start(app, new File(SCREENS, "start"), 6);
        StaticPreferences.getInstance().setIsVegetarian(app, true);
        DietPlansView plans = fromMenu(DietPlansView.class, R.id.main_menu_diet_plans, "1-plans-tab");
        ListView list = (ListView) plans.findViewById(R.id.weight_entry_list);
        assertEquals(12, list.getAdapter().getCount());
        int at = 0;
        // Finds the plan by its name rather than a fixed row; with no such row the loop runs past
        // the adapter's end and the test fails there.
        while (!"Vegetarian Starter".equals(((TextView) list.getAdapter().getView(at, null, list)
                .findViewById(R.id.diet_name)).getText().toString())) {
            at++;
        }
        // With vegetarian on, the picked plan sends week 201, the first vegetarian week.
        assertEquals(201, pickPlan(plans, list, at).getIntExtra("SELECT_DIET", 0));
        assertTrue(plans.isFinishing());
        assertEquals(201, BaseActivity.getSavedCurrentDietModel(app).getWeekId());

        DietListView my = fromMenu(DietListView.class, R.id.main_menu_my_diet, "2-my-diet-tab");
        ListView meals = shownMeals(my);
        String first = BaseActivity.getSavedCurrentDietModel(app).getDayDietArray(0).get(0)[0];
        // Row 0 is a meal header, so row 1 is the first breakfast item of day 1.
        assertEquals(first, meals.getItemAtPosition(1).toString());

        meals.performItemClick(meals, 1, 1);
        // Item 2 of the row's dialog starts PickFoodView for a result.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        ShadowActivity.IntentForResult pick = shadowOf(my).getNextStartedActivityForResult();
        PickFoodView swap = Robolectric.buildActivity(PickFoodView.class, pick.intent).setup().get();
        ListView foods = (ListView) swap.findViewById(R.id.listview_pick_food);
        // Takes row 1 unless it holds the current food, else row 2, so the swap always changes the
        // shown meal.
        int other = foods.getItemAtPosition(1).toString().equals(first) ? 2 : 1;
        String chosen = foods.getItemAtPosition(other).toString();
        foods.performItemClick(foods, other, other);
        shadowOf(my).receiveResult(pick.intent, shadowOf(swap).getResultCode(), shadowOf(swap).getResultIntent());
        StartAppTest.saveScreen(my, new File(SCREENS, "3-my-diet-tab-swapped.png"));
        assertEquals(chosen, shownMeals(my).getItemAtPosition(1).toString());
        assertEquals(chosen, BaseActivity.getSavedCurrentDietModel(app).getDayDietArray(0).get(0)[0]);
    }

    @Test
    public void theMyDietTabWrapsTheWeeksAndCountsTheDayAcrossAYear() throws Exception {
        HostDatabase.link(app);
        StaticPreferences prefs = StaticPreferences.getInstance();
        prefs.setIsFirstTime(app);
        prefs.setTimestamp(app, System.currentTimeMillis());

        // no saved diet: the week after the last one, omnivore 8 -> 1, vegetarian 204 -> 201
        prefs.saveDietWeek(app, 8);
        // Finished so the next tab() builds a new activity and reads what this one saved.
        tab(DietListView.class, 1, "4-week-after-8").finish();
        assertEquals(1, BaseActivity.getSavedCurrentDietModel(app).getWeekId());

        // Saves an empty diet so the next opening picks a week again instead of reusing week 1.
        CurrentDietModel.reset();
        BaseActivity.saveCurrentDietModel(app, CurrentDietModel.getInstance());
        prefs.setIsVegetarian(app, true);
        prefs.setVegetarianWeek(app, 204);
        tab(DietListView.class, 1, "5-week-after-204").finish();
        assertEquals(201, BaseActivity.getSavedCurrentDietModel(app).getWeekId());

        // the diet day goes on from its start day, week after week, over the turn of a year
        prefs.setTimestamp(app, System.currentTimeMillis() - (52 * 7 + 3) * DAY);
        String day = dayText(tab(DietListView.class, 1, "6-a-year-on"));
        assertTrue(day, day.contains(" 4 ("));
    }

    @Test
    public void keepingAWeekOldDietReloadsItsWeekMealByMeal() throws Exception {
        HostDatabase.link(app);
        StaticPreferences prefs = StaticPreferences.getInstance();
        prefs.setIsFirstTime(app);
        prefs.saveDietWeek(app, 2);
        prefs.setTimestamp(app, System.currentTimeMillis());
        // Saves the week after 2; the timestamp is then set 8 days back, so the next opening finds
        // a diet more than a week old.
        tab(DietListView.class, 1, "7-week-3").finish();
        prefs.setTimestamp(app, System.currentTimeMillis() - 8 * DAY);

        DietListView my = tab(DietListView.class, 0, "8-week-old");
        // Runs the main looper 300 ms so the change-diet question, launched from it, has started
        // before it is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ShadowActivity.IntentForResult asked = shadowOf(my).getNextStartedActivityForResult();
        assertEquals(ChangeDietMessage.class.getName(), asked.intent.getComponent().getClassName());
        ChangeDietMessage message = Robolectric.buildActivity(ChangeDietMessage.class, asked.intent).setup().get();
        message.findViewById(R.id.button_keep).performClick();
        shadowOf(my).receiveResult(asked.intent, shadowOf(message).getResultCode(), shadowOf(message).getResultIntent());
        StartAppTest.settle();

        // the saved week 2 again, each meal string split at its breaks into its items
        assertEquals(2, prefs.getDietWeek(app));
        List<List<String[]>> week = DietModel.getInstance().getDietList();
        assertEquals(7, week.size());
        Cursor rows = DataBaseHelper.getInstance(app).getCursorDiet(2);
        // The rows of getCursorDiet(2) come in day order, one row per day, and columns 0 to 4 hold
        // the five meals; the row count must agree with the seven days loaded.
        for (int day = 0; rows.moveToNext(); day++) {
            for (int meal = 0; meal < 5; meal++) {
                String text = rows.getString(meal);
                // Each stored meal text has its last character dropped and is then split at '|'
                // into that meal's items, which must match the loaded week item for item.
                assertArrayEquals(text.substring(0, text.length() - 1).split("\\|"), week.get(day).get(meal));
            }
        }
        rows.close();
        assertTrue(dayText(my).contains(" 1 ("));
    }

    @Test
    public void theTabsAdapterGivesTheMyDietTabItsView() {
        assertNotNull(new MainTabsAdapter(app).getView(0, null, null).findViewById(R.id.view_flipper));
    }

    /** Week 1 (the week after 8) cut to five days, on its seventh day; returns today's date label. */
    private String fiveDayWeekOnItsDaySeven() throws Exception {
        HostDatabase.link(app);
        StaticPreferences prefs = StaticPreferences.getInstance();
        prefs.setIsFirstTime(app);
        prefs.saveDietWeek(app, 8);
        // Six days back makes today the plan's seventh day.
        prefs.setTimestamp(app, System.currentTimeMillis() - 6 * DAY);
        DataBaseHelper.getInstance(app).createDataBase();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(HostDatabase.DEVICE_DIR + "/DietsDB", null,
                SQLiteDatabase.OPEN_READWRITE);
        // Keeps only week 1's five lowest rowids, so the plan has five days. On its seventh day
        // the tab must stop at day 5, not run past the end.
        db.execSQL("DELETE FROM FoodDiet WHERE Week = 1 AND rowid NOT IN"
                + " (SELECT rowid FROM FoodDiet WHERE Week = 1 ORDER BY rowid LIMIT 5)");
        db.close();
        // The same date pattern that day_txt shows in its brackets.
        return new SimpleDateFormat("dd-MMM-yy").format(new Date());
    }

    @Test
    public void aFiveDayPlanShowsItsLastDayTodayLoadedOrSaved() throws Exception {
        String today = " 5 (" + fiveDayWeekOnItsDaySeven() + ")";
        DietListView loaded = tab(DietListView.class, 1, "9-five-days-loaded");
        assertTrue(dayText(loaded), dayText(loaded).endsWith(today));
        // Index 4 is the fifth and last day.
        String last = BaseActivity.getSavedCurrentDietModel(app).getDayDietArray(4).get(0)[0];
        assertEquals(last, shownMeals(loaded).getItemAtPosition(1).toString());
        // Finished so the second opening reads the saved five days rather than loading week 1
        // again.
        loaded.finish();
        String saved = dayText(tab(DietListView.class, 1, "10-five-days-saved"));
        assertTrue(saved, saved.endsWith(today));
    }

    @Test
    public void restartingADietThatStartsLaterDatesItFromToday() throws Exception {
        HostDatabase.link(app);
        StaticPreferences.getInstance().setIsFirstTime(app);
        TestModels.saveWeekOfMeals(app);
        // The diet's start is 3 days in the future, so reStartDiet must date it from today as day
        // 1.
        StaticPreferences.getInstance().setTimestamp(app, System.currentTimeMillis() + 3 * DAY);
        DietListView my = tab(DietListView.class, 1, "11-starts-later");
        my.reStartDiet();
        String today = " 1 (" + new SimpleDateFormat("dd-MMM-yy").format(new Date()) + ")";
        assertTrue(dayText(my), dayText(my).endsWith(today));
    }

    @Test
    public void aDietThatFailsToLoadLeavesTheDayButtonsWaiting() throws Exception {
        HostDatabase.link(app);
        StaticPreferences prefs = StaticPreferences.getInstance();
        prefs.setIsFirstTime(app);
        prefs.setIsVegetarian(app, true);
        prefs.setVegetarianWeek(app, 100); // week 101 has no meals
        DietListView my = tab(DietListView.class, 1, "12-load-failed");
        my.findViewById(R.id.next_day).performClick();
        my.findViewById(R.id.prev_day).performClick();
        // After loading fails, the day buttons leave the list with no adapter.
        assertNull(shownMeals(my).getAdapter());
    }

    /** BaseMainTabView's My Diet on the diet_info layout that MainTabsAdapter gives the tab. */
    @Test
    public void theTabHostsMyDietShowsAFiveDayPlansLastDay() throws Exception {
        String today = " (" + fiveDayWeekOnItsDaySeven() + ")";
        BaseMainTabView tabs = Robolectric.buildActivity(BaseMainTabView.class).setup().get();
        tabs.setContentView(R.layout.diet_info);
        tabs.onCreateMyDiet(); // loads week 1
        StartAppTest.settle();
        assertTrue(dayText(tabs), dayText(tabs).endsWith(" 5" + today));
        tabs.onCreateMyDiet(); // the saved five days
        assertTrue(dayText(tabs), dayText(tabs).endsWith(" 5" + today));
    }

    @Test
    public void aPlanPickedAfterAnInsertErrorStillGetsItsShoppingListAndClosesThePlansTab() throws Exception {
        StartAppTest.start(app, new File(SCREENS, "start-insert-error"), 6);
        DietPlansView plans = fromMenu(DietPlansView.class, R.id.main_menu_diet_plans, "9-plans-tab-insert-error");
        plans.handleInsertError(); // the database reports an insert it could not make
        ListView list = (ListView) plans.findViewById(R.id.weight_entry_list);
        pickPlan(plans, list, 0);
        assertTrue(plans.isFinishing());
        // The shopping list is still saved after the insert error.
        assertFalse(BaseActivity.getSavedShoppingList(app).getShoppingList().isEmpty());
    }
}
