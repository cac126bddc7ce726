package com.garsalin.diets.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrino.model.CurrentDietModel;
import com.belrino.model.DayDietModel;
import com.garsalin.diets.HostDatabase;
import com.garsalin.diets.StartAppTest;
import com.garsalin.diets.TestModels;
import com.garsalin.diets.common.StaticPreferences;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyDietPlanActivityTest {

    private static final long DAY = 86400000L;

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestModels.reset();
        HostDatabase.link(app);
    }

    @After
    public void tearDown() throws Exception {
        TestModels.reset();
    }

    /** A saved week whose day n has breakfast "Breakfast n" and lunch "Rice", "Salad n". */
    private void saveWeek(long started) {
        CurrentDietModel diet = CurrentDietModel.getInstance();
        diet.setWeekId(3);
        for (int n = 1; n <= 7; n++) {
            DayDietModel day = new DayDietModel();
            day.addBreakfast("Breakfast " + n);
            day.addSnack1("Apple");
            day.addLunch("Rice");
            day.addLunch("Salad " + n);
            day.addSnack2("Yogurt");
            day.addDinner("Fish");
            diet.addDayDiet(day);
        }
        BaseActivity.saveCurrentDietModel(app, diet);
        CurrentDietModel.reset();
        StaticPreferences.getInstance().setIsFirstTime(app);
        StaticPreferences.getInstance().setTimestamp(app, started);
    }

    private MyDietPlanActivity start() {
        return Robolectric.buildActivity(MyDietPlanActivity.class, new Intent(app, MyDietPlanActivity.class)).setup().get();
    }

    private static ListView shownList(Activity activity) {
        ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.view_flipper);
        return (ListView) ((LinearLayout) flipper.getCurrentView()).findViewById(R.id.listview);
    }

    @Test
    public void showsTodaysMealsAndMovesDayByDay() {
        // Two days back makes today day 3.
        saveWeek(System.currentTimeMillis() - 2 * DAY);
        MyDietPlanActivity activity = start();

        TextView day = (TextView) activity.findViewById(R.id.day_txt);
        assertTrue(day.getText().toString().contains(" 3 ("));
        // header, breakfast, header, snack, header, lunch x2, header, snack, header, dinner
        assertEquals(11, shownList(activity).getAdapter().getCount());
        assertEquals("Breakfast 3", shownList(activity).getItemAtPosition(1).toString());

        activity.findViewById(R.id.next_day).performClick();
        assertEquals("Breakfast 4", shownList(activity).getItemAtPosition(1).toString());

        // Brings the list back to today, day 3.
        activity.findViewById(R.id.action_1_holder).performClick();
        assertEquals("Breakfast 3", shownList(activity).getItemAtPosition(1).toString());
    }

    @Test
    public void aReplacedItemIsSavedInItsMealAndDay() {
        saveWeek(System.currentTimeMillis());
        MyDietPlanActivity activity = start();
        ListView list = shownList(activity);

        // position 6 is the second lunch item of day 1, after four header rows
        list.performItemClick(list, 6, 6);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PickFoodView.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals("Salad 1", pick.intent.getStringExtra("EXTRAS_INFO"));

        // The new food is read from this saved preference; the result intent given back is empty.
        StaticPreferences.getInstance().saveItemSelected(app, "Quinoa");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());

        CurrentDietModel saved = BaseActivity.getSavedCurrentDietModel(app);
        // get(2) is lunch; only its second item changes, "Rice" stays first, and day 2 keeps its
        // own salad.
        assertEquals("Quinoa", saved.getDayDietArray(0).get(2)[1]);
        assertEquals("Rice", saved.getDayDietArray(0).get(2)[0]);
        assertEquals("Salad 2", saved.getDayDietArray(1).get(2)[1]);
    }

    @Test
    public void aWeekOldDietAsksForAChangeAndKeepingItStartsOverOnDayOne() {
        // Eight days back, more than a week, so opening asks whether to change the diet.
        saveWeek(System.currentTimeMillis() - 8 * DAY);
        MyDietPlanActivity activity = start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ChangeDietMessage.class.getName(), asked.intent.getComponent().getClassName());

        // ChangeDietMessage's "keep" starts the week again now
        StaticPreferences.getInstance().setTimestamp(app, System.currentTimeMillis());
        // CHANGE false is the answer to keep the diet.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("CHANGE", false));
        assertEquals("Breakfast 1", shownList(activity).getItemAtPosition(1).toString());
    }

    @Test
    public void aFirstRunOffersTheDietPlans() {
        MyDietPlanActivity activity = start();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.choose_diet_container).getVisibility());
        assertTrue(StaticPreferences.getInstance().hasActiveDiet(app));

        activity.findViewById(R.id.plan_button).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DietPlansActivity.class.getName(), next.getComponent().getClassName());
        // The plans button starts DietPlansActivity and closes My Diet.
        assertTrue(activity.isFinishing());
    }

    private static Activity startFromLauncher(Application app) throws Exception {
        List<Activity> reached = StartAppTest.start(app, new File("target/screens/agreement"), 6);
        // The last activity reached is the one the start ends on.
        return reached.get(reached.size() - 1);
    }

    @Test
    public void theAgreementIsAskedUntilAcceptedAndTheFifthStartAfterItAsksForARatingOnce() throws Exception {
        // declined: My Diet closes and the next start asks again
        Activity myDiet = startFromLauncher(app);
        AlertDialog agreement = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.user_agreement), shadowOf(agreement).getTitle());
        agreement.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Lets the button's click run through the main looper before checking that My Diet closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(myDiet.isFinishing());

        myDiet = startFromLauncher(app);
        agreement = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        assertEquals(app.getString(R.string.user_agreement), shadowOf(agreement).getTitle());
        agreement.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(myDiet.isFinishing());

        // After acceptance, of six more starts only the fifth shows PromoMessageActivity, so the
        // rating is asked once.
        for (int start = 1; start <= 6; start++) {
            Activity reached = startFromLauncher(app);
            assertEquals("start " + start, start == 5, reached instanceof PromoMessageActivity);
        }
    }
}
