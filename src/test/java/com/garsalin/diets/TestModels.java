package com.garsalin.diets;

import java.lang.reflect.Field;

import android.content.Context;

import com.belrino.model.BackupModel;
import com.belrino.model.CurrentDietModel;
import com.belrino.model.DayDietModel;
import com.belrino.model.ProfileModel;
import com.belrino.model.ShoppingListModel;
import com.belrino.model.SuperModel;
import com.belrino.model.WeightRecordListModel;
import com.belrino.model.WeightRecordModel;
import com.garsalin.diets.view.BaseActivity;

/**
 * The app's model singletons and the saved data the tests start from. The singletons outlive a
 * test, so a test that relies on them calls {@link #reset()} before and after.
 */
public final class TestModels {

    private TestModels() {
    }

    /** What a new process starts with: no profile, models or diet in memory. */
    public static void reset() {
        try {
            // ProfileModel is cleared through its static field, and a renamed field fails here.
            Field profile = ProfileModel.class.getDeclaredField("mInstance");
            profile.setAccessible(true);
            profile.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        CurrentDietModel.reset();
        ShoppingListModel.reset();
        WeightRecordListModel.reset();
        SuperModel.reset();
        BackupModel.reset();
    }

    /**
     * Saves a week whose day n has breakfast "Porridge n", snack "Apple", lunch "Salad n", snack
     * "Yogurt" and dinner "Fish", and drops the diet from memory as a new process would.
     */
    public static void saveWeekOfMeals(Context context) {
        // Days are added in order, so day index 0 holds "Porridge 1" and "Salad 1".
        CurrentDietModel diet = CurrentDietModel.getInstance();
        for (int n = 1; n <= 7; n++) {
            DayDietModel day = new DayDietModel();
            day.addBreakfast("Porridge " + n);
            day.addSnack1("Apple");
            day.addLunch("Salad " + n);
            day.addSnack2("Yogurt");
            day.addDinner("Fish");
            diet.addDayDiet(day);
        }
        BaseActivity.saveCurrentDietModel(context, diet);
        // Dropped after saving, so the next reader loads the week from storage.
        CurrentDietModel.reset();
    }

    /** A weight entry as the weight box makes it, with no notes. */
    public static WeightRecordModel weight(long time, float kg) {
        WeightRecordModel record = new WeightRecordModel();
        record.setTime(time);
        record.setWeight(kg);
        // Empty, not null, as the weight box leaves it.
        record.setNotes("");
        return record;
    }

    /** Adds the entries to the weight log in memory and saves it. */
    public static void saveWeights(Context context, WeightRecordModel... records) {
        // There is no reset here. Entries from earlier calls in the same test stay in the list and
        // are saved again with these.
        WeightRecordListModel list = WeightRecordListModel.getInstance();
        for (WeightRecordModel record : records) {
            list.addWeightRecord(record);
        }
        BaseActivity.saveSerializedWeightRecords(context, list);
    }
}
