/*
 * Lazily created static list of WeightUpdateModel entries kept in insertion order. It is not
 * Serializable, so it exists only in memory, and reset discards it so the next getInstance starts
 * empty.
 */
package com.belrino.model;

import java.util.ArrayList;
import java.util.List;

public class WeightUpdatesModel
{
	static WeightUpdatesModel mInstance;

	List<WeightUpdateModel> list;

	private WeightUpdatesModel()
	{
		list = new ArrayList<WeightUpdateModel>();
	}

	public static WeightUpdatesModel getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new WeightUpdatesModel();
		}
		return mInstance;
	}

	public void addWeightUpdateModel(WeightUpdateModel model)
	{
		list.add(model);
	}

	public List<WeightUpdateModel> getWeightUpdates()
	{
		return list;
	}

	public static void reset()
	{
		mInstance = null;
	}
}
