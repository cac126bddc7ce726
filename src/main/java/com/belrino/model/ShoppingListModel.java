/*
 * Keeps one shopping list as a lazily created static instance, with ShoppingModel entries matched
 * by food id and an alarm time where zero means no alarm. Adding a FoodItemModel either merges
 * into the entry with the same food id, by summing its default quantities and unticking it, or
 * builds a new entry whose units come from the food's unit. Removing a FoodItemModel subtracts
 * those defaults and drops the entry once it is used up. The list can be written and read back
 * through SerializedObject, and reset makes the next getInstance start empty.
 */
package com.belrino.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ShoppingListModel extends SerializedObject
{
	private static final long serialVersionUID = 1462147177645744112L;

	List<ShoppingModel> shoppingList = new ArrayList<ShoppingModel>();

	long alarmTime;
	
	/**
	 * Shared instance created by getInstance and cleared by reset; as a static field it is not
	 * part of the serialized data, and the implicit public constructor still allows other
	 * instances.
	 */
	private static ShoppingListModel mInstance;

	int id;

	public static ShoppingListModel getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new ShoppingListModel();
		}
		return mInstance;
	}

	public void addItem(ShoppingModel sm)
	{
		shoppingList.add(sm);
	}

	public List<ShoppingModel> getShoppingList()
	{
		return shoppingList;
	}

	/**
	 * Order comes from ShoppingModel.compareTo, which reads each entry's own sortMethod; with none
	 * set, entries end up by category, highest first.
	 */
	public void sortShoppingList()
	{
		Collections.sort(shoppingList);
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public long getAlarmTime()
	{
		return alarmTime;
	}

	public void setAlarmTime(long alarmTime)
	{
		this.alarmTime = alarmTime;
	}

	/**
	 * Any non-zero value, negative included, counts as an active alarm.
	 */
	public boolean hasAlarmActive()
	{
		if (alarmTime == 0)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Returns true for an empty list, since no entry can fail the check.
	 */
	public boolean areAllItemsTicked()
	{
		Iterator<ShoppingModel> iterator = shoppingList.iterator();
		while (iterator.hasNext())
		{
			ShoppingModel sm = iterator.next();
			if (!sm.isChecked())
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the first entry with that food id, or null when none matches.
	 */
	public ShoppingModel getShoppingModel(int foodId)
	{
		Iterator<ShoppingModel> iterator = shoppingList.iterator();
		while (iterator.hasNext())
		{
			ShoppingModel sm = iterator.next();
			if (sm.getFoodId() == foodId)
			{
				return sm;
			}
		}
		return null;
	}
	
	/**
	 * Removes every entry with the id; stepping i back after a removal rechecks the entry that
	 * shifted into slot i.
	 */
	public void deleteShoppingItem(int foodId)
	{
		for(int i=0;i<this.shoppingList.size();i++)
		{
			if(shoppingList.get(i).foodId==foodId)
			{
				shoppingList.remove(i);
				i--;
			}
		}		
	}
	
	/**
	 * An entry whose imperial quantity equals the default exactly is removed; otherwise both
	 * defaults are subtracted and it goes once either drops to zero or below, e.g. 3 oz/85 g minus
	 * 1 oz/28 g leaves 2 oz/57 g in place.
	 */
	public void deleteShoppingItem(FoodItemModel fim)
	{
		for(int i=0;i<this.shoppingList.size();i++)
		{
			if(shoppingList.get(i).foodId==fim.id)
			{
				if(shoppingList.get(i).getQuantityImperial()==fim.getDefaultImperial())
				{
					shoppingList.remove(i);
					i--;
				}
				else
				{
					shoppingList.get(i).quantityImperial-=fim.getDefaultImperial();
					shoppingList.get(i).quantityMetric-=fim.getDefaultMetric();
					if(shoppingList.get(i).quantityImperial<=0 || shoppingList.get(i).quantityMetric<=0)
					{
						shoppingList.remove(i);
						i--;
					}
				}
			}
		}
	}
	
	/**
	 * An existing entry is topped up and unticked, e.g. 1 oz/28 g plus defaults 1 oz/28 g gives 2
	 * oz/56 g; the loop stops at the first match.
	 */
	public void addShoppingItem(FoodItemModel fim)
	{
		boolean itemAdded=false;
		// check existence
		Iterator<ShoppingModel> i = shoppingList.iterator();
		while (i.hasNext())
		{
			ShoppingModel shop = i.next();
			if (shop.getFoodId() == fim.getId())
			{
				shop.quantityImperial += fim.getDefaultImperial();
				shop.quantityMetric += fim.getDefaultMetric();
				shop.checked = false;
				itemAdded = true;
				break;
			}
		}
		// if it's a new item
		if (!itemAdded)
		{
			// create a new instance in the shopping list
			ShoppingModel shop = new ShoppingModel();
			// foodid
			shop.setFoodId(fim.getId());
			// item name
			if (fim.hasShoppingName())
			{
				shop.setName(fim.getShoppingName());
			}
			else
			{
				shop.setName(fim.getName());
			}
			// quantity
			shop.setQuantityImperial(fim.getDefaultImperial());
			shop.setQuantityMetric(fim.getDefaultMetric());
			// category
			shop.setCategory(fim.getCategoryId());
			// units
			String fimUnit = fim.getUnit();
			// Units map case-insensitively: g to oz and g, l to fl oz and ml; a null or any other
			// unit leaves the metric unit null.
			if (fimUnit == null)
			{
				shop.setUnitImperial(null);
			}
			else if (fimUnit.equalsIgnoreCase("g"))
			{
				shop.setUnitImperial("oz");
				shop.setUnitMetric("g");
			}
			else if (fimUnit.equalsIgnoreCase("l"))
			{
				shop.setUnitImperial("fl oz");
				shop.setUnitMetric("ml");
			}
			// checked
			shop.setChecked(false);
			// add to the shopping list
			shoppingList.add(shop);
		}
	}

	public static void reset()
	{
		mInstance = null;
	}
}
