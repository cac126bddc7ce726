package com.belrino.model;

/**
 * Singleton holding the profile values for a backup. It is not serializable, unlike the other
 * models, and every field starts at its Java default.
 */
public class BackupModel {
    static BackupModel mInstance;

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
    float goalWeight;
    long goalWeightTime;

    private BackupModel() {

    }

    /**
     * Lazy creation without locking; after reset() the next call returns a fresh object with all
     * fields zero or null.
     */
    public static BackupModel getInstance() {
        if (mInstance == null) {
            mInstance = new BackupModel();
        }
        return mInstance;
    }

    /**
     * @return the timestamp
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * @param timestamp
     *            the timestamp to set
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * @return the weightUnit
     */
    public String getWeightUnit() {
        return weightUnit;
    }

    /**
     * @param weightUnit
     *            the weightUnit to set
     */
    public void setWeightUnit(String weightUnit) {
        this.weightUnit = weightUnit;
    }

    /**
     * @return the heightUnit
     */
    public String getHeightUnit() {
        return heightUnit;
    }

    /**
     * @param heightUnit
     *            the heightUnit to set
     */
    public void setHeightUnit(String heightUnit) {
        this.heightUnit = heightUnit;
    }

    /**
     * @return the dob
     */
    public long getDob() {
        return dob;
    }

    /**
     * @param dob
     *            the dob to set
     */
    public void setDob(long dob) {
        this.dob = dob;
    }

    /**
     * @return the lastWeight
     */
    public float getLastWeight() {
        return lastWeight;
    }

    /**
     * @param lastWeight
     *            the lastWeight to set
     */
    public void setLastWeight(float lastWeight) {
        this.lastWeight = lastWeight;
    }

    /**
     * @return the lastWeightTime
     */
    public long getLastWeightTime() {
        return lastWeightTime;
    }

    /**
     * @param lastWeightTime
     *            the lastWeightTime to set
     */
    public void setLastWeightTime(long lastWeightTime) {
        this.lastWeightTime = lastWeightTime;
    }

    /**
     * @return the height
     */
    public float getHeight() {
        return height;
    }

    /**
     * @param height
     *            the height to set
     */
    public void setHeight(float height) {
        this.height = height;
    }

    /**
     * @return the gender
     */
    public String getGender() {
        return gender;
    }

    /**
     * @param gender
     *            the gender to set
     */
    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * @return the livestyle
     */
    public String getLivestyle() {
        return livestyle;
    }

    /**
     * @param livestyle
     *            the livestyle to set
     */
    public void setLivestyle(String livestyle) {
        this.livestyle = livestyle;
    }

    /**
     * @return the dietWeek
     */
    public int getDietWeek() {
        return dietWeek;
    }

    /**
     * @param dietWeek
     *            the dietWeek to set
     */
    public void setDietWeek(int dietWeek) {
        this.dietWeek = dietWeek;
    }

    /**
     * @return the dbVersion
     */
    public int getDbVersion() {
        return dbVersion;
    }

    /**
     * @param dbVersion
     *            the dbVersion to set
     */
    public void setDbVersion(int dbVersion) {
        this.dbVersion = dbVersion;
    }

    /**
     * @return the vegetarianWeek
     */
    public int getVegetarianWeek() {
        return vegetarianWeek;
    }

    /**
     * @param vegetarianWeek
     *            the vegetarianWeek to set
     */
    public void setVegetarianWeek(int vegetarianWeek) {
        this.vegetarianWeek = vegetarianWeek;
    }

    /**
     * @return the isVegetarian
     */
    public boolean getIsVegetarian() {
        // Only the stored value 1 means true; 0, 2 or -1 all read as false, while the setter takes
        // the raw int unchecked.
        return isVegetarian == 1 ? true : false;
    }

    /**
     * @param isVegetarian
     *            the isVegetarian to set
     */
    public void setIsVegetarian(int isVegetarian) {
        this.isVegetarian = isVegetarian;
    }

    /**
     * @return the goalWeight
     */
    public float getGoalWeight() {
        return goalWeight;
    }

    /**
     * @param goalWeight
     *            the goalWeight to set
     */
    public void setGoalWeight(float goalWeight) {
        this.goalWeight = goalWeight;
    }

    /**
     * @return the goalWeightTime
     */
    public long getGoalWeightTime() {
        return goalWeightTime;
    }

    /**
     * @param goalWeightTime
     *            the goalWeightTime to set
     */
    public void setGoalWeightTime(long goalWeightTime) {
        this.goalWeightTime = goalWeightTime;
    }

    /**
     * Code still holding the old instance keeps its values; only later getInstance calls see the
     * new empty one.
     */
    public static void reset() {
        mInstance = null;
    }

}
