package com.belrino.model;

/**
 * One row of the weight updates table: its id, weight (kg) and time.
 */
public class WeightUpdateModel
{
	long id;

	float weight;

	long time;

	public WeightUpdateModel()
	{
	}

	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public float getWeight()
	{
		return weight;
	}

	public void setWeight(float weight)
	{
		this.weight = weight;
	}

	public long getTime()
	{
		return time;
	}

	public void setTime(long time)
	{
		this.time = time;
	}
}
