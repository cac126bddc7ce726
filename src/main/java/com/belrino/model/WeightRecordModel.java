package com.belrino.model;

/**
 * One weight entry (kg) of the weight log, keyed by its time. Sorting puts the newest record first,
 * which is the order WeightRecordListModel expects.
 */
public class WeightRecordModel extends SerializedObject implements Comparable<WeightRecordModel>
{
	private static final long serialVersionUID = 3034946235812746409L;

	float weight;

	Long time;

	String notes;

	public WeightRecordModel()
	{
	}

	public float getWeight()
	{
		return weight;
	}

	public void setWeight(float weight)
	{
		this.weight = weight;
	}

	/**
	 * Returns the stored Long itself, so two calls on the same record give the same object.
	 */
	public Long getTime()
	{
		return time;
	}

	public void setTime(long time)
	{
		this.time = time;
	}

	public String getNotes()
	{
		return notes;
	}

	public void setNotes(String notes)
	{
		this.notes = notes;
	}

	@Override
	public int compareTo(WeightRecordModel other)
	{
		// Reversed, so the newest time comes first.
		return other.getTime().compareTo(time);
	}
}
