package com.garsalin.diets.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrino.model.ShoppingListModel;
import com.belrino.model.ShoppingModel;
import com.garsalin.diets.HostDatabase;
import com.garsalin.diets.StartAppTest;
import com.garsalin.diets.TestModels;
import com.garsalin.diets.common.StaticPreferences;
import com.garsalin.diets.controller.DataBaseHelper;

/**
 * The diet job from the launcher: the first start, Diet Plans, the plan preview and its start
 * date, My Diet's days and item menu, the swap and its shopping list, the weekly change prompt
 * and Restart. Screens go to target/screens/diet/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DietJobTest {

    private static final File SCREENS = new File("target/screens/diet");
    /**
     * One day in milliseconds, used to move the diet's start timestamp back.
     */
    private static final long DAY = 86400000L;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestModels.reset();
        // SMILEY_CHANGED is static and survives between tests in the same run, so it is reset on
        // both sides.
        SelectDietView.SMILEY_CHANGED = false;
    }

    @After
    public void tearDown() {
        TestModels.reset();
        SelectDietView.SMILEY_CHANGED = false;
    }

    /** Builds the activity an intent names, lets its threads finish and saves its screen. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Intent intent, String png) throws Exception {
        // The activity class is taken from the intent's component name, so any screen can be
        // opened the same way.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        T activity = (T) Robolectric.buildActivity(type, intent).setup().get();
        // Screens load on background threads; they settle before the screen is saved or read.
        StartAppTest.settle();
        StartAppTest.saveScreen(activity, new File(SCREENS, png + ".png"));
        return activity;
    }

    private static ListView shownMeals(Activity activity) {
        ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.view_flipper);
        // In My Diet each flipper page is a LinearLayout holding the list. In the plan preview the
        // page is the ListView itself.
        return (ListView) ((LinearLayout) flipper.getCurrentView()).findViewById(R.id.listview);
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every adapter position is included, header rows too, so indexes match
            // performItemClick positions.
            rows.add(list.getItemAtPosition(i).toString());
        }
        return rows;
    }

    private static int position(ListView list, String row) {
        int at = rows(list).indexOf(row);
        // On a miss the assertion message lists all rows that were there.
        assertTrue(row + " in " + rows(list), at >= 0);
        return at;
    }

    /** The launcher on a first run, then My Diet's button to Diet Plans. */
    private DietPlansActivity startToDietPlans() throws Exception {
        List<Activity> reached = StartAppTest.start(app, SCREENS, 6);
        // On a first run the last screen reached is My Diet.
        MyDietPlanActivity first = (MyDietPlanActivity) reached.get(reached.size() - 1);
        first.findViewById(R.id.plan_button).performClick();
        return open(shadowOf(first).getNextStartedActivity(), "1-plans");
    }

    /** Taps a plan in Diet Plans and returns its preview. */
    private SelectDietView preview(Activity plans, ListView list, String plan) throws Exception {
        int at = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A fresh row is built for each position to read its name, so the list need not be
            // laid out. If names repeat, the last match wins.
            if (plan.equals(((TextView) list.getAdapter().getView(i, null, list)
                    .findViewById(R.id.diet_name)).getText().toString())) {
                at = i;
            }
        }
        list.performItemClick(list, at, at);
        ShadowActivity.IntentForResult select = shadowOf(plans).getNextStartedActivityForResult();
        // Kept so schedule() can hand the preview's result back under the request that started it.
        lastSelect = select.intent;
        return open(select.intent, "2-select-" + plan.replace(' ', '_'));
    }

    private Intent lastSelect;

    /** The preview's Start: the date dialog's OK schedules the plan and returns to the caller. */
    private void schedule(Activity caller, SelectDietView select) throws Exception {
        select.findViewById(R.id.header_btn_pick_diet).performClick();
        // OK accepts the date dialog's default date.
        ShadowDialog.getLatestDialog().findViewById(R.id.box_ok).performClick();
        assertTrue(select.isFinishing());
        // Results are not passed between activities by Robolectric, so the preview's code and data
        // go to the caller by hand.
        shadowOf(caller).receiveResult(lastSelect, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        StartAppTest.settle();
    }

    /** From the launcher to My Diet showing a plan chosen in Diet Plans. */
    private MyDietPlanActivity choosePlan(String plan) throws Exception {
        DietPlansActivity plans = startToDietPlans();
        SelectDietView select = preview(plans, (ListView) plans.findViewById(R.id.listview), plan);
        schedule(plans, select);
        return open(shadowOf(plans).getNextStartedActivity(), "3-my-diet-" + plan.replace(' ', '_'));
    }

    /** Taps a meal item and picks an entry of its menu; returns the intent it sent. */
    private static void itemMenu(ListView meals, String item, int entry) {
        // Menu entries as used here: 0 is portions, 1 is nutrition and 2 is the swap.
        int at = position(meals, item);
        meals.performItemClick(meals, at, at);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(entry);
    }

    @Test
    public void theNextStartGoesStraightToMyDiet() throws Exception {
        List<Activity> first = StartAppTest.start(app, new File(SCREENS, "first"), 6);
        // Index 1 on the first start is the profile screen.
        assertEquals(PersonalDietitianView.class, first.get(1).getClass());

        List<Activity> next = StartAppTest.start(app, new File(SCREENS, "next"), 6);
        // After the first start only the splash screen and My Diet are reached.
        assertEquals(2, next.size());
        assertEquals(SplashScreen.class, next.get(0).getClass());
        assertEquals(MyDietPlanActivity.class, next.get(1).getClass());
    }

    @Test
    public void aPlanPreviewedDayByDayAndScheduledShowsItsMealsInMyDiet() throws Exception {
        DietPlansActivity plans = startToDietPlans();
        ListView list = (ListView) plans.findViewById(R.id.listview);
        assertEquals(12, list.getAdapter().getCount());

        // the custom-diet upsell and its full-size screenshot
        plans.findViewById(R.id.diet_plans_btn_add_custom_diet).performClick();
        AddDietPlanView upsell = open(shadowOf(plans).getNextStartedActivity(), "1-add-diet-plan");
        android.widget.AdapterView<?> gallery = (android.widget.AdapterView<?>) upsell.findViewById(R.id.screenshot_gallery);
        gallery.performItemClick(gallery, 0, 0);
        Intent full = shadowOf(upsell).getNextStartedActivity();
        assertEquals(ImageFullScreenView.class.getName(), full.getComponent().getClassName());
        // The tapped screenshot opens at its large size.
        assertTrue(full.getStringExtra("EXTRAS_INFO").endsWith("/large/remote_screen1.png"));
        ImageFullScreenView screenshot = open(full, "1-add-diet-plan-screenshot");
        // its address doesn't answer here: the layout's placeholder stays
        assertNotNull(((ImageView) screenshot.findViewById(R.id.photo_gallery_image)).getDrawable());
        screenshot.findViewById(R.id.btn_close).performClick();

        SelectDietView select = preview(plans, list, "Protein Power");
        assertEquals("Day 1", ((TextView) select.findViewById(R.id.diet_day_title_text)).getText().toString());
        ListView day1 = (ListView) ((ViewFlipper) select.findViewById(R.id.view_flipper)).getCurrentView();
        List<String> firstDay = rows(day1);
        select.findViewById(R.id.diet_btn_next).performClick();
        assertEquals("Day 2", ((TextView) select.findViewById(R.id.diet_day_title_text)).getText().toString());
        // Day 2's rows must differ from day 1's, so the arrow really changed the page.
        assertFalse(firstDay.equals(rows((ListView) ((ViewFlipper) select.findViewById(R.id.view_flipper)).getCurrentView())));
        select.findViewById(R.id.diet_btn_prev).performClick();
        assertEquals(firstDay, rows((ListView) ((ViewFlipper) select.findViewById(R.id.view_flipper)).getCurrentView()));

        schedule(plans, select);
        assertTrue(plans.isFinishing());
        MyDietPlanActivity my = open(shadowOf(plans).getNextStartedActivity(), "3-my-diet-scheduled");
        // the plan starts tomorrow on its day 1
        assertEquals(firstDay.subList(1, 3), rows(shownMeals(my)).subList(1, 3));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(my.getString(R.string.tomorrow)));
        // 2 is the week id Protein Power also carries as SELECT_DIET in proteinPower().
        assertEquals(2, BaseActivity.getSavedCurrentDietModel(app).getWeekId());
        assertFalse(BaseActivity.getSavedShoppingList(app).getShoppingList().isEmpty());
    }

    @Test
    public void theItemMenuShowsPortionsNutritionAndASwapChangesMealAndShoppingList() throws Exception {
        MyDietPlanActivity my = choosePlan("Balanced Start");
        ListView meals = shownMeals(my);
        assertEquals("Porridge Oats", meals.getItemAtPosition(1).toString());

        itemMenu(meals, "Porridge Oats", 0);
        Activity portions = open(shadowOf(my).getNextStartedActivity(), "4-portions");
        assertFalse("N/A".equals(((TextView) portions.findViewById(R.id.portion_txt)).getText().toString()));

        itemMenu(meals, "Porridge Oats", 1);
        Activity nutrition = open(shadowOf(my).getNextStartedActivity(), "5-nutrition");
        assertTrue(((TextView) nutrition.findViewById(R.id.nutrition_calories)).getText().toString().endsWith("kcal"));

        // The oats' quantity is kept before the swap to compare with afterwards.
        ShoppingModel oats = BaseActivity.getSavedShoppingList(app).getShoppingModel(foodId("Porridge Oats"));
        itemMenu(meals, "Porridge Oats", 2);
        ShadowActivity.IntentForResult pick = shadowOf(my).getNextStartedActivityForResult();
        PickFoodView swap = open(pick.intent, "6-pick");
        ListView foods = (ListView) swap.findViewById(R.id.listview_pick_food);
        assertTrue(rows(foods).contains("Muesli"));
        // Apple is not offered as a swap for porridge oats.
        assertFalse(rows(foods).contains("Apple"));
        foods.performItemClick(foods, position(foods, "Muesli"), 0);
        // PickFoodView's result is handed back by hand, as the swap only happens on receipt.
        shadowOf(my).receiveResult(pick.intent, shadowOf(swap).getResultCode(), shadowOf(swap).getResultIntent());
        StartAppTest.saveScreen(my, new File(SCREENS, "7-swapped.png"));

        assertEquals("Muesli", shownMeals(my).getItemAtPosition(1).toString());
        // Day index 0's first meal now holds the swapped food in the saved diet too.
        assertEquals("Muesli", BaseActivity.getSavedCurrentDietModel(app).getDayDietArray(0).get(0)[0]);
        ShoppingListModel shopping = BaseActivity.getSavedShoppingList(app);
        assertTrue(shopping.getShoppingModel(foodId("Muesli")) != null);
        ShoppingModel left = shopping.getShoppingModel(foodId("Porridge Oats"));
        // The swapped-out food is either gone from the list or its quantity is lower than before.
        assertTrue(left == null || left.getQuantityMetric() < oats.getQuantityMetric());

        // the premium upsell PickFoodView offers
        itemMenu(shownMeals(my), "Apple", 2);
        PickFoodView again = open(shadowOf(my).getNextStartedActivityForResult().intent, "8-pick-apple");
        again.findViewById(R.id.btn_create_meal).performClick();
        assertEquals(UpgradePurchaseActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    private int foodId(String name) {
        return com.garsalin.diets.controller.DataBaseHelper.getInstance(app).getFoodItemId(name);
    }

    @Test
    public void aVegetarianIsOfferedVegetarianFoodsOnlyAndNoMeatForMeat() throws Exception {
        StaticPreferences.getInstance().setIsVegetarian(app, true); // the profile's food preference
        MyDietPlanActivity my = choosePlan("Green Power");
        // Green Power is stored as week 202.
        assertEquals(202, BaseActivity.getSavedCurrentDietModel(app).getWeekId());

        String item = shownMeals(my).getItemAtPosition(1).toString();
        itemMenu(shownMeals(my), item, 2);
        PickFoodView swap = open(shadowOf(my).getNextStartedActivityForResult().intent, "9-pick-vegetarian");
        assertEquals(View.VISIBLE, swap.findViewById(R.id.show_all).getVisibility());
        assertTrue(rows((ListView) swap.findViewById(R.id.listview_pick_food)).contains(item));

        // meat asked for by a vegetarian: none offered, the bar offers all foods instead
        Intent meat = new Intent(app, PickFoodView.class).putExtra("EXTRAS_INFO", "Grilled Chicken Breast");
        PickFoodView refused = open(meat, "10-pick-meat-vegetarian");
        ListView foods = (ListView) refused.findViewById(R.id.listview_pick_food);
        assertEquals(1, foods.getAdapter().getCount()); // the header alone
        assertEquals("Show all foods", ((Button) refused.findViewById(R.id.show_all_btn)).getText().toString());
        refused.findViewById(R.id.show_all_btn).performClick();
        assertTrue(rows(foods).contains("Lamb Burger"));
    }

    @Test
    public void aWeekOldDietAsksToChangeAndRestartStartsItAgainToday() throws Exception {
        MyDietPlanActivity chosen = choosePlan("Balanced Start");
        chosen.finish();
        // Nine days back is past the week limit, so the change prompt must come.
        StaticPreferences.getInstance().setTimestamp(app, System.currentTimeMillis() - 9 * DAY);

        MyDietPlanActivity my = open(new Intent(app, MyDietPlanActivity.class), "11-my-diet-week-old");
        // The day shown follows the moved timestamp, not day 1.
        assertTrue(((TextView) my.findViewById(R.id.day_txt)).getText().toString().contains(" 3 ("));
        // The prompt is posted with a delay; 300 ms of main-looper time lets it start.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        ShadowActivity.IntentForResult asked = shadowOf(my).getNextStartedActivityForResult();
        ChangeDietMessage message = open(asked.intent, "12-change-diet");
        message.findViewById(R.id.button_change).performClick();
        shadowOf(my).receiveResult(asked.intent, shadowOf(message).getResultCode(), shadowOf(message).getResultIntent());
        // Change leads to Diet Plans.
        assertEquals(DietPlansActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());

        // Restart from the action bar, confirmed: day 1 is today
        MyDietPlanActivity kept = open(new Intent(app, MyDietPlanActivity.class), "13-my-diet-restart");
        // action_3_holder is the Restart action.
        kept.findViewById(R.id.action_3_holder).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartAppTest.settle();
        assertTrue(((TextView) kept.findViewById(R.id.day_txt)).getText().toString().contains(" 1 ("));
        assertEquals(kept.getString(R.string.diet_plan_rescheduled), ShadowToast.getTextOfLatestToast());
    }

    /** Protein Power's preview opened straight from its intent, with the database in place. */
    private Intent proteinPower() throws Exception {
        HostDatabase.link(app);
        DataBaseHelper.getInstance(app).createDataBase();
        return new Intent(app, SelectDietView.class).putExtra("SELECT_DIET", 2)
                .putExtra("SELECT_NAME", "Protein Power").putExtra("SELECT_CATEGORY", "High Protein");
    }

    @Test
    public void aDayArrowTappedWhileThePlanStillLoadsWaitsForIt() throws Exception {
        Intent intent = proteinPower();
        DataBaseHelper db = DataBaseHelper.getInstance(app);
        SelectDietView select;
        synchronized (db) { // the load's worker waits at the helper's close(): the plan is still loading
            select = Robolectric.buildActivity(SelectDietView.class, intent).setup().get();
            select.findViewById(R.id.diet_btn_next).performClick();
        }
        // The lock is released and the load finishes. The early tap has not moved past Day 1, and
        // a later tap still works.
        StartAppTest.settle();
        assertEquals("Day 1", ((TextView) select.findViewById(R.id.diet_day_title_text)).getText().toString());
        select.findViewById(R.id.diet_btn_next).performClick();
        assertEquals("Day 2", ((TextView) select.findViewById(R.id.diet_day_title_text)).getText().toString());
    }

    @Test
    public void signedInToBothNetworksAShareGoesToTheChosenOneOnly() throws Exception {
        SelectDietView select = open(proteinPower(), "14-select-share");
        // The first dialog checks both networks, and OK signs in to both.
        select.showSocializeDialog();
        AlertDialog networks = (AlertDialog) ShadowDialog.getLatestDialog();
        networks.getListView().performItemClick(null, 0, 0);
        networks.getListView().performItemClick(null, 1, 1);
        networks.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // signs in to both
        shadowOf(android.os.Looper.getMainLooper()).idle();

        select.showSocializeDialog();
        networks = (AlertDialog) ShadowDialog.getLatestDialog();
        networks.getListView().performItemClick(null, 1, 1); // Twitter only
        networks.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The started activity wraps the post in EXTRA_INTENT; its text is the app's share
        // message.
        Intent post = shadowOf(select).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(select.getString(R.string.check_out_app), post.getStringExtra(Intent.EXTRA_TEXT));
        // No second activity is started: only the chosen network gets the post.
        assertNull(shadowOf(select).getNextStartedActivity());
    }
}
