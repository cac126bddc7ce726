package com.garsalin.diets.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.webkit.WebView;

import com.garsalin.diets.TestModels;
import com.garsalin.diets.common.StaticPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LineChartTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestModels.reset();
        // Kilograms, so the axis labels end in "Kg".
        StaticPreferences.getInstance().saveUnitWeight(app, app.getString(R.string.kilogram));
    }

    @After
    public void tearDown() {
        TestModels.reset();
    }

    @Test
    public void chartsTheSavedWeightsOldestFirst() {
        // The weights are given out of time order; the chart must order them by time, so 81.0 (at
        // 1000000000) comes first.
        TestModels.saveWeights(app, TestModels.weight(3000000000L, 79.5f), TestModels.weight(1000000000L, 81.0f),
                TestModels.weight(2000000000L, 80.0f));

        LineChart chart = Robolectric.buildActivity(LineChart.class).setup().get();
        assertTrue(LineChart.activityActive);

        String url = shadowOf((WebView) chart.findViewById(R.id.chart_webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(BaseChartActivity.CHARTS_BASE_URL + "cht=lc"));
        assertTrue(url, url.contains("&chd=t:81.0,80.0,79.5&"));
        // axis from a whole unit under the lowest to a whole unit over the highest weight
        assertTrue(url, url.contains("&chds=78.0,82.0&"));
        assertTrue(url, url.contains("|1:|78.0+Kg|82.0+Kg"));
    }

    @Test
    public void withoutWeightsItAsksForThemInsteadOfLoadingAChart() {
        // Paused so the static activityActive is seen cleared after onPause.
        LineChart chart = Robolectric.buildActivity(LineChart.class).setup().pause().get();
        assertEquals(false, LineChart.activityActive);

        WebView web = (WebView) chart.findViewById(R.id.chart_webview);
        assertNull(shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, chart.findViewById(R.id.chart_message).getVisibility());
    }
}
