package com.garsalin.diets.view;

import static com.garsalin.diets.StartAppTest.saveScreen;
import static com.garsalin.diets.StartAppTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrino.model.AppSessionModel;
import com.belrino.model.SlideMenuModel;
import com.garsalin.diets.HostDatabase;
import com.garsalin.diets.StartAppTest;
import com.garsalin.diets.adapter.SlideMenuAdapter;
import com.garsalin.diets.common.StaticPreferences;
import com.socialize.Socialize;
import com.socialize.entity.Entity;
import com.socialize.ui.actionbar.ActionBarView;
import com.sun.net.httpserver.HttpServer;
import com.telsafen.common.network.HttpTransaction;

/** Forum, share, the legacy main menu with its feeds, and the promo and upgrade dialogs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialAndFeedsTest {

    private static final File SCREENS = new File("target/screens");

    private HttpServer server;

    /**
     * Clears the feed property and the chefs session so no later test reaches this test's server,
     * and stops the server to free its port.
     */
    @After
    public void tearDown() {
        System.clearProperty(BritishChefsMainActivity.FEED_PROPERTY);
        AppSessionModel.getInstance().resetBritishChefs();
        if (server != null) {
            server.stop(0);
        }
    }

    /** Starts the app and returns My Diet, the screen the start reaches. */
    private static Activity myDiet(Application app) throws Exception {
        // The start walks through up to 6 screens; the last one must be My Diet.
        List<Activity> reached = StartAppTest.start(app, SCREENS, 6);
        Activity last = reached.get(reached.size() - 1);
        assertEquals(MyDietPlanActivity.class, last.getClass());
        return last;
    }

    /** Taps the slide menu entry with the class id and returns the activity it starts. */
    private static Activity openFromMenu(Activity from, int classId) throws Exception {
        ListView menu = (ListView) from.findViewById(R.id.slide_menu_list);
        List<SlideMenuModel> items = ((SlideMenuAdapter) menu.getAdapter()).getListData();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getClassId() == classId) {
                menu.performItemClick(null, i, i);
                return follow(from);
            }
        }
        throw new AssertionError("no menu entry " + classId);
    }

    /** Builds the activity that the given one started last. */
    private static <T extends Activity> T follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        Class<? extends Activity> type =
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, next).setup().get();
        settle();
        @SuppressWarnings("unchecked")
        T typed = (T) activity;
        return typed;
    }

    /**
     * Depth-first, root first, so results come in layout order.
     */
    private static <T extends View> List<T> find(View root, Class<T> type, List<T> into) {
        if (type.isInstance(root)) {
            into.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                find(group.getChildAt(i), type, into);
            }
        }
        return into;
    }

    /**
     * Throws IndexOutOfBoundsException when no view of the type exists.
     */
    private static <T extends View> T first(View root, Class<T> type) {
        return find(root, type, new ArrayList<T>()).get(0);
    }

    /**
     * Builds a fresh row from the adapter, so the list need not be laid out.
     */
    private static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String startedUri(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void forumShowsCommentCountsAndPostsCommentsButRefusesAnEmptyOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity diet = myDiet(app);
        // Socialize is set up with an activity before the seeded comment is added.
        Socialize.onCreate(diet, null);
        Socialize.getSocialize().addComment(Entity.newInstance("forum_recipes", "Recipes"), "Lentil soup");

        Activity forum = openFromMenu(diet, 5);
        ListView threads = (ListView) forum.findViewById(R.id.forum_list);
        // Six threads; the recipes thread, at row 1, shows the one seeded comment.
        assertEquals(6, threads.getAdapter().getCount());
        assertEquals(forum.getString(R.string.forum_title_recipes), rowText(threads, 1, R.id.forum_row_title));
        assertEquals("1", rowText(threads, 1, R.id.forum_row_followers));
        // A thread without comments shows an empty count, not "0".
        assertEquals("", rowText(threads, 0, R.id.forum_row_followers));
        saveScreen(forum, new File(SCREENS, "forum.png"));

        threads.performItemClick(null, 1, 1);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ListView comments = first(dialog, ListView.class);
        EditText text = first(dialog, EditText.class);
        Button post = first(dialog, Button.class);
        assertEquals("Lentil soup", comments.getAdapter().getItem(0));

        // Text of only spaces counts as empty and posts nothing.
        text.setText("   ");
        post.performClick();
        assertEquals("Please write a comment first", ShadowToast.getTextOfLatestToast());
        text.setText("Chickpea curry");
        post.performClick();
        assertEquals(2, comments.getAdapter().getCount());
        // The stats count 2 because the seeded comment is included.
        assertEquals(2, (int) Socialize.getSocialize().find("forum_recipes").getEntityStats().getComments());
    }

    /**
     * Registers an app with an activity taking ACTION_SEND text/plain, so the share screen can
     * list it.
     */
    private static void installTextSender(Application app, String pkg, String label) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        ComponentName send = new ComponentName(pkg, pkg + ".SendActivity");
        pm.addActivityIfNotPresent(send);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // addDataType declares a checked exception; text/plain always parses, so it is rethrown
        // unchecked.
        try {
            filter.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        pm.addIntentFilterForActivity(send, filter);
    }

    private static int rowWithLabel(GridView apps, String label) {
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            View row = apps.getAdapter().getView(i, null, apps);
            if (label.equals(((TextView) row.findViewById(R.id.share_row_text)).getText().toString())) {
                return i;
            }
        }
        throw new AssertionError("no app " + label);
    }

    @Test
    public void shareListsTextAppsButTheFilteredOnesAndThePlanBarLikesAndShares() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installTextSender(app, "org.example.mail", "Mail");
        installTextSender(app, "org.example.bt", "Bluetooth");
        installTextSender(app, "org.example.chat", "Chat");
        Activity diet = myDiet(app);

        Activity share = openFromMenu(diet, 11);
        GridView apps = (GridView) share.findViewById(R.id.gridview);
        // Three senders are installed and two are listed, so the screen drops one of them. Chat
        // stays.
        assertEquals(2, apps.getAdapter().getCount());
        saveScreen(share, new File(SCREENS, "share.png"));
        int chat = rowWithLabel(apps, "Chat");
        apps.performItemClick(null, chat, chat);
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(new ComponentName("org.example.chat", "org.example.chat.SendActivity"), sent.getComponent());
        assertEquals(share.getString(R.string.share_custom_body), sent.getStringExtra(Intent.EXTRA_TEXT));

        // a plan from Diet Plans: its bar likes it, and shares it to a chosen network
        Activity plans = openFromMenu(diet, 2);
        ListView list = (ListView) plans.findViewById(R.id.listview);
        // Waits up to 20 settles for the adapter. If it is still null, the loop below throws
        // NullPointerException.
        for (int i = 0; i < 20 && list.getAdapter() == null; i++) {
            settle(); // the plans load on a worker thread
        }
        Intent select = null;
        // Clicks rows until one starts an activity. peek leaves the intent for follow() to
        // consume.
        for (int i = 0; select == null && i < list.getAdapter().getCount(); i++) {
            list.performItemClick(null, i, i);
            select = shadowOf(plans).peekNextStartedActivity();
        }
        assertNotNull(select);
        Activity plan = follow(plans);
        ActionBarView bar = first(plan.getWindow().getDecorView(), ActionBarView.class);
        // The bar's first child likes the plan; the second shares it.
        TextView like = (TextView) bar.getChildAt(0);
        like.performClick();
        assertEquals("Liked 1", like.getText().toString());
        saveScreen(plan, new File(SCREENS, "plan-bar.png"));

        // The entity key is diet_plan_ plus the plan's SELECT_DIET extra, or -1 when the extra is
        // absent.
        String key = "diet_plan_" + select.getIntExtra("SELECT_DIET", -1);
        bar.getChildAt(1).performClick();
        AlertDialog networks = (AlertDialog) ShadowDialog.getLatestDialog();
        // The same network, second in the list, is picked for both shares.
        networks.getListView().performItemClick(null, 1, 1);
        networks.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(1, (int) Socialize.getSocialize().find(key).getEntityStats().getShares());

        // signed in to the network now, the next share to it posts the plan's message through the app
        bar.getChildAt(1).performClick();
        networks = (AlertDialog) ShadowDialog.getLatestDialog();
        networks.getListView().performItemClick(null, 1, 1);
        networks.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        Intent chooser = shadowOf(plan).getNextStartedActivity();
        // The post is wrapped in a chooser and read from EXTRA_INTENT.
        Intent post = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(plan.getString(R.string.check_out_app), post.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void mainMenuOpensTabsAboutNewsAndTheChefsFeed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostDatabase.link(app);
        // Port 0 lets the system pick a free port. The feed's sample host is rewritten to this
        // server, so its links lead back here.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/feed.xml", exchange -> {
            byte[] body;
            try (InputStream in = SocialAndFeedsTest.class.getResourceAsStream("/testdata/british_chefs.xml")) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8)
                        .replace("http://chefs.example", base).getBytes(StandardCharsets.UTF_8);
            }
            // The exact length is sent up front, so the response is not chunked.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The feed address goes through this system property, which tearDown clears.
        System.setProperty(BritishChefsMainActivity.FEED_PROPERTY, base + "/feed.xml");

        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        saveScreen(menu, new File(SCREENS, "main-menu.png"));
        int[] tabs = { R.id.main_menu_my_diet, R.id.main_menu_diet_plans, R.id.main_menu_graph, R.id.main_menu_profile };
        // TabbedView itself is left out: the host's ShadowTabHost keeps tabs without their views
        for (int i = 0; i < tabs.length; i++) {
            menu.findViewById(tabs[i]).performClick();
            Intent tab = shadowOf(menu).getNextStartedActivity();
            assertEquals(TabbedView.class.getName(), tab.getComponent().getClassName());
            // Each button opens TabbedView with its index as TAB, in the order of the array.
            assertEquals(i, tab.getIntExtra("TAB", -1));
        }
        menu.findViewById(R.id.main_menu_about).performClick();
        AboutScreen about = follow(menu);
        saveScreen(about, new File(SCREENS, "about.png"));
        about.findViewById(R.id.market_btn).performClick();
        assertEquals("market://details?id=com.garsalin.diets.view", startedUri(about));
        about.findViewById(R.id.more_apps_btn).performClick();
        assertTrue(startedUri(about).startsWith("market://search?q=pub:"));
        CharSequence email = ((TextView) about.findViewById(R.id.email_link)).getText();
        // The e-mail address is a link span, so its mailto URL is read from the URLSpan.
        URLSpan[] links = ((Spanned) email).getSpans(0, email.length(), URLSpan.class);
        assertEquals("mailto:" + about.getString(R.string.feedback_email), links[0].getURL());

        menu.findViewById(R.id.main_menu_news).performClick();
        TwitterWebView news = follow(menu);
        WebView page = (WebView) news.findViewById(R.id.webview);
        assertEquals("http://app-news.example", shadowOf(page).getLastLoadedUrl());
        // A page starting at a market.android.com address is turned into a market: intent.
        shadowOf(page).getWebViewClient().onPageStarted(page,
                "http://market.android.com/details?id=com.garsalin.diets.pro.view", null);
        assertEquals("market://details?id=com.garsalin.diets.pro.view", startedUri(news));

        menu.findViewById(R.id.main_menu_chefs).performClick();
        BritishChefsMainActivity chefs = follow(menu);
        GridView grid = (GridView) chefs.findViewById(R.id.bf_grid_list);
        for (int i = 0; i < 20 && grid.getAdapter() == null; i++) {
            settle(); // the feed downloads on a worker thread
        }
        // The served feed has two items. Item 1's link was rewritten to the local server.
        assertEquals(2, grid.getAdapter().getCount());
        saveScreen(chefs, new File(SCREENS, "british-chefs.png"));
        grid.performItemClick(null, 1, 1);
        BritishChefsWebView site = follow(chefs);
        assertEquals(base + "/bean-stew", shadowOf((WebView) site.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void promoAndUpgradeDialogsSendTheirStoreIntents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MyDietPlanActivity diet = (MyDietPlanActivity) myDiet(app);

        // the fifth launch without a rating asks once for one
        StaticPreferences.saveAppLaunches(diet, 5);
        // Five saved launches make checkAppLaunches start the rating prompt. After its OK button,
        // it returns false.
        assertTrue(diet.checkAppLaunches());
        PromoMessageActivity rate = follow(diet);
        assertEquals(diet.getString(R.string.rate_market),
                ((TextView) rate.findViewById(R.id.dialog_title)).getText().toString());
        saveScreen(rate, new File(SCREENS, "promo-rate.png"));
        rate.findViewById(R.id.button_ok).performClick();
        assertEquals("market://details?id=com.garsalin.diets.view", startedUri(rate));
        assertTrue(rate.isFinishing());
        assertTrue(!diet.checkAppLaunches());

        // EXTRA_SAVVY makes the same dialog open a different store page.
        Intent savvy = new Intent(app, PromoMessageActivity.class).putExtra(PromoMessageActivity.EXTRA_SAVVY, true);
        PromoMessageActivity other = Robolectric.buildActivity(PromoMessageActivity.class, savvy).setup().get();
        other.findViewById(R.id.button_ok).performClick();
        assertEquals("market://details?id=com.example.trackersavvy", startedUri(other));

        // premium content (the food picker's new meal, e-mailed exports) opens the upgrade dialog
        diet.showPurchaseDialog();
        UpgradePurchaseActivity upgrade = follow(diet);
        saveScreen(upgrade, new File(SCREENS, "upgrade.png"));
        upgrade.findViewById(R.id.btn_ok).performClick();
        assertEquals("market://details?id=" + upgrade.getString(R.string.diet_assistant_pro_package), startedUri(upgrade));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h780dp-xxhdpi")
    public void theDialogOnAPhoneAbout1080PixelsWideFitsTheScreen() {
        PromoMessageActivity rate = Robolectric.buildActivity(PromoMessageActivity.class).setup().get();
        int screen = rate.getResources().getDisplayMetrics().widthPixels;
        assertEquals(1080, screen);
        assertTrue(rate.findViewById(R.id.main_layout).getLayoutParams().width <= screen);
    }

    /** The transaction the feeds and ads download with, recording how it ends. */
    private static class Recorder extends HttpTransaction {
        /**
         * Released by either completion or error; run() waits up to 10 s and fails if neither
         * comes.
         */
        final CountDownLatch done = new CountDownLatch(1);
        String body;
        int code;
        Exception error;

        Recorder(String url) {
            super(RuntimeEnvironment.getApplication(), false);
            setUrl(url);
        }

        @Override
        protected void transactionResponse(InputStream inputStream) throws Exception {
            body = new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
        }

        @Override
        protected void transactionCompleted(int httpResponseCode) {
            code = httpResponseCode;
            done.countDown();
        }

        @Override
        protected void transactionError(Exception e) {
            error = e;
            done.countDown();
        }

        Recorder run() throws Exception {
            start();
            assertTrue(done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    /** A local server that answers /echo with the request's body and redirects /old to /echo. */
    private String startEchoServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            // -1 sends no body, while 0 would mean a chunked body of unknown length.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/old", exchange -> {
            exchange.getResponseHeaders().add("Location", "/echo");
            // The Location is relative, so the client must resolve it against the request URL.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    public void transactionFollowsARelativeRedirect() throws Exception {
        // The GET follows /old to /echo with no body, so the answer is 200 with an empty body and
        // no error.
        Recorder get = new Recorder(startEchoServer() + "/old").run();

        assertEquals(null, get.error);
        assertEquals(200, get.code);
        assertEquals("", get.body);
    }

    @Test
    public void postedParamsWithAnEmptyValueReachTheServer() throws Exception {
        Recorder client = new Recorder(startEchoServer() + "/echo");
        client.setPostData("application/x-www-form-urlencoded", "dish=Soup&note=");
        client.setUsingHttpPost(true);
        client.run();
        assertEquals(null, client.error);
        // The trailing empty value "note=" must reach the server as is.
        assertEquals("dish=Soup&note=", client.body);
    }
}
