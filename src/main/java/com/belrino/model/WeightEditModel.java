package com.belrino.model;

/**
 * The weight entry being edited, held in memory; reset() drops it.
 */
public class WeightEditModel
{
	private static WeightEditModel mInstance;

	long time;

	float weight;

	String notes;

	private WeightEditModel()
	{
	}

	public static WeightEditModel getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new WeightEditModel();
		}
		return mInstance;
	}

	public static void reset()
	{
		mInstance = null;
	}

	public void setTime(long time)
	{
		this.time = time;
	}

	public void setWeight(float weight)
	{
		this.weight = weight;
	}

	public void setNotes(String notes)
	{
		this.notes = notes;
	}
}
