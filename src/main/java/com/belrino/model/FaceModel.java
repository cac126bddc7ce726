/*
 * Holds one week's mood as two ints, the week id and the mood value, which FacesListModel stores,
 * looks up and updates.
 */
package com.belrino.model;

/**
 * Mood selected by the user for a given week
 */
public class FaceModel extends SerializedObject {

  //===============================================
  // STATIC
  //===============================================
  private static final long serialVersionUID = -1709422995496875264L;
  /**
   * These fields are package-private so FacesListModel can read weekId and mood directly while it
   * scans its list.
   */
  int               weekId;
  int               mood;

  //===============================================
  // GETTERS/SETTERS
  //===============================================

  public int getWeekId() {
    return weekId;
  }

  public void setWeekId(int id) {
    this.weekId = id;
  }

  public int getMood() {
    return mood;
  }

  public void setMood(int mood) {
    this.mood = mood;
  }

}
