/*
 * A mutable description of one parameter: its name, string value, type, array and required flags,
 * and several extra text fields, each with a plain getter and setter. toString renders it as
 * name=value.
 */
package com.dratetro.dms.utils;

import java.io.Serializable;

/**
 * One named parameter of a service, profile or job. A new parameter has the string type.
 */
public class Parameter implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String iName;
	private String iValue;
	/**
	 * The two shorter constructors keep this default; the three-argument one replaces it, even
	 * with null.
	 */
	private ParameterType iType = ParameterType.kString;
	/**
	 * This flag and iRequired both start false.
	 */
	private boolean iCanBeArray;
	private boolean iRequired;
	private String iProfileSubJobID;
	private String iUIName;
	private String iUIDescription;

	/**
	 * Leaves both the name and the value null.
	 */
	public Parameter()
	{
	}

	public Parameter(String name)
	{
		iName = name;
	}

	public Parameter(String name, String value, ParameterType type)
	{
		iName = name;
		iValue = value;
		iType = type;
	}

	public String getName()
	{
		return iName;
	}

	public void setName(String name)
	{
		iName = name;
	}

	public String getValue()
	{
		return iValue;
	}

	public void setValue(String value)
	{
		iValue = value;
	}

	public ParameterType getType()
	{
		return iType;
	}

	public void setType(ParameterType type)
	{
		iType = type;
	}

	public boolean getCanBeArray()
	{
		return iCanBeArray;
	}

	public void setCanBeArray(boolean canBeArray)
	{
		iCanBeArray = canBeArray;
	}

	public boolean getRequired()
	{
		return iRequired;
	}

	public void setRequired(boolean required)
	{
		iRequired = required;
	}

	public String getProfileSubJobID()
	{
		return iProfileSubJobID;
	}

	public void setProfileSubJobID(String subJobID)
	{
		iProfileSubJobID = subJobID;
	}

	public String getUIName()
	{
		return iUIName;
	}

	public void setUIName(String uiName)
	{
		iUIName = uiName;
	}

	public String getUIDescription()
	{
		return iUIDescription;
	}

	public void setUIDescription(String uiDescription)
	{
		iUIDescription = uiDescription;
	}

	@Override
	public String toString()
	{
		// Null parts print as "null"; for example, a parameter made with only the name "x" gives
		// "x=null".
		return iName + "=" + iValue;
	}
}
