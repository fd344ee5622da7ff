/*
 * A settable record of one service's descriptive fields and required parameter types. copy
 * refreshes an existing object from another, taking its own Vector of types.
 */
package com.dratetro.dms.utils;

import java.util.Vector;

/**
 * A service known to the broker: internal name (e.g. com.dratetro.dms.Batch), UI name and
 * description, version, manufacturer, GUI URL and the parameter types it requires.
 */
public class ServiceInfo extends DMSBase
{
	private static final long serialVersionUID = 1L;

	private String iName;
	/**
	 * Defaults to "", so a service whose UI name was never set still reports a non-null one.
	 */
	private String iUIName = "";
	private String iUIDescription;
	private String iVersion;
	private String iManufacturer;
	private String iGUIURL;
	private Vector<ParameterType> iRequiredParameterTypes;

	public ServiceInfo()
	{
	}

	public String getName()
	{
		return iName;
	}

	public void setName(String name)
	{
		iName = name;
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

	public String getVersion()
	{
		return iVersion;
	}

	public void setVersion(String version)
	{
		iVersion = version;
	}

	public String getManufacturer()
	{
		return iManufacturer;
	}

	public void setManufacturer(String manufacturer)
	{
		iManufacturer = manufacturer;
	}

	public String getGUIURL()
	{
		return iGUIURL;
	}

	public void setGUIURL(String guiURL)
	{
		iGUIURL = guiURL;
	}

	public Vector<ParameterType> getRequiredParameterTypes()
	{
		// Returns the stored Vector itself, so changes the caller makes to it change this
		// service's list.
		return iRequiredParameterTypes;
	}

	public void setRequiredParameterTypes(Vector<ParameterType> types)
	{
		iRequiredParameterTypes = types;
	}

	public void copy(ServiceInfo other)
	{
		iName = other.getName();
		iUIName = other.getUIName();
		iUIDescription = other.getUIDescription();
		iVersion = other.getVersion();
		iManufacturer = other.getManufacturer();
		iGUIURL = other.getGUIURL();
		Vector<ParameterType> types = other.getRequiredParameterTypes();
		// A new Vector, so adding or removing types on one service does not change the other. The
		// ParameterType objects themselves stay shared, and a null list stays null.
		iRequiredParameterTypes = types == null ? null : new Vector<ParameterType>(types);
	}
}
