/*
 * Profile calls, all scoped to a serviceName. A profile is looked up, added, updated or deleted by
 * its name within that service.
 */
package com.dratetro.dms.broker;

import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.Profile;

import java.util.Vector;

/**
 * The stored profiles (named parameter presets) of a service.
 */
public interface IProfiles
{
	DMSResult ListProfiles(ConnectionID id, String serviceName, Vector<String> profiles);

	/**
	 * ListProfiles gives names only; this call gives whole Profile objects.
	 */
	DMSResult ListProfilesInfo(ConnectionID id, String serviceName, Vector<Profile> profiles);

	DMSResult GetProfile(ConnectionID id, String serviceName, String profileName, Profile profile);

	DMSResult AddProfile(ConnectionID id, String serviceName, String profileName, Profile profile);

	DMSResult UpdateProfile(ConnectionID id, String serviceName, String profileName, Profile profile);

	DMSResult DeleteProfile(ConnectionID id, String serviceName, String profileName);
}
