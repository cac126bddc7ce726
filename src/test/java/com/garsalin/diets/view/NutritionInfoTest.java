package com.garsalin.diets.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.garsalin.diets.HostDatabase;
import com.garsalin.diets.controller.DataBaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NutritionInfoTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        HostDatabase.link(app);
        // The food table must exist before any screen opens, because the expected values below are
        // read from it.
        DataBaseHelper.getInstance(app).createDataBase();
    }

    private NutritionInfo show(String food) {
        // The screen takes the food name from the "EXTRAS_INFO" extra and looks it up by that
        // name.
        Intent intent = new Intent(app, NutritionInfo.class).putExtra("EXTRAS_INFO", food);
        return Robolectric.buildActivity(NutritionInfo.class, intent).setup().get();
    }

    private static String text(NutritionInfo screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheFoodsNutritionPerServingFromTheDatabase() {
        // These are the per-serving values stored for this name, shown with their units.
        NutritionInfo screen = show("Porridge Oats");
        assertEquals("Porridge Oats", text(screen, R.id.header_txt));
        assertEquals("40 g", text(screen, R.id.nutrition_serving));
        assertEquals("150 kcal", text(screen, R.id.nutrition_calories));
        assertEquals("27 g", text(screen, R.id.nutrition_carbs));
        assertEquals("5 g", text(screen, R.id.nutrition_protein));
        assertEquals("3 g", text(screen, R.id.nutrition_fat));
        assertEquals("1 g", text(screen, R.id.nutrition_sugar));
        assertEquals("4 g", text(screen, R.id.nutrition_fibre));

        // a food the table does not hold keeps N/A
        NutritionInfo unknown = show("Unknown Food");
        // The lookup finds no row, so the fields keep their placeholder text instead of showing
        // zero.
        assertEquals("N/A", text(unknown, R.id.nutrition_calories));
        assertEquals("N/A", text(unknown, R.id.nutrition_serving));
    }
}
