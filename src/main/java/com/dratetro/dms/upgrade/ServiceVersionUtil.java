/*
 * Decides how a registered service's version relates to a new one. It parses both into arrays of
 * numbers and compares them part by part, treating missing trailing parts of the shorter one as
 * zero.
 */
package com.dratetro.dms.upgrade;

import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.ServiceInfo;

/**
 * Compares the version of a registered service with that of a new definition of it. A version
 * is dotted numbers ("2", "2.1", "2.1.3"; a missing part counts as 0); a service without a
 * version counts as version 0.
 */
public class ServiceVersionUtil
{
	/**
	 * @return errLowerVersionServiceExists when the registered service (oldInfo) is older than
	 * newInfo, errSameVersionServiceExists when they are the same version,
	 * errHigherVersionServiceExists when it is newer, and errNonConformantVersionService when a
	 * version is not dotted numbers
	 */
	public static DMSResult toDMSResult(ServiceInfo oldInfo, ServiceInfo newInfo)
	{
		int[] oldVersion = parse(oldInfo.getVersion());
		int[] newVersion = parse(newInfo.getVersion());
		if (oldVersion == null || newVersion == null)
			return DMSResult.errNonConformantVersionService;
		// Example: "2.1" against "2.10" stops at the second part, where 1 is below 10, so the
		// registered service is lower. "2.1" against "2.1.0" finds no difference, so they are the
		// same.
		for (int i = 0; i < Math.max(oldVersion.length, newVersion.length); i++)
		{
			int o = i < oldVersion.length ? oldVersion[i] : 0;
			int n = i < newVersion.length ? newVersion[i] : 0;
			if (o != n)
				return o < n ? DMSResult.errLowerVersionServiceExists : DMSResult.errHigherVersionServiceExists;
		}
		return DMSResult.errSameVersionServiceExists;
	}

	/** The parts of the version, or null when it is not dotted numbers. */
	private static int[] parse(String version)
	{
		if (version == null || version.trim().isEmpty())
			return new int[] { 0 };
		// Allowing at most nine digits per part keeps Integer.parseInt within int range. Inputs
		// such as "1." or "1.a" fail the pattern and make the result non-conformant.
		if (!version.trim().matches("\\d{1,9}(\\.\\d{1,9})*"))
			return null;
		String[] parts = version.trim().split("\\.");
		int[] result = new int[parts.length];
		for (int i = 0; i < parts.length; i++)
			result[i] = Integer.parseInt(parts[i]);
		return result;
	}
}
