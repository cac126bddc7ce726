package com.garsalin.diets.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.ArrayAdapter;

import com.belrino.model.PurchaseModel;
import com.belrino.model.ShoppingListModel;
import com.garsalin.diets.TestModels;
import com.garsalin.diets.common.StaticPreferences;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * BaseActivity's shared helpers: saved purchase, album and shopping models, day counting, the
 * weekly change check and SectionedAdapter.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestModels.reset();
    }

    @Test
    public void adRemovalIsUnpaidUntilAPurchaseIsSaved() {
        assertFalse(BaseActivity.hasPurchasedAds(app));
        // A model is returned even when nothing has been saved yet.
        assertNotNull(BaseActivity.getSavedBellyAlbumModel(app));

        PurchaseModel purchase = BaseActivity.getSavedPurchaseModel(app);
        purchase.setHasPurchasedAds(true);
        BaseActivity.savePurchaseModel(app, purchase);
        assertTrue(BaseActivity.hasPurchasedAds(app));
    }

    @Test
    public void shoppingListIsClearedBeforeANewDiet() {
        ShoppingListModel list = ShoppingListModel.getInstance();
        list.setId(4);
        BaseActivity.saveShoppingList(app, list);
        assertEquals(4, BaseActivity.getSavedShoppingList(app).getId());

        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Clearing removes the saved list (read back as null) and resets the singleton's id to 0.
        screen.clearShoppingListModel();
        assertNull(BaseActivity.getSavedShoppingList(app));
        assertEquals(0, ShoppingListModel.getInstance().getId());
    }

    @Test
    public void calendarDaysCountAcrossTheNewYear() {
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Calendar cal = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, so each time is exactly the minute set.
        cal.clear();
        cal.set(2026, Calendar.DECEMBER, 31, 23, 30);
        long lateOnNewYearsEve = cal.getTimeInMillis();
        cal.set(2027, Calendar.JANUARY, 1, 0, 30);
        long justAfterMidnight = cal.getTimeInMillis();
        cal.set(2027, Calendar.JANUARY, 1, 22, 0);
        long lateOnNewYearsDay = cal.getTimeInMillis();

        // Only an hour apart, but across midnight and the year change: one day, not a reset to the
        // year's first day.
        assertEquals(1, screen.getDayFromCalendar(justAfterMidnight) - screen.getDayFromCalendar(lateOnNewYearsEve));
        // 00:30 and 22:00 on the same date count as the same day.
        assertEquals(0, screen.getDayFromCalendar(lateOnNewYearsDay) - screen.getDayFromCalendar(justAfterMidnight));
    }

    @Test
    public void aDietWeekThatRanOutAsksForAChange() {
        // Eight days back must trigger the prompt and six must not, so the week limit lies between
        // them.
        StaticPreferences.getInstance().setTimestamp(app, System.currentTimeMillis() - 8 * 86400000L);
        BaseActivity screen = Robolectric.buildActivity(ChangeCheck.class).setup().get();
        screen.checkDietTime();
        assertTrue(((ChangeCheck) screen).asked);

        StaticPreferences.getInstance().setTimestamp(app, System.currentTimeMillis() - 6 * 86400000L);
        ChangeCheck fresh = Robolectric.buildActivity(ChangeCheck.class).setup().get();
        fresh.checkDietTime();
        assertFalse(fresh.asked);
    }

    /** Records the prompt that DietListView and BaseMainTabView turn into ChangeDietMessage. */
    public static class ChangeCheck extends BaseActivity {
        boolean asked;

        @Override
        public void showChangeDietMessage() {
            asked = true;
        }
    }

    @Test
    public void sectionsListAHeaderRowBeforeTheirItems() {
        SectionedAdapter adapter = new SectionedAdapter() {
            @Override
            protected android.view.View getHeaderView(String caption, int index, android.view.View convertView,
                    android.view.ViewGroup parent) {
                return new android.widget.TextView(app);
            }
        };
        adapter.addSection("Breakfast", new ArrayAdapter<Object>(app, android.R.layout.simple_list_item_1,
                new Object[] { "Oats", "Milk", "Apple" }));
        adapter.addSection("Snack", new ArrayAdapter<Object>(app, android.R.layout.simple_list_item_1,
                new Object[] { "Yogurt" }));

        // Three plus one items and two header rows: 6 positions. Headers sit at 0 and 4, and
        // Yogurt at 5.
        assertEquals(6, adapter.getCount());
        assertEquals("Breakfast", adapter.getItem(0));
        assertEquals("Apple", adapter.getItem(3));
        assertEquals("Snack", adapter.getItem(4));
        assertEquals("Yogurt", adapter.getItem(5));
        // Header rows are not clickable; item rows are.
        assertFalse(adapter.isEnabled(4));
        assertTrue(adapter.isEnabled(5));
        assertEquals(3, adapter.getViewTypeCount());
    }
}
