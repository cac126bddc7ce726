package com.belrino.model;

/**
 * One recipe of the British chefs feed: its name, icon URL and the web page it leads to.
 */
public class BritishChefsModel
{
	private String name;

	private String icon;

	private String websiteUrl;

	public BritishChefsModel()
	{
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getIcon()
	{
		return icon;
	}

	public void setIcon(String icon)
	{
		this.icon = icon;
	}

	public String getWebsiteUrl()
	{
		return websiteUrl;
	}

	public void setWebsiteUrl(String websiteUrl)
	{
		this.websiteUrl = websiteUrl;
	}
}
