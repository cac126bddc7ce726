/*
 * Groups PhotoModel entries by month number, keyed 1 to 12 in a map of lists. The constructor
 * seeds every month with one empty main slot, and addPhoto appends to a month. Lookups find a
 * month's main slot or a photo by its createdAt time, and clearPhoto empties that photo in place.
 * getLatestPhoto scans the main slots of months 1 through 9 and returns the one from the highest
 * month that holds a photo. sortPhotos orders any given list newest first.
 */
package com.belrino.model;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Photos grouped by month
 */
public class PhotosAlbumModel extends SerializedObject {

  //===============================================
  // STATIC
  //===============================================
  private static final long serialVersionUID = -1815352936670868700L;
  public static final String TAG             = "PhotosAlbumModel";



    /**
     * These numbers serve both as map keys and as the month stored in each seeded PhotoModel.
     */
    public static final int MONTH_1 = 1;
    public static final int MONTH_2 = 2;
    public static final int MONTH_3 = 3;
    public static final int MONTH_4 = 4;
    public static final int MONTH_5 = 5;
    public static final int MONTH_6 = 6;
    public static final int MONTH_7 = 7;
    public static final int MONTH_8 = 8;
    public static final int MONTH_9 = 9;
    public static final int MONTH_10 = 10;
    public static final int MONTH_11 = 11;
    public static final int MONTH_12 = 12;

  //===============================================
  // PRIVATE
  //===============================================
  private HashMap<Integer, List<PhotoModel>> photosMap = new HashMap<Integer, List<PhotoModel>>();


  //===============================================
  // CONSTRUCTORS
  //===============================================
  @SuppressLint("UseSparseArrays")
  public PhotosAlbumModel() {

      // Each month starts with a single main slot that has no path, so getMainPhoto finds an entry
      // for months 1 to 12 before any photo is added.
      List<PhotoModel> photos1 = new ArrayList<PhotoModel>();
      photos1.add(new PhotoModel(MONTH_1, true));

      List<PhotoModel> photos2 = new ArrayList<PhotoModel>();
      photos2.add(new PhotoModel(MONTH_2, true));

      List<PhotoModel> photos3 = new ArrayList<PhotoModel>();
      photos3.add(new PhotoModel(MONTH_3, true));

      List<PhotoModel> photos4 = new ArrayList<PhotoModel>();
      photos4.add(new PhotoModel(MONTH_4, true));

      List<PhotoModel> photos5 = new ArrayList<PhotoModel>();
      photos5.add(new PhotoModel(MONTH_5, true));

      List<PhotoModel> photos6 = new ArrayList<PhotoModel>();
      photos6.add(new PhotoModel(MONTH_6, true));

      List<PhotoModel> photos7 = new ArrayList<PhotoModel>();
      photos7.add(new PhotoModel(MONTH_7, true));

      List<PhotoModel> photos8 = new ArrayList<PhotoModel>();
      photos8.add(new PhotoModel(MONTH_8, true));

      List<PhotoModel> photos9 = new ArrayList<PhotoModel>();
      photos9.add(new PhotoModel(MONTH_9, true));

      List<PhotoModel> photos10 = new ArrayList<PhotoModel>();
      photos10.add(new PhotoModel(MONTH_10, true));

      List<PhotoModel> photos11 = new ArrayList<PhotoModel>();
      photos11.add(new PhotoModel(MONTH_11, true));

      List<PhotoModel> photos12 = new ArrayList<PhotoModel>();
      photos12.add(new PhotoModel(MONTH_12, true));

      photosMap.put(MONTH_1, photos1);
      photosMap.put(MONTH_2, photos2);
      photosMap.put(MONTH_3, photos3);
      photosMap.put(MONTH_4, photos4);
      photosMap.put(MONTH_5, photos5);
      photosMap.put(MONTH_6, photos6);
      photosMap.put(MONTH_7, photos7);
      photosMap.put(MONTH_8, photos8);
      photosMap.put(MONTH_9, photos9);
      photosMap.put(MONTH_10, photos10);
      photosMap.put(MONTH_11, photos11);
      photosMap.put(MONTH_12, photos12);
  }


  //===============================================
  // GETTERS/SETTERS
  //===============================================
    public HashMap<Integer, List<PhotoModel>> getPhotosMap() {
        // Returns the live map, so changes made through it alter the album.
        return photosMap;
    }

