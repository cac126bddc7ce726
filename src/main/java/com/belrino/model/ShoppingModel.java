/*
 * Stores one shopping entry: quantity and unit in imperial and metric form, a name, the food id it
 * came from, a ticked flag and a category. Each toString method formats one measurement system as
 * quantity, unit and name, and compareTo orders entries by the rule named in sortMethod. It is
 * Serializable through SerializedObject.
 */
package com.belrino.model;

public class ShoppingModel extends SerializedObject implements
		Comparable<ShoppingModel>
{
	private static final long serialVersionUID = 2412610453489273019L;

	double quantityImperial;
	String unitImperial;
	double quantityMetric;
	String unitMetric;
	String name;
	int foodId;
	boolean checked = false;
	int category;
	/**
	 * Read by compareTo: "checked", "category" and "name" pick a rule; null or any other value
	 * falls back to category, highest first.
	 */
	String sortMethod;

	public double getQuantityImperial()
	{
		return quantityImperial;
	}

	public void setQuantityImperial(double quantityImperial)
	{
		this.quantityImperial = quantityImperial;
	}

	public String getUnitImperial()
	{
		return unitImperial;
	}

	public void setUnitImperial(String unit)
	{
		this.unitImperial = unit;
	}

	public double getQuantityMetric()
	{
		return quantityMetric;
	}

	public void setQuantityMetric(double quantityMetric)
	{
		this.quantityMetric = quantityMetric;
	}

	public String getUnitMetric()
	{
		return unitMetric;
	}

	public void setUnitMetric(String unitMetric)
	{
		this.unitMetric = unitMetric;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getFoodId()
	{
		return foodId;
	}

	public void setFoodId(int foodId)
	{
		this.foodId = foodId;
	}

	public boolean isChecked()
	{
		return checked;
	}

	public void setChecked(boolean checked)
	{
		this.checked = checked;
	}

	public int getCategory()
	{
		return category;
	}

	public void setCategory(int category)
	{
		this.category = category;
	}

	public String getSortMethod()
	{
		return sortMethod;
	}

	public void setSortMethod(String sortMethod)
	{
		this.sortMethod = sortMethod;
	}

	/**
	 * A null unit is replaced by an empty string in the field itself. Whole-ness is tested to one
	 * decimal: 1.96 gives round(19.6)=20, so it prints "2"; 2.5 gives 25 and prints "2.5"; a zero
	 * quantity with no unit prints " name" with a leading space.
	 */
	public String toStringMetric()
	{
		if (unitMetric == null)
		{
			unitMetric = "";
		}
		// Zero quantity prints only unit and name. Otherwise a whole number prints without decimals
		// ("2 g name") and any other one with them ("2.5 g name").
		if (quantityMetric != 0)
		{
			int qty = (int) Math.round(quantityMetric * 10);
			if (qty % 10 == 0)
			{
				int roundedQty = (int) Math.round(quantityMetric);

				return roundedQty + " " + unitMetric + " " + name;
			}
			else
			{
				return quantityMetric + " " + unitMetric + " " + name;
			}
		}
		else
		{
			return unitMetric + " " + name;
		}
	}

	/**
	 * Same rules as the metric form; a small non-zero amount such as 0.04 gives round(0.4)=0, so
	 * it prints "0 oz name".
	 */
	public String toStringImperial()
	{
		if (unitImperial == null)
		{
			unitImperial = "";
		}
		if (quantityImperial != 0)
		{
			int qty = (int) Math.round(quantityImperial * 10);
			if (qty % 10 == 0)
			{
				int roundedQty = (int) Math.round(quantityImperial);
				return roundedQty + " " + unitImperial + " " + name;
			}
			else
			{
				return quantityImperial + " " + unitImperial + " " + name;
			}
		}
		else
		{
			return unitImperial + " " + name;
		}
	}

	public static boolean isEven(int number)
	{
		int remainder = number % 2;
		return (remainder == 0);
	}

	/**
	 * Only this entry's sortMethod is read. "checked" puts unticked before ticked, "category"
	 * sorts ascending, "name" uses case-sensitive String order, and the default swaps the operands
	 * so higher categories come first.
	 */
	@Override
	public int compareTo(ShoppingModel model)
	{
		if (sortMethod != null)
		{
			if (sortMethod.equals("checked"))
			{
				Boolean modelCheck = new Boolean(model.checked);
				Boolean thisCheck = new Boolean(this.checked);
				return thisCheck.compareTo(modelCheck);
			}
			else if (sortMethod.equals("category"))
			{
				Integer modelCat = new Integer(model.category);
				Integer thisCat = new Integer(this.category);
				return thisCat.compareTo(modelCat);
			}
			else if (sortMethod.equals("name"))
			{
				return this.name.compareTo(model.name);
			}
		}
		// default
		Integer modelCat = new Integer(model.category);
		Integer thisCat = new Integer(this.category);
		return modelCat.compareTo(thisCat);
	}
}
