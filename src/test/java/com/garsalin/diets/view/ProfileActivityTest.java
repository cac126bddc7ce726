package com.garsalin.diets.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrino.model.ProfileModel;
import com.belrino.model.SlideMenuModel;
import com.garsalin.diets.HostDatabase;
import com.garsalin.diets.StartAppTest;
import com.garsalin.diets.TestModels;
import com.garsalin.diets.adapter.SlideMenuAdapter;
import com.garsalin.diets.common.ObserverObject;
import com.garsalin.diets.common.StaticPreferences;
import com.garsalin.diets.controller.AppController;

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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileActivityTest {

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

    /** Taps the slide menu entry with this title and returns the intent it started. */
    static Intent openFromMenu(Activity activity, String title) {
        ListView menu = (ListView) activity.findViewById(R.id.slide_menu_list);
        SlideMenuAdapter adapter = (SlideMenuAdapter) menu.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            SlideMenuModel row = adapter.getListData().get(i);
            if (row.isContent() && title.equals(row.getName())) {
                menu.performItemClick(null, i, 0);
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    private static String[] rows(ListView list) {
        // ListView children exist only after populateItems. Each row's text is read from its
        // row_data view.
        shadowOf(list).populateItems();
        String[] shown = new String[list.getChildCount()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = ((TextView) list.getChildAt(i).findViewById(R.id.row_data)).getText().toString();
        }
        return shown;
    }

    /**
     * Clicks the item at this index in the most recent list dialog.
     */
    private static void pickItem(int item) {
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
    }

    /** Sets the date picker ProfileActivity or ProfileView shows and presses its OK. */
    private static void pickDate(int year, int month, int day) {
        // The month is zero-based, as in Calendar, so 4 is May and 0 is January.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // The OK click's work runs on the main looper, so the looper is idled before the saved age
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int ageOf(int year, int month, int day) {
        Calendar born = Calendar.getInstance();
        born.set(year, month, day, 10, 0);
        // 31557600000 ms is 365.25 days. The whole years are truncated, so a birth in May 1990
        // counts full years only.
        return (int) ((System.currentTimeMillis() - born.getTimeInMillis()) / 31557600000L);
    }

    private void saveWeight(float kg) {
        // The weight is dated an hour ago so that it is already in the past when the screens read
        // it.
        TestModels.saveWeights(app, TestModels.weight(System.currentTimeMillis() - 3600000L, kg));
    }

    @Test
    public void eachProfileChangeShowsInTheListAndSurvivesARestart() throws Exception {
        saveWeight(70f);
        MyDietPlanActivity diet = Robolectric.buildActivity(MyDietPlanActivity.class).setup().get();
        Intent intent = openFromMenu(diet, app.getString(R.string.profile));
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
        ProfileActivity profile = controller.get();
        StartAppTest.settle();
        ListView list = (ListView) profile.findViewById(R.id.listview);
        // There are eight rows: age, height, weight, goal weight, gender, activity, food
        // preference and BMI.
        assertEquals(8, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);
        pickDate(1990, 4, 20);
        assertEquals(app.getString(R.string.age_updated), ShadowToast.getTextOfLatestToast());
        list.performItemClick(null, 4, 0);
        // In the dialogs, item 1 is Male, item 2 is Moderately active and item 0 is Vegetarian, as
        // the expected rows show.
        pickItem(1);
        list.performItemClick(null, 5, 0);
        pickItem(2);
        list.performItemClick(null, 6, 0);
        pickItem(0);

        // height and goal weight open their boxes; the list reads them back when it resumes
        list.performItemClick(null, 1, 0);
        ShadowActivity.IntentForResult height = shadowOf(profile).getNextStartedActivityForResult();
        // Pausing here means the resume after the box closes makes the list read the new value
        // back.
        controller.pause();
        HeightBox heightBox = Robolectric.buildActivity(HeightBox.class, height.intent).setup().get();
        ((EditText) heightBox.findViewById(R.id.height_feet_box)).setText("5");
        ((EditText) heightBox.findViewById(R.id.height_inch_box)).setText("9");
        heightBox.findViewById(R.id.box_ok).performClick();
        assertTrue(heightBox.isFinishing());
        controller.resume();
        list.performItemClick(null, 3, 0);
        ShadowActivity.IntentForResult goal = shadowOf(profile).getNextStartedActivityForResult();
        // BOX_TYPE 2 opens the weight box as the goal-weight box.
        assertEquals(2, goal.intent.getIntExtra("BOX_TYPE", 0));
        controller.pause();
        WeightBox goalBox = Robolectric.buildActivity(WeightBox.class, goal.intent).setup().get();
        ((EditText) goalBox.findViewById(R.id.box_edit)).setText("140");
        goalBox.findViewById(R.id.box_ok).performClick();
        controller.resume();
        StartAppTest.settle();

        // 70 kg over 5'9" (1.7526 m)
        String[] shown = { ageOf(1990, 4, 20) + " years", "5'9", "154.3 lbs", "140.0 lbs", "Male",
                "Moderately active", "Vegetarian", "22.8" };
        // 154.3 lbs is 70 × 2.2046. 22.8 is 70 / 1.7526², which is 70 / 3.0716. The goal weight is
        // shown as entered, as 140.0 lbs.
        assertEquals(String.join("|", shown), String.join("|", rows(list)));
        StartAppTest.saveScreen(profile, new File("target/screens/profile-edited.png"));

        list.performItemClick(null, 2, 0);
        Intent weights = shadowOf(profile).getNextStartedActivity();
        assertEquals(WeightEntriesView.class.getName(), weights.getComponent().getClassName());
        // The weight row opens the entries screen in quick-weight mode.
        assertTrue(weights.getBooleanExtra("QUICK_WEIGHT", false));
        list.performItemClick(null, 7, 0);
        Intent bmi = shadowOf(profile).getNextStartedActivity();
        BMIView bmiView = Robolectric.buildActivity(BMIView.class, bmi).setup().get();
        assertEquals(app.getString(R.string.your_bmi_is) + " 22.8",
                ((TextView) bmiView.findViewById(R.id.bmi_txt)).getText().toString());

        // a new process: the profile comes back from what was saved
        controller.pause().stop().destroy();
        TestModels.reset();
        ProfileActivity again = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        StartAppTest.settle();
        assertEquals(String.join("|", shown),
                String.join("|", rows((ListView) again.findViewById(R.id.listview))));
        assertTrue(StaticPreferences.getInstance().isVegetarian(app));
    }

    @Test
    public void theTabbedProfileSavesItsChoicesToo() throws Exception {
        // the intent TabbedView gives its Profile tab
        ProfileView tab = Robolectric.buildActivity(ProfileView.class, new Intent(app, ProfileView.class)).setup().get();
        StartAppTest.settle();
        ListView list = (ListView) tab.findViewById(R.id.profile_list);

        list.performItemClick(null, 0, 0);
        pickDate(1985, 0, 15);
        list.performItemClick(null, 6, 0);
        pickItem(0);
        list.performItemClick(null, 5, 0);
        // Item 3 of the activity dialog is Very active.
        pickItem(3);
        StartAppTest.saveScreen(tab, new File("target/screens/profile-tab.png"));
        list.performItemClick(null, 7, 0);
        assertEquals(BMIView.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());

        TestModels.reset();
        ProfileView again = Robolectric.buildActivity(ProfileView.class, new Intent(app, ProfileView.class)).setup().get();
        StartAppTest.settle();
        String[] shown = rows((ListView) again.findViewById(R.id.profile_list));
        assertEquals(ageOf(1985, 0, 15) + " years", shown[0]);
        assertEquals("Very active", shown[5]);
        assertEquals(app.getString(R.string.vegetarian), shown[6]);
    }

    @Test
    public void theProfileIsReadFromThePreferencesInTheChosenUnits() throws Exception {
        StaticPreferences prefs = StaticPreferences.getInstance();
        prefs.saveHeight(app, 1.75f);
        prefs.saveGoalWeightAndTime(app, 60f, System.currentTimeMillis());
        prefs.setIsVegetarian(app, false);
        // The activity is only constructed, never started. It serves as the observer for the
        // profile download.
        ObserverObject quiet = new ProfileActivity();
        String[] units = { app.getString(R.string.meters), app.getString(R.string.centimeter), app.getString(R.string.feet) };
        // 1.75 m is 175 cm, or 68.9 inches. That is 5 ft 8.9 in, shown truncated as 5'8.
        String[] heights = { "1.75 m", "175 cm", "5'8" };
        for (int i = 0; i < units.length; i++) {
            prefs.saveUnitHeight(app, units[i]);
            AppController.getController().downloadUserProfile(quiet, app);
            assertEquals(heights[i], ProfileModel.getInstance().getHeight());
        }
        ProfileModel profile = ProfileModel.getInstance();
        assertEquals(60f, profile.getGoalWeight(), 0.001f);
        assertEquals(app.getString(R.string.non_vegetarian), profile.getFoodPreference());
        // Gender and activity were never saved, so these are the values shown when nothing is
        // stored.
        assertEquals("Female", profile.getGender());
        assertEquals("Sedentary", profile.getActivity());
    }

    @Test
    public void theTabbedProfilePhotoOpensTheGallery() throws Exception {
        ProfileView tab = Robolectric.buildActivity(ProfileView.class, new Intent(app, ProfileView.class)).setup().get();
        ImageView photo = (ImageView) tab.findViewById(R.id.profile_image);
        photo.performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(tab).getNextStartedActivityForResult();
        assertNotNull(gallery);
        // The tab's photo asks for any content with GET_CONTENT, not the PICK action the album
        // uses.
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
    }
}
