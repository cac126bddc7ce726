/*
 * Manages one SQLite file at DB_PATH plus DB_NAME holding diet plans, foods, weight records, tips,
 * shopping lists and a saved copy of user preferences. The file is not built by SQL:
 * createDataBase copies it from the app assets and createDatabaseFromSDCard from a backup file,
 * each only when no readable database is already there. Most other public methods open the shared
 * myDataBase handle, run one query or write, copy rows into singleton models or return a value,
 * close the handle, then report through ObserverObject callbacks. Methods returning a Cursor leave
 * the handle open, calls must not overlap, and openDataBase needs getInstance to have run.
 */
package com.garsalin.diets.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.garsalin.common.util.StringHelper;
import com.garsalin.diets.common.ObserverObject;
import com.garsalin.diets.common.StaticPreferences;
import com.garsalin.diets.view.PickFoodView;
import com.belrino.model.BackupModel;
import com.belrino.model.CurrentDietModel;
import com.belrino.model.DayDietModel;
import com.belrino.model.DietPlanModel;
import com.belrino.model.DietPlansModel;
import com.belrino.model.DietTipsModel;
import com.belrino.model.FoodItemModel;
import com.belrino.model.ProfileModel;
import com.belrino.model.ShoppingListModel;
import com.belrino.model.ShoppingModel;
import com.belrino.model.WeightEditModel;
import com.belrino.model.WeightRecordListModel;
import com.belrino.model.WeightRecordModel;
import com.belrino.model.WeightUpdateModel;
import com.belrino.model.WeightUpdatesModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Reached through getInstance; every method shares the myDataBase field, so the handle one method
 * opens is the one the next method sees until close() runs.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "DatabaseHelper";
    // data base name on device
    public static final String DB_NAME = "DietsDB";
    // table names
    private static final String DIET_PLAN_TABLE = "DietPlan", WEIGHT_UPDATES_TABLE = "WeightUpdates", FOOD_TABLE = "FoodTable", TIP_TABLE = "DietTip", SHOPPING_LIST_TABLE = "ShoppingList", SHOPPING_LIST_CURRENT_TABLE = "CurrentShoppingList", FOOD_DIET = "FoodDiet", DIET_NAME_TABLE = "DietName", BACKUP_DATA = "BackupData";
    // columns for weight
    private static final String KEY_ROWID = "_id", WEIGHT = "weight", TIME = "time", NOTES = "notes";
    // columns for diets
    public static final String BREAKFAST = "breakfast", SNACK1 = "snack1",
            LUNCH = "lunch", SNACK2 = "snack2", DINNER = "dinner";
    /**
     * Filter column for ShoppingList rows; FoodDiet and DietName are filtered on the Week column
     * instead.
     */
    private static final String WEEK_ID = "week_id";
    // columns for food table
    private static final String NAME = "name", CATEGORY = "category",
            CALORIES = "calories", CARBS = "carbs", PROTEIN = "protein",
            FAT = "fat", SUGAR = "sugar", FIBRE = "fibre", QUANTITY = "quantity",
            CATEGORY_ID = "category_id", VEGETARIAN = "Vegetarian", TIP = "tip",
            MOOD = "mood", DEFAULT_IMPERIAL = "default_quantity_imperial",
            DEFAULT_METRIC = "default_quantity_metric", UNIT_IMPERIAL = "unit_imperial",
            UNIT_METRIC = "unit_metric", FOOD_ID = "food_id", SHOPPING_NAME = "shopping_name",
            WEEK = "Week";
    // columns for shopping list
    private static final String QUANTITY_METRIC = "quantity_metric", QUANTITY_IMPERIAL = "quantity_imperial", ITEM = "item", UNIT = "unit", CHECKED = "checked";
    // columns for tips table
    private static final String NUMBER = "Number";
    // database version
    private static final int DATABASE_VERSION = 1;
    // database path
    // this is the folder in which the database will exist on the device
    public static final String DB_PATH = "/data/data/"
            + "com.garsalin.diets.view" + "/databases/";

    // these are the internal strings for sqlite
    private static final String AND = " AND ";
    /**
     * Joined without spaces, so a filter reads like "Week=3"; the value appended after it is
     * placed straight into the SQL text.
     */
    private static final String EQUALS = "=";
    /**
     * Used for the weight-time range; SQL BETWEEN includes both end values.
     */
    private static final String BETWEEN = " BETWEEN ";
    private static final String WHERE = " WHERE ";
    private static final String DELETE_FROM = "DELETE FROM ";

    /**
     * The current connection; openReadDB, openOldFashionDB and openDataBase each overwrite it, and
     * close() closes whichever one it holds at that moment.
     */
    private SQLiteDatabase myDataBase;
    /**
     * Kept for opening the asset copy and for Context.deleteDatabase.
     */
    private final Context myContext;
    /**
     * The single instance handed out by getInstance; openDataBase calls getWritableDatabase on
     * this field.
     */
    private static DataBaseHelper mDBHelper;

    // retry counters for failed queries
    private int retryDietPlan = 0;
    /**
     * Shared by fetchWeightRecords(boolean) and findWeightRecord; raised on entry and reset to 0
     * on success, so a SQLiteException allows one extra attempt: the first call makes it 1, the
     * retry makes it 2, and 2 < 2 stops further retries.
     */
    private int retryFetchWeights = 0;
    /**
     * Raised on each insertWeight call and set back to 0 after a successful insert.
     */
    private int retryInsertWeight = 0;


    /**
     * The version passed is DATABASE_VERSION, so onUpgrade only runs if that constant is
     * raised.
     */
    private DataBaseHelper(Context context) {
          // No CursorFactory is passed, so query cursors are the platform default.
          super(context, DB_NAME, null, DATABASE_VERSION);
          myContext = context;
        }

    /**
     * Creates the instance on first use; the Context passed on that first call is the one kept,
     * and contexts passed later are ignored.
     */
    public static DataBaseHelper getInstance(Context ctx) {

    if (mDBHelper == null) {
      mDBHelper = new DataBaseHelper(ctx);
    }
    return mDBHelper;
  }

    /**
     * Creates a empty database on the system and fills it with the backup
     * database from the SDCard
     */
    public void createDatabaseFromSDCard() throws IOException {

        // A file that opens read-only counts as present, so an existing database is not
        // overwritten here.
        boolean dbExist = checkDataBase();

        if (!dbExist) {
            // getReadableDatabase has the helper create an empty database first;
            // copyDataBaseFromSDCard then writes the backup's bytes over DB_PATH plus DB_NAME.
            getReadableDatabase();
            copyDataBaseFromSDCard();
            Log.d(TAG, "success, DB created from sdcard");
        }

    }

    /**
     * Copies the backup database file from the SDCard to the just created
     * empty database in the system folder, from where it can be accessed and
     * handled. This is done by transferring byte stream.
     */
    private void copyDataBaseFromSDCard() throws IOException {

        // BackupData.getDBFile supplies the source; a null result is turned into an IOException
        // with no message, the same exception type a failed read produces.
        File file = BackupData.getDBFile();

        if(file == null) {
            throw new IOException();
        }

        // Opened before the try, so a failed open leaves nothing to close; the nested try blocks
        // close the output first and the input last, even when a write throws.
        InputStream is = new FileInputStream(file);
        try {
            // Path to the just created empty db
            String outFileName = DB_PATH + DB_NAME;

            // Open the empty db as the output stream
            OutputStream myOutput = new FileOutputStream(outFileName);
            try {
                // transfer bytes from the inputfile to the outputfile
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at end of stream; a 2500-byte file is copied as 1024, 1024 and
                // 452 bytes, and only the counted bytes of each buffer are written.
                while ((length = is.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }

                myOutput.flush();
            } finally {
                // Close the streams
                myOutput.close();
            }
        } finally {
            is.close();
        }

    }

    /**
     * Creates a empty database on the system and rewrites it with your own
     * database.
     */
    public void createDataBase() throws IOException {

        // Same presence test as the backup path; if a database already opens, the asset is not
        // copied again, so a newer asset does not replace an existing file.
        boolean dbExist = checkDataBase();

        if (!dbExist) {
            getReadableDatabase();
            try {
                copyDataBase();
                Log.d(TAG, "success, DB created");

            } catch (IOException e) {
                // The IOException becomes an Error, which is unchecked, so it passes the method's
                // throws IOException clause and any caller's catch of Exception.
                throw new Error("Error copying database");
            }
        }

    }

    /**
     * Check if the database already exist to avoid re-copying the file each
     * time
     */
    private boolean checkDataBase() {

        // Stays null when the open throws, and that null is what marks the database as missing.
        SQLiteDatabase checkDB = null;
        try {
            // Any failure to open read-only, including a file that exists but is not a valid
            // database, lands in the catch and is reported as not present.
            checkDB = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,
                    SQLiteDatabase.OPEN_READONLY);

        } catch (SQLiteException e) {
            /*
             * database doesn't exist yet - it is okay - it can be created from
             * the assets folder
             */
            e.printStackTrace();
        }

        if (checkDB != null) {

            // The probe connection is closed at once; it serves only the existence test.
            checkDB.close();
        }

        // True only when the read-only open succeeded.
        return checkDB == null ? false : true;
    }

    /**
     * Copies your database from your local assets-folder to the just created
     * empty database in the system folder, from where it can be accessed and
     * handled. This is done by transferring byte stream.
     */
    private void copyDataBase() throws IOException {

        // Open your local db as the input stream
        InputStream myInput = myContext.getAssets().open(DB_NAME);
        // The asset was opened under the same name as the database, DB_NAME; AssetManager.open
        // throws IOException if it is absent, which createDataBase turns into an Error.
        try {
            // Path to the just created empty db
            String outFileName = DB_PATH + DB_NAME;

            // Open the empty db as the output stream
            OutputStream myOutput = new FileOutputStream(outFileName);
            try {
                // transfer bytes from the inputfile to the outputfile
                byte[] buffer = new byte[1024];
                int length;
                // Same 1024-byte chunked copy as copyDataBaseFromSDCard.
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }

                myOutput.flush();
            } finally {
                // Close the streams
                myOutput.close();
            }
        } finally {
            myInput.close();
        }

    }

    /**
     * Opens the database file directly for reading and writing.
     *
     * @throws SQLException
     */
    public void openOldFashionDB() throws SQLException {

        // Open the database
        String myPath = DB_PATH + DB_NAME;
        // Opens the file directly for writing without the helper; insertOldWeight is its only
        // caller here.
        myDataBase = SQLiteDatabase.openDatabase(myPath, null,
                SQLiteDatabase.OPEN_READWRITE);

    }

    /*
       Opens the database connection so you can query it
     */
    public void openReadDB() throws SQLException {

        // Open the database
        String myPath = DB_PATH + DB_NAME;
        // Read-only, so an insert, update or delete on this handle throws; the query methods use
        // this open. The previous value of myDataBase is replaced, not closed.
        myDataBase = SQLiteDatabase.openDatabase(myPath, null,
                SQLiteDatabase.OPEN_READONLY);


    }

    // opens db for writing/updating
    public void openDataBase() throws SQLException {
        // Uses the singleton's helper, so this only works after getInstance has run. A failed open
        // leaves no handle behind, not the last closed one.
        myDataBase = null;
        // Unlike the two direct opens, this goes through SQLiteOpenHelper, which keeps its
        // connection and hands the same one back while it stays open.
        myDataBase = mDBHelper.getWritableDatabase();

    }

    // terminates database
    @Override
    public synchronized void close() {

        // Closes the current handle, then super.close() closes the connection the helper holds.
        // myDataBase still points at the closed object afterwards, which is why several methods
        // test isOpen() before querying.
        if (myDataBase != null)
            myDataBase.close();

        super.close();


    }

    // deletes the database file
    public boolean deleteDatabase() {
        // Context.deleteDatabase removes the file from the app's database folder and returns true
        // only when it was deleted.
        return myContext.deleteDatabase(DB_NAME);
    }

    /**
     * Creates no tables; every table used here must already exist in the copied file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Only logs; there is no migration, so raising DATABASE_VERSION alone changes no table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade");
    }

    /* !!!!!!!!!!!!!!!*** COMMIT METHODS ***!!!!!!!!!!!!!!!!!*/

    // inserts given diet into DB
    public void insertIntoDietPlan(ObserverObject callback, List<String[]> diet, int day) {

        // for modifying each day's entries (breakfast, lunch, etc)
        String[] data = {"", "", "", "", ""};

        // List i of diet becomes column i of the insert, in the order breakfast, snack1, lunch,
        // snack2, dinner; more than five lists index past data and throw
        // ArrayIndexOutOfBoundsException, while fewer leave the later columns as empty strings.
        for (int i = 0; i < diet.size(); i++) {
            // Each entry is followed by "|", so ["Oats", "Tea"] becomes "Oats|Tea|"; an empty
            // inner array leaves "".
            for (int j = 0; j < diet.get(i).length; j++) {
                // data[i] is like lunch, breakfast, etc
                // diet.get(i)[j] is each corresponding entry
                data[i] += diet.get(i)[j] + "|";
            }
        }

        Log.d(TAG, data[0] + " " + data[1] + " " + data[2] + " " + data[3] + " " + data[4]);

        // The insert runs on whatever handle is current; this method opens none, so a null
        // myDataBase ends in handleInsertError.
        commitToTable(callback, data, day);
    }


    // clears all entries in DataPlan table
    public void clearDietPlanTable() {

        // Deletes every row in one statement; the finally block closes the database whether or not
        // the delete worked.
        try {
            openDataBase();
            if (myDataBase != null) {
                myDataBase.execSQL(DELETE_FROM + DIET_PLAN_TABLE);

                Log.d(TAG, "old diet deleted");
            }

        } catch (SQLiteException ex) {
            ex.printStackTrace();
        } finally {
            close();
            Log.d(TAG, "DB closed");
        }

    }

    // commits a day's input to DB
    private void commitToTable(ObserverObject callback, String[] dataInfo, int day) {
        // A null handle means nothing was opened, so no transaction begins and only the error
        // callback runs.
        if (myDataBase != null) {


            // If reopening fails, the error callback fires and the insert stops there.
            if (!myDataBase.isOpen()) {
                try {
                    Log.d(TAG, "DB is not open - trying to open it...");
                    openDataBase();
                } catch (SQLiteException ex) {
                    Log.d(TAG, "DB not open when inserting into DataPlan");
                    ex.printStackTrace();

                    // The transaction has not begun yet, so closing and calling back is all that
                    // is needed.
                    close();

                    callback.handleInsertError();
                    return;
                }
            }

            // begin transaction
            myDataBase.beginTransaction();

            // The escaped strings are written back into the caller's array, so dataInfo holds
            // escaped text after the call; the loop expects at least five entries.
            for (int i = 0; i < 5; i++) {
                // Must replace the quotes (') to escaped marks ('') so sqlite
                // can recognize it in the database
                dataInfo[i] = replaceQuotes(dataInfo[i]);
            }

            // query for sql
            String query = "INSERT INTO " + DIET_PLAN_TABLE + " (_id, "
                    + BREAKFAST + ", " + SNACK1 + ", " + LUNCH
                    + ", " + SNACK2 + ", " + DINNER + ") " + "VALUES (" + day
                    + ", '" + dataInfo[0] + "', '" + dataInfo[1] + "', '"
                    + dataInfo[2] + "', '" + dataInfo[3] + "', '" + dataInfo[4]
                    + "')";

            // The day number becomes the row _id, so getCurrentDiet and setupCurrentDietModel,
            // which sort by _id, read the days back in day order.
            try {

                myDataBase.execSQL(query);

                Log.d(TAG, "commit successful");


                // Marking success before endTransaction is what commits the insert; on this path
                // the handle stays open.
                myDataBase.setTransactionSuccessful();
                myDataBase.endTransaction();
                callback.handleInsertSuccessful();

            } catch (SQLiteException ex) {
                Log.d(TAG, "problem inserting into DataPlan");
                ex.printStackTrace();
                // endTransaction without setTransactionSuccessful rolls the insert back before the
                // handle is closed.
                if (myDataBase != null)
                    myDataBase.endTransaction();
                close();

                callback.handleInsertError();
            }


        } else {
            Log.d(TAG, "DB is null");
            close();
            callback.handleInsertError();
        }
    }

    // commits weight record update
    public void insertWeight(ObserverObject callback, long id, double weight, long time, String notes) {

        retryInsertWeight++;

        try {
            // Writable open through the helper; a SQLiteException here skips to the catch and
            // gives handleInsertError.
            openDataBase();

            if (myDataBase != null) {

                // Only true if the handle came back closed; the open is tried once more.
                if (!myDataBase.isOpen()) {
                    openDataBase();
                }

                // Notes are escaped for the quoted SQL literal; a null notes value throws
                // NullPointerException in replaceQuotes, which the SQLiteException catch does not
                // handle.
                String s = replaceQuotes(notes);

                Log.d(TAG, "notes " + s);

                // query for sql
                String query = "INSERT INTO " + WEIGHT_UPDATES_TABLE + " ("
                        + KEY_ROWID + ", " + WEIGHT + ", " + TIME + ", "
                        + NOTES + ") " + "VALUES (" + id + ", " + weight + ", " + time + ", '" + s
                        + "')";

                // Runs without an explicit transaction, so SQLite commits this single statement by
                // itself.
                myDataBase.execSQL(query);

                Log.d(TAG, "commit successful");
                retryInsertWeight = 0;
                // Closed before the callback fires, so a handler that queries again opens a fresh
                // handle.
                close();

                callback.handleInsertSuccessful();

            } else {
                Log.d(TAG, "DB is null");
                callback.handleInsertError();
            }

        } catch (SQLiteException ex) {
            Log.d(TAG, "problem inserting into WeightUpdates");
            ex.printStackTrace();

            close();

            callback.handleInsertError();
        }

    }


    // commits weight record update
    public void insertOldWeight(ObserverObject callback, long id, double weight, long time) {

        try {
            // Uses the direct read-write open instead of the helper, and leaves the notes column
            // out of the insert.
            openOldFashionDB();

            if (myDataBase != null) {


                // query for sql
                String query = "INSERT INTO " + WEIGHT_UPDATES_TABLE + " ("
                        + KEY_ROWID + ", " + WEIGHT + ", " + TIME + ") "
                        + "VALUES (" + id + ", " + weight + ", " + time + ")";

                // On success the database is closed before calling back, as in insertWeight.
                myDataBase.execSQL(query);

                Log.d(TAG, "commit successful");


                close();

                callback.handleInsertSuccessful();

            } else {
                Log.d(TAG, "DB is null");
                callback.handleInsertError();
            }

        } catch (SQLiteException ex) {
            Log.d(TAG, "problem inserting into WeightUpdates");
            ex.printStackTrace();

            close();

            callback.handleInsertError();
        }

    }



    /*!!!!!!!!!***QUERY METHODS***!!!!!!!!!!!!!!!*/

    public Cursor getCurrentDiet() {

        // Returns the cursor with the database still open; the caller closes the cursor and then
        // this helper. Rows come sorted by _id, the day number written by commitToTable.
        try {
            Cursor mCursor = null;
            openReadDB();

            if (myDataBase != null) {
                mCursor = myDataBase.query(false, DIET_PLAN_TABLE, new String[]{
                        BREAKFAST, SNACK1, LUNCH, SNACK2, DINNER}, null, null,
                        null, null, KEY_ROWID + " ASC", null);
            }

            // Null when the handle was null, which the caller cannot tell apart from a failed
            // open.
            return mCursor;

        } catch (SQLiteException e) {
            Log.e(TAG, "SQLiteException");

            close();
            return null;
        }
    }


    /**
     * Puts newRecord at position whereInArray of recordArray, rejoins the array with "|" and
     * writes it into column section of the DietPlan row with that _id. Example: ["Eggs", "Toast"],
     * index 1, "Bagel" gives "Eggs|Bagel|". Returns true once update runs without throwing, even
     * when no row has that id, and leaves the database open.
     */
    public boolean updateRecord(String newRecord, String[] recordArray, String section, final int whereInArray, final int id) {
        boolean check = false;

        try {
            // A failed open is only printed; openDataBase has already set the handle to null, so
            // the null test below returns false.
            openDataBase();
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }
        if (myDataBase != null) {

            // replace the entry at the given position
            recordArray[whereInArray] = newRecord;

            String newValue = "";

            ContentValues updateItem = new ContentValues();

            myDataBase.beginTransaction();


            // add break format to keep the same structure for each entry
            for (int i = 0; i < recordArray.length; i++) {
                // Builds the same pipe-terminated format that insertIntoDietPlan writes.
                newValue += recordArray[i] + "|";

            }

            // now update table
            try {
                // section is used as the column name as given, so it must be one of the public
                // BREAKFAST to DINNER names.
                updateItem.put(section, newValue);

                // The count of updated rows is not checked.
                myDataBase.update(DIET_PLAN_TABLE, updateItem, KEY_ROWID + EQUALS + id, null);

                myDataBase.setTransactionSuccessful();

                Log.d(TAG, "updated successfully in " + section);

                check = true;


            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {

                // endTransaction commits only when setTransactionSuccessful ran; an exception from
                // update leaves it unset and the change rolls back.
                myDataBase.endTransaction();

            }

        }


        return check;
    }

    /**
     * Returns the five meal columns of the FoodDiet rows whose Week matches; the database stays
     * open for the caller, and a SQLiteException yields null.
     */
    public Cursor getCursorDiet(int week) {

        Cursor c = null;

        try {
            openReadDB();

            if (myDataBase != null)

                c = myDataBase.query(false, FOOD_DIET, new String[]{
                                BREAKFAST, SNACK1, LUNCH, SNACK2, DINNER}, WEEK + EQUALS + week, null,
                        null, null, null, null);

        } catch (SQLiteException e) {
            close();
            e.printStackTrace();
        }

        return c;
    }

    /**
     * The name is bound as a ? argument, so quotes in it need no escaping; String.valueOf turns a
     * null name into the text "null".
     */
    public Cursor getCursorNutritionInfo(String name) {

        try {
            Cursor mCursor = null;
            openReadDB();

            if (myDataBase != null) {
                mCursor = myDataBase.query(false, FOOD_TABLE, new String[]{
                                CALORIES, CARBS, PROTEIN, FAT, SUGAR,
                                FIBRE, QUANTITY}, NAME + EQUALS + "?", new String[]{String.valueOf(name)},
                        null, null, null, null);
            }

            return mCursor;

        } catch (SQLiteException e) {
            Log.e(TAG, "SQLiteException");

            close();
            return null;
        }
    }

    /**
     * openDataBase sits outside any try, so a failed open throws SQLiteException to the caller.
     * Finds the named food's category_id, stores it in PickFoodView.CATEGORY, and returns
     * queryCategory's cursor on the still-open handle.
     */
    public Cursor getCommonCategory(String aName, boolean isVegetarian) {

        openDataBase();
        if (myDataBase != null) {
            Cursor mCursor = null;
            // Stays 0 when the name is not found, so an unknown food lists category 0.
            int id = 0;
            String idText = null;

            try {
                mCursor = myDataBase.query(false, FOOD_TABLE, new String[]{
                                CATEGORY_ID}, NAME + EQUALS + "?",
                        new String[]{String.valueOf(aName)}, null, null, null, null);

            } catch (SQLiteException ex) {

                ex.printStackTrace();
                close();
                return null;
            }

            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                idText = mCursor.getString(0);


                try {
                    // category_id is read as text and parsed here; a value that is not an integer
                    // closes everything and returns null. Example: "7" parses to 7 and becomes 6
                    // below, so a food in category 7 gets the list for category 6.
                    id = Integer.parseInt(idText);
                    // keep things consistent
                    if (id == 7)
                        id = 6;
                } catch (NumberFormatException e) {
                    mCursor.close();
                    close();
                    return null;
                }

                mCursor.close();
            } else if (mCursor != null) {
                mCursor.close();
            }


            // store in static variable
            PickFoodView.CATEGORY = id;
            // get corresponding category

            return queryCategory(id, isVegetarian);


        }

        return null;
    }

    // query a category item
    private Cursor queryCategory(int id, boolean isVegetarian) {

        // Uses myDataBase as the caller left it open; the cursor is returned unclosed, sorted by
        // name.
        try {
            Cursor mCursor;

            // In vegetarian mode only rows whose Vegetarian column equals v are kept.
            if (isVegetarian) {

                // only select vegetarian foods
                String vegChoice = "v";

                // if opearting here, then app is on vegetarian mode
                mCursor = myDataBase.query(false, FOOD_TABLE, new String[]{
                                NAME}, CATEGORY_ID + EQUALS + id + AND + VEGETARIAN + "=\"" + vegChoice + "\"",
                        null, null, null, NAME + " ASC", null);
            } else {
                // app is not on vegetarian mode
                mCursor = myDataBase.query(false, FOOD_TABLE, new String[]{
                                NAME}, CATEGORY_ID + EQUALS + id, null, null,
                        null, NAME + " ASC", null);
            }

            return mCursor;


        } catch (SQLiteException e) {
            Log.e(TAG, "SQLiteException");

            close();
            return null;
        }
    }

    /**
     * BETWEEN includes both ends, so from 1000 and to 2000 match times 1000 and 2000; if from
     * exceeds to no rows match, and the callback still gets documentParsed with an empty list.
     */
    public void fetchWeightRecords(ObserverObject callback, long from, long to) {

        try {
            openReadDB();

            if (myDataBase != null) {
                Cursor mCursor = myDataBase.query(false, WEIGHT_UPDATES_TABLE, new String[]{
                                WEIGHT, TIME, NOTES}, TIME + BETWEEN + from + AND + to,
                        null, null, null, TIME + " ASC", null);

                proccessWeightCursor(callback, mCursor);

            } else {
                close();
                callback.documentParsedError(null);
            }

        } catch (SQLiteException ex) {
            close();
            callback.documentParsedError(ex);
        }
    }

    /**
     * Reads every weight row sorted by time in the chosen direction; a SQLiteException closes the
     * handle and calls this method again, once, before reporting the error.
     */
    public void fetchWeightRecords(ObserverObject callback, boolean ascending) {

        // Shared with findWeightRecord; see the field for how the count limits retries.
        retryFetchWeights++;

        String order;


        if (ascending)
            order = " ASC";
        else
            order = " DESC";


        try {
            openReadDB();

            if (myDataBase != null) {

                // Only true if the handle came back closed; the open is tried once more.
                if (!myDataBase.isOpen()) {
                    openReadDB();
                }

                Cursor mCursor = myDataBase.query(false, WEIGHT_UPDATES_TABLE, new String[]{
                                WEIGHT, TIME, NOTES}, null,
                        null, null, null, TIME + order, null);

                retryFetchWeights = 0;

                proccessWeightCursor(callback, mCursor);
            } else {
                callback.documentParsedError(null);
            }

        } catch (SQLiteException ex) {
            close();

            // One retry: this call raised the count to 1, the retry raises it to 2, and a second
            // failure resets it and reports the exception.
            if (retryFetchWeights < 2) {
                Log.d(TAG, "retrying");
                fetchWeightRecords(callback, ascending);
            } else {
                retryFetchWeights = 0;
                callback.documentParsedError(ex);
            }

        }

    }


    /**
     * Clears the shared WeightRecordListModel, then adds one record per row in cursor order. An
     * empty cursor gives an empty list but still counts as success; only a null cursor gives
     * documentParsedError.
     */
    private void proccessWeightCursor(ObserverObject callback, Cursor c) {

        if (c != null) {
            // On an empty cursor moveToFirst returns false and the loop runs zero times, so no
            // column is read.
            c.moveToFirst();

            WeightRecordListModel.reset();

            WeightRecordListModel model = WeightRecordListModel.getInstance();

            // format: weight, time, notes
            for (int i = 0; i < c.getCount(); i++) {


                // getFloat narrows the stored weight to float.
                float w = c.getFloat(0);
                long t = c.getLong(1);
                String notes = c.getString(2);


                WeightRecordModel wModel = new WeightRecordModel();

                wModel.setWeight(w);
                wModel.setTime(t);
                wModel.setNotes(notes);

                c.moveToNext();

                Log.d(TAG, "" + wModel.getWeight());

                model.addWeightRecord(wModel);
            }

            // Cursor and database are closed before the callback, so its handler sees the finished
            // model.
            c.close();
            close();

            callback.documentParsed();

        } else {
            close();
            callback.documentParsedError(null);
        }
    }

    /**
     * Matches the time column against id, so the record is found by its timestamp; the first
     * matching row goes into the reset WeightEditModel, and no match gives
     * documentParsedError(null).
     */
    public void findWeightRecord(long id, ObserverObject callback) {

        retryFetchWeights++;

        try {
            openReadDB();
            if (myDataBase != null) {


                if (!myDataBase.isOpen()) {
                    openReadDB();
                }

                // get weights
                Cursor mCursor = myDataBase.query(false, WEIGHT_UPDATES_TABLE, new String[]{
                                WEIGHT, TIME, NOTES}, TIME + EQUALS + id, null, null, null,
                        null, null);

                // The count test guards the reads below; on an empty cursor getFloat would throw.
                if (mCursor != null && mCursor.getCount() > 0) {
                    mCursor.moveToFirst();


                    WeightEditModel.reset();

                    WeightEditModel model = WeightEditModel.getInstance();


                    // format: weight, time, notes
                    float w = mCursor.getFloat(0);
                    long t = mCursor.getLong(1);
                    String notes = mCursor.getString(2);

                    model.setTime(t);

                    model.setWeight(w);
                    model.setNotes(notes);

                    mCursor.close();
                    close();

                    retryFetchWeights = 0;

                    callback.documentParsed();

                } else {
                    if (mCursor != null)
                        mCursor.close();
                    close();
                    callback.documentParsedError(null);
                }

            } else {
                close();
                callback.documentParsedError(null);
            }
        } catch (SQLiteException ex) {
            Log.e(TAG, "SQLiteException");

            close();

            // Retries once, like fetchWeightRecords; the count is reset only on success.
            if (retryFetchWeights < 2) {
                findWeightRecord(id, callback);
            } else {
                callback.documentParsedError(ex);
            }
        }
    }

    /**
     * Deletes by _id; a delete that matches no row still reports handleDeleteSuccessful.
     */
    public void deleteWeightRecord(ObserverObject callback, long id) {

        try {

            openDataBase();

            if (myDataBase != null) {

                String query = DELETE_FROM + WEIGHT_UPDATES_TABLE + WHERE + KEY_ROWID + EQUALS + id;
                myDataBase.execSQL(query);

                Log.d(TAG, "Row successfully deleted");

                close();


                callback.handleDeleteSuccessful();
            } else {
                close();
                callback.handleDeleteError();
            }

        } catch (SQLiteException ex) {

            Log.e(TAG, "Error deleting from WeightUpdates");
            close();

            ex.printStackTrace();
            callback.handleDeleteError();

        }

    }

    /**
     * Rewrites the row whose _id is id, setting both _id and time to newTime, so the row's key
     * follows its new timestamp. The outcome goes to handleInsertSuccessful or handleInsertError,
     * but a null handle calls documentParsedError instead.
     */
    public void updateWeightRecord(ObserverObject callback, long id, long newTime, float newWeight, String notes) {

        try {
            openDataBase();
        } catch (SQLiteException ex) {
            // After a failed open only close() runs; openDataBase has already cleared the handle,
            // so the null branch below takes over.
            close();
        }

        if (myDataBase != null) {


            ContentValues updateItem = new ContentValues();

            myDataBase.beginTransaction();

            boolean updated = false;

            // now update table
            try {
                updateItem.put(KEY_ROWID, newTime);
                updateItem.put(TIME, newTime);
                updateItem.put(WEIGHT, newWeight);
                updateItem.put(NOTES, notes);

                myDataBase.update(WEIGHT_UPDATES_TABLE, updateItem, KEY_ROWID + EQUALS + id, null);

                myDataBase.setTransactionSuccessful();

                Log.d(TAG, "updated successfully");

                updated = true;

            } catch (SQLiteException ex) {
                ex.printStackTrace();

            } finally {

                // Ending the transaction, closing and calling back all sit in finally, so one of
                // the two insert callbacks fires whenever the handle was not null.
                myDataBase.endTransaction();

                close();

                if (updated)
                    callback.handleInsertSuccessful();
                else
                    callback.handleInsertError();
            }

        } else {
            close();
            callback.documentParsedError(null);
        }


    }

    /**
     * Returns the largest time in WeightUpdates, read from column index 1 of the descending query,
     * or 0 when the table is empty, the handle is null or the query throws.
     */
    public long getLastTime() {

        long time = 0;

        try {

            openReadDB();

            if (myDataBase != null) {

                Cursor mCursor = myDataBase.query(false, WEIGHT_UPDATES_TABLE, new String[]{
                        WEIGHT, TIME}, null, null, null, null, TIME + " DESC", null);

                if (mCursor != null && mCursor.getCount() > 0) {
                    // With the descending sort the first row carries the newest time.
                    mCursor.moveToFirst();
                    time = mCursor.getLong(1);
                    mCursor.close();
                    close();
                } else {

                    if (mCursor != null)
                        mCursor.close();
                    close();
                }

            } else {
                close();

                time = 0;
            }

        } catch (SQLiteException ex) {
            ex.printStackTrace();
            close();


            time = 0;
        }

        return time;
    }

    /**
     * Returns the oldest weight time, or 0 when empty or on error.
     */
    public long getFirstTime() {

        long time = 0;


        try {

            openReadDB();

            if (myDataBase != null) {

                Cursor mCursor = myDataBase.query(false, WEIGHT_UPDATES_TABLE, new String[]{
                        WEIGHT, TIME}, null, null, null, null, TIME + " ASC", null);

                // The ascending sort puts the earliest time first, mirroring getLastTime.
                if (mCursor != null && mCursor.getCount() > 0) {
                    mCursor.moveToFirst();
                    time = mCursor.getLong(1);

                    mCursor.close();
                    close();

                } else {
                    if (mCursor != null)
                        mCursor.close();
                    close();
                    time = 0;
                }

            } else {
                close();

                time = 0;
            }

        } catch (SQLiteException ex) {
            ex.printStackTrace();
            close();


            time = 0;
        }

        return time;
    }


    /**
     * Builds a WeightRecordModel from the newest row by time; returns null when there are no rows,
     * the open fails or the query throws.
     */
    public WeightRecordModel getLastWeightRecord() {

        WeightRecordModel model = null;
        Cursor mCursor;

        try {

            openReadDB();

        } catch (SQLiteException e) {
            close();
            return null;
        }

        if (myDataBase != null) {


            // get weights
            try {

                // Only true if the handle came back closed; the open is tried once more.
                if (!myDataBase.isOpen()) {
                    openReadDB();
                }

                mCursor = myDataBase.query(false, WEIGHT_UPDATES_TABLE, new String[]{
                        WEIGHT, TIME, NOTES}, null, null, null, null, TIME + " DESC", null);

            } catch (SQLiteException e) {

                Log.e(TAG, "SQLiteException");
                close();
                return null;
            }

            // A count of 0 means no weights are stored; null is then returned after closing.
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();

                float weight = mCursor.getFloat(0);
                long time = mCursor.getLong(1);
                String notes = mCursor.getString(2);

                model = new WeightRecordModel();
                model.setTime(time);
                model.setWeight(weight);
                model.setNotes(notes);

                mCursor.close();
                close();
            } else {
                Log.d(TAG, "getLastWeight, no records");


                if (mCursor != null)
                    mCursor.close();

                close();
            }

        } else {
            close();
        }


        return model;
    }

    // gets last weight
    public void updateProfileModel() {

        // Copies the newest weight and its time into the ProfileModel singleton; with no rows or
        // on error the profile keeps its current values.
        try {
            openReadDB();

            Cursor mCursor;

            if (myDataBase != null) {


                // get weights
                mCursor = myDataBase.query(false, WEIGHT_UPDATES_TABLE, new String[]{
                        WEIGHT, TIME}, null, null, null, null, TIME + " DESC", null);

                if (mCursor != null && mCursor.getCount() > 0) {
                    mCursor.moveToFirst();

                    float weight = mCursor.getFloat(0);
                    long time = mCursor.getLong(1);

                    ProfileModel.getInstance().setWeight(weight);
                    ProfileModel.getInstance().setWeighTime(time);
                    mCursor.close();
                    close();
                } else {
                    close();
                }

            } else {
                close();
            }
        } catch (SQLiteException ex) {
            ex.printStackTrace();
            close();
        }
    }


    /**
     * Reloads WeightUpdatesModel with every row as id, weight and time in ascending time order.
     * Returns true whenever a cursor came back, including for an empty table, and false when the
     * handle or the query fails.
     */
    public boolean populateWeightUpdates() {

        boolean check = false;

        try {
            openReadDB();

            if (myDataBase != null) {

                if (!myDataBase.isOpen()) {
                    openReadDB();
                }

                Cursor mCursor;

                // get weights
                mCursor = myDataBase.query(false, WEIGHT_UPDATES_TABLE, new String[]{
                        KEY_ROWID, WEIGHT, TIME}, null, null, null, null, TIME + " ASC", null);

                if (mCursor != null) {
                    mCursor.moveToFirst();

                    // The reset happens only once a cursor exists, so a failed query leaves the
                    // previous list intact.
                    WeightUpdatesModel.reset();

                    for (int i = 0; i < mCursor.getCount(); i++) {
                        WeightUpdateModel model = new WeightUpdateModel();

                        long id = mCursor.getLong(0);
                        float weight = mCursor.getFloat(1);
                        long time = mCursor.getLong(2);

                        model.setId(id);
                        model.setWeight(weight);
                        model.setTime(time);

                        WeightUpdatesModel.getInstance().addWeightUpdateModel(model);

                        mCursor.moveToNext();
                    }

                    Log.d(TAG, WeightUpdatesModel.getInstance().getWeightUpdates().size() + " records");

                    mCursor.close();
                    close();
                    check = true;
                } else {
                    check = false;

                }
            } else {
                check = false;

            }
        } catch (SQLiteException ex) {
            close();
            check = false;
        }

        return check;
    }

    /**
     * Inserts every item in one transaction: if any statement throws, endTransaction rolls back
     * the earlier inserts of the list too, so either all rows are stored or none. An empty list
     * commits nothing and returns true; a failed open returns false.
     */
    public boolean insertIntoWeightUpdates(List<WeightUpdateModel> list) {

        boolean check = false;

        try {
            openDataBase();
        } catch (SQLiteException ex) {
            close();
            return check;
        }

        if (myDataBase != null) {

            if (!myDataBase.isOpen()) {
                openDataBase();
            }

            myDataBase.beginTransaction();

            try {
                for (WeightUpdateModel wum : list) {
                    long id = wum.getId();
                    float weight = wum.getWeight();
                    long time = wum.getTime();


                    // The _id comes from the model, so rows keep the ids they had when
                    // populateWeightUpdates read them.
                    myDataBase.execSQL("INSERT INTO " + WEIGHT_UPDATES_TABLE + " (" + KEY_ROWID + ", " + WEIGHT + ", " + TIME + ") VALUES (" + id + ", " + weight + ", " + time + ")");
                }

                myDataBase.setTransactionSuccessful();
                Log.d(TAG, "successfully commited");
                myDataBase.endTransaction();
                close();
                check = true;
            } catch (SQLiteException ex) {
                myDataBase.endTransaction();
                close();
                ex.printStackTrace();
            }
        }

        return check;
    }

    /**
     * Returns the Tip text whose Number equals index: an empty string when no row matches or the
     * handle is null, and null when any exception is thrown, so callers must check both.
     */
    public String getTip(int index) {

        Cursor mCursor = null;

        try {
            openReadDB();
            if (myDataBase != null) {

                // get tip
                mCursor = myDataBase.query(false, TIP_TABLE, new String[]{
                        "Tip"}, NUMBER + EQUALS + index, null, null, null,
                        null, null);

                // An index with no tip row takes the else branch and yields "".
                if (mCursor != null && mCursor.getCount() > 0) {
                    mCursor.moveToFirst();

                    String s = mCursor.getString(0);

                    mCursor.close();
                    close();

                    return s;
                } else {
                    close();

                    return "";
                }

            } else {
                close();

                return "";
            }
        } catch (Exception ex) {
            if (mCursor != null)
                mCursor.close();
            close();

            return null;
        }
    }

    /**
     * Loads the (number, tip) rows into the reset DietTipsModel and returns how many rows were
     * read; any exception returns 0.
     */
    public int getTotalTips() {

        int records = 0;

        try {

            openReadDB();
            if (myDataBase != null) {

                // distinct is true, so rows identical in both columns are counted once.
                Cursor mCursor = myDataBase.query(true, TIP_TABLE, new String[]{
                        "number", TIP}, null, null, null, null,
                        null, null);

                if (mCursor != null) {
                    mCursor.moveToFirst();

                    records = mCursor.getCount();

                    DietTipsModel.reset();
                    DietTipsModel model = DietTipsModel.getInstance();

                    for (int i = 0; i < records; i++) {

                        // This inner loop reads the same row twice, so addTip receives each number
                        // and text two times.
                        for (int j = 0; j < 2; j++) {
                            int n = mCursor.getInt(0);
                            String s = mCursor.getString(1);

                            model.addTip(n, s);

                        }

                        mCursor.moveToNext();
                    }

                    mCursor.close();
                    close();

                } else {
                    records = 0;
                }

            } else {
                records = 0;
            }
        } catch (SQLiteException ex) {
            Log.e(TAG, "Error getting total tips");
            ex.printStackTrace();
            records = 0;
        } catch (Exception ex) {
            ex.printStackTrace();

            records = 0;

        }


        return records;
    }

    /**
     * Returns the tip column of the FoodTable row with this name, or null when there is no such
     * row, no handle, or a query error.
     */
    public String getPortionDetails(String aName) {

        try {
            openReadDB();
            if (myDataBase != null) {

                // get portion details
                Cursor mCursor = myDataBase.query(false, FOOD_TABLE, new String[]{
                                TIP}, NAME + EQUALS + "?", new String[]{String.valueOf(aName)},
                        null, null, null, null);

                if (mCursor != null && mCursor.getCount() > 0) {
                    mCursor.moveToFirst();

                    String s = mCursor.getString(0);

                    mCursor.close();
                    close();

                    return s;
                } else {
                    close();

                    return null;

                }
            } else {
                close();

                return null;
            }
        } catch (SQLiteException ex) {
            Log.e(TAG, "Error getting portions");
            close();

            return null;
        }
    }

    /**
     * Returns the _id of the named food; 0 stands for not found, no handle and error alike.
     */
    public int getFoodItemId(String aName) {

        try {
            openReadDB();
            if (myDataBase != null) {

                // get food id
                Cursor mCursor = myDataBase.query(false, FOOD_TABLE, new String[]{
                                KEY_ROWID}, NAME + EQUALS + "?", new String[]{String.valueOf(aName)},
                        null, null, null, null);

                if (mCursor != null && mCursor.getCount() > 0) {
                    mCursor.moveToFirst();

                    int id = mCursor.getInt(0);

                    mCursor.close();
                    close();

                    return id;
                } else {
                    close();

                    return 0;

                }

            } else {
                close();

                return 0;
            }

        } catch (SQLiteException ex) {
            Log.e(TAG, "Error getting food id");
            close();

            return 0;
        }
    }

    /**
     * Copies _id, unit, both default quantities and the shopping name of the named food into a new
     * FoodItemModel, or returns null. Indexes 0 to 4 follow the projection order, so the two must
     * change together.
     */
    public FoodItemModel getFoodItem(String aName) {

        try {
            openReadDB();
            if (myDataBase != null) {

                // get food item
                Cursor mCursor = myDataBase.query(false, FOOD_TABLE,
                        new String[]{KEY_ROWID, UNIT, DEFAULT_IMPERIAL, DEFAULT_METRIC, SHOPPING_NAME}, NAME + EQUALS + "?",
                        new String[]{String.valueOf(aName)}, null, null, null, null);

                if (mCursor != null && mCursor.getCount() > 0) {
                    mCursor.moveToFirst();

                    FoodItemModel model = new FoodItemModel();
                    model.setId(mCursor.getInt(0));
                    model.setUnit(mCursor.getString(1));
                    model.setDefaultImperial(mCursor.getDouble(2));
                    model.setDefaultMetric(mCursor.getDouble(3));
                    model.setShoppingName(mCursor.getString(4));

                    mCursor.close();
                    close();

                    return model;
                } else {
                    close();

                    return null;

                }
            } else {
                close();

                return null;
            }
        } catch (SQLiteException ex) {
            Log.e(TAG, "Error getting food id");
            close();

            return null;
        }
    }

    /**
     * Sets mood on the DietName rows whose Week equals week, inside a transaction. If the handle
     * is null, no callback runs at all.
     */
    public void updateDietMood(ObserverObject callback, int week, int newMood) {

        try {

            openDataBase();

            if (myDataBase != null) {

                ContentValues updateItem = new ContentValues();

                myDataBase.beginTransaction();

                updateItem.put(MOOD, newMood);

                myDataBase.update(DIET_NAME_TABLE, updateItem, WEEK + EQUALS + week, null);

                myDataBase.setTransactionSuccessful();

                Log.d(TAG, "mood updated successfully");

                myDataBase.endTransaction();

                close();

                callback.handleInsertSuccessful();


            }

        } catch (SQLiteException ex) {
            ex.printStackTrace();
            close();
            callback.handleInsertError();

        }
    }

    /**
     * Keeps the last row for dietId that has both a name and a category, so with several matches
     * the later one wins; returns null when none qualifies or anything throws.
     */
    public DietPlanModel getDietPlanModel(int dietId) {
        DietPlanModel model = null;

        try {
            openReadDB();

            if (myDataBase != null) {

                if (!myDataBase.isOpen()) {
                    openReadDB();
                }

                Cursor mCursor = null;

                mCursor = myDataBase.query(false, DIET_NAME_TABLE, new String[]{
                                WEEK, NAME, CATEGORY, MOOD}, WEEK + EQUALS + dietId,
                        null, null, null, null, null);

                if (mCursor != null && mCursor.getCount() > 0) {
                    mCursor.moveToFirst();


                    for (int i = 0; i < mCursor.getCount(); i++) {

                        int week = mCursor.getInt(0);
                        String name = mCursor.getString(1);
                        String category = mCursor.getString(2);
                        int mood = mCursor.getInt(3);

                        if (name != null && category != null) {


                            model = new DietPlanModel();
                            model.setWeek(week);
                            model.setName(name);
                            model.setCategory(category);
                            model.setMood(mood);

                        }

                        mCursor.moveToNext();

                    }

                    mCursor.close();

                    close();
                }

            }

            // Reached on every path that does not throw, including right after the close above.
            close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return model;
    }


    /**
     * Reloads DietPlansModel with every DietName row that has a name and a category, sorted by
     * name. With sendCallback false the model fills without any callback; otherwise an empty table
     * or null handle leaves the model as it was and reports documentParsedError(null).
     */
    public void processDietPlanModel(ObserverObject callback, boolean sendCallback) {

        // A retry runs while this count is below 2 after a SQLiteException; success sets it back
        // to 0.
        retryDietPlan++;

        try {
            openReadDB();

            if (myDataBase != null) {

                if (!myDataBase.isOpen()) {
                    openReadDB();
                }

                Cursor mCursor = null;

                mCursor = myDataBase.query(false, DIET_NAME_TABLE, new String[]{
                                WEEK, NAME, CATEGORY, MOOD}, null,
                        null, null, null, NAME + " ASC", null);

                // The reset happens only after rows are found, so an empty table leaves the
                // previous list intact.
                if (mCursor != null && mCursor.getCount() > 0) {
                    // reset diet list
                    DietPlansModel.reset();

                    DietPlansModel diets = DietPlansModel.getInstance();

                    mCursor.moveToFirst();

                    for (int i = 0; i < mCursor.getCount(); i++) {

                        int week = mCursor.getInt(0);
                        String name = mCursor.getString(1);
                        String category = mCursor.getString(2);
                        int mood = mCursor.getInt(3);


                        // Rows missing a name or category are skipped, so the model can hold fewer
                        // plans than the table has rows.
                        if (name != null && category != null) {

                            DietPlanModel diet = new DietPlanModel();

                            diet.setWeek(week);
                            diet.setName(name);
                            diet.setCategory(category);
                            diet.setMood(mood);

                            diets.addDietPlan(diet);



                        }

                        mCursor.moveToNext();

                    }

                    mCursor.close();

                    retryDietPlan = 0;

                    Log.d(TAG, "names fetched");

                    close();

                    retryDietPlan = 0;
                    if (sendCallback)
                        callback.documentParsed();

                    return;
                }


            }

            close();

            if (sendCallback)
                callback.documentParsedError(null);

        } catch (SQLiteException ex) {
            ex.printStackTrace();
            close();

            if (retryDietPlan < 2)
                processDietPlanModel(callback, sendCallback);
            else {

                if (sendCallback)
                    callback.documentParsedError(ex);
            }

            return;
        } catch (Exception ex) {
            ex.printStackTrace();

            close();

            if (sendCallback)
                callback.documentParsedError(ex);

            return;

        }

    }

    /**
     * Same loading as the other overload, but returns true when the model was filled. On a
     * SQLiteException it retries through the callback overload with sendCallback true, whose
     * callback then carries the result, and this call still returns false.
     */
    public boolean processDietPlanModel(ObserverObject callback, String string) {

        retryDietPlan++;

        try {
            openReadDB();

            if (myDataBase != null) {

                if (!myDataBase.isOpen()) {
                    openReadDB();
                }

                Cursor mCursor = null;

                mCursor = myDataBase.query(false, DIET_NAME_TABLE, new String[]{
                                WEEK, NAME, CATEGORY, MOOD}, null,
                        null, null, null, NAME + " ASC", null);

                if (mCursor != null && mCursor.getCount() > 0) {
                    // reset diet list
                    DietPlansModel.reset();

                    DietPlansModel diets = DietPlansModel.getInstance();

                    mCursor.moveToFirst();

                    for (int i = 0; i < mCursor.getCount(); i++) {

                        int week = mCursor.getInt(0);
                        String name = mCursor.getString(1);
                        String category = mCursor.getString(2);
                        int mood = mCursor.getInt(3);


                        if (name != null && category != null) {

                            DietPlanModel diet = new DietPlanModel();

                            diet.setWeek(week);
                            diet.setName(name);
                            diet.setCategory(category);
                            diet.setMood(mood);

                            diets.addDietPlan(diet);



                        }

                        mCursor.moveToNext();

                    }

                    mCursor.close();

                    retryDietPlan = 0;

                    Log.d(TAG, "names fetched");

                    close();

                    retryDietPlan = 0;

                    return true;

                }


            }

            close();

        } catch (SQLiteException ex) {
            ex.printStackTrace();
            close();

            if (retryDietPlan < 2)
                processDietPlanModel(callback, true);

        } catch (Exception ex) {
            ex.printStackTrace();

            close();

        }

        return false;
    }

    /**
     * Rebuilds CurrentDietModel from the DietPlan rows in _id order, one DayDietModel per row,
     * then calls documentParsed; no rows or a null handle gives documentParsedError(null).
     */
    public void setupCurrentDietModel(ObserverObject callback) {
        try {
            openReadDB();

            Cursor mCursor = null;

            if (myDataBase != null) {

                mCursor = myDataBase.query(false, DIET_PLAN_TABLE, new String[]{
                        BREAKFAST, SNACK1, LUNCH, SNACK2, DINNER}, null, null,
                        null, null, KEY_ROWID + " ASC", null);

                if (mCursor != null && mCursor.getCount() > 0) {

                    String column;

                    int rows = mCursor.getCount();

                    mCursor.moveToFirst();

                    CurrentDietModel.reset();

                    CurrentDietModel currentDiet = CurrentDietModel.getInstance();

                    List<String> temp;
                    for (int i = 0; i < rows; i++) {

                        DayDietModel dietModel = new DayDietModel();

                        // j follows the projection order breakfast, snack1, lunch, snack2, dinner;
                        // each stored column goes through StringHelper.replaceBreaks and the list
                        // it returns is set on the matching meal.
                        for (int j = 0; j < 5; j++) {
                            column = mCursor.getString(j);

                            temp = StringHelper.replaceBreaks(column);

                            switch (j) {

                                case 0:
                                    dietModel.setBreakfast(temp);
                                    break;

                                case 1:
                                    dietModel.setSnack1(temp);
                                    break;

                                case 2:
                                    dietModel.setLunch(temp);
                                    break;

                                case 3:
                                    dietModel.setSnack2(temp);
                                    break;

                                case 4:
                                    dietModel.setDinner(temp);
                                    break;

                            }

                        }

                        currentDiet.addDayDiet(dietModel);

                        mCursor.moveToNext();
                    }

                    Log.d(TAG, "setupCurrentDietModel" + " - finished");

                    mCursor.close();
                    close();

                    callback.documentParsed();
                    return;

                }
            }

            if (mCursor != null)
                mCursor.close();

            close();

            callback.documentParsedError(null);
        } catch (SQLiteException ex) {
            ex.printStackTrace();
            close();
            callback.documentParsedError(ex);
        }
    }

    /**
     * Loads the FoodDiet rows of one week into CurrentDietModel and records that week id in it.
     * There is no ORDER BY, so days arrive in whatever order SQLite returns them.
     */
    public void setupDietModel(ObserverObject callback, int dietId) {
        try {
            openReadDB();

            Cursor mCursor = null;

            if (myDataBase != null) {

                mCursor = myDataBase.query(false, FOOD_DIET, new String[]{
                                BREAKFAST, SNACK1, LUNCH, SNACK2, DINNER},
                        WEEK + EQUALS + dietId, null,
                        null, null, null, null);

                int rows = mCursor.getCount();

                if (mCursor != null && rows > 0) {

                    String column;

                    mCursor.moveToFirst();

                    CurrentDietModel.reset();

                    CurrentDietModel currentDiet = CurrentDietModel.getInstance();

                    currentDiet.setWeekId(dietId);

                    List<String> temp;
                    for (int i = 0; i < rows; i++) {

                        DayDietModel dietModel = new DayDietModel();

                        for (int j = 0; j < 5; j++) {
                            column = mCursor.getString(j);

                            temp = StringHelper.replaceBreaks(column);

                            switch (j) {

                                case 0:
                                    dietModel.setBreakfast(temp);
                                    break;

                                case 1:
                                    dietModel.setSnack1(temp);
                                    break;

                                case 2:
                                    dietModel.setLunch(temp);
                                    break;

                                case 3:
                                    dietModel.setSnack2(temp);
                                    break;

                                case 4:
                                    dietModel.setDinner(temp);
                                    break;

                            }

                        }

                        currentDiet.addDayDiet(dietModel);

                        mCursor.moveToNext();
                    }

                    Log.d(TAG, "setupCurrentDietModel" + " - finished");

                    mCursor.close();
                    close();

                    callback.documentParsed();
                    return;

                }
            }

            if (mCursor != null)
                mCursor.close();

            close();

            callback.documentParsedError(null);
        } catch (SQLiteException ex) {
            ex.printStackTrace();
            close();
            callback.documentParsedError(ex);
        }
    }

    /**
     * Reads each preference from StaticPreferences and writes them as one BackupData row, always
     * with _id 1; the vegetarian flag is stored as 1 or 0.
     */
    public void savePreferencesToDB(Context ctx, ObserverObject callback) {
        StaticPreferences pref = StaticPreferences.getInstance();
        int id = 1;
        long timestamp = pref.getTimestamp(ctx);
        String weightUnit = pref.getWeightUnit(ctx);
        String heightUnit = pref.getHeightUnit(ctx);
        long dob = pref.getDateOfBirth(ctx);
        float lastWeight = pref.getLastWeight(ctx);
        long lastWeightTime = pref.getLastWeightTime(ctx);
        float height = pref.getHeight(ctx);
        String gender = pref.getGender(ctx);
        String livestyle = pref.getLivestyle(ctx);
        int dietWeek = pref.getDietWeek(ctx);
        int dbVersion = pref.getDBVersion(ctx);
        int vegetarianWeek = pref.getVegetarianWeek(ctx);
        int isVegetarian = 0;
        if (pref.isVegetarian(ctx))
            isVegetarian = 1;
        float goalWeight = pref.getGoalWeight(ctx);
        long goalWeightTime = pref.getGoalWeightTime(ctx);


        try {


            openDataBase();

            if (myDataBase != null) {

                // The single insert commits at endTransaction after setTransactionSuccessful.
                myDataBase.beginTransaction();


                // The column list and value list must stay in the same order; setupBackupModel
                // reads these fifteen columns back, without _id.
                myDataBase.execSQL("INSERT INTO " + BACKUP_DATA + " (_id, diet_timestamp, weight_unit, height_unit, dob, weight, weight_time, height, gender, livestyle, diet_week, db_version, vegetarian_week, is_vegetarian, goal_weight, goal_weight_time) VALUES (" + id + ", " + timestamp + ", '" + weightUnit + "', '" + heightUnit + "', " + dob + ", " + lastWeight + ", " + lastWeightTime + ", " + height + ", '" + gender + "', '" + livestyle + "', " + dietWeek + ", " + dbVersion + ", " + vegetarianWeek + ", " + isVegetarian + ", " + goalWeight + ", " +  goalWeightTime + ")");

                Log.d(TAG, "insert done");

                myDataBase.setTransactionSuccessful();


                myDataBase.endTransaction();
                close();

                callback.handleInsertSuccessful();

            } else {
                close();
                callback.handleInsertError();
            }

        } catch (SQLiteException ex) {
            ex.printStackTrace();
            close();
            callback.handleInsertError();
        }

    }

    /**
     * Reads only the first BackupData row into the reset BackupModel singleton. No rows or a null
     * handle reports a new SQLiteException with the message "DB error", so the callback always
     * receives an exception on failure.
     */
    public void setupBackupModel(ObserverObject callback) {
        try {

            openReadDB();

            Cursor mCursor = null;

            if (myDataBase != null) {

                mCursor = myDataBase.query(false, BACKUP_DATA, new String[]{
                                "diet_timestamp", "weight_unit", "height_unit", "dob", "weight", "weight_time", "height", "gender", "livestyle", "diet_week", "db_version", "vegetarian_week", "is_vegetarian", "goal_weight", "goal_weight_time"}, null, null,
                        null, null, null, null);


                if (mCursor != null && mCursor.getCount() > 0) {

                    long timestamp;
                    String weightUnit;
                    String heightUnit;
                    long dob;
                    float lastWeight;
                    long lastWeightTime;
                    float height;
                    String gender;
                    String livestyle;
                    int dietWeek;
                    int dbVersion;
                    int vegetarianWeek;
                    int isVegetarian;
                    // These starting values are overwritten, because the switch below visits all
                    // fifteen projected columns.
                    float goalWeight = -1;
                    long goalWeightTime = -1;


                    mCursor.moveToFirst();

                    BackupModel.reset();

                    BackupModel model = BackupModel.getInstance();

                    // Index i follows the projection order above, so adding or reordering a column
                    // means changing both lists.
                    for (int i = 0; i < mCursor.getColumnCount(); i++) {
                        switch (i) {
                            case 0:
                                timestamp = mCursor.getLong(i);
                                model.setTimestamp(timestamp);
                                break;
                            case 1:
                                weightUnit = mCursor.getString(i);
                                model.setWeightUnit(weightUnit);
                                break;
                            case 2:
                                heightUnit = mCursor.getString(i);
                                model.setHeightUnit(heightUnit);
                                break;
                            case 3:
                                dob = mCursor.getLong(i);
                                model.setDob(dob);
                                break;
                            case 4:
                                lastWeight = mCursor.getFloat(i);
                                model.setLastWeight(lastWeight);
                                break;
                            case 5:
                                lastWeightTime = mCursor.getLong(i);
                                model.setLastWeightTime(lastWeightTime);
                                break;
                            case 6:
                                height = mCursor.getFloat(i);
                                model.setHeight(height);
                                break;
                            case 7:
                                gender = mCursor.getString(i);
                                model.setGender(gender);
                                break;
                            case 8:
                                livestyle = mCursor.getString(i);
                                model.setLivestyle(livestyle);
                                break;
                            case 9:
                                dietWeek = mCursor.getInt(i);
                                model.setDietWeek(dietWeek);
                                break;
                            case 10:
                                dbVersion = mCursor.getInt(i);
                                model.setDbVersion(dbVersion);
                                break;
                            case 11:
                                vegetarianWeek = mCursor.getInt(i);
                                model.setVegetarianWeek(vegetarianWeek);
                                break;
                            case 12:
                                isVegetarian = mCursor.getInt(i);
                                model.setIsVegetarian(isVegetarian);
                                break;
                            case 13:
                                goalWeight = mCursor.getFloat(i);
                                model.setGoalWeight(goalWeight);
                                break;
                            case 14:
                                goalWeightTime = mCursor.getLong(i);
                                model.setGoalWeightTime(goalWeightTime);
                                break;
                        }
                    }


                    Log.d(TAG, "setupBackupModel" + " - finished");

                    mCursor.close();
                    close();

                    callback.documentParsed();
                    return;

                }
            }

            if (mCursor != null)
                mCursor.close();

            close();

            callback.documentParsedError(new SQLiteException("DB error"));
        } catch (SQLiteException ex) {
            Log.e(TAG, "setup backup model");
            ex.printStackTrace();
            close();
            callback.documentParsedError(ex);
        } catch (Exception ex) {
            Log.e(TAG, "generic exception - setup backup model");
            ex.printStackTrace();
            close();
            callback.documentParsedError(ex);
        }
    }

    /**
     * Empties BackupData, where savePreferencesToDB writes its _id 1 row; returns true only when
     * the delete statement ran.
     */
    public boolean clearBackupTable() {
        boolean flag = false;
        try {
            openDataBase();
            if (myDataBase != null) {
                // DELETE FROM with no WHERE clause removes every row.
                myDataBase.execSQL(DELETE_FROM + BACKUP_DATA);

                Log.d(TAG, "old backup data deleted");

                close();
                flag = true;
            } else {
                close();
            }

        } catch (SQLiteException ex) {
            ex.printStackTrace();
            close();
        }


        return flag;
    }

    /**
     * Fills the reset ShoppingListModel with the ShoppingList rows whose week_id equals week,
     * sorted by category, and sets the model id to week.
     */
    public void setupShoppingListModel(ObserverObject callback, int week) {
        try {
            openReadDB();

            Cursor mCursor = null;

            if (myDataBase != null) {

                mCursor = myDataBase.query(false, SHOPPING_LIST_TABLE, new String[]{
                        QUANTITY_METRIC, UNIT_METRIC, QUANTITY_IMPERIAL, UNIT_IMPERIAL, ITEM, FOOD_ID, CATEGORY}, WEEK_ID + EQUALS + week,
                        null, null, null, CATEGORY + " ASC", null);

                if (mCursor != null && mCursor.getCount() > 0) {

                    int rows = mCursor.getCount();

                    Log.d(TAG, rows + " rows");

                    mCursor.moveToFirst();

                    ShoppingListModel.reset();

                    ShoppingListModel model = ShoppingListModel.getInstance();

                    for (int i = 0; i < rows; i++) {

                        ShoppingModel item = new ShoppingModel();

                        for (int j = 0; j < mCursor.getColumnCount(); j++) {

                            switch (j) {

                                case 0:
                                    // getInt turns a stored fractional quantity into a whole
                                    // number, so 1.5 is read as 1.
                                    item.setQuantityMetric(mCursor.getInt(j));
                                    break;

                                case 1:
                                    item.setUnitMetric(mCursor.getString(j));
                                    break;

                                case 2:
                                    item.setQuantityImperial(mCursor.getInt(j));
                                    break;

                                case 3:
                                    item.setUnitImperial(mCursor.getString(j));
                                    break;

                                case 4:
                                    item.setName(mCursor.getString(j));
                                    break;

                                case 5:
                                    item.setFoodId(mCursor.getInt(j));
                                    break;

                                case 6:
                                    item.setCategory(mCursor.getInt(j));
                                    break;
                            }

                        }

                        // Every item starts unchecked; the checked state is not read from this
                        // table.
                        item.setChecked(false);

                        model.addItem(item);

                        mCursor.moveToNext();
                    }


                    model.setId(week);

                    Log.d(TAG, "setupShoppingListModel - finished");

                    mCursor.close();
                    close();

                    callback.documentParsed();
                    return;

                }
            }

            if (mCursor != null)
                mCursor.close();

            close();

            callback.documentParsedError(null);
        } catch (SQLiteException ex) {
            ex.printStackTrace();
            close();
            callback.documentParsedError(ex);
        }
    }

    // for escaping '
    private static final String replaceQuotes(String data) {
        // Doubles each single quote, which is how SQL writes a quote inside a quoted literal:
        // "Shepherd's pie" becomes "Shepherd''s pie". A null argument throws NullPointerException.
        return data.replaceAll("'", "''");
    }
}
