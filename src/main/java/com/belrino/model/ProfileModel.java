package com.belrino.model;

/**
 * The user's profile, held in memory for the whole process. Height is kept as its display text and
 * weights in kg.
 */
public class ProfileModel
{
	private static ProfileModel mInstance;

	int age;

	String height;

	String heightUnit;

	float weight;

	String weightUnit;

	float goalWeight;

	String gender;

	String activity;

	String foodPreference;

	// Time of the latest weight entry.
	long weighTime;

	private ProfileModel()
	{
	}

	public static ProfileModel getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new ProfileModel();
		}
		return mInstance;
	}

	public int getAge()
	{
		return age;
	}

	public void setAge(int age)
	{
		this.age = age;
	}

	public String getHeight()
	{
		return height;
	}

	public void setHeight(String height)
	{
		this.height = height;
	}

	public String getHeightUnit()
	{
		return heightUnit;
	}

	public void setHeightUnit(String heightUnit)
	{
		this.heightUnit = heightUnit;
	}

	public float getWeight()
	{
		return weight;
	}

	public void setWeight(float weight)
	{
		this.weight = weight;
	}

	public String getWeightUnit()
	{
		return weightUnit;
	}

	public void setWeightUnit(String weightUnit)
	{
		this.weightUnit = weightUnit;
	}

	public float getGoalWeight()
	{
		return goalWeight;
	}

	public void setGoalWeight(float goalWeight)
	{
		this.goalWeight = goalWeight;
	}

	public String getGender()
	{
		return gender;
	}

	public void setGender(String gender)
	{
		this.gender = gender;
	}

	public String getActivity()
	{
		return activity;
	}

	public void setActivity(String activity)
	{
		this.activity = activity;
	}

	public String getFoodPreference()
	{
		return foodPreference;
	}

	public void setFoodPreference(String foodPreference)
	{
		this.foodPreference = foodPreference;
	}

	public void setWeighTime(long weighTime)
	{
		this.weighTime = weighTime;
	}
}
