package com.garsalin.diets;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import android.content.Context;

import com.garsalin.diets.controller.DataBaseHelper;

/**
 * The host's part of the database path. DataBaseHelper and BackupData open the device folder
 * /data/data/com.garsalin.diets.view/databases/ while SQLiteOpenHelper uses
 * Context.getDatabasePath(); on a device they are one folder. Under Robolectric the device folder
 * does not exist, so this makes it a link to the host's databases folder and both kinds of
 * connection open one file. Call it before the app touches its database, in every test (each
 * test has its own folder) and at the start. Needs write access to /data (root, as in CI).
 * It also drops DataBaseHelper's singleton, which outlives a test and holds the last one's context.
 */
public final class HostDatabase {

    public static final String DEVICE_DIR = "/data/data/com.garsalin.diets.view/databases";

    private HostDatabase() {
    }

    public static void link(Context context) {
        try {
            // Cleared by reflection. A renamed field fails here instead of leaving a helper bound
            // to an earlier test's context.
            Field helper = DataBaseHelper.class.getDeclaredField("mDBHelper");
            helper.setAccessible(true);
            helper.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // This test's databases folder, the one SQLiteOpenHelper opens.
        File hostDir = context.getDatabasePath("DietsDB").getParentFile();
        Path device = Paths.get(DEVICE_DIR);
        try {
            Files.createDirectories(hostDir.toPath());
            // Creates /data/data/com.garsalin.diets.view so the link has a folder to live in.
            Files.createDirectories(device.getParent());
            // an old link (or an empty folder) goes; the folder it pointed at stays
            Files.deleteIfExists(device);
            // The target is absolute because a relative one would resolve against the link's own
            // folder.
            Files.createSymbolicLink(device, hostDir.toPath().toAbsolutePath());
        } catch (IOException e) {
            throw new UncheckedIOException("cannot link " + DEVICE_DIR + " to " + hostDir, e);
        }
    }
}
