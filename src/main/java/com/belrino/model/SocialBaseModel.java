/*
 * Serializable record of one social account's timestamp and active flag, which stay 0 and false
 * until set.
 */
package com.belrino.model;

public class SocialBaseModel extends SerializedObject
{
	private static final long serialVersionUID = -529835948369061896L;

	private long mTimestamp;
	private boolean isActive;

	public long getTimestamp()
	{
		return mTimestamp;
	}

	public void setTimestamp(long mTimestamp)
	{
		this.mTimestamp = mTimestamp;
	}

	public boolean isActive()
	{
		return isActive;
	}

	public void setActive(boolean isActive)
	{
		this.isActive = isActive;
	}

	
}
