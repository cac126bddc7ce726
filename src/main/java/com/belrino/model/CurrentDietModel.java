package com.belrino.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a current Diet from current Diet Modal classes.
 */
public class CurrentDietModel extends SerializedObject {

    private static final long serialVersionUID = -7712730791176327104L;

    static CurrentDietModel mInstance;

    int weekId;
    boolean isCustomDiet = false;
    List<DayDietModel> days;

    /**
     * Creates a new instance of CurrentDietModel object.
     */
    private CurrentDietModel() {
        days = new ArrayList<DayDietModel>();
    }

    /**
     * 
     * @return A singleton object of Model class.
     */
    public static CurrentDietModel getInstance() {
        // Lazy creation without locking; after reset() this returns a diet with no days and weekId
        // 0.
        if (mInstance == null) {
            mInstance = new CurrentDietModel();
        }
        return mInstance;
    }

    /**
     * 
     * @return the Diet Database Id from Diets database table.
     */
    public int getWeekId() {
        return weekId;
    }

    /**
     * Sets up the Database id of this Diet.
     * 
     * @param id
     *            the Diet Database Id
     */
    public void setWeekId(final int id) {
        this.weekId = id;
    }

    /**
     * 
     * @return If this Diet is a user defined (Custom) Diet.
     */
    public boolean isCustomDiet() {
        return isCustomDiet;
    }

    /**
     * Defines whether this Diet is a user defined (Custom) Diet.
     * 
     * @param isCustomDiet
     *            If this is a custom Diet.
     */
    public void setCustomDiet(final boolean isCustomDiet) {
        this.isCustomDiet = isCustomDiet;
    }

    /**
     * Adds a new Day Diet to this Diet.
     * 
     * @param model
     *            The day Diet object
     */
    public void addDayDiet(final DayDietModel model) {
        days.add(model);
    }

    /**
     * 
     * @return The details objects representing each day's Diet Meals.
     */
    public List<DayDietModel> getDaysDiet() {
        // Returns the live list, so edits change this diet directly.
        return days;
    }

    /**
     * Returns a specific day's Diet object from this Diet.
     * 
     * @param day
     *            The index of the day.
     * 
     * @return The day Diet object.
     */
    public DayDietModel getDayModel(final int day) {
        // Throws IndexOutOfBoundsException when day is negative or not below the number of days;
        // there is no range check.
        return days.get(day);
    }

    /**
     * 
     * @return If this Diet has any Day Diet data.
     */
    public boolean hasDays() {
        return (days != null && days.size() > 0);
    }

    /**
     * This method returns an Array of String arrays representing the Diet meals
     * for a particular week's day.
     * 
     * @param day
     *            The index of the day.
     * 
     * @return The data array of the Day Diet.
     */
    public List<String[]> getDayDietArray(final int day) {
        // The five entries are always in meal order: breakfast, snack1, lunch, snack2, dinner.
        // Index 0 to 4 here matches the meal numbers used by updateDietItem and by DietModel's
        // getters. Each array is a copy, so changing it does not alter the day.
        List<String[]> result = new ArrayList<String[]>();
        result.add(days.get(day).getBreakfast().
                toArray(new String[days.get(day).getBreakfast().size()]));
        result.add(days.get(day).getSnack1().
                toArray(new String[days.get(day).getSnack1().size()]));
        result.add(days.get(day).getLunch().
                toArray(new String[days.get(day).getLunch().size()]));
        result.add(days.get(day).getSnack2().
                toArray(new String[days.get(day).getSnack2().size()]));
        result.add(days.get(day).getDinner().
                toArray(new String[days.get(day).getDinner().size()]));
        return result;
    }

    /**
     * Updates an existing (previously added) Diet item with another item.
     * 
     * @param newItemDietItem
     *            The new item that replaces the existing one.
     * @param day
     *            The Day Id for the new Diet Item.
     * @param meal
     *            The Meal Id for the new Diet Item.
     * @param itemNum
     *            The Item Id for the new Diet Item.
     */
    public void updateDietItem(final String newItemDietItem, final int day, final int meal,
            final int itemNum) {
        // Any exception, including a day index out of range, is printed and swallowed, so the
        // caller cannot tell whether the update happened.
        try {
            DayDietModel ddm = getDayModel(day);
            List<String> temp = null;
            // Meal numbers 0 to 4 follow the order of getDayDietArray; any other number leaves
            // temp null and nothing changes.
            switch (meal) {
                case 0:
                    temp = ddm.getBreakfast();
                    break;
                case 1:
                    temp = ddm.getSnack1();
                    break;
                case 2:
                    temp = ddm.getLunch();
                    break;
                case 3:
                    temp = ddm.getSnack2();
                    break;
                case 4:
                    temp = ddm.getDinner();
                    break;
                default:
                    break;
            }
            if (temp != null) {
                // An index at or beyond the meal's size is silently ignored rather than appended;
                // a negative index throws and is caught below.
                if (temp.size() > itemNum) {
                    temp.set(itemNum, newItemDietItem);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 
     * @return A list of complete Diet as a List of String objects.
     */
    public List<String> toStringList() {
        // Items are flattened day by day in meal order, so the position of each day's items
        // depends on the item counts of the days before it.
        List<String> data = new ArrayList<String>();
        for (DayDietModel day : days) {
            List<String> temp = day.toStringList();
            for (String s : temp) {
                data.add(s);
            }
        }
        return data;
    }

    /**
     * Static method for reseting the singleton model object for old user data.
     */
    public static void reset() {
        mInstance = null;
    }

}
