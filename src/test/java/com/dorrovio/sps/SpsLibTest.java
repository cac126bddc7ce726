package com.dorrovio.sps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorrovio.sps.Util.RequestData;
import com.dorrovio.sps.Util.SpsGlobalVariables;
import com.dorrovio.sps.Views.SpsVideo;
import com.dorrovio.sps.server.SpsAdServer;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * SpsLib started as BaseSlideMenuActivity.requestAds starts it, against the stand-in ad server.
 */
@RunWith(RobolectricTestRunner.class)
public class SpsLibTest {

    private SpsAdServer server;
    private Activity activity;

    /** Records what the library tells the app, as the app's listener subclass does */
    static class AppListener extends SpsListener {
        /**
         * Boxed so that null means the library has not called back yet. Both fields are volatile
         * because the call may come from a worker thread, which calledOnMainThread records.
         */
        volatile Boolean goingToShowAd;
        volatile boolean calledOnMainThread;

        @Override
        public void onIsGoingToShowAd(boolean isGoingToShowAd) {
            super.onIsGoingToShowAd(isGoingToShowAd);
            calledOnMainThread = Looper.myLooper() == Looper.getMainLooper();
            goingToShowAd = isGoingToShowAd;
        }
    }

    @Before
    public void startServer() throws Exception {
        server = new SpsAdServer();
        // Set before any SpsLib starts, so its requests go to the address start() returned.
        System.setProperty(RequestData.SERVER_PROPERTY, server.start());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        // Cleared so a later test cannot reach this stopped server.
        System.clearProperty(RequestData.SERVER_PROPERTY);
        server.stop();
    }

    /**
     * Everything is configured before startSps, since the requests begin there and the listener
     * has to be set to hear the first answer.
     */
    private SpsLib startLikeTheApp(SpsListener listener) {
        SpsLib sps = new SpsLib(activity);
        sps.setAppName("DietAssistant");
        sps.setSpsListener(listener);
        sps.setAdType(3);
        sps.startSps();
        return sps;
    }

    /** Runs the main looper until the condition holds (the requests answer on worker threads) */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 10 s, about 500 passes. Each pass first runs what the worker
        // threads posted to the main looper. The deadline is checked only while the condition is
        // false.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Searches depth first, in child order. Returns the first ImageView found, or null when the
     * tree holds none.
     */
    private static ImageView findImage(View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = findImage(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void showsTheServersBannerAndReportsViewAndTap() throws Exception {
        AppListener listener = new AppListener();
        startLikeTheApp(listener);

        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog banner = ShadowDialog.getLatestDialog();
        assertTrue(banner.isShowing());
        assertEquals(Boolean.TRUE, listener.goingToShowAd);
        ImageView image = findImage(banner.getWindow().getDecorView());
        assertNotNull(image);
        BitmapDrawable drawable = (BitmapDrawable) image.getDrawable();
        assertEquals(320, drawable.getBitmap().getWidth());
        assertEquals(50, drawable.getBitmap().getHeight());
        waitFor(() -> server.getReportedActions().contains("visualizado"));

        image.performClick();

        waitFor(() -> server.getReportedActions().contains("abrirURL"));
        assertFalse(banner.isShowing());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The app parameter, carrying the package name, is added to the destination.
        assertEquals("http://advertiser.example/?app=" + activity.getPackageName(), opened.getDataString());
    }

    @Test
    public void aTapOnTheVideoAdOpensTheDestinationOnce() throws Exception {
        // Built by hand, with no server. The URLs are percent-encoded as in an answer, and the
        // started intent must hold them decoded.
        SpsGlobalVariables globals = new SpsGlobalVariables();
        globals.setSessionMd("session");
        globals.setJsonAd(new JSONObject().put("ad_tipoid", "4").put("existeCampos", "no")
                .put("existeVideo", "si").put("anc_urlvideo", "http%3A%2F%2Fadvertiser.example%2Fad.mp4")
                .put("existeUrlImagen", "si").put("anc_urldestino", "http%3A%2F%2Fadvertiser.example%2F")
                .put("existeImagenCerrado", "no").put("ad_infobranding", "no").put("existeShortcut", "no"));
        SpsVideo video = new SpsVideo(activity);
        video.setGlobalVariables(globals);
        // getView builds the views and fills globals.video, which the touches below go to.
        video.getView();

        // one tap: a down and an up event
        long now = SystemClock.uptimeMillis();
        globals.video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        globals.video.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));

        assertEquals("http://advertiser.example/", shadowOf(activity).getNextStartedActivity().getDataString());
        // A second started activity would mean the down and the up each opened it.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cleanAdsClosesTheBannerAndTheVersionIsCheckedOnce() throws Exception {
        SpsLib first = startLikeTheApp(new AppListener());
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog firstBanner = ShadowDialog.getLatestDialog();

        first.cleanAds();
        startLikeTheApp(new AppListener());
        // getLatestDialog keeps returning the first banner until the second one shows, so waiting
        // for non-null would not do.
        waitFor(() -> ShadowDialog.getLatestDialog() != firstBanner);

        assertFalse(firstBanner.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // One check for both SpsLib instances in this process.
        assertEquals(1, server.getVersionChecks());
    }

    @Test
    public void noAdsAnswerReachesTheListenerOnTheMainThread() throws Exception {
        server.setHasAds(false);
        AppListener listener = new AppListener();
        startLikeTheApp(listener);

        waitFor(() -> listener.goingToShowAd != null);

        assertEquals(Boolean.FALSE, listener.goingToShowAd);
        assertTrue(listener.calledOnMainThread);
        // The answer has no ads, so no dialog was created.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
