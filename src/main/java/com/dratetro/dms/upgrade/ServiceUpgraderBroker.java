/*
 * Reworks the stored profiles of one service after its definition changed. resolveProfiles reads
 * the service's raw input list and its profiles through the internal broker connection. It
 * rebuilds each profile's parameter list against those inputs and writes every profile back with
 * UpdateProfile. A failed read stops the method before any profile is touched. A failed update is
 * logged and kept if it is the first, and the remaining profiles are still updated.
 */
package com.dratetro.dms.upgrade;

import com.dratetro.dms.broker.IProfiles;
import com.dratetro.dms.broker.IServices;
import com.dratetro.dms.utils.BrokerInternalConnectionID;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.ParameterList;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ServiceParameterList;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * After a service was upgraded to a new definition, brings its stored profiles in line with the
 * new input parameters.
 */
public class ServiceUpgraderBroker
{
	private static final Logger s_logger = Logger.getLogger(ServiceUpgraderBroker.class.getName());

	private final IServices iServices;
	private final IProfiles iProfiles;
	private final String iServiceName;

	public ServiceUpgraderBroker(IServices services, IProfiles profiles, String serviceName)
	{
		iServices = services;
		iProfiles = profiles;
		iServiceName = serviceName;
	}

	/**
	 * In every profile of the service, drops the parameters that are no longer service inputs
	 * (Priority, which the broker adds, stays), gives the others the input's type, and adds each
	 * new input with its default value to every sub-job the profile sets (not mob, mobid and
	 * mmCredentials, which the broker leaves out of profiles). Then stores the profile again.
	 * @return the first failure, or errNone
	 */
	public DMSResult resolveProfiles()
	{
		ServiceParameterList inputs = new ServiceParameterList();
		Vector<Profile> profiles = new Vector<Profile>();
		DMSResult result = iServices.GetRawServiceInputParameterList(BrokerInternalConnectionID.BROKER_INTERNAL_ID, iServiceName, inputs);
		if (result.equals(DMSResult.errNone))
			result = iProfiles.ListProfilesInfo(BrokerInternalConnectionID.BROKER_INTERNAL_ID, iServiceName, profiles);
		if (!result.equals(DMSResult.errNone))
			return result;
		for (Profile profile : profiles)
		{
			ParameterList resolved = new ParameterList();
			Set<String> subJobIDs = new LinkedHashSet<String>();
			ParameterList params = profile.getParameters();
			// Each parameter's sub-job ID is collected in first-seen order, null included. The
			// type is set on the parameter in place, so the profile's own Parameter objects
			// change.
			for (int i = 0; i < params.size(); i++)
			{
				Parameter p = params.elementAt(i);
				Parameter input = inputs.GetParameter(p.getName());
				subJobIDs.add(p.getProfileSubJobID());
				if (input != null)
					p.setType(input.getType());
				if (input != null || "Priority".equals(p.getName()))
					resolved.addElement(p);
			}
			// A profile with no parameters has no sub-jobs, so it gets no inputs added and is
			// stored with an empty list.
			for (String subJobID : subJobIDs)
			{
				for (int k = 0; k < inputs.size(); k++)
				{
					Parameter input = inputs.elementAt(k);
					String name = input.getName();
					// These three names are skipped without regard to case, while inSubJob matches
					// names exactly.
					if (name.equalsIgnoreCase("mobid") || name.equalsIgnoreCase("mmCredentials") || name.equalsIgnoreCase("mob")
							|| inSubJob(resolved, name, subJobID))
						continue;
					Parameter added = new Parameter(name, input.getValue(), input.getType());
					added.setProfileSubJobID(subJobID);
					// Example: a profile holding A and Old in sub-job "1", with inputs A and B,
					// ends with A (typed as its input) followed by B with its default value in
					// "1". Old is dropped.
					resolved.addElement(added);
				}
			}
			profile.setParameters(resolved);
			DMSResult r = iProfiles.UpdateProfile(BrokerInternalConnectionID.BROKER_INTERNAL_ID, iServiceName, profile.getName(), profile);
			s_logger.info("Upgraded profile " + profile.getName() + " of " + iServiceName + ": " + r);
			// Only the first failure is returned; later ones reach just the log.
			if (!r.equals(DMSResult.errNone) && result.equals(DMSResult.errNone))
				result = r;
		}
		return result;
	}

	private static boolean inSubJob(ParameterList list, String name, String subJobID)
	{
		for (int i = 0; i < list.size(); i++)
		{
			Parameter p = list.elementAt(i);
			// Objects.equals lets a null sub-job ID match parameters that also have none.
			if (name.equals(p.getName()) && Objects.equals(subJobID, p.getProfileSubJobID()))
				return true;
		}
		return false;
	}
}
