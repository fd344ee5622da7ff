/*
 * Holds a client's connection details and the broker's notes on that connection as one
 * serializable value. Each private field has a plain getter and setter with no checks, while the
 * ID, machine, application and provider fields are public and can also be written directly. copy
 * overwrites every field from another instance, and toString gives a one-line summary.
 */
package com.dratetro.dms.utils;

import java.util.Date;

/**
 * What a client tells the broker when it connects, plus the broker's bookkeeping of the
 * connection. Types: 0 provider, 1 user (the default), 2 the broker's internal connection,
 * 3 token log-in (the token is carried as the user name).
 */
public class ConnectionInfo extends DMSBase
{
	private static final long serialVersionUID = 1L;

	public ConnectionID iID;
	public String iMachine;
	public String iApplication;
	public String iProvider;
	/**
	 * setType stores any int; nothing in this class checks it against the four known types.
	 */
	private int iType = 1;
	private String iService;
	private String iUserName;
	private Password iPassword;
	private String iMachineIP;
	/**
	 * Null until set, so readers must handle a connection that has not yet reported a heartbeat.
	 */
	private Date iLastHeartbeat;

	public ConnectionInfo()
	{
	}

	public int getType()
	{
		return iType;
	}

	public void setType(int type)
	{
		iType = type;
	}

	public ConnectionID getID()
	{
		return iID;
	}

	public void setID(ConnectionID id)
	{
		iID = id;
	}

	public String getService()
	{
		return iService;
	}

	public void setService(String service)
	{
		iService = service;
	}

	public String getProvider()
	{
		return iProvider;
	}

	public void setProvider(String provider)
	{
		iProvider = provider;
	}

	public String getUserName()
	{
		return iUserName;
	}

	public void setUserName(String userName)
	{
		iUserName = userName;
	}

	public Password getPassword()
	{
		return iPassword;
	}

	public void setPassword(Password password)
	{
		iPassword = password;
	}

	public String getMachine()
	{
		return iMachine;
	}

	public void setMachine(String machine)
	{
		iMachine = machine;
	}

	public String getMachineIP()
	{
		return iMachineIP;
	}

	public void setMachineIP(String machineIP)
	{
		iMachineIP = machineIP;
	}

	public String getApplication()
	{
		return iApplication;
	}

	public void setApplication(String application)
	{
		iApplication = application;
	}

	public Date getLastHeartbeat()
	{
		return iLastHeartbeat;
	}

	public void setLastHeartbeat(Date lastHeartbeat)
	{
		iLastHeartbeat = lastHeartbeat;
	}

	/**
	 * Assigns references, so afterwards both instances share the same ID, password and Date
	 * objects; changing that Date through one shows in the other.
	 */
	public void copy(ConnectionInfo other)
	{
		iID = other.iID;
		iMachine = other.iMachine;
		iApplication = other.iApplication;
		iProvider = other.iProvider;
		iType = other.iType;
		iService = other.iService;
		iUserName = other.iUserName;
		iPassword = other.iPassword;
		iMachineIP = other.iMachineIP;
		iLastHeartbeat = other.iLastHeartbeat;
	}

	@Override
	public String toString()
	{
		// Leaves out the password, machine IP and last heartbeat; unset fields print as "null".
		return "ConnectionInfo(id=" + iID + ",type=" + iType + ",user=" + iUserName + ",service=" + iService
			+ ",provider=" + iProvider + ",machine=" + iMachine + ",application=" + iApplication + ")";
	}
}
