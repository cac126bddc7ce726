package com.belrino.model;

/**
 * One forum thread: its entity key, title, body and the comment count once known.
 */
public class ForumModel
{
	private String key;

	private String title;

	private String body;

	// Null until the count has been loaded.
	private String totalComments;

	public ForumModel(String key, String title, String body)
	{
		this.key = key;
		this.title = title;
		this.body = body;
	}

	public String getKey()
	{
		return key;
	}

	public String getTitle()
	{
		return title;
	}

	public String getBody()
	{
		return body;
	}

	public String getTotalComments()
	{
		return totalComments;
	}

	public void setTotalComments(String totalComments)
	{
		this.totalComments = totalComments;
	}
}
