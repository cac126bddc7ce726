package com.belrino.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a Days's Diet from current Diet Modal classes.
 */
public class DayDietModel extends SerializedObject {

    private static final long serialVersionUID = -7059089163064225376L;

    List<String> breakfast;
    List<String> snack1;
    List<String> lunch;
    List<String> snack2;
    List<String> dinner;

    /**
     * Creates a new instance of DayDietModel object.
     */
    public DayDietModel() {
        // All five meal lists start empty and non-null, so the has methods are false until items
        // are added.
        breakfast = new ArrayList<String>();
        snack1 = new ArrayList<String>();
        lunch = new ArrayList<String>();
        snack2 = new ArrayList<String>();
        dinner = new ArrayList<String>();
    }

    /**
     * Adds a new breakfast item to this Day Diet.
     * 
     * @param f
     *            The String which represents the item.
     */
    public void addBreakfast(final String f) {
        breakfast.add(f);
    }

    /**
     * 
     * @return The Breakfast List for this Day Diet.
     */
    public List<String> getBreakfast() {
        // Each getter returns the live list; CurrentDietModel and CustomDietModel edit items in
        // place through it.
        return breakfast;
    }

    /**
     * 
     * @return If this breakfast meal has any items.
     */
    public boolean hasBreakfast() {
        return (breakfast != null && breakfast.size() > 0);
    }

    /**
     * Adds a new Morning Snack item to this Day Diet.
     * 
     * @param f
     *            The String which represents the item.
     */
    public void addSnack1(final String f) {
        snack1.add(f);
    }

    /**
     * 
     * @return The Morning Snack List for this Day Diet.
     */
    public List<String> getSnack1() {
        return snack1;
    }

    /**
     * 
     * @return If this morning snack meal has any items.
     */
    public boolean hasSnack1() {
        return (snack1 != null && snack1.size() > 0);
    }

    /**
     * Adds a new lunch meal item to this Day Diet.
     * 
     * @param f
     *            The String which represents the item.
     */
    public void addLunch(final String f) {
        lunch.add(f);
    }

    /**
     * 
     * @return The Lunch Meal List for this Day Diet.
     */
    public List<String> getLunch() {
        return lunch;
    }

    /**
     * 
     * @return If this lunch meal has any items.
     */
    public boolean hasLunch() {
        return (lunch != null && lunch.size() > 0);
    }

    /**
     * Adds a new afternoon snack item to this Day Diet.
     * 
     * @param f
     *            The String which represents the item.
     */
    public void addSnack2(final String f) {
        snack2.add(f);
    }

    /**
     * 
     * @return The Afternoon Snack List for this Day Diet.
     */
    public List<String> getSnack2() {
        return snack2;
    }

    /**
     * 
     * @return If this afternoon snack meal has any items.
     */
    public boolean hasSnack2() {
        return (snack2 != null && snack2.size() > 0);
    }

    /**
     * Adds a new dinner meal item to this Day Diet.
     * 
     * @param f
     *            The String which represents the item.
     */
    public void addDinner(final String f) {
        dinner.add(f);
    }

    /**
     * 
     * @return The Dinner List for this Day Diet.
     */
    public List<String> getDinner() {
        return dinner;
    }

    /**
     * 
     * @return If this dinner meal has any items.
     */
    public boolean hasDinner() {
        return (dinner != null && dinner.size() > 0);
    }

    /**
     * Updates the Breakfast meal for this Day Diet.
     * 
     * @param breakfast
     *            The List object representing the breakfast meal.
     */
    public void setBreakfast(final List<String> breakfast) {
        // The list is stored as given, not copied. Passing null makes the has method return false,
        // but the add method and toStringList will then throw.
        this.breakfast = breakfast;
    }

    /**
     * Updates the Morning Snack meal for this Day Diet.
     * 
     * @param snack1
     *            The List object representing the morning snack meal.
     */
    public void setSnack1(final List<String> snack1) {
        this.snack1 = snack1;
    }

    /**
     * Updates the Lunch Meal for this Day Diet.
     * 
     * @param lunch
     *            The List object representing the lunch meal.
     */
    public void setLunch(final List<String> lunch) {
        this.lunch = lunch;
    }

    /**
     * Updates the Afternoon Snack Meal for this Day Diet.
     * 
     * @param snack2
     *            The List object representing the afternoon snack meal.
     */
    public void setSnack2(final List<String> snack2) {
        this.snack2 = snack2;
    }

    /**
     * Updates the Dinner Meal for this Day Diet.
     * 
     * @param dinner
     *            The List object representing the dinner meal.
     */
    public void setDinner(final List<String> dinner) {
        this.dinner = dinner;
    }

    /**
     * 
     * @return If this diet for a particular day is complete.
     */
    public boolean isComplete() {
        // A day is complete only when all five meals, both snacks included, have at least one
        // item.
        return (hasBreakfast() && hasSnack1() && hasLunch() && hasSnack2() && hasDinner());
    }

    /**
     * 
     * @return A list of this Days Diet's Food Items as a List of String
     *         objects.
     */
    public List<String> toStringList() {
        // The order is breakfast, snack1, lunch, snack2, dinner, without any separators, so meal
        // boundaries cannot be recovered from the result.
        List<String> data = new ArrayList<String>();
        for (String s : breakfast) {
            data.add(s);
        }
        for (String s : snack1) {
            data.add(s);
        }
        for (String s : lunch) {
            data.add(s);
        }
        for (String s : snack2) {
            data.add(s);
        }
        for (String s : dinner) {
            data.add(s);
        }
        return data;
    }

}
