/*
 * Saves app data to fixed folders under external storage and reads it back. Backups go to one
 * backup folder: a raw byte copy of the database file, plus serialized files for weight records,
 * the current diet, the photo album and social settings. Each model save writes an int header of 1
 * followed by the object; the matching getter reads and logs that int without checking it, then
 * casts the next object. Reads go through BackupInputStream, which accepts only listed class
 * names, and every getter returns null on any exception. ensureExportsFile prepares a separate
 * export folder.
 */
package com.garsalin.diets.controller;

import android.os.Environment;
import android.util.Log;

import com.garsalin.common.util.Logcat;
import com.belrino.model.CurrentDietModel;
import com.belrino.model.DayDietModel;
import com.belrino.model.PhotoModel;
import com.belrino.model.PhotosAlbumModel;
import com.belrino.model.SerializedObject;
import com.belrino.model.SocialBaseModel;
import com.belrino.model.SocialModel;
import com.belrino.model.WeightRecordListModel;
import com.belrino.model.WeightRecordModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class BackupData {
	public static final String CSV_EXTENSION = ".csv";
	/**
	 * Relative to the external storage root, like every path passed to getDirectory.
	 */
	private static final String DIRECTORY_PATH_EXPORT = "com.telsafen_personal_dietitian/"
			+ "export";
	private static final String PHOTO_ALBUM_MODEL_FILENAME = "photos_album_model.ser";
	private static final String DIET_FILENAME = "current_diet.ser";
	private static final String WEIGHT_MODEL_FILENAME = "weight_records_model.ser";
	private static final String SOCIAL_FILENAME = "social_preferences.ser";
	
	private static String TAG = "BackupData";
	/**
	 * Backup folder under the external storage root; every save and read in this class uses it.
	 */
	private static String DIRECTORY_PATH = "com.telsafen_personal_dietitian/"
			+ "backup";
	private static String DB_FILENAME = "db_backup.db";
	private static String WEIGHT_FILENAME = "weight_records.ser";

	// The backup folder is shared storage, so only the saved models and the JDK types they hold
	// are read back from it.
	private static final List<String> BACKUP_CLASSES = Arrays.asList(
			SerializedObject.class.getName(), CurrentDietModel.class.getName(),
			DayDietModel.class.getName(), PhotosAlbumModel.class.getName(),
			PhotoModel.class.getName(), WeightRecordListModel.class.getName(),
			WeightRecordModel.class.getName(), SocialModel.class.getName(),
			SocialBaseModel.class.getName(), ArrayList.class.getName(),
			HashMap.class.getName(), Number.class.getName(),
			Integer.class.getName(), Long.class.getName());

	/**
	 * resolveClass runs for each class description in the stream, so one class outside
	 * BACKUP_CLASSES anywhere in the object graph throws InvalidClassException and aborts the
	 * read. The getters catch that exception and return null.
	 */
	private static class BackupInputStream extends ObjectInputStream {
		BackupInputStream(InputStream in) throws IOException {
			super(in);
		}

		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException,
				ClassNotFoundException {
			if (!BACKUP_CLASSES.contains(desc.getName())) {
				throw new InvalidClassException(desc.getName(), "not a backup class");
			}
			return super.resolveClass(desc);
		}
	}

	/***
	 * Ensure that the export folder exists
	 * @return the file
	 */
	public static File ensureExportsFile() {
		File cacheDirectory = null;
		try {
			cacheDirectory = BackupData.getDirectory(DIRECTORY_PATH_EXPORT);

			if (!cacheDirectory.exists()) {
				if (cacheDirectory.mkdirs()) {
					Log.d(TAG, "dir created!");
				} else {
					Log.e(TAG, "could not create dir");
					cacheDirectory = null;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			cacheDirectory = null;
		}
		return cacheDirectory;

	}

	
	/**
	 * 
	 * @param dirPath Path
	 * @return the File
	 */
	public static File getDirectory(String dirPath) {
		return new File(Environment.getExternalStorageDirectory(), dirPath);
	}

	public static File getCacheDirectory() {
		return new File(Environment.getExternalStorageDirectory(),
				DIRECTORY_PATH);
	}

	/**
	 * Unlike ensureExportsFile, a failed mkdirs is only logged and the folder is still returned.
	 * The FileOutputStream opened next then fails, and the caller's catch logs the error.
	 */
	private static File ensureFile() throws IOException {
		File cacheDirectory = getCacheDirectory();

		if (!cacheDirectory.exists()) {
			if (cacheDirectory.mkdirs()) {
				Log.d(TAG, "dir created!");
			} else {
				Log.e(TAG, "could not create dir");
			}
		}
		return cacheDirectory;
	}

	/**
	 * Returns true only after the whole database file has been copied; any exception, such as a
	 * missing source file, is logged and leaves the result false.
	 */
	public static boolean backupUserData() {
		boolean result = false;
		Log.d(TAG, "backupUserData");
		try {
			File sdDirectory = ensureFile();

			String inFileName = "/data/data/com.garsalin.diets.view/databases/DietsDB";

			File dbFile = new File(inFileName);
			InputStream input = new FileInputStream(dbFile);
			try {
				File backupFile = new File(sdDirectory, DB_FILENAME);
				OutputStream output = new FileOutputStream(backupFile);
				try {
					// Copies in 1 KB chunks until read returns -1 at end of file; the nested
					// finally blocks close the output before the input.
					byte[] buffer = new byte[1024];
					int length;
					while ((length = input.read(buffer)) > 0) {
						output.write(buffer, 0, length);
					}
					output.flush();
				} finally {
					output.close();
				}
			} finally {
				input.close();
			}
			result = true;

			Log.d(TAG, "finished backup");

		} catch (Exception ex) {
			Log.e(TAG, "error in backing up data");
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * Both overloads write weight_records.ser. What this one writes is decided by
	 * WeightRecordListModel.write, while getPDWeightRecords reads the count-then-records layout of
	 * the list overload.
	 */
	public static void backupWeightRecords(WeightRecordListModel data) {
		try {
			File sdDirectory = ensureFile();
			File backupFile = new File(sdDirectory, WEIGHT_FILENAME);
			OutputStream output = new FileOutputStream(backupFile);
			try {
				data.write(output);
				output.flush();
			} finally {
				output.close();
			}
		} catch (Exception ex) {
			Log.e(TAG, "error in backing up weight records");
			ex.printStackTrace();
		}
	}

	public static void backupWeightRecords(List<WeightRecordModel> data) {
		try {
			File sdDirectory = ensureFile();
			File backupFile = new File(sdDirectory, WEIGHT_FILENAME);
			OutputStream output = new FileOutputStream(backupFile);
			try {
				ObjectOutputStream out = new ObjectOutputStream(output);
				// This is the layout getPDWeightRecords reads: the count, then each record. Three
				// records give writeInt(3) followed by three objects, and an empty list writes
				// only 0.
				out.writeInt(data.size());
				for (Serializable it : data) {
					out.writeObject(it);
				}
				out.close();
				output.flush();
			} finally {
				output.close();
			}
		} catch (Exception ex) {
			Log.e(TAG, "error in backing up weight records");
			ex.printStackTrace();
		}
	}

	/**
	 * Records are added to the instance from WeightRecordListModel.getInstance, not to a new list.
	 * On any failure it returns null, even if some records were already added to that instance.
	 */
	public static WeightRecordListModel getPDWeightRecords() {
		WeightRecordListModel wrList = WeightRecordListModel.getInstance();

		try {
			File cacheDirectory = getCacheDirectory();
			File file = new File(cacheDirectory, WEIGHT_FILENAME);

			FileInputStream fis = new FileInputStream(file);
			try {
				ObjectInputStream ois = new BackupInputStream(fis);

				int count = ois.readInt();
				Log.d(TAG, "count " + count);
				for (int i = 0; i < count; i++) {
					WeightRecordModel wr = (WeightRecordModel) ois.readObject();
					wrList.addWeightRecord(wr);
				}
				ois.close();
			} finally {
				fis.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			wrList = null;
		}
		return wrList;
	}

	/**
	 * Overwrites current_diet.ser; errors are logged and not reported to the caller.
	 */
	public static void saveDietListModel(CurrentDietModel data) {
		Logcat.Log(TAG, "saving current diet model...");
		try {
			File sdDirectory = ensureFile();
			File backupFile = new File(sdDirectory, DIET_FILENAME);
			OutputStream output = new FileOutputStream(backupFile);
			try {
				ObjectOutputStream out = new ObjectOutputStream(output);
				out.writeInt(1);
				out.writeObject(data);
				Logcat.Log(TAG, "current diet backed up");
				out.close();
				output.flush();
			} finally {
				output.close();
			}
		} catch (Exception ex) {
			Logcat.LogError(TAG, "couldnt save the models");
			ex.printStackTrace();
		}
	}

	/**
	 * Returns null when the file is missing, holds a class outside the allowed list, or holds
	 * another object type that fails the cast.
	 */
	public static CurrentDietModel getCurrentDietModel() {
		CurrentDietModel data;
		try {
			File cacheDirectory = getCacheDirectory();
			File file = new File(cacheDirectory, DIET_FILENAME);

			FileInputStream fis = new FileInputStream(file);
			try {
				ObjectInputStream ois = new BackupInputStream(fis);

				int count = ois.readInt();
				Logcat.Log(TAG, "count " + count);
				data = (CurrentDietModel) ois.readObject();
			} finally {
				fis.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			data = null;
		}
		return data;
	}

	/**
	 * Same layout and error handling as saveDietListModel, written to photos_album_model.ser.
	 */
	public static void savePhotosAlbumModel(PhotosAlbumModel data) {
		Logcat.Log(TAG, "saving photo album model...");
		try {
			File sdDirectory = ensureFile();
			File backupFile = new File(sdDirectory, PHOTO_ALBUM_MODEL_FILENAME);
			OutputStream output = new FileOutputStream(backupFile);
			try {
				ObjectOutputStream out = new ObjectOutputStream(output);
				out.writeInt(1);
				out.writeObject(data);
				Logcat.Log(TAG, "photo album backed up");
				out.close();
				output.flush();
			} finally {
				output.close();
			}
		} catch (Exception ex) {
			Logcat.LogError(TAG, "couldnt save the models");
			ex.printStackTrace();
		}
	}

	/**
	 * Returns null on the same failures as getCurrentDietModel.
	 */
	public static PhotosAlbumModel getPhotosAlbumModel() {
		PhotosAlbumModel data;
		try {
			File cacheDirectory = getCacheDirectory();
			File file = new File(cacheDirectory, PHOTO_ALBUM_MODEL_FILENAME);

			FileInputStream fis = new FileInputStream(file);
			try {
				ObjectInputStream ois = new BackupInputStream(fis);

				int count = ois.readInt();
				Logcat.Log(TAG, "count " + count);
				data = (PhotosAlbumModel) ois.readObject();
			} finally {
				fis.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			data = null;
		}
		return data;
	}

	/**
	 * Writes the whole model as one object to weight_records_model.ser, separate from the
	 * count-prefixed weight_records.ser.
	 */
	public static void saveWeightRecordsModel(WeightRecordListModel data) {
		Logcat.Log(TAG, "saving weight records model...");
		try {
			File sdDirectory = ensureFile();
			File backupFile = new File(sdDirectory, WEIGHT_MODEL_FILENAME);
			OutputStream output = new FileOutputStream(backupFile);
			try {
				ObjectOutputStream out = new ObjectOutputStream(output);
				out.writeInt(1);
				out.writeObject(data);
				Logcat.Log(TAG, "weight records backed up");
				out.close();
				output.flush();
			} finally {
				output.close();
			}
		} catch (Exception ex) {
			Logcat.LogError(TAG, "couldnt save the models");
			ex.printStackTrace();
		}
	}

	/**
	 * Reads weight_records_model.ser only; getPDWeightRecords reads the other weight file.
	 */
	public static WeightRecordListModel getWeightRecordsModel() {
		WeightRecordListModel data;
		try {
			File cacheDirectory = getCacheDirectory();
			File file = new File(cacheDirectory, WEIGHT_MODEL_FILENAME);

			FileInputStream fis = new FileInputStream(file);
			try {
				ObjectInputStream ois = new BackupInputStream(fis);

				int count = ois.readInt();
				Logcat.Log(TAG, "count " + count);
				data = (WeightRecordListModel) ois.readObject();
			} finally {
				fis.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			data = null;
		}
		return data;
	}

	/**
	 * Only the database copy is checked; the serialized model files are not.
	 */
	public static boolean backupExits() {
		boolean result = false;
		try {
			File cacheDirectory = getCacheDirectory();

			File file = new File(cacheDirectory, DB_FILENAME);
			result = file.exists();
		} catch (Exception e) {
		}
		return result;

	}

	/**
	 * Returns the database backup path whether or not the file exists.
	 */
	public static File getDBFile() {
		File file = null;
		try {
			File cacheDirectory = getCacheDirectory();
			file = new File(cacheDirectory, DB_FILENAME);
		} catch (Exception e) {
		}
		return file;
	}

	/**
	 * Overwrites social_preferences.ser, the file that backupExitsSocial checks and
	 * deleteSocialFile removes.
	 */
	public static void saveSocialModel(SocialModel data) {
		Logcat.Log(TAG, "saving social model...");
		try {
			File sdDirectory = ensureFile();
			File backupFile = new File(sdDirectory, SOCIAL_FILENAME);
			OutputStream output = new FileOutputStream(backupFile);
			try {
				ObjectOutputStream out = new ObjectOutputStream(output);
				out.writeInt(1);
				out.writeObject(data);
				Logcat.Log(TAG, "social settings backed up");
				out.close();
				output.flush();
			} finally {
				output.close();
			}
		} catch (Exception ex) {
			Logcat.LogError(TAG, "couldnt save the models");
			ex.printStackTrace();
		}
	}
	/**
	 * Returns null when the file is absent, for example after deleteSocialFile.
	 */
	public static SocialModel getSocialModel() {
		SocialModel data;
		try {
			File cacheDirectory = getCacheDirectory();
			File file = new File(cacheDirectory, SOCIAL_FILENAME);

			FileInputStream fis = new FileInputStream(file);
			try {
				ObjectInputStream ois = new BackupInputStream(fis);

				int count = ois.readInt();
				Logcat.Log(TAG, "count " + count);
				data = (SocialModel) ois.readObject();
			} finally {
				fis.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			data = null;
		}
		return data;
	}
	/**
	 * The result of delete is ignored, so a missing file raises no error.
	 */
	public static void deleteSocialFile(){
		try{
			File cacheDirectory = getCacheDirectory();
			File file = new File(cacheDirectory, SOCIAL_FILENAME);
			file.delete();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * True whenever social_preferences.ser exists, even if it cannot be read.
	 */
	public static boolean backupExitsSocial(){
		boolean result = false;
		try {
			File cacheDirectory = getCacheDirectory();
			File file = new File(cacheDirectory, SOCIAL_FILENAME);
			result = file.exists();
		} catch (Exception e) {
		}
		return result;
	}
}
