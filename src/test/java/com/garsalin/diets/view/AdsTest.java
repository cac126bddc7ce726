package com.garsalin.diets.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.appbrain.AppBrainBanner;
import com.belrino.model.SlideMenuModel;
import com.dorrovio.sps.Util.RequestData;
import com.dorrovio.sps.server.SpsAdServer;
import com.garsalin.common.util.AdHelper;
import com.garsalin.common.util.UsageTracker;
import com.garsalin.diets.HostDatabase;
import com.garsalin.diets.StartAppTest;
import com.garsalin.diets.TestModels;
import com.garsalin.diets.adapter.SlideMenuAdapter;
import com.garsalin.diets.common.StaticPreferences;
import com.garsalin.diets.controller.GlobalListener;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Banners, the exit and Appnext interstitials, the ad-removal purchase and the analytics hits, from
 * My Diet (which the start reaches) through the slide menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsTest {

    private static final File SCREENS = new File("target/screens/ads");

    private Application app;
    private SpsAdServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Cleared before as well as after, since these statics outlive a test.
        resetStatics();
        HostDatabase.link(app);
        server = new SpsAdServer();
        System.setProperty(RequestData.SERVER_PROPERTY, server.start());
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(RequestData.SERVER_PROPERTY);
        server.stop();
        resetStatics();
    }

    private static void resetStatics() throws Exception {
        TestModels.reset();
        GlobalListener.reset();
        clear(AdHelper.class, "mInstance");
        clear(UsageTracker.class, "mInstance");
        // UsageTracker keeps two statics, and both are cleared.
        clear(UsageTracker.class, "mAnalyticsTracker");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        // A renamed field fails here rather than leaving the old value in place.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Opened directly, not through the splash screen. settle lets its worker threads finish.
     */
    private MyDietPlanActivity myDiet() throws Exception {
        MyDietPlanActivity diet = Robolectric.buildActivity(MyDietPlanActivity.class,
                new Intent(app, MyDietPlanActivity.class)).setup().get();
        StartAppTest.settle();
        return diet;
    }

    private static List<Integer> menuIds(BaseSlideMenuActivity screen) {
        List<Integer> ids = new ArrayList<Integer>();
        for (SlideMenuModel entry : ((SlideMenuAdapter) screen.getSlideListView().getAdapter()).getListData()) {
            ids.add(entry.getClassId());
        }
        return ids;
    }

    /** Taps the slide menu entry of the class id and starts the screen it asks for */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T openFromMenu(BaseSlideMenuActivity screen, int classId) throws Exception {
        ListView list = screen.getSlideListView();
        // A class id missing from the menu gives -1. Entry 14 leaves the menu once ads are bought.
        int position = menuIds(screen).indexOf(classId);
        list.performItemClick(list, position, position);
        // The menu only starts an intent, so the test builds the screen it names.
        return open(shadowOf(screen).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Intent next) throws Exception {
        Class<? extends Activity> type =
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        T opened = (T) Robolectric.buildActivity(type, next).setup().get();
        StartAppTest.settle();
        return opened;
    }

    private static View ad(Activity screen, int containerId) {
        ViewGroup container = (ViewGroup) screen.findViewById(containerId);
        // Null when the container is hidden, or when it is visible with no child.
        return container.getVisibility() == View.VISIBLE ? container.getChildAt(0) : null;
    }

    /**
     * Counts over the whole test, since ShadowLog keeps what every earlier step logged.
     */
    private static int logs(String tag, String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                count++;
            }
        }
        return count;
    }

    /** A dialog's window (the SPS banner floats in one), drawn the width of the screens */
    private static void saveWindow(View root, File file) throws Exception {
        // The width is fixed at 480 and the height is up to 800, so the bitmap is as tall as the
        // dialog's content. The parent folder is not created here: SCREENS has to exist already,
        // as saveScreen makes it.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 480, root.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(480, root.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Checks before settling, so a condition already true returns at once. Each pass settles
        // for about a second, so the 10 s deadline allows about ten passes.
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            StartAppTest.settle();
        }
    }

    @Test
    public void screensShowBannersAndTheExitInterstitialWaitsTwelveHours() throws Exception {
        MyDietPlanActivity diet = myDiet();
        assertTrue(ad(diet, R.id.ad_layout) instanceof AppBrainBanner);
        // Diet Plans, Weight, Forum from the menu: each shows its banner
        for (int classId : new int[] { 2, 3, 5 }) {
            Activity screen = openFromMenu(diet, classId);
            assertTrue(screen.getClass().getSimpleName(), ad(screen, R.id.ad_layout) instanceof AppBrainBanner);
        }

        // Profile also has AdHelper ask Appnext for its interstitial
        ProfileActivity profile = openFromMenu(diet, 9);
        assertTrue(ad(profile, R.id.ad_layout) instanceof AppBrainBanner);
        // Exactly one such log, so Appnext was asked once.
        assertEquals(1, logs("Appnext", "no ad"));
        StartAppTest.saveScreen(profile, new File(SCREENS, "profile-banner.png"));

        // the two-step exit shows AppBrain's interstitial, then not again within 12 hours
        profile.onBackPressed();
        profile.onBackPressed();
        assertTrue(profile.isFinishing());
        assertTrue(StaticPreferences.getAppBrainTimestamp(app) > 0);
        // My Diet's two-step exit comes within the 12 hours, so the count below stays at 1.
        diet.onBackPressed();
        diet.onBackPressed();
        assertEquals(1, logs("AppBrain", "interstitial"));
    }

    @Test
    public void pageViewsAndEventsReachTheAnalytics() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        MyDietPlanActivity diet = myDiet();
        PhotosAlbumActivity album = openFromMenu(diet, 6);
        assertTrue(ad(album, R.id.ad_layout) instanceof AppBrainBanner);

        // an empty month asks where the photo comes from; the gallery is chosen
        GridView grid = (GridView) album.findViewById(R.id.progress_album_gridview);
        grid.performItemClick(grid, 0, 0);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals(Intent.ACTION_PICK, shadowOf(album).getNextStartedActivityForResult().intent.getAction());

        // The hits are logged from worker threads, so the event is awaited. Each screen view is
        // then counted once.
        waitFor(() -> logs("Tracker", "event") == 1);
        assertEquals(1, logs("Tracker", "category=belly_album"));
        assertEquals(1, logs("Tracker", "my_diet {type=screenview}"));
        assertEquals(1, logs("Tracker", "photos_album {type=screenview}"));
    }

    @Test
    public void pyramidsAsksTheSpsServerOnlyInTheNamedCountries() throws Exception {
        // started by the pyramid button of the legacy tabbed UI's chart tab (ChartManagerView)
        PyramidsActivity pyramids = Robolectric.buildActivity(PyramidsActivity.class).setup().get();
        ViewGroup container = (ViewGroup) pyramids.findViewById(R.id.admob_layout);
        TelephonyManager phone = (TelephonyManager) pyramids.getSystemService(Context.TELEPHONY_SERVICE);

        shadowOf(phone).setSimCountryIso("us");
        // Twenty tries in the US: none may go to SPS, and no dialog appears.
        for (int i = 0; i < 20; i++) {
            pyramids.requestAds(container, false, true);
            assertTrue(container.getChildAt(0) instanceof AppBrainBanner);
        }
        assertNull(ShadowDialog.getLatestDialog());

        // in Britain a random draw gives half the requests to SPS
        shadowOf(phone).setSimCountryIso("gb");
        // At most 40 tries, stopping at the first that does not leave AppBrain. With half the
        // draws going to SPS, 40 AppBrain draws in a row has a chance of 2^-40, about 9 x 10^-13.
        for (int i = 0; i < 40 && container.getChildAt(0) instanceof AppBrainBanner; i++) {
            pyramids.requestAds(container, false, true);
        }
        assertFalse(container.getChildAt(0) instanceof AppBrainBanner);
        // The dialog appears after the server has answered.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog banner = ShadowDialog.getLatestDialog();
        assertTrue(banner.isShowing());
        StartAppTest.saveScreen(pyramids, new File(SCREENS, "pyramids.png"));
        saveWindow(banner.getWindow().getDecorView(), new File(SCREENS, "pyramids-sps-banner.png"));

        // when the server has no ad, the screen falls back to AppBrain
        server.setHasAds(false);
        // There is no cap here: the loop repeats until a draw goes to SPS, which then finds no ad.
        do {
            pyramids.requestAds(container, false, true);
        } while (container.getChildAt(0) instanceof AppBrainBanner);
        // That request dismisses the earlier banner.
        assertFalse(banner.isShowing());
        // The AppBrain banner comes back after the server's no-ads answer.
        waitFor(() -> container.getChildAt(0) instanceof AppBrainBanner);
    }

    @Test
    public void removeAdsStaysUnpaidUntilThePurchaseSucceeds() throws Exception {
        MyDietPlanActivity diet = myDiet();
        UpgradeRemoveAdsActivity removeAds = openFromMenu(diet, 14);
        StartAppTest.saveScreen(removeAds, new File(SCREENS, "remove-ads.png"));

        // unpaid: the billing library has no store to take the payment; nothing changes
        removeAds.findViewById(R.id.upgrade_holder).performClick();
        StartAppTest.settle();
        assertFalse(BaseActivity.hasPurchasedAds(app));
        DietPlansActivity plans = openFromMenu(diet, 2);
        assertTrue(ad(plans, R.id.ad_layout) instanceof AppBrainBanner);
        assertTrue(menuIds(plans).contains(14));

        // the library reports a purchase (the test's own call): recorded, and ads go
        removeAds.onProductPurchased("android.telsafen.diet.remove_ads", null);
        assertTrue(BaseActivity.hasPurchasedAds(app));
        ProfileActivity profile = openFromMenu(plans, 9);
        // With ads bought, the container is hidden or empty.
        assertNull(ad(profile, R.id.ad_layout));
        assertFalse(menuIds(profile).contains(14));
        // Profile no longer asks Appnext either.
        assertEquals(0, logs("Appnext", "no ad"));
        StartAppTest.saveScreen(profile, new File(SCREENS, "profile-no-ads.png"));
        profile.onBackPressed();
        profile.onBackPressed();
        // The exit interstitial was not shown, so no timestamp was stored.
        assertEquals(0, StaticPreferences.getAppBrainTimestamp(app));
    }
}
