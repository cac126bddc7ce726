/*
 * Groups three SocialBaseModel records, one per login service, each null until set. Since
 * SocialBaseModel is also Serializable, writing this object writes the nested records with it.
 */
package com.belrino.model;

public class SocialModel extends SerializedObject
{
	private static final long serialVersionUID = -1002757158783880260L;

	/**
	 * Each constant's value is the same text as its name.
	 */
	public static final String FACEBOOK_LOGIN="FACEBOOK_LOGIN";
	public static final String TWITTER_LOGIN="TWITTER_LOGIN";
	public static final String GOOGLE_PLUS_LOGIN="GOOGLE_PLUS_LOGIN";

	private SocialBaseModel mFacebookModel;
	private SocialBaseModel mTwitterModel;
	private SocialBaseModel mGooglePlusModel;

	public SocialBaseModel getTwitterModel()
	{
		return mTwitterModel;
	}

	public void setTwitterModel(SocialBaseModel mTwitterModel)
	{
		this.mTwitterModel = mTwitterModel;
	}

	public SocialBaseModel getFacebookModel()
	{
		return mFacebookModel;
	}

	public void setFacebookModel(SocialBaseModel mFacebookModel)
	{
		this.mFacebookModel = mFacebookModel;
	}

	public SocialBaseModel getGooglePlusModel()
	{
		return mGooglePlusModel;
	}

	public void setGooglePlusModel(SocialBaseModel mGooglePlusModel)
	{
		this.mGooglePlusModel = mGooglePlusModel;
	}
}
