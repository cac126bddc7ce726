/*
 * Keeps one shared, lazily created list of week and mood entries. Callers reach it through
 * getInstance, read a week's mood with getMood, and set it with updateMood, which edits the first
 * matching entry or appends a new one. reset drops the instance, so the next getInstance starts
 * from an empty list.
 */
package com.belrino.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Singleton holding the weekly moods
 */
public class FacesListModel extends SerializedObject {

  //===============================================
  // STATIC
  //===============================================
  private static FacesListModel mInstance = null;

  private static final long serialVersionUID = 8937763404720512176L;
  List<FaceModel>   facesList;

  //===============================================
  // CONSTRUCTOR
  //===============================================
  private FacesListModel() {
    facesList = new ArrayList<FaceModel>();
  }

  /**
   * After reset, the first call here makes a new empty instance, while references already handed
   * out still point to the old one and its list.
   */
  public static FacesListModel getInstance() {
    if (mInstance == null) {
      mInstance = new FacesListModel();
    }

    return mInstance;
  }


  //===============================================
  // GETTERS/SETTERS
  //===============================================
  public List<FaceModel> getFacesList() {
    return facesList;
  }

  public void addFace(FaceModel face) {
    facesList.add(face);
  }

  /**
   * Returns the mood of the first entry whose weekId matches, or -1 when none does, including when
   * the list is empty.
   */
  public int getMood(int weekId) {
    Iterator<FaceModel> iterator = facesList.iterator();
    while (iterator.hasNext()) {
      FaceModel face = iterator.next();
      if (face.weekId == weekId) {
        return face.mood;
      }
    }

    return -1;
  }

  /**
   * With one entry (week 3, mood 2), updateMood(3, 5) changes that entry to mood 5, while
   * updateMood(4, 1) appends a new entry (week 4, mood 1).
   */
  public void updateMood(int weekId, int newMood) {
    Iterator<FaceModel> iterator = facesList.iterator();
    while (iterator.hasNext()) {
      FaceModel face = iterator.next();
      if (face.weekId == weekId) {
        face.setMood(newMood);
        return;
      }
    }

    // Did not find then create it then
    FaceModel newFace = new FaceModel();
    newFace.setMood(newMood);
    newFace.setWeekId(weekId);
    facesList.add(newFace);
  }

  public static void reset() {
    mInstance = null;
  }


}