    /**
     * A month with no list gets a new one, and the put is what stores that new list. For an
     * existing list, the put maps the same list again.
     */
    public void addPhoto(int month, PhotoModel photo) {
        List<PhotoModel> photos = photosMap.get(month);
        if (photos == null) {
            photos = new ArrayList<PhotoModel>();
        }
        photos.add(photo);
        photosMap.put(month, photos);
    }

    /**
     * For a month not in the map this returns a new empty list that is not stored, so adding to it
     * does not change the album.
     */
    public List<PhotoModel> getPhotoList(int month) {
        List<PhotoModel> photos = photosMap.get(month);
        if (photos == null) {
            photos = new ArrayList<PhotoModel>();
        }
        return photos;
    }

    /**
     * Returns the first entry flagged as main, whether or not it holds a path, or null when the
     * month has no list or no main entry.
     */
    public PhotoModel getMainPhoto(int month) {
        List<PhotoModel> photos = photosMap.get(month);
        if (photos != null) {
            Iterator<PhotoModel> iterator = photos.iterator();
            while (iterator.hasNext()) {
                PhotoModel photoModel = iterator.next();
                if(photoModel.isMainPhoto()) {
                    return photoModel;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first entry in the month's list that is both main and holds a non-empty path, or
     * null when there is none.
     */
    private PhotoModel getLatestPhoto(int month) {
        List<PhotoModel> photos = photosMap.get(month);
        for (PhotoModel photoModel : photos) {
            if(photoModel.isPhotoValid() && photoModel.isMainPhoto) {
                return photoModel;
            }
        }
        return null;
    }

    /**
     * Returns the first entry in the month whose createdAt equals timeId, or null when none
     * matches.
     */
    public PhotoModel getPhotoModel(int month, long timeId) {
        List<PhotoModel> photos = photosMap.get(month);
        for (PhotoModel photoModel : photos) {
            if(photoModel.getCreatedAt() == timeId) {
                return photoModel;
            }
        }
        return null;
    }

    /**
     * Clears the first entry whose createdAt equals timeId through resetPhoto, leaving it in the
     * list, and reports whether a match was found. The cleared entry's time becomes 0, so a later
     * call with timeId 0 can match it again.
     */
    public boolean clearPhoto(int month, long timeId) {
        List<PhotoModel> photos = photosMap.get(month);
        for(int i=0;i<photos.size();i++) {
            PhotoModel photoModel = photos.get(i);
            if(photoModel.getCreatedAt() == timeId) {
                photoModel.resetPhoto();
                return true;
            }
        }
        return false;
    }

  /**
   * Collects, for months 1 to 9 in order, the main slot that holds a photo, then returns the last
   * one collected, so the highest such month wins. With photos only in months 2 and 5, the list is
   * [month 2, month 5] and month 5's slot is returned. With no photos, it returns null.
   */
  public PhotoModel getLatestPhoto() {
      List<PhotoModel> photos = new ArrayList<PhotoModel>();
      PhotoModel photo1 = getLatestPhoto(MONTH_1);
      if(photo1 != null){
          photos.add(photo1);
      }
      PhotoModel photo2 = getLatestPhoto(MONTH_2);
      if(photo2 != null){
          photos.add(photo2);
      }
      PhotoModel photo3 = getLatestPhoto(MONTH_3);
      if(photo3 != null){
          photos.add(photo3);
      }
      PhotoModel photo4 = getLatestPhoto(MONTH_4);
      if(photo4 != null){
          photos.add(photo4);
      }
      PhotoModel photo5 = getLatestPhoto(MONTH_5);
      if(photo5 != null){
          photos.add(photo5);
      }
      PhotoModel photo6 = getLatestPhoto(MONTH_6);
      if(photo6 != null){
          photos.add(photo6);
      }
      PhotoModel photo7 = getLatestPhoto(MONTH_7);
      if(photo7 != null){
          photos.add(photo7);
      }
      PhotoModel photo8 = getLatestPhoto(MONTH_8);
      if(photo8 != null){
          photos.add(photo8);
      }
      PhotoModel photo9 = getLatestPhoto(MONTH_9);
      if(photo9 != null){
          photos.add(photo9);
      }
      return photos.size() > 0 ? photos.get(photos.size() - 1) : null;
  }

    /**
     * Sorts the given list in place using PhotoModel.compareTo, so the newest createdAt comes
     * first.
     */
    public void sortPhotos(List<PhotoModel> photosList) {
        Collections.sort(photosList);
    }

}
