package com.belrino.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

public class ShoppingListModelTest {

    @After
    public void resetSingleton() {
        ShoppingListModel.reset();
    }

    /** Built the way DataBaseHelper.getFoodItem fills it from the food table. */
    private static FoodItemModel food(int id, String unit, double imperial, double metric, String shoppingName) {
        FoodItemModel model = new FoodItemModel();
        model.setId(id);
        model.setUnit(unit);
        model.setDefaultImperial(imperial);
        model.setDefaultMetric(metric);
        model.setShoppingName(shoppingName);
        return model;
    }

    @Test
    public void addingAFoodAgainAddsAPortionAndRemovingTakesOneOff() {
        ShoppingListModel list = ShoppingListModel.getInstance();
        // One portion is 10 imperial and 280 metric.
        FoodItemModel oats = food(1, "g", 10, 280, "Porridge oats");

        list.addShoppingItem(oats);
        ShoppingModel entry = list.getShoppingModel(1);
        assertEquals("Porridge oats", entry.getName());
        // A "g" unit gives oz and g.
        assertEquals("oz", entry.getUnitImperial());
        assertEquals("g", entry.getUnitMetric());

        entry.setChecked(true);
        list.addShoppingItem(oats);
        assertEquals(1, list.getShoppingList().size());
        // The second add sums portions, 10+10=20 and 280+280=560. It also unchecks the entry.
        assertEquals(20, entry.getQuantityImperial(), 0);
        assertEquals(560, entry.getQuantityMetric(), 0);
        assertFalse(entry.isChecked());

        // Removing by food takes one portion off. Removing the last portion drops the entry.
        list.deleteShoppingItem(oats);
        assertEquals(10, entry.getQuantityImperial(), 0);
        assertEquals(280, entry.getQuantityMetric(), 0);
        list.deleteShoppingItem(oats);
        assertNull(list.getShoppingModel(1));
    }

    @Test
    public void litresGetFluidUnitsOtherUnitsNoneAndRemovalByIdDropsTheEntry() {
        ShoppingListModel list = ShoppingListModel.getInstance();
        list.addShoppingItem(food(2, "L", 20, 568, "Semi-skimmed milk"));
        // An empty unit gives no units at all (null).
        list.addShoppingItem(food(7, "", 7, 7, "Apples"));

        assertEquals("fl oz", list.getShoppingModel(2).getUnitImperial());
        assertEquals("ml", list.getShoppingModel(2).getUnitMetric());
        assertNull(list.getShoppingModel(7).getUnitImperial());
        assertNull(list.getShoppingModel(7).getUnitMetric());

        // Removal by id drops the whole entry.
        list.deleteShoppingItem(2);
        assertNull(list.getShoppingModel(2));
        assertEquals(1, list.getShoppingList().size());
    }

    @Test
    public void threePortionsOfADecimalQuantityPrintTheirDecimal() {
        ShoppingListModel list = ShoppingListModel.getInstance();
        FoodItemModel yeast = food(3, "g", 0.7, 0.7, "Dried yeast");
        for (int i = 0; i < 3; i++) {
            list.addShoppingItem(yeast);
        }
        ShoppingModel entry = list.getShoppingModel(3);
        // In doubles, 0.7 added three times gives 2.0999999999999996, so the printed number is
        // compared with a tolerance. Only the text before the first space is parsed.
        assertEquals(2.1, Double.parseDouble(entry.toStringImperial().split(" ")[0]), 1e-9);
        assertEquals(2.1, Double.parseDouble(entry.toStringMetric().split(" ")[0]), 1e-9);
    }
}
