package com.telsafen.common.csv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CSVUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Records what the export's worker thread reports. */
    private static class Observer implements CSVObserver {
        /**
         * One count, because either callback, success or failure, ends the export.
         */
        final CountDownLatch done = new CountDownLatch(1);
        String name;
        int event = -1;
        Exception error;

        public void onCSVSuccess(String name, int event) {
            this.name = name;
            this.event = event;
            done.countDown();
        }

        public void onCSVFailed(String name, Exception e) {
            this.name = name;
            this.error = e;
            done.countDown();
        }
    }

    @Test
    public void exportWritesOneQuotedRecordPerRow() throws Exception {
        List<List<String>> data = new ArrayList<List<String>>();
        data.add(Arrays.asList("Item", "Bought"));
        data.add(Arrays.asList("Oats, rolled", "x"));
        data.add(Arrays.asList("6\" tortillas", ""));
        data.add(new ArrayList<String>());
        String filename = new File(folder.getRoot(), "ShoppingList.csv").getAbsolutePath();

        Observer observer = new Observer();
        CSVUtils.exportData(observer, filename, data, CSVObserver.EVENT_EMAIL);
        // exportData reports from a worker thread; if neither callback comes within 10 seconds,
        // await returns false.
        assertTrue(observer.done.await(10, TimeUnit.SECONDS));

        // A null error plus the event checks below show that onCSVSuccess was called, not
        // onCSVFailed.
        assertEquals(null, observer.error);
        assertEquals(filename, observer.name);
        assertEquals(CSVObserver.EVENT_EMAIL, observer.event);
        String written = new String(Files.readAllBytes(new File(filename).toPath()), StandardCharsets.UTF_8);
        // CRLF after each row; the header is unquoted; a field holding a comma is quoted; an inner
        // quote is doubled inside quotes; an empty field stays empty; an empty row gives a bare
        // CRLF.
        assertEquals("Item,Bought\r\n\"Oats, rolled\",x\r\n\"6\"\" tortillas\",\r\n\r\n", written);
    }

    @Test
    public void exportToAMissingFolderReportsTheFailure() throws Exception {
        // The "missing" folder is never created, so opening the file fails.
        String filename = new File(folder.getRoot(), "missing/ShoppingList.csv").getAbsolutePath();
        List<List<String>> data = new ArrayList<List<String>>();
        data.add(Arrays.asList("Item", "Bought"));

        Observer observer = new Observer();
        CSVUtils.exportData(observer, filename, data, CSVObserver.EVENT_SDCARD);
        assertTrue(observer.done.await(10, TimeUnit.SECONDS));

        assertEquals(filename, observer.name);
        // The failure is still reported with the filename, and the IOException is passed through.
        assertTrue(observer.error instanceof java.io.IOException);
    }
}
