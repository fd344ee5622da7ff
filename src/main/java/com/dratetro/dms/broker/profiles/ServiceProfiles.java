/*
 * Pairs one service's info with its profiles; the exporter and importer pass lists of these
 * between fetching, XML conversion and storing.
 */
package com.dratetro.dms.broker.profiles;

import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ServiceInfo;

import java.util.Vector;

public class ServiceProfiles
{


	private ServiceInfo info;
	private Vector<Profile> profiles = new Vector<Profile>();
	
	public ServiceInfo getInfo() {
		return info;
	}

	public Vector<Profile> getProfiles() {
		return profiles;
	}

	public ServiceProfiles(ServiceInfo info, Vector<Profile> profiles) {
		this.info = info;
		// Copies the elements into this object's own vector, so later changes to the caller's
		// vector do not show here. getProfiles returns that internal vector itself.
		this.profiles.addAll(profiles);
	}
	
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((info == null) ? 0 : info.hashCode());
		result = prime * result	+ ((profiles == null) ? 0 : profiles.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object other)
	{
		boolean result = false;
		if (other instanceof ServiceProfiles)
		{
			ServiceProfiles otherSP = (ServiceProfiles) other;
			// Compares only the service name, not the version, then compares profiles pairwise in
			// order with compareTo, so the same profiles in another order count as different.
			if (
				( info.getName().equals(otherSP.info.getName()) ) &&
				( profiles.size() == otherSP.profiles.size() )
				)
			{
				for (int i=0 ; i < profiles.size() ; i++)
				{
					Profile profile = profiles.get(i);
					Profile otherProfile = otherSP.profiles.get(i);
					if (profile.compareTo(otherProfile) != 0)
					{
						return false;
					}
				}
				result = true;
			}
	    }
		return result;
	}
	
}
