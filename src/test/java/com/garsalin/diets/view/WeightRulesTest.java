package com.garsalin.diets.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.garsalin.diets.common.StaticPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the weight screens rest on: weights are kept in kg and shown in the unit Settings holds
 * (lbs whole or to one decimal, stones), heights in metres from m, cm or feet and inches, and the
 * BMI.
 */
@RunWith(RobolectricTestRunner.class)
public class WeightRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void weightsConvertBothWaysAndRoundAsTheUnitAndRoundingSay() {
        String kg = app.getString(R.string.kilogram);
        String lbs = app.getString(R.string.pound);
        String stones = app.getString(R.string.stone);

        // Kilograms are rounded to one decimal: 70.06 gives 70.1.
        assertEquals(70.1f, StaticPreferences.convertFromKg(kg, 70.06f, app, false), 0f);
        assertEquals(154.3f, StaticPreferences.convertFromKg(lbs, 70f, app, false), 0f);
        // With rounding on, pounds are whole: 154.3 gives 154.
        assertEquals(154f, StaticPreferences.convertFromKg(lbs, 70f, app, true), 0f);
        // 70 kg is about 11.02 stones, shown as 11.0.
        assertEquals(11.0f, StaticPreferences.convertFromKg(stones, 70f, app, false), 0f);
        assertEquals("154 lbs", StaticPreferences.parseCovertedWeight(lbs, 154f, app, true));
        assertEquals("70.1 Kg", StaticPreferences.parseCovertedWeight(kg, 70.1f, app, false));

        // 154.3 lbs comes back as about 69.99 kg, not 70, because the pounds were rounded; hence
        // the 0.01 tolerance.
        assertEquals(69.99f, StaticPreferences.convertToKg(lbs, 154.3f, app), 0.01f);
        assertEquals(69.85f, StaticPreferences.convertToKg(stones, 11f, app), 0.01f);
        assertEquals(70f, StaticPreferences.convertToKg(kg, 70f, app), 0f);
    }

    @Test
    public void heightsBecomeMetresAndTheBmiIsWeightOverHeightSquared() {
        // 5'10 is 70 in × 0.0254 = 1.778 m.
        assertEquals(1.778f, StaticPreferences.convertFeetInchesToMeter(5, 10), 0.0001f);
        // 1.8 m is 70.87 in; it shows as 5'10, so the inch fraction is dropped, not rounded.
        assertEquals("5'10", StaticPreferences.convertMeterToFeetInches(1.8f));
        // 70 / 1.75² = 22.857, shown to one decimal.
        assertEquals(22.9f, StaticPreferences.getBMI(70f, 1.75f), 0f);
        // no height saved yet: no BMI rather than a division by zero
        assertEquals(0f, StaticPreferences.getBMI(70f, 0f), 0f);
    }
}
