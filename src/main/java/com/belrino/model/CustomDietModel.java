/*
 * Holds one user-defined diet: an id kept in the week field, a mood that defaults to 2, a name, a
 * category and an ordered list of days. Days are addressed by a zero-based index. Meals are
 * numbered 0 to 4 in the order breakfast, snack1, lunch, snack2, dinner, and getDayDietArray and
 * updateDietItem both follow that order. The diet counts as complete only when every day has items
 * in all five meals.
 */
package com.belrino.model;

import java.util.ArrayList;
import java.util.List;

public class CustomDietModel extends SerializedObject {

    private static final long serialVersionUID = 7284556969459951060L;

    int week;
    int mood = 2;
    String name;
    String category;
    List<DayDietModel> days;

    public CustomDietModel() {
        days = new ArrayList<DayDietModel>();
    }

    /**
     * getId and setId read and write the week field.
     */
    public int getId() {
        return week;
    }

    public void setId(final int id) {
        this.week = id;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public boolean hasName() {
        return (name != null && name.length() > 0);
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(final String category) {
        this.category = category;
    }

    public int getMood() {
        return mood;
    }

    public void setMood(final int mood) {
        this.mood = mood;
    }

    public void addDayDiet(final DayDietModel model)
    {
        days.add(model);
    }

    public List<DayDietModel> getDaysDiet() {
        return days;
    }

    /**
     * Throws IndexOutOfBoundsException for any day outside 0 to size minus 1.
     */
    public DayDietModel getDayModel(final int day) {
        return days.get(day);
    }

    public boolean hasDays() {
        return (days != null && days.size() > 0);
    }

    /**
     * Builds five new arrays in meal order. Putting a different element into a returned array
     * leaves the day's lists unchanged. An out-of-range day throws.
     */
    public List<String[]> getDayDietArray(final int day) {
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
     * Only replaces an item that already exists. A meal outside 0 to 4, or an itemNum not below
     * the meal's size, changes nothing. For example, meal 2 with itemNum 3 on a three-item lunch
     * does nothing. An invalid day throws inside the try and is only printed.
     */
    public void updateDietItem(final String newItemDietItem, final int day, final int meal,
            final int itemNum) {
        try {
            DayDietModel ddm = getDayModel(day);
            List<String> temp = null;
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
                // A negative itemNum passes this check; the exception that set then throws is
                // caught and printed below.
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
     * @return If this diet is considered complete.
     */
    public boolean isComplete() {
        // When there are no days, the loop is skipped and the result is true.
        for (DayDietModel ddm : days) {
            if (!ddm.isComplete()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 
     * @param day
     *            The day to check for completion.
     * @return If a particular day is completed.
     */
    public boolean isComplete(final int day) {
        // A negative day passes this test and makes get throw IndexOutOfBoundsException.
        if (days.size() > day) {
            return days.get(day).isComplete();
        } else {
            return false;
        }
    }

}
