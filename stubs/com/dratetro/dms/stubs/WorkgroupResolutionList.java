// Stand-in for the Workgroup server's universal resolution list (the outside server that the
// Broker asks which video resolutions a profile may name, and for their format descriptors).
// It knows the resolutions listed in the properties file named by the system property
// com.dratetro.dms.stubs.WorkgroupResolutions, one per line: <resolution>=<format descriptor JSON>
// (an empty value: known, without a descriptor). execute reads the file.
package com.dratetro.dms.stubs;

import com.dratetro.dms.utils.fd.JXDKResolutionRetrieverInterface;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WorkgroupResolutionList implements JXDKResolutionRetrieverInterface
{
	private static final Logger s_logger = Logger.getLogger(WorkgroupResolutionList.class.getName());

	private Properties iResolutions = new Properties();

	@Override
	public void execute(String hostname, String username, String password)
	{
		s_logger.info("Resolution list from " + hostname + " for " + username);
		Properties resolutions = new Properties();
		try (InputStream in = new FileInputStream(System.getProperty("com.dratetro.dms.stubs.WorkgroupResolutions")))
		{
			resolutions.load(in);
		}
		catch (Exception e)
		{
			s_logger.log(Level.WARNING, "Cannot read the resolution list", e);
		}
		iResolutions = resolutions;
	}

	@Override
	public boolean isKnownResolution(String resolution)
	{
		return iResolutions.containsKey(resolution);
	}

	@Override
	public String getFD(String resolution)
	{
		return iResolutions.getProperty(resolution);
	}
}
