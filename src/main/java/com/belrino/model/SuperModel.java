/*
 * Lazily created static holder for the current WeightRecordListModel, which stays null until set.
 * The private constructor allows only this instance, and reset drops it so the next getInstance
 * starts with no weight model.
 */
package com.belrino.model;

public class SuperModel
{
	private static SuperModel mInstance;

	private WeightRecordListModel mWeightModel;

	private SuperModel()
	{
	}

	public static SuperModel getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new SuperModel();
		}
		return mInstance;
	}

	// weight model
	public WeightRecordListModel getWeightModel()
	{
		return mWeightModel;
	}

	public void setWeightModel(WeightRecordListModel mWeightModel)
	{
		this.mWeightModel = mWeightModel;
	}

	public boolean isWeightModelValid()
	{
		if (mWeightModel == null)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	// resetting
	public static void reset()
	{
		mInstance = null;
	}
}
