/*
 * Checks profile, provider and user administration over RMI against a broker started with a
 * resolution list read from a temporary properties file. startBroker writes two entries, HD1080
 * with a format descriptor and SD with an empty one, sets the file path and a local Workgroup
 * server name, and then starts the shared broker; deleteResolutions removes the file after the
 * class. The tests build profiles from flat name, value and sub-job triples, and connect as the
 * administrator or as users they create. Each call's DMSResult is asserted together with the
 * stored state read back. One step calls Broker.UpdateProfiles directly on the in-process broker
 * obtained from GlobalBrokerCore.
 */
package com.dratetro.dms.broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dratetro.dms.utils.CapabilitiesParameterList;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.ParameterList;
import com.dratetro.dms.utils.ParameterType;
import com.dratetro.dms.utils.Password;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ProfileWithFD;
import com.dratetro.dms.utils.ProviderInfo;
import com.dratetro.dms.utils.ServiceParameterList;
import com.dratetro.dms.utils.UserInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Profiles (with the Workgroup resolution list stand-in), providers and users, through BrokerProxy over RMI.
 */
public class ProfilesProvidersUsersTest extends StartedBroker
{
	/**
	 * Service used only by the profiles test, so its profile list starts empty.
	 */
	static final String kProfiled = "com.dratetro.dms.profiled";
	/**
	 * Temporary resolution file, created before the broker starts and deleted after the class.
	 */
	static File s_resolutions;

	/** Hides StartedBroker.startBroker: main hands the Broker the Workgroup stand-ins when the server name is set. */
	@BeforeClass
	public static void startBroker() throws Exception
	{
		s_resolutions = File.createTempFile("resolutions", ".properties");
		// HD1080 maps to a JSON width descriptor and SD to an empty value; the profiles test
		// expects descriptors only for HD1080 sub-jobs.
		Files.writeString(s_resolutions.toPath(), "HD1080={\"width\":1920}\nSD=\n");
		// Both properties are set before StartedBroker.startBroker is called, so the broker it
		// starts sees them.
		setProperty("com.dratetro.dms.stubs.WorkgroupResolutions", s_resolutions.getPath());
		setProperty("com.dratetro.dms.broker.WorkgroupServerName", "localhost");
		StartedBroker.startBroker();
	}

	@AfterClass
	public static void deleteResolutions()
	{
		s_resolutions.delete();
	}

	/**
	 * Takes its arguments in threes (name, value, sub-job ID), each triple becoming one string
	 * parameter; for example profile("A", "a", "0") gives A=a in sub-job 0, and a count not
	 * divisible by three throws ArrayIndexOutOfBoundsException.
	 */
	static Profile profile(String... nameValueSubJob)
	{
		Profile profile = new Profile();
		for (int i = 0; i < nameValueSubJob.length; i += 3)
		{
			Parameter p = new Parameter(nameValueSubJob[i], nameValueSubJob[i + 1], ParameterType.kString);
			p.setProfileSubJobID(nameValueSubJob[i + 2]);
			profile.getParameters().addElement(p);
		}
		return profile;
	}

