/*
 * Bundles what one job of a batch needs: the service name, a template record, a priority and the
 * parameters. Only the priority can change after construction.
 */
package com.dratetro.dms.utils;

import java.io.Serializable;

/**
 * One job of a batch submission: its service, a template job info, its priority and its
 * parameters.
 */
public class JobStuff implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String iServiceName;
	private final JobInfo iInfo;
	private int iPriority;
	private final JobParameterList iParams;

	public JobStuff(String serviceName, JobInfo info, int priority, JobParameterList params)
	{
		iServiceName = serviceName;
		// Kept by reference, so later changes the caller makes to this JobInfo or parameter list
		// show here.
		iInfo = info;
		iPriority = priority;
		iParams = params;
	}

	public String getServiceName()
	{
		return iServiceName;
	}

	public JobInfo getInfo()
	{
		return iInfo;
	}

	public int getPriority()
	{
		return iPriority;
	}

	public void setPriority(int priority)
	{
		iPriority = priority;
	}

	public JobParameterList getParams()
	{
		return iParams;
	}
}
