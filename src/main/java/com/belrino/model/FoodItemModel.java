package com.belrino.model;

/**
 * A food with its default portion in imperial and metric quantities, as the shopping list adds and
 * removes it.
 */
public class FoodItemModel extends SerializedObject
{
	private static final long serialVersionUID = -4406213474337392118L;

	int id;

	String name;

	int categoryId;

	String unit;

	double defaultImperial;

	double defaultMetric;

	String shoppingName;

	public FoodItemModel()
	{
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public int getCategoryId()
	{
		return categoryId;
	}

	public String getUnit()
	{
		return unit;
	}

	public void setUnit(String unit)
	{
		this.unit = unit;
	}

	public double getDefaultImperial()
	{
		return defaultImperial;
	}

	public void setDefaultImperial(double defaultImperial)
	{
		this.defaultImperial = defaultImperial;
	}

	public double getDefaultMetric()
	{
		return defaultMetric;
	}

	public void setDefaultMetric(double defaultMetric)
	{
		this.defaultMetric = defaultMetric;
	}

	public String getShoppingName()
	{
		return shoppingName;
	}

	public void setShoppingName(String shoppingName)
	{
		this.shoppingName = shoppingName;
	}

	public boolean hasShoppingName()
	{
		return (shoppingName != null && shoppingName.length() > 0);
	}
}
