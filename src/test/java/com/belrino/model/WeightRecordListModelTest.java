package com.belrino.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class WeightRecordListModelTest {

    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final long T1 = 1700000000000L;
    private static final long T2 = T1 + DAY;
    private static final long T3 = T1 + 2 * DAY;

    @After
    public void resetSingleton() {
        WeightRecordListModel.reset();
    }

    private static WeightRecordModel record(long time, float weight, String notes) {
        WeightRecordModel model = new WeightRecordModel();
        model.setNotes(notes);
        model.setTime(time);
        model.setWeight(weight);
        return model;
    }

    /** Records added in any order, as WeightBox adds them, read newest first once sorted. */
    @Test
    public void sortingPutsTheNewestFirstAndTheListSurvivesSerialization() throws Exception {
        WeightRecordListModel records = WeightRecordListModel.getInstance();
        records.addWeightRecord(record(T2, 81.5f, "mid"));
        records.addWeightRecord(record(T3, 80.2f, "new"));
        records.addWeightRecord(record(T1, 83.0f, "old"));
        // Added out of order. Sorting puts the newest first.
        records.sortWeightRecords();

        // getLastWeightRecord is the newest (T3), and getFirstWeightRecord the oldest (T1).
        assertEquals("new", records.getLastWeightRecord().getNotes());
        assertEquals("old", records.getFirstWeightRecord().getNotes());
        assertSame(records.getLastWeightRecord(), records.getLastWeight());
        // Maximum first, then minimum: 83.0 at T1, 80.2 at T3.
        assertEquals(Arrays.asList(83.0f, 80.2f), records.getMaxAndMinWeight());
        // WeightEditBox tells the latest entry by comparing two getTime() results with ==.
        assertTrue(records.getWeightRecord(T3).getTime() == records.getLastWeightRecord().getTime());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        records.write(out);
        WeightRecordListModel read = (WeightRecordListModel) SerializedObject.read(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(3, read.getWeightRecords().size());
        // getTime returns a boxed Long, hence longValue.
        assertEquals(T3, read.getLastWeightRecord().getTime().longValue());
        assertEquals(80.2f, read.getLastWeightRecord().getWeight(), 0f);
    }

    @Test
    public void rangeIsInclusiveAndAnEditedRecordIsFoundByItsNewTime() {
        WeightRecordListModel records = WeightRecordListModel.getInstance();
        records.addWeightRecord(record(T3, 80.2f, "new"));
        records.addWeightRecord(record(T2, 81.5f, "mid"));
        records.addWeightRecord(record(T1, 83.0f, "old"));

        // Both ends are inclusive: T1 and T2 are in, T3 is out.
        List<WeightRecordModel> range = records.getRecords(T1, T2);
        assertEquals(2, range.size());
        // Only the range counts, so 80.2 at T3 is left out of the minimum.
        assertEquals(Arrays.asList(83.0f, 81.5f), records.getMaxAndMinWeight(range));

        long moved = T2 + DAY / 2;
        // The record is found by its old time T2 and moved to T2 plus 12 hours.
        assertTrue(records.updateRecord(record(moved, 81.0f, "edited"), T2));
        assertNull(records.getWeightRecord(T2));
        assertEquals("edited", records.getWeightRecord(moved).getNotes());
        // Fails because no record is left at T2.
        assertFalse(records.updateRecord(record(T1, 70f, ""), T2));

        // Records are deleted by time.
        records.deleteRecord(moved);
        assertNull(records.getWeightRecord(moved));
        assertEquals(2, records.getWeightRecords().size());
    }
}
