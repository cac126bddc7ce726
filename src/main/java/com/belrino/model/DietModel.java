/*
 * Shared singleton holding a whole diet as a list of days, where each day is a list of meal
 * arrays, plus a current-day index. setDietList supplies the whole diet at once. The meal getters
 * read fixed positions 0 to 4 in the order breakfast, snack1, lunch, snack2, dinner.
 */
package com.belrino.model;

import java.util.List;

public class DietModel {

    int currentDay;

    private static DietModel dietModel = null;

    // Outer List represents the days
    // Inner List represents various meals;
    List<List<String[]>> dietList;

    private DietModel() {
    }

    public static DietModel getInstance() {
        if (dietModel == null) {
            dietModel = new DietModel();
        }
        return dietModel;
    }

    public List<String[]> getOneDayDiet(int dayIndex) {
        return dietList.get(dayIndex);
    }

    public String[] getBreakfast(int dayIndex) {
        // Throws if the day has fewer meal entries than the position read here or in the getters
        // below.
        return dietList.get(dayIndex).get(0);
    }

    public String[] getSnack1(int dayIndex) {
        return dietList.get(dayIndex).get(1);
    }

    public String[] getLunch(int dayIndex) {
        return dietList.get(dayIndex).get(2);
    }

    public String[] getSnack2(int dayIndex) {
        return dietList.get(dayIndex).get(3);
    }

    public String[] getDinner(int dayIndex) {
        return dietList.get(dayIndex).get(4);
    }

    public int getCurrentDay() {
        return currentDay;
    }

    public void setCurrentDay(int currentDay) {
        this.currentDay = currentDay;
    }

    public List<List<String[]>> getDietList() {
        return dietList;
    }

    /**
     * Stores the given reference as is, so later changes to that list show through this model.
     */
    public void setDietList(List<List<String[]>> supremeList) {
        this.dietList = supremeList;
    }

}