	/**
	 * Concatenates each parameter's profile sub-job ID in order, so three parameters all in
	 * sub-job 0 give "000".
	 */
	static String subJobs(ParameterList params)
	{
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < params.size(); i++)
			s.append(params.elementAt(i).getProfileSubJobID());
		return s.toString();
	}

	/**
	 * Connects on a new ConnectionID, asserts the expected result, and returns the ID even when
	 * the connection was refused.
	 */
	ConnectionID connect(BrokerProxy p, ConnectionInfo info, DMSResult expected)
	{
		ConnectionID cid = new ConnectionID();
		assertEquals(expected, p.Connect(cid, info));
		return cid;
	}

	/**
	 * Takes the rest of the connection info from StartedBroker.admin and changes only the user
	 * name.
	 */
	static ConnectionInfo user(String name, String password)
	{
		ConnectionInfo info = admin(password);
		info.setUserName(name);
		return info;
	}

	@Test
	public void profiles() throws Exception
	{
		BrokerProxy p = proxy();
		ConnectionID cid = connectAdmin(p);
		assertEquals(DMSResult.errNone, p.AddService(cid, kProfiled, service(kProfiled)));
		ServiceParameterList inputs = new ServiceParameterList();
		inputs.setServiceName(kProfiled);
		for (String name : new String[] { "A", "mobid", "MOB", "B" })
			inputs.addElement(new Parameter(name, name + "0", ParameterType.kString));
		// The inputs are A, mobid, MOB and B, each with the value name plus "0"; the default
		// profile below keeps only A and B.
		assertEquals(DMSResult.errNone, p.SetServiceParameterList(cid, kProfiled, inputs, null));
		Vector<String> names = new Vector<String>();
		// The new service has no profiles yet, so ListProfiles returns errNoKnownProfiles.
		assertEquals(DMSResult.errNoKnownProfiles, p.ListProfiles(cid, kProfiled, names));

		// A profile without parameters takes the service's inputs, less the mob ones, and Priority 50, all in sub-job 0.
		assertEquals(DMSResult.errNone, p.AddProfile(cid, kProfiled, "default", new Profile()));
		Profile got = new Profile();
		assertEquals(DMSResult.errNone, p.GetProfile(cid, kProfiled, "default", got));
		assertEquals("[A=A0, B=B0, Priority=50]", got.getParameters().toString());
		assertEquals("000", subJobs(got.getParameters()));
		assertEquals(kProfiled, got.getServiceName());

		// Format descriptors come from the resolution list for each known TargetVideoQuality; a profile with an
		// unknown one is refused.
		Profile hd = profile("TargetVideoQuality", "HD1080", "0", "TargetVideoQuality", "Highest", "1",
				"TargetVideoQuality", "SD", "2", "TargetVideoQuality", "HD1080", "4");
		assertEquals(DMSResult.errNone, p.AddProfile(cid, kProfiled, "hd", hd));
		DMSResult refused = p.AddProfile(cid, kProfiled, "unknown", profile("TargetVideoQuality", "SD", "0", "TargetVideoQuality", "4K", "1"));
		// The refusal is a result whose text ends with the unknown resolution, and the refused
		// profile is not stored.
		assertTrue(refused.toString(), refused.toString().endsWith("resolution specified is 4K"));
		assertEquals(DMSResult.errUnknownProfile, p.GetProfile(cid, kProfiled, "unknown", got));
		// The same name is then added with a known resolution, which makes three profiles.
		assertEquals(DMSResult.errNone, p.AddProfile(cid, kProfiled, "unknown", profile("TargetVideoQuality", "SD", "0")));
		Vector<Profile> infos = new Vector<Profile>();
		assertEquals(DMSResult.errNone, p.ListProfilesInfo(cid, kProfiled, infos));
		assertEquals(3, infos.size());
		assertEquals("hd", infos.get(1).getName());
		// ListProfilesInfo returns a ProfileWithFD for a profile with descriptors and a plain
		// Profile for one whose only resolution, SD, has none.
		assertEquals(new HashSet<String>(Arrays.asList("0", "4")), ((ProfileWithFD) infos.get(1)).getFDMap().keySet());
		assertEquals(4, infos.get(1).getParameters().size());
		assertFalse(infos.get(2) instanceof ProfileWithFD);
		assertEquals(DMSResult.errNone, p.ListProfiles(cid, kProfiled, names));
		// The names come back in the reverse of the order they were added.
		assertEquals(Arrays.asList("unknown", "hd", "default"), names);

		// Adding an existing name replaces its parameters but says so; UpdateProfile replaces the whole profile.
		assertEquals(DMSResult.errProfileExists, p.AddProfile(cid, kProfiled, "default", profile("A", "A1", "0")));
		assertEquals(DMSResult.errNone, p.GetProfile(cid, kProfiled, "default", got));
		assertEquals("[A=A1]", got.getParameters().toString());
		// An update with an unknown resolution is refused and keeps the stored profile.
		Profile update = profile("TargetVideoQuality", "4K", "7");
		update.setName("unknown");
		assertTrue(p.UpdateProfile(cid, kProfiled, "unknown", update).toString().endsWith("resolution specified is 4K"));
		assertEquals(DMSResult.errNone, p.GetProfile(cid, kProfiled, "unknown", got));
		assertEquals("[TargetVideoQuality=SD]", got.getParameters().toString());
		update = profile("TargetVideoQuality", "HD1080", "7");
		update.setName("unknown");
		// With HD1080 in sub-job 7 the update is stored, and the profile gains a descriptor map
		// holding just that sub-job.
		assertEquals(DMSResult.errNone, p.UpdateProfile(cid, kProfiled, "unknown", update));
		infos.clear();
		assertEquals(DMSResult.errNone, p.ListProfilesInfo(cid, kProfiled, infos));
		// The updated profile keeps its third place in the list.
		assertEquals("unknown", infos.get(2).getName());
		assertEquals(Collections.singletonMap("7", "{\"width\":1920}"), ((ProfileWithFD) infos.get(2)).getFDMap());

		// UpdateProfiles (in-process) is for administrators; it updates each profile of the list.
		Broker broker = GlobalBrokerCore.getBroker();
		BrokerProxy u = proxy();
		assertEquals(DMSResult.errNone, p.AddUser(cid, "pat", new Password("patpw"), new UserInfo()));
		// A non-admin user is created and connected: updating, adding and deleting profiles are
		// refused to it, but reading is not.
		ConnectionID pat = connect(u, user("pat", "patpw"), DMSResult.errNone);
		Profile hd2 = profile("B", "B2", "0");
		hd2.setName("hd");
		assertEquals(DMSResult.errInsufficientPrivileges, broker.UpdateProfiles(pat, kProfiled, Arrays.asList(hd2)));
		assertEquals(DMSResult.errInsufficientPrivileges, u.AddProfile(pat, kProfiled, "mine", new Profile()));
		assertEquals(DMSResult.errInsufficientPrivileges, u.DeleteProfile(pat, kProfiled, "hd"));
		// The administrator's list holds hd2 and the earlier update; hd now reads back as [B=B2]
		// for the plain user.
		assertEquals(DMSResult.errNone, broker.UpdateProfiles(cid, kProfiled, Arrays.asList(hd2, update)));
		assertEquals(DMSResult.errNone, u.GetProfile(pat, kProfiled, "hd", got));
		assertEquals("[B=B2]", got.getParameters().toString());

		assertEquals(DMSResult.errNone, p.DeleteProfile(cid, kProfiled, "hd"));
		// A second delete of the same name, and any read of it, answers errUnknownProfile.
		assertEquals(DMSResult.errUnknownProfile, p.DeleteProfile(cid, kProfiled, "hd"));
		assertEquals(DMSResult.errUnknownProfile, p.GetProfile(cid, kProfiled, "hd", got));
		names.clear();
		assertEquals(DMSResult.errNone, p.ListProfiles(cid, kProfiled, names));
		assertEquals(Arrays.asList("unknown", "default"), names);
		u.Disconnect(pat);
		p.Disconnect(cid);
	}

	@Test
	public void providers() throws Exception
	{
		BrokerProxy p = proxy();
		ConnectionID cid = connectAdmin(p);
		p.AddService(cid, kService, service(kService));
		Profile served = profile("A", "a", "0");
		assertEquals(DMSResult.errNone, p.AddProfile(cid, kService, "served", served));
		ProviderInfo info = new ProviderInfo();
		info.setPrivateInfo("served|gone");
		assertEquals(DMSResult.errNone, p.AddProvider(cid, kService, "prov1", "host1", "app1", info));
		// prov1 is registered for kService, and a second AddProvider under the same name is
		// refused with errProviderExists even with a different host and application.
		assertEquals(DMSResult.errProviderExists, p.AddProvider(cid, kService, "prov1", "host2", "app2", new ProviderInfo()));
		Vector<String> names = new Vector<String>();
		assertEquals(DMSResult.errNone, p.ListProviders(cid, kService, names));
		assertTrue(names.toString(), names.contains("prov1"));
		// A service with no providers answers errNoKnownProviders.
		assertEquals(DMSResult.errNoKnownProviders, p.ListProviders(cid, "com.dratetro.dms.archive", names));

		// The provider connects under its name: listed as connected, it may change its own info only.
		BrokerProxy pp = proxy();
		// StartedBroker.provider builds connection info for kService under prov1, so this
		// connection is the registered provider.
		ConnectionID pid = connect(pp, provider(kService, "prov1"), DMSResult.errNone);
		assertEquals(DMSResult.errNone, pp.ListConnectedProviders(pid, kService, names = new Vector<String>()));
		assertEquals(Arrays.asList("prov1"), names);
		ProviderInfo got = new ProviderInfo();
		assertEquals(DMSResult.errNone, pp.GetProviderInfo(pid, kService, "prov1", got));
		assertTrue(got.isConnected());
		assertEquals("host1", got.getMachineName());
		ProviderInfo change = new ProviderInfo();
		change.setApplicationName("app3");
		// The provider may change its own info, and the new application name is still there after
		// it disconnects, but it may not change another provider's info.
		assertEquals(DMSResult.errNone, pp.SetProviderInfo(pid, kService, "prov1", change));
		assertEquals(DMSResult.errInsufficientPrivileges, pp.SetProviderInfo(pid, kService, "prov2", got));
		// For the administrator, the unknown provider yields errUnknownProvider rather than a
		// privilege error.
		assertEquals(DMSResult.errUnknownProvider, p.SetProviderInfo(cid, kService, "prov2", got));
		assertEquals(DMSResult.errUnknownProvider, p.GetProviderInfo(cid, kService, "prov2", new ProviderInfo()));
		CapabilitiesParameterList capabilities = new CapabilitiesParameterList();
		assertEquals(DMSResult.errNone, pp.SetCapabilities(pid, "prov1", kService, capabilities));
		// An empty capability list is accepted, and reading it back reports errNoCapabilities.
		assertEquals(DMSResult.errNoCapabilities, pp.GetCapabilities(pid, "prov1", kService, capabilities));

		// Deleting is refused to the provider and while it is connected; the profiles it serves count it while connected.
		assertEquals(DMSResult.errInsufficientPrivileges, pp.DeleteProvider(pid, kService, "prov1"));
		assertEquals(DMSResult.errProviderConnected, p.DeleteProvider(cid, kService, "prov1"));
		Profile stored = new Profile();
		p.GetProfile(cid, kService, "served", stored);
		// While prov1 is connected, the stored profile's iConnectedProviderNames holds just its
		// name.
		assertEquals("prov1", stored.iConnectedProviderNames);
		stored.AddProviderConnection("prov9");
		// The update adds prov9; after prov1 disconnects only prov9 remains, so a disconnect
		// removes only that provider's own name.
		assertEquals(DMSResult.errNone, p.UpdateProfile(cid, kService, "served", stored));
		pp.Disconnect(pid);
		// With no provider connected, ListConnectedProviders answers errNoConnectedProviders and
		// leaves the fresh list empty.
		assertEquals(DMSResult.errNoConnectedProviders, p.ListConnectedProviders(cid, kService, names = new Vector<String>()));
		assertEquals(0, names.size());
		assertEquals(DMSResult.errNone, p.GetProviderInfo(cid, kService, "prov1", got));
		assertFalse(got.isConnected());
		assertEquals("app3", got.getApplicationName());
		assertEquals(DMSResult.errNone, p.GetProfile(cid, kService, "served", stored));
		assertEquals("prov9", stored.iConnectedProviderNames);
		// Once it is disconnected, the provider can be deleted, and only once.
		assertEquals(DMSResult.errNone, p.DeleteProvider(cid, kService, "prov1"));
		assertEquals(DMSResult.errUnknownProvider, p.DeleteProvider(cid, kService, "prov1"));
		p.Disconnect(cid);
	}

	@Test
	public void users() throws Exception
	{
		BrokerProxy p = proxy();
		ConnectionID cid = connectAdmin(p);
		UserInfo dave = new UserInfo();
		dave.setRealName("Dave");
		assertEquals(DMSResult.errNone, p.AddUser(cid, "dave", new Password("davepw"), dave));
		assertEquals(DMSResult.errUserExists, p.AddUser(cid, "dave", new Password("x"), new UserInfo()));
		// An empty password is refused with errBadPassword, so that user never appears in the
		// list.
		assertEquals(DMSResult.errBadPassword, p.AddUser(cid, "eve", new Password(""), new UserInfo()));
		UserInfo erin = new UserInfo();
		erin.setIsAdmin(true);
		assertEquals(DMSResult.errNone, p.AddUser(cid, "erin", new Password("erinpw"), erin));
		Vector<String> names = new Vector<String>();
		assertEquals(DMSResult.errNone, p.ListUsers(cid, names));
		// Besides the two added users, the list includes the built-in Administrator.
		assertTrue(names.toString(), names.containsAll(Arrays.asList("Administrator", "dave", "erin")));
		assertFalse(names.contains("eve"));
		Vector<UserInfo> infos = new Vector<UserInfo>();
		assertEquals(DMSResult.errNone, p.ListUsersInfo(cid, infos));
		// ListUsersInfo gives one UserInfo for each user name listed.
		assertEquals(names.size(), infos.size());

		// A user reads and changes its own record, but cannot make itself an administrator.
		BrokerProxy d = proxy();
		ConnectionID did = connect(d, user("dave", "davepw"), DMSResult.errNone);
		UserInfo got = new UserInfo();
		assertEquals(DMSResult.errNone, d.GetUserInfo(did, "dave", got));
		assertEquals("Dave", got.getRealName());
		got.setRealName("David");
		// The admin flag is set on the copy as well; the user's SetUserInfo on its own record
		// succeeds, but the read-back below shows the flag was not kept.
		got.setIsAdmin(true);
		assertEquals(DMSResult.errNone, d.SetUserInfo(did, "dave", got));
		assertEquals(DMSResult.errInsufficientPrivileges, d.SetUserInfo(did, "erin", got));
		assertEquals(DMSResult.errUnknownUser, p.SetUserInfo(cid, "nobody", got));
		assertEquals(DMSResult.errUnknownUser, p.GetUserInfo(cid, "nobody", got));
		assertEquals(DMSResult.errNone, p.GetUserInfo(cid, "dave", got));
		assertEquals("David", got.getRealName());
		assertFalse(got.isAdmin());
		// Listing connected users needs administrator rights, and the list shows only live
		// connections, so the admin user that has not connected yet is absent.
		assertEquals(DMSResult.errInsufficientPrivileges, d.ListConnectedUsers(did, names));
		assertEquals(DMSResult.errNone, p.ListConnectedUsers(cid, names = new Vector<String>()));
		assertTrue(names.toString(), names.containsAll(Arrays.asList("Administrator", "dave")) && !names.contains("erin"));

		// A new password replaces the old one at the next log-in.
		assertEquals(DMSResult.errInsufficientPrivileges, d.ChangePassword(did, "erin", new Password("hacked")));
		assertEquals(DMSResult.errNone, d.ChangePassword(did, "dave", new Password("newpw")));
		assertEquals(DMSResult.errUnknownUser, p.ChangePassword(cid, "nobody", new Password("pw")));
		d.Disconnect(did);
		// The old password no longer works; only the result is asserted, and the returned ID is
		// discarded.
		connect(d, user("dave", "davepw"), DMSResult.errBadUserOrPassword);
		did = connect(d, user("dave", "newpw"), DMSResult.errNone);

		// Only administrators delete, never the Administrator nor the user they are logged in as.
		BrokerProxy e = proxy();
		ConnectionID eid = connect(e, user("erin", "erinpw"), DMSResult.errNone);
		assertEquals(DMSResult.errInsufficientPrivileges, d.DeleteUser(did, "erin"));
		// Deletion is refused for the Administrator, named here in lower case, and for the user of
		// the deleting connection itself.
		assertEquals(DMSResult.errCantDeleteAdmin, e.DeleteUser(eid, "administrator"));
		assertEquals(DMSResult.errCantDeleteloggedInUser, e.DeleteUser(eid, "erin"));
		// A user with a live connection can still be deleted, and its next log-in after
		// disconnecting fails with errBadUserOrPassword.
		assertEquals(DMSResult.errNone, e.DeleteUser(eid, "dave"));
		assertEquals(DMSResult.errUnknownUser, e.DeleteUser(eid, "dave"));
		d.Disconnect(did);
		connect(d, user("dave", "newpw"), DMSResult.errBadUserOrPassword);
		assertEquals(DMSResult.errNone, p.DeleteUser(cid, "erin"));
		e.Disconnect(eid);
		p.Disconnect(cid);
	}
}
