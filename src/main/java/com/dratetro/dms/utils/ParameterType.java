/*
 * Holds the four strings that describe a parameter's type, set either by the four-argument
 * constructor or by assigning the public fields after the empty one.
 */
package com.dratetro.dms.utils;

import java.io.Serializable;

/**
 * The type of a parameter: type name, primitive type, the type's UI name and an optional
 * constraint class.
 */
public class ParameterType implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * One instance shared by every holder: its fields are public and mutable, so assigning one
	 * changes the type of every parameter that refers to it.
	 */
	public static final ParameterType kString = new ParameterType("string", "string", "String", "");

	public String iType;
	public String iPrimitiveType;
	public String iTypeUIName;
	public String iConstraintClass;

	public ParameterType()
	{
	}

	public ParameterType(String type, String primitiveType, String uiName, String constraintClass)
	{
		iType = type;
		iPrimitiveType = primitiveType;
		iTypeUIName = uiName;
		iConstraintClass = constraintClass;
	}

	public String getType()
	{
		return iType;
	}

	public String getPrimitiveType()
	{
		return iPrimitiveType;
	}

	public String getUIName()
	{
		return iTypeUIName;
	}

	public String getConstraintClass()
	{
		return iConstraintClass;
	}
}
