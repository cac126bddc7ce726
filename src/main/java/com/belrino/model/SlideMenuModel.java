/*
 * Holds one slide menu row: a name and optional subname, resource and class ids, a right-hand
 * label and resource id, and flags for content, top layer and header rows. Unlike the other models
 * here it is not Serializable.
 */
package com.belrino.model;

public class SlideMenuModel
{
	private boolean isContent;

	private String name;
	private int resourceId;
	private int classId;
	private String subName;
	private boolean isTopLayer;
	private int rightResourceId;
	private String rightLabel;
	private boolean isSliderHeader;
	
	
	public SlideMenuModel()
	{

	}

	/**
	 * Sets every field but rightResourceId, which stays 0 until its setter is called.
	 */
	public SlideMenuModel(String name,String subname, int resourceId, int classId, boolean isContent,boolean isTopLayer,String rightLabel,boolean isSliderHeader)
	{
		this.name = name;
		this.subName=subname;
		this.resourceId = resourceId;
		this.classId = classId;
		this.isContent = isContent;
		this.isTopLayer=isTopLayer;
		this.rightLabel=rightLabel;
		this.isSliderHeader=isSliderHeader;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getResourceId()
	{
		return resourceId;
	}

	public void setResourceId(int resourceId)
	{
		this.resourceId = resourceId;
	}

	public boolean isContent()
	{
		return isContent;
	}

	public void setContent(boolean isContent)
	{
		this.isContent = isContent;
	}
	
	public int getClassId()
	{
		return classId;
	}

	public void setClassId(int classId)
	{
		this.classId = classId;
	}

	public String getSubName()
	{
		return subName;
	}

	public void setSubName(String subName)
	{
		this.subName = subName;
	}
	
	/**
	 * A subname counts as absent when null, empty or exactly "0".
	 */
	public boolean hasSubname()
	{
		if(subName==null || subName.length()<=0 || subName.equals("0"))
		{
			return false;
		}
		return true;
	}

	public boolean isTopLayer()
	{
		return isTopLayer;
	}

	public void setTopLayer(boolean isTopLayer)
	{
		this.isTopLayer = isTopLayer;
	}

	public int getRightResourceId()
	{
		return rightResourceId;
	}

	public void setRightResourceId(int rightResourceId)
	{
		this.rightResourceId = rightResourceId;
	}

	public String getRightLabel()
	{
		return rightLabel;
	}

	public void setRightLabel(String rightLabel)
	{
		this.rightLabel = rightLabel;
	}

	public boolean isSliderHeader()
	{
		return isSliderHeader;
	}

	public void setSliderHeader(boolean isSliderHeader)
	{
		this.isSliderHeader = isSliderHeader;
	}

}
