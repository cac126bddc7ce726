package com.belrino.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.garsalin.diets.view.R;

@RunWith(RobolectricTestRunner.class)
public class CurrentDietModelTest {

    @After
    public void resetSingleton() {
        // The model is a singleton, so it is reset after each test to keep state from leaking into
        // the next.
        CurrentDietModel.reset();
    }

    private static DayDietModel day(String breakfast) {
        DayDietModel day = new DayDietModel();
        day.addBreakfast(breakfast);
        day.addSnack1("Apple");
        day.addLunch("Rice");
        day.addLunch("Salad");
        day.addSnack2("Yogurt");
        day.addDinner("Fish");
        return day;
    }

    @Test
    public void swapChangesOnlyTheAddressedItemAndSurvivesSerialization() throws Exception {
        CurrentDietModel diet = CurrentDietModel.getInstance();
        diet.setWeekId(201);
        diet.addDayDiet(day("Oats"));
        diet.addDayDiet(day("Toast"));

        // Day 1, meal 2 (lunch, after breakfast and first snack), item 1: Salad becomes Quinoa.
        diet.updateDietItem("Quinoa", 1, 2, 1);
        // Item 5 is out of range for that lunch, and meal 9 in the next line is out of range for
        // any day; both calls change nothing.
        diet.updateDietItem("Ignored", 1, 2, 5);
        diet.updateDietItem("Ignored", 1, 9, 0);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        diet.write(out);
        CurrentDietModel read = (CurrentDietModel) SerializedObject.read(new ByteArrayInputStream(out.toByteArray()));

        assertEquals(201, read.getWeekId());
        assertArrayEquals(new String[] {"Rice", "Quinoa"}, read.getDayDietArray(1).get(2));
        // Day 0's lunch is unchanged, so days don't share their lists.
        assertArrayEquals(new String[] {"Rice", "Salad"}, read.getDayDietArray(0).get(2));
        assertArrayEquals(new String[] {"Toast"}, read.getDayDietArray(1).get(0));
    }

    @Test
    public void generatedResourcesAreLoaded() {
        // Checks that the app's generated resources are loaded under Robolectric.
        assertEquals("Diet Assistant", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
