// Stand-in for the Workgroup server's sign-in (the outside server that BrokerHelper asks when a
// user is not in the broker's own user table). It knows the users and tokens listed in the
// properties file named by the system property com.dratetro.dms.stubs.WorkgroupUsers:
//   user.<name>=<password>     a user who signs in with name and password
//   token.<token>=<name>       a sign-in token and the user it stands for
// The file is read on every sign-in.
package com.dratetro.dms.stubs;

import com.dratetro.dms.utils.interplayconnection.InterplayConnectionInterface;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Logger;

public class WorkgroupSignIn implements InterplayConnectionInterface
{
	private static final Logger s_logger = Logger.getLogger(WorkgroupSignIn.class.getName());

	@Override
	public String signIn(String host, String userName, String password, boolean isToken) throws Exception
	{
		s_logger.info("Workgroup sign-in on " + host + ", token=" + isToken);
		Properties users = new Properties();
		try (InputStream in = new FileInputStream(System.getProperty("com.dratetro.dms.stubs.WorkgroupUsers")))
		{
			users.load(in);
		}
		if (isToken)
			return users.getProperty("token." + password);
		String known = users.getProperty("user." + userName);
		return known != null && known.equals(password) ? userName : null;
	}
}
