package com.belrino.model;

/**
 * A fitness application of the app feed: its name and package name.
 */
public class FitnessAppModel extends SerializedObject
{
	private static final long serialVersionUID = 6187243071865302941L;

	private String name;

	private String packageName;

	public FitnessAppModel()
	{
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setPackageName(String packageName)
	{
		this.packageName = packageName;
	}

	/**
	 * Valid only with both a name and a package name.
	 */
	public boolean isValid()
	{
		return (name != null && name.length() > 0 && packageName != null && packageName.length() > 0);
	}
}
