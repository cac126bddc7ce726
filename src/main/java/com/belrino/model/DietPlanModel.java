package com.belrino.model;

/**
 * One diet plan: its week id, name, category and mood face.
 */
public class DietPlanModel
{
	int week;

	String name;

	String category;

	int mood;

	public DietPlanModel()
	{
	}

	public int getWeek()
	{
		return week;
	}

	public void setWeek(int week)
	{
		this.week = week;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getCategory()
	{
		return category;
	}

	public void setCategory(String category)
	{
		this.category = category;
	}

	public int getMood()
	{
		return mood;
	}

	public void setMood(int mood)
	{
		this.mood = mood;
	}
}
