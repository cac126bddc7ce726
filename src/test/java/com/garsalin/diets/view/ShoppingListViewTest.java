package com.garsalin.diets.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.TimePickerDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belrino.model.CurrentDietModel;
import com.belrino.model.DayDietModel;
import com.belrino.model.ShoppingListModel;
import com.belrino.model.ShoppingModel;
import com.garsalin.diets.HostDatabase;
import com.garsalin.diets.StartAppTest;
import com.garsalin.diets.TestModels;
import com.garsalin.diets.broadcast_receiver.BootReceiver;
import com.garsalin.diets.common.StaticPreferences;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShoppingListViewTest {

    private static final File SCREENS = new File("target/screens");

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestModels.reset();
        HostDatabase.link(app);
        // Pounds are the default here, so quantities show in ounces unless a test switches to
        // kilograms.
        StaticPreferences.getInstance().saveUnitWeight(app, app.getString(R.string.pound));
    }

    @After
    public void tearDown() {
        TestModels.reset();
    }

    /** A chosen diet on plan {@code week}, started today, as the diet plans screen saves it. */
    private void saveDiet(int week) {
        CurrentDietModel diet = CurrentDietModel.getInstance();
        diet.setWeekId(week);
        for (int n = 1; n <= 7; n++) {
            DayDietModel day = new DayDietModel();
            day.addBreakfast("Porridge Oats");
            day.addSnack1("Apple");
            day.addLunch("Vegetable Soup");
            day.addSnack2("Banana");
            day.addDinner("Scrambled Eggs");
            diet.addDayDiet(day);
        }
        BaseActivity.saveCurrentDietModel(app, diet);
        // The singleton is reset so the screens show what was saved, not this instance.
        CurrentDietModel.reset();
        StaticPreferences.getInstance().setIsFirstTime(app);
        StaticPreferences.getInstance().setTimestamp(app, System.currentTimeMillis());
    }

    /** A saved list of whole items (eggs, apples...), as the screen saves what it built. */
    private void saveList(String... names) {
        // Item i gets food id and quantity i + 1, so the first row reads "1 Eggs" and the second
        // "2 Apples".
        ShoppingListModel list = new ShoppingListModel();
        for (int i = 0; i < names.length; i++) {
            ShoppingModel item = new ShoppingModel();
            item.setFoodId(i + 1);
            item.setName(names[i]);
            item.setQuantityImperial(i + 1);
            item.setQuantityMetric(i + 1);
            list.addItem(item);
        }
        BaseActivity.saveShoppingList(app, list);
    }

    /** My Diet's shopping action, then the screen it opens. */
    private ShoppingListView openFromMyDiet() throws Exception {
        MyDietPlanActivity myDiet = Robolectric.buildActivity(MyDietPlanActivity.class,
                new Intent(app, MyDietPlanActivity.class)).setup().get();
        // action_2_holder is My Diet's shopping action.
        myDiet.findViewById(R.id.action_2_holder).performClick();
        Intent next = shadowOf(myDiet).getNextStartedActivity();
        assertEquals(ShoppingListView.class.getName(), next.getComponent().getClassName());
        return open(next);
    }

    /**
     * settle lets the list finish loading before its rows are read.
     */
    private ShoppingListView open(Intent intent) throws Exception {
        ShoppingListView screen = Robolectric.buildActivity(ShoppingListView.class, intent).setup().get();
        StartAppTest.settle();
        return screen;
    }

    private ShoppingListView open() throws Exception {
        return open(new Intent(app, ShoppingListView.class));
    }

    private static ListView list(ShoppingListView screen) {
        return (ListView) screen.findViewById(R.id.list);
    }

    /**
     * getView without a convertView builds a fresh row, so its text and strike-through reflect the
     * current data without laying out the list.
     */
    private static TextView row(ShoppingListView screen, int i) {
        ListView list = list(screen);
        return (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.shopping_item);
    }

    private static String text(ShoppingListView screen, int i) {
        return row(screen, i).getText().toString();
    }

    /** Opens the quick-action menu and returns it; item 0 reminder, 1 tick/untick all, 2 e-mail. */
    private static PopupMenu menu(ShoppingListView screen) {
        screen.findViewById(R.id.action_menu_holder).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static void choose(PopupMenu menu, int index) {
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(index));
    }

    /**
     * Reads the saved list, not the screen, so this checks what was persisted.
     */
    private static boolean ticked(int index, Context context) {
        return BaseActivity.getSavedShoppingList(context).getShoppingList().get(index).isChecked();
    }

    @Test
    public void myDietOpensTheWeeksListInTheChosenUnitsWithItsSwaps() throws Exception {
        saveDiet(1);
        ShoppingListView screen = openFromMyDiet();
        StartAppTest.saveScreen(screen, new File(SCREENS, "shopping-week1.png"));
        // Week 1 gives 47 rows; in pounds, quantities show in ounces.
        assertEquals(47, list(screen).getCount());
        assertEquals("3 oz Porridge oats", text(screen, 0));
        assertEquals("1 oz Low-sugar granola", text(screen, 4));

        // My Diet's swap of porridge for granola moves one portion (1.4 oz, 40 g) across
        Intent swap = new Intent(app, PickFoodView.class).putExtra("EXTRAS_INFO", "Porridge Oats");
        PickFoodView pick = Robolectric.buildActivity(PickFoodView.class, swap).setup().get();
        ListView foods = (ListView) pick.findViewById(R.id.listview_pick_food);
        for (int i = 0; i < foods.getCount(); i++) {
            // Clicks every row named Granola. A pick finishes the picker.
            if ("Granola".equals(String.valueOf(foods.getItemAtPosition(i)))) {
                foods.performItemClick(foods, i, i);
            }
        }
        assertTrue(pick.isFinishing());
        screen = open();
        // One portion is 1.4 oz: porridge falls from 3 to 1.6 oz and granola rises from 1 to 2.4
        // oz.
        assertEquals("1.6 oz Porridge oats", text(screen, 0));
        assertEquals("2.4 oz Low-sugar granola", text(screen, 4));

        // In kilograms, weights show in grams and liquids in millilitres, while eggs stay a count.
        // After the swap, porridge is 40 g and granola 80 g.
        StaticPreferences.getInstance().saveUnitWeight(app, app.getString(R.string.kilogram));
        screen = open();
        assertEquals("40 g Porridge oats", text(screen, 0));
        assertEquals("80 g Low-sugar granola", text(screen, 4));
        assertEquals("300 ml Fresh vegetable soup", text(screen, 27));
        assertEquals("6 Eggs", text(screen, 17));
    }

    @Test
    public void aNewDietWeekBringsItsOwnList() throws Exception {
        saveDiet(1);
        ShoppingListView screen = openFromMyDiet();
        assertEquals("Chicken breasts", String.valueOf(list(screen).getItemAtPosition(12)));

        // choosing another plan clears the list (SelectDietView) before the new week is saved
        screen.clearShoppingListModel();
        saveDiet(201);
        screen = openFromMyDiet();
        StartAppTest.saveScreen(screen, new File(SCREENS, "shopping-week201.png"));
        // Week 201 gives 45 rows and no chicken, so nothing carries over from week 1's list.
        assertEquals(45, list(screen).getCount());
        assertEquals("8 oz Wholemeal bread", text(screen, 1));
        for (int i = 0; i < list(screen).getCount(); i++) {
            assertFalse(text(screen, i).contains("Chicken"));
        }
    }

    @Test
    public void ticksSurviveReopeningAndTheMenuTicksOrUnticksAll() throws Exception {
        saveList("Eggs", "Apples", "Bananas");
        ShoppingListView screen = open();
        // Ticks the second row. The tick must survive finishing the screen and reopening it.
        list(screen).performItemClick(list(screen), 1, 1);
        screen.finish();

        screen = open();
        assertTrue(ticked(1, app));
        assertFalse(ticked(0, app));
        // Ticked rows are drawn struck through.
        assertTrue(row(screen, 1).getPaint().isStrikeThruText());
        assertFalse(row(screen, 0).getPaint().isStrikeThruText());

        PopupMenu menu = menu(screen);
        // The second menu entry reads Tick all while items are unticked, and Untick all once all
        // three are ticked.
        assertEquals(app.getString(R.string.tick_all), menu.getMenu().getItem(1).getTitle());
        choose(menu, 1);
        assertTrue(ticked(0, app) && ticked(1, app) && ticked(2, app));
        StartAppTest.saveScreen(screen, new File(SCREENS, "shopping-all-ticked.png"));

        menu = menu(screen);
        assertEquals(app.getString(R.string.untick_all), menu.getMenu().getItem(1).getTitle());
        choose(menu, 1);
        // Reopening shows the untick was saved, not just drawn.
        screen = open();
        assertFalse(ticked(0, app) || ticked(1, app) || ticked(2, app));
        assertFalse(row(screen, 1).getPaint().isStrikeThruText());
    }

    @Test
    public void aReminderArmsTheAlarmBootRearmsItAndItsNotificationOpensTheList() throws Exception {
        saveList("Eggs", "Apples");
        ShoppingListView screen = open();
        PopupMenu menu = menu(screen);
        assertEquals(app.getString(R.string.set_reminder), menu.getMenu().getItem(0).getTitle());
        choose(menu, 0);
        Dialog reminder = ShadowDialog.getLatestDialog();

        // tomorrow, at the time the dialog shows
        reminder.findViewById(R.id.button_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper delivers the picked date to the reminder dialog before the time
        // picker opens.
        shadowOf(Looper.getMainLooper()).idle();
        reminder.findViewById(R.id.button_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog shows the time in 24-hour form with two-digit hours.
        assertEquals("07:30", ((TextView) reminder.findViewById(R.id.button_time)).getText().toString());
        // Delete is hidden while no reminder is saved.
        assertEquals(View.GONE, reminder.findViewById(R.id.reminder_delete).getVisibility());
        reminder.findViewById(R.id.box_ok).performClick();
        assertEquals(app.getString(R.string.reminder_set), ShadowToast.getTextOfLatestToast());
        // The alarm time lives in the saved list and must fall tomorrow at 07:30 local.
        long when = BaseActivity.getSavedShoppingList(app).getAlarmTime();
        Calendar set = Calendar.getInstance();
        set.setTimeInMillis(when);
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), set.get(Calendar.DAY_OF_YEAR));
        assertEquals(7, set.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, set.get(Calendar.MINUTE));

        // Confirming starts ShoppingReminderService; running it arms the alarm at the saved time.
        runService(shadowOf(app).getNextStartedService());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(when, alarm.triggerAtTime);

        // a restart forgets alarms; BootReceiver re-arms the reminder
        alarms.cancel(alarm.operation);
        // Re-arms from the saved list, at the same time as before.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        runService(shadowOf(app).getNextStartedService());
        alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(when, alarm.triggerAtTime);

        // the time comes (the saved time is moved back: the host's clock can't be) and the alarm fires
        ShoppingListModel saved = BaseActivity.getSavedShoppingList(app);
        // One second in the past, so the reminder is due when the alarm fires.
        saved.setAlarmTime(System.currentTimeMillis() - 1000);
        BaseActivity.saveShoppingList(app, saved);
        shadowOf(Looper.getMainLooper()).idle();
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // The alarm's broadcast may start other services first, so they are skipped until the
        // reminder service. If it never starts, started becomes null and this throws
        // NullPointerException.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!ShoppingReminderService.class.getName().equals(started.getComponent().getClassName()));
        runService(started);

        NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification note = shadowOf(notes).getAllNotifications().get(0);
        // Once fired, no alarm is left and the list's reminder is off, so the menu offers Set
        // reminder again.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertFalse(BaseActivity.getSavedShoppingList(app).hasAlarmActive());
        assertEquals("Diet Assistant Reminder", shadowOf(note).getContentTitle());
        // Tapping the notification opens the shopping list with its saved items.
        Intent tap = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(ShoppingListView.class.getName(), tap.getComponent().getClassName());
        screen = open(tap);
        assertEquals("1 Eggs", text(screen, 0));
        assertEquals(app.getString(R.string.set_reminder), menu(screen).getMenu().getItem(0).getTitle());
    }

    @Test
    public void editingAReminderStartsAtItsTimeAndDeletingItCancelsTheAlarm() throws Exception {
        saveList("Eggs");
        ShoppingListModel saved = BaseActivity.getSavedShoppingList(app);
        // Two days ahead at 18:05 local.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, 2);
        at.set(Calendar.HOUR_OF_DAY, 18);
        at.set(Calendar.MINUTE, 5);
        saved.setAlarmTime(at.getTimeInMillis());
        BaseActivity.saveShoppingList(app, saved);
        // Running the service directly arms the saved alarm, as it does after a reminder is set.
        runService(new Intent(app, ShoppingReminderService.class));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(at.getTimeInMillis(), shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);

        ShoppingListView screen = open();
        PopupMenu menu = menu(screen);
        assertEquals(app.getString(R.string.edit_reminder), menu.getMenu().getItem(0).getTitle());
        choose(menu, 0);
        Dialog reminder = ShadowDialog.getLatestDialog();
        // Editing starts at the saved time.
        assertEquals("18:05", ((TextView) reminder.findViewById(R.id.button_time)).getText().toString());
        reminder.findViewById(R.id.reminder_delete).performClick();
        assertEquals(app.getString(R.string.reminder_cancelled), ShadowToast.getTextOfLatestToast());
        // Deleting starts the service, which cancels the alarm and clears the reminder.
        runService(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertFalse(BaseActivity.getSavedShoppingList(app).hasAlarmActive());
    }

    @Test
    public void aReminderStillToComeArmsItsAlarmAndTheServiceStops() throws Exception {
        saveList("Eggs");
        ShoppingListModel saved = BaseActivity.getSavedShoppingList(app);
        // An hour ahead is not due yet, so the service only arms the alarm and then stops itself.
        saved.setAlarmTime(System.currentTimeMillis() + 3600000L);
        BaseActivity.saveShoppingList(app, saved);
        ShoppingReminderService service = Robolectric.buildService(ShoppingReminderService.class,
                new Intent(app, ShoppingReminderService.class)).create().startCommand(0, 1).get();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(saved.getAlarmTime(), shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private static void runService(Intent intent) {
        // Fails unless the intent targets ShoppingReminderService, then runs it once through
        // create and a single start command.
        assertEquals(ShoppingReminderService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(ShoppingReminderService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void eMailSendsTheListAsCsvAndAnEmptyListIsRefused() throws Exception {
        // An empty list only shows a toast and starts nothing.
        saveList();
        ShoppingListView screen = open();
        choose(menu(screen), 2);
        StartAppTest.settle();
        assertEquals(app.getString(R.string.records_export_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        saveList("Eggs", "Apples");
        screen = open();
        list(screen).performItemClick(list(screen), 0, 0);
        choose(menu(screen), 2);
        StartAppTest.settle();

        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Diet Assistant Shopping list", send.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri attached = send.getParcelableExtra(Intent.EXTRA_STREAM);
        String csv = new String(Files.readAllBytes(new File(attached.getPath()).toPath()), StandardCharsets.UTF_8);
        // The CSV has an "Item,Bought" header and CRLF line ends. Each row holds the quantity, two
        // spaces, the name and a V when bought. Apples is written before Eggs, though Eggs is
        // first on screen.
        assertEquals("Item,Bought\r\n2  Apples,\r\n1  Eggs,V\r\n", csv);
        // the export leaves the list on screen in its order
        assertEquals("1 Eggs", text(screen, 0));
    }
}
