package com.belrino.model;

/**
 * The signed-in user as shown in the slide menu header. A new instance has no name, so the header
 * shows its default title.
 */
public class UserModel
{
	String name;

	public UserModel()
	{
	}

	public String getName()
	{
		return name;
	}
}
