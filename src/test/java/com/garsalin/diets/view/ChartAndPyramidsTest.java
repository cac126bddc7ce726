package com.garsalin.diets.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrino.model.WeightRecordModel;
import com.garsalin.diets.HostDatabase;
import com.garsalin.diets.HostTabs;
import com.garsalin.diets.StartAppTest;
import com.garsalin.diets.TestModels;
import com.garsalin.diets.common.StaticPreferences;

import java.io.File;
import java.io.InputStream;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Graph tab's two buttons (ChartManagerView in TabbedView, from the main menu; HostTabs does the
 * host's part of the tabs): the
 * weight chart, whose request is built from the saved weights (the chart service itself is gone and
 * never called here: Robolectric's WebView fetches nothing), with its retry dialog; and the three
 * pyramid pictures.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { HostTabs.RealTabActivity.class, HostTabs.RealActivityGroup.class, HostTabs.RealTabHost.class,
        HostTabs.RealTabSpec.class, HostTabs.TabActivityManager.class })
public class ChartAndPyramidsTest {

    private static final File SCREENS = new File("target/screens/chart");

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestModels.reset();
    }

    @After
    public void tearDown() {
        TestModels.reset();
    }

    // The year and month are fixed but the instance is not cleared, so only day order is
    // meaningful; seconds vary.
    private static WeightRecordModel record(int day, float kg) {
        Calendar date = Calendar.getInstance();
        date.set(2026, Calendar.MARCH, day, 8, 30);
        return TestModels.weight(date.getTimeInMillis(), kg);
    }

    // Opens the Graph tab from the main menu and presses one button. It returns the intent that
    // button started, not the built activity.
    private Intent pressOnGraphTab(int button) throws Exception {
        HostDatabase.link(app);
        Activity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.main_menu_graph).performClick();
        TabbedView tabs = Robolectric.buildActivity(TabbedView.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        StartAppTest.saveScreen(tabs, new File(SCREENS, "graph.png"));
        // The tab host's current activity is the Graph tab itself; the HostTabs shadows make this
        // work.
        ChartManagerView graph = (ChartManagerView) tabs.getCurrentActivity();
        graph.findViewById(button).performClick();
        return shadowOf(graph).getNextStartedActivity();
    }

    @Test
    public void theChartRequestsTheWeightsInPoundsWithTheirScaleAndDatesAndRetriesAfterAFailure() throws Exception {
        // Saved out of date order (19, 5, 12) so the chart's own oldest-first sort is tested.
        TestModels.saveWeights(app, record(19, 78.1f), record(5, 80f), record(12, 79.4f));
        StaticPreferences.getInstance().saveUnitWeight(app, app.getString(R.string.pound));

        Intent open = pressOnGraphTab(R.id.weight_char_button);
        LineChart chart = Robolectric.buildActivity(LineChart.class, open).setup().get();
        StartAppTest.saveScreen(chart, new File(SCREENS, "chart.png"));
        WebView web = (WebView) chart.findViewById(R.id.chart_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(BaseChartActivity.CHARTS_BASE_URL + "cht=lc&chs="));
        // oldest first, in lbs; the scale runs from a whole pound under to a whole pound over
        assertTrue(url, url.contains("&chd=t:176.4,175.0,172.2&chds=171.0,178.0&"));
        // Axis 0 holds the first and last dates; axis 1 holds the scale ends in whole pounds.
        assertTrue(url, url.contains("&chxl=0:|5+Mar|19+Mar|1:|171+lbs|178+lbs"));

        // the page fails: the retry dialog, and Retry asks for the chart again
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Nothing is fetched, so the failure is reported by calling the page client directly.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "host lookup failed", url);
        // what a WebView shows after a failed page
        web.loadUrl("about:blank");
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.failed_load), shadowOf(retry).getTitle());
        assertEquals(app.getString(R.string.chart_failed_load), shadowOf(retry).getMessage());
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Retry's reload is posted, so the main looper must run before it shows.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chart.reTrying);
        // Retry asks for exactly the same address, not a rebuilt one.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void thePyramidsShowTheirThreePicturesOneAfterAnother() throws Exception {
        Intent open = pressOnGraphTab(R.id.pyramid_button);
        PyramidsActivity pyramids = Robolectric.buildActivity(PyramidsActivity.class, open).setup().get();
        StartAppTest.saveScreen(pyramids, new File(SCREENS, "pyramids.png"));
        ViewFlipper flipper = (ViewFlipper) pyramids.findViewById(R.id.view_flipper);
        TextView header = (TextView) pyramids.findViewById(R.id.top_bar_txt);
        View next = pyramids.findViewById(R.id.button_next);
        View prev = pyramids.findViewById(R.id.button_prev);

        assertShows(flipper, header, "healthy_eating.jpg", R.string.food_pyramid);
        // Prev is hidden on the first picture and Next on the last; the others show both.
        assertEquals(View.INVISIBLE, prev.getVisibility());
        next.performClick();
        assertShows(flipper, header, "eatwell_plate.jpg", R.string.eatwell_plate);
        next.performClick();
        assertShows(flipper, header, "exercise_pyramid.jpg", R.string.exercise_pyramid);
        assertEquals(View.INVISIBLE, next.getVisibility());
        prev.performClick();
        assertShows(flipper, header, "eatwell_plate.jpg", R.string.eatwell_plate);
        assertEquals(View.VISIBLE, next.getVisibility());
    }

    /** The shown WebView loads the picture from the app's assets, where it is an image. */
    private void assertShows(ViewFlipper flipper, TextView header, String picture, int title) throws Exception {
        WebView shown = (WebView) flipper.getCurrentView();
        assertEquals("file:///android_asset/" + picture, shadowOf(shown).getLastLoadedUrl());
        assertEquals(app.getString(title), header.getText().toString().trim());
        InputStream in = app.getAssets().open(picture);
        // Decoding to a bitmap proves the asset is a readable image, not just an existing file.
        assertNotNull(BitmapFactory.decodeStream(in));
        in.close();
    }
}
