/*
 * Bundles a profile's name, service name, deleted flag and parameters with a record of its
 * connected providers. That record lives in two public fields, a '|'-joined name string and a
 * count. Every add or remove rebuilds both together through connectedProviders and
 * setConnectedProviders, so the count matches the number of names. buildSubJobs splits the
 * parameters by sub-job ID. copy takes another profile's state into this one with a separate
 * parameter list.
 */
package com.dratetro.dms.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A named set of parameter values for one service. Each parameter belongs to a profile sub-job
 * (its profile sub-job ID); a batch submitted with the profile gets one job per sub-job.
 * The broker also keeps the names of the connected providers that serve the profile
 * (separated by '|') and their number.
 */
public class Profile extends DMSBase implements Comparable<Profile>
{
	private static final long serialVersionUID = 1L;

	private String iName;
	private String iServiceName;
	private boolean iDeleted;
	/**
	 * Public and replaceable through setParameters; buildSubJobs and copy read whatever list is
	 * held at the time of the call.
	 */
	public ParameterList iParams = new ParameterList();
	public SimpleInteger iCompatibleConnectedProviders = new SimpleInteger(0);
	public String iConnectedProviderNames = "";

	public Profile()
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

	public String getServiceName()
	{
		return iServiceName;
	}

	public void setServiceName(String serviceName)
	{
		iServiceName = serviceName;
	}

	public ParameterList getParameters()
	{
		return iParams;
	}

	public void setParameters(ParameterList params)
	{
		iParams = params;
	}

	/**
	 * Marks the profile as deleted (in the notice sent to UIs).
	 */
	public void SetDeletedFlag(boolean deleted)
	{
		iDeleted = deleted;
	}

	/**
	 * @return one parameter list per profile sub-job ID, in the order the IDs first occur
	 */
	public Vector<ParameterList> buildSubJobs()
	{
		Map<String, ParameterList> subJobs = new LinkedHashMap<String, ParameterList>();
		// LinkedHashMap keeps first-seen order. For example, parameters with IDs 0, 1, 0 give two
		// lists: [first, third], then [second]. A null ID forms a group of its own, since the map
		// accepts a null key.
		for (Parameter p : iParams.iList)
			subJobs.computeIfAbsent(p.getProfileSubJobID(), k -> new ParameterList()).addElement(p);
		return new Vector<ParameterList>(subJobs.values());
	}

	/**
	 * Forgets a deleted provider.
	 */
	public void RemoveProvider(String providerName)
	{
		RemoveProviderConnection(providerName);
	}

	public void AddProviderConnection(String providerName)
	{
		List<String> names = connectedProviders();
		// A name already present is not added again, so connecting the same provider twice leaves
		// the count at 1.
		if (!names.contains(providerName))
			names.add(providerName);
		setConnectedProviders(names);
	}

	public void RemoveProviderConnection(String providerName)
	{
		List<String> names = connectedProviders();
		// Removes only the first match. An absent name leaves the list as it was, but both fields
		// are still rewritten.
		names.remove(providerName);
		setConnectedProviders(names);
	}

	private List<String> connectedProviders()
	{
		List<String> names = new ArrayList<String>();
		// "".split would yield one empty name, so an empty string is read as no providers.
		if (iConnectedProviderNames != null && iConnectedProviderNames.length() > 0)
			names.addAll(Arrays.asList(iConnectedProviderNames.split("\\|")));
		return names;
	}

	private void setConnectedProviders(List<String> names)
	{
		iConnectedProviderNames = String.join("|", names);
		// Replaced with a new SimpleInteger rather than changed in place, so a count object handed
		// out earlier, or shared by copy, keeps its old value.
		iCompatibleConnectedProviders = new SimpleInteger(names.size());
	}

	public void copy(Profile other)
	{
		// A new list holding the other's Parameter objects, so adding or removing parameters on
		// one profile leaves the other's list alone. The provider count object is shared until
		// either side next rewrites it.
		ParameterList params = new ParameterList();
		params.copy(other.getParameters());
		iName = other.getName();
		iServiceName = other.getServiceName();
		iDeleted = other.iDeleted;
		iParams = params;
		iCompatibleConnectedProviders = other.iCompatibleConnectedProviders;
		iConnectedProviderNames = other.iConnectedProviderNames;
	}

	/**
	 * Orders by name, then by service name; 0 when both are equal.
	 */
	@Override
	public int compareTo(Profile other)
	{
		// String.valueOf turns a null name into the text "null", so null names sort as that text
		// instead of throwing.
		int r = String.valueOf(iName).compareTo(String.valueOf(other.iName));
		return r != 0 ? r : String.valueOf(iServiceName).compareTo(String.valueOf(other.iServiceName));
	}
}
