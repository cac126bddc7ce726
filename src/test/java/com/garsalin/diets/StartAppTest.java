package com.garsalin.diets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.dorrovio.sps.Util.RequestData;
import com.dorrovio.sps.server.SpsAdServer;
import com.garsalin.diets.view.MyDietPlanActivity;
import com.garsalin.diets.view.SplashScreen;

/**
 * The start: runs the launcher, SplashScreen, as the host does, follows each activity the app
 * starts and writes a PNG of each screen it reaches to target/screens/. The database path is
 * linked first (HostDatabase) and the ad server setting points at the SPS stand-in on this machine.
 * Run it with: mvn test -Dtest=StartAppTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    /** Starts the app from its launcher and returns the activities it reached, in order. */
    public static List<Activity> start(Application app, File screens, int max) throws Exception {
        // Linked before the splash screen first opens the database.
        HostDatabase.link(app);
        // Every activity built below sends its ad requests to this server.
        System.setProperty(RequestData.SERVER_PROPERTY, new SpsAdServer().start());
        List<Activity> reached = new ArrayList<Activity>();
        Intent next = new Intent(app, SplashScreen.class);
        // max ends a chain that keeps starting screens. A null intent ends it when the last screen
        // started nothing.
        while (next != null && reached.size() < max) {
            Class<? extends Activity> type =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            settle();
            reached.add(activity);
            // A finishing activity still counts, so file numbers follow the order reached and skip
            // it. For example, no file numbered 1 appears when the first activity finishes.
            if (!activity.isFinishing()) {
                saveScreen(activity, new File(screens, reached.size() + "-" + type.getSimpleName() + ".png"));
            }
            // The next intent started since, by whichever activity.
            next = shadowOf(app).getNextStartedActivity();
        }
        return reached;
    }

    /** Lets the app's worker threads finish and runs what they posted to the main thread. */
    public static void settle() throws InterruptedException {
        // About one second: ten idles with 100 ms sleeps, then one more idle for what was posted
        // during the last sleep. Work that takes longer is not waited for.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void saveScreen(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A fixed 480 x 800 with EXACTLY, so the PNG does not depend on the emulated display.
        int width = 480, height = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void firstStartSetsUpTheDatabaseAndReachesMyDiet() throws Exception {
        List<Activity> reached = start(RuntimeEnvironment.getApplication(), new File("target/screens"), 6);
        assertEquals(MyDietPlanActivity.class, reached.get(reached.size() - 1).getClass());
    }
}
