/*
 * Describes one photo slot: the month it belongs to, whether it is that month's main photo, a file
 * path and a createdAt time. A slot counts as holding a photo only while its path is non-empty,
 * and resetPhoto empties the slot without removing it. Photos sort newest first by createdAt.
 */
package com.belrino.model;

/**
 * Model of Photo passed from photo screen to client
 */
public class PhotoModel extends SerializedObject implements Comparable<PhotoModel> {

  //===============================================
  // STATIC
  //===============================================
  private static final long serialVersionUID = 5467472615697888990L;
  boolean isMainPhoto;
  private int month;
  private String    path;
  private Long    createdAt;


  public PhotoModel() {
  }

  /**
   * Used for the per-month main slots, which start with no path and no time.
   */
  public PhotoModel(int month, boolean isMainPhotoCheck) {
      this.month = month;
      this.isMainPhoto = isMainPhotoCheck;

  }

  //===============================================
  // GETTERS/SETTERS
  //===============================================

  public Long getCreatedAt() {
    return createdAt;
  }

  public void setCreatedAt(Long createdAt) {
    this.createdAt = createdAt;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public boolean isMainPhoto() {
      return isMainPhoto;
  }

  public void setMainPhoto(boolean isMainPhoto) {
      this.isMainPhoto = isMainPhoto;
  }

  public int getMonth() {
      return month;
  }

  public void setMonth(int month) {
      this.month = month;
  }

    public boolean isPhotoValid() {
        return path != null && path.length() > 0;
    }

    /**
     * Keeps month and the main flag so the slot can be filled again, and isPhotoValid returns
     * false afterward.
     */
    public void resetPhoto(){
        this.createdAt = 0L;
        this.path = null;
    }

  //===============================================
  // COMPARATOR
  //===============================================
  @Override
  public int compareTo(PhotoModel otherPhoto) {
    // Compares the other photo's time to this one's, which reverses the natural order. With this
    // at 100 and the other at 200, the result is positive, so this photo sorts after the newer
    // one.
    return otherPhoto.getCreatedAt().compareTo(createdAt);
  }
}
