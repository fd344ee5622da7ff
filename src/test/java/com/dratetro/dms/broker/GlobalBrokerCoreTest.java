/*
 * Drives the broker over RMI through BrokerProxy, on top of the StartedBroker base, and checks
 * both the DMSResult codes and the data each call fills in. A class rule writes an SDF before the
 * start, so the first test can find that service already registered. Each test gets a proxy from
 * proxy() and usually its own admin connection. Provider connections use connection type 0 on a
 * further proxy. The broker and its services are shared by all tests, so a test that counts
 * exactly depends on the others having disconnected their providers.
 */
package com.dratetro.dms.broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.ServiceParameterList;
import com.dratetro.dms.utils.Version;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.HashMap;
import java.util.Vector;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * The start, connections, services, their parameters and the settings, through BrokerProxy over RMI.
 */
public class GlobalBrokerCoreTest extends StartedBroker
{
	/**
	 * The service the SDF below declares. The first test looks it up, and the services test checks
	 * that it is still listed after deleting its own service.
	 */
	static final String kSdfService = "com.dratetro.dms.sdfservice";

	/** An SDF for the start to register, written before the broker starts. */
	@ClassRule
	public static final ServicesTest.SdfFolder s_sdf = new ServicesTest.SdfFolder() {
		@Override
		protected void before() throws Exception
		{
			// super.before() runs first, so whatever the folder sets up is ready before the write.
			// A class rule wraps every @BeforeClass method, the superclass's included, so the file
			// is in place before they run.
			super.before();
			// Declares one required input, Source, and one output, Result. The first test reads
			// Source back as required.
			write("GlobalBrokerCoreTest.sdf", ServicesTest.sdf(kSdfService, "1.0",
					"<inputs>\n<parameter name=\"Source\" required=\"true\"/>\n</inputs>\n<outputs>\n<parameter name=\"Result\"/>\n</outputs>\n"));
		}
	};

	@Test
	public void startRegistersTheSdfServices() throws Exception
	{
		BrokerProxy p = proxy();
		ConnectionID cid = connectAdmin(p);
		ServiceInfo info = new ServiceInfo();
		assertEquals(DMSResult.errNone, p.GetServiceInfo(cid, kSdfService, info));
		assertEquals("1.0", info.getVersion());
		// Only the end of the GUI URL is fixed, because the host part before :8080 depends on the
		// machine; the whole URL is the failure message.
		assertTrue(info.getGUIURL(), info.getGUIURL().endsWith(":8080/services/" + kSdfService + "/index.html"));
		ServiceParameterList params = new ServiceParameterList();
		assertEquals(DMSResult.errNone, p.GetRawServiceInputParameterList(cid, kSdfService, params));
		assertTrue(params.GetParameter("Source").getRequired());
		p.Disconnect(cid);
	}

	@Test
	public void connectHeartbeatDisconnect() throws Exception
	{
		BrokerProxy p = proxy();
		// After the refused Connect this ID is still not a live connection, which the Heartbeat
		// check shows.
		ConnectionID bad = new ConnectionID();
		assertEquals(DMSResult.errBadUserOrPassword, p.Connect(bad, admin("wrong")));
		assertEquals(DMSResult.errBadConnectionID, p.Heartbeat(bad));
		// the broker's own connection type is not for clients
		ConnectionInfo internal = admin(null);
		// Type 2 is refused with errBadConnectionInfo, while type 0 is accepted for providers
		// further down.
		internal.setType(2);
		assertEquals(DMSResult.errBadConnectionInfo, p.Connect(bad, internal));

		ConnectionID cid = connectAdmin(p);
		assertEquals(DMSResult.errNone, p.Heartbeat(cid));
		ConnectionInfo info = new ConnectionInfo();
		// The first ID is the caller and the second is the connection asked about. Here they are
		// the same; later the admin reads the provider's pid.
		assertEquals(DMSResult.errNone, p.GetConnectionInfo(cid, cid, info));
		assertEquals("Administrator", info.getUserName());
		Version version = new Version();
		assertEquals(DMSResult.errNone, p.GetVersion(cid, version));
		assertEquals(2, version.getMajorRevision());

		// The broker records the caller's address, as the RMI connection shows it.
		JobID jobID = submit(p, cid);
		JobParameterList params = new JobParameterList();
		assertEquals(DMSResult.errNone, p.GetJobParams(cid, jobID, params));
		String ip = params.GetParameter("ClientIP").getValue();
		// getByInetAddress gives null when no local interface has the address, so this passes only
		// if the recorded IP is one of this machine's own, as it is when test and broker share a
		// host.
		assertTrue(ip, !ip.isEmpty() && NetworkInterface.getByInetAddress(InetAddress.getByName(ip)) != null);

		// A provider is let in only for a service that passes the service check.
		BrokerProxy provider = proxy();
		ConnectionInfo pinfo = new ConnectionInfo();
		pinfo.setType(0);
		pinfo.setProvider("CoreProvider");
		pinfo.setService("com.dratetro.dms.unlicensed");
		assertEquals(DMSResult.errProviderDongleNotFound, provider.Connect(new ConnectionID(), pinfo));
		pinfo.setService(kService);
		ConnectionID pid = new ConnectionID();
		assertEquals(DMSResult.errNone, provider.Connect(pid, pinfo));
		assertEquals(DMSResult.errNone, p.GetConnectionInfo(cid, pid, info));
		assertEquals("CoreProvider", info.getProvider());

		assertEquals(DMSResult.errNone, provider.Disconnect(pid));
		// Once the provider has disconnected, its ID is unknown even to another live connection.
		assertEquals(DMSResult.errBadConnectionID, p.GetConnectionInfo(cid, pid, new ConnectionInfo()));
		assertEquals(DMSResult.errNone, p.Disconnect(cid));
		assertEquals(DMSResult.errBadConnectionID, p.Heartbeat(cid));
	}

	@Test
	public void services() throws Exception
	{
		BrokerProxy p = proxy();
		ConnectionID cid = connectAdmin(p);
		String name = "com.dratetro.dms.demoservice";
		// An empty body gives a service with neither inputs nor outputs, at version 1.0.
		assertEquals(DMSResult.errNone, p.AddServiceFromXMLString(cid, ServicesTest.sdf(name, "1.0", "")));
		assertEquals(DMSResult.errSameVersionServiceExists, p.AddService(cid, name, service(name)));
		ServiceInfo info = service(name);
		info.setUIName("Demo");
		assertEquals(DMSResult.errNone, p.SetServiceInfo(cid, name, info));
		Vector<ServiceInfo> infos = new Vector<ServiceInfo>();
		assertEquals(DMSResult.errNone, p.ListServicesInfo(cid, infos));
		assertTrue(infos.stream().anyMatch(i -> i.getName().equals(name) && i.getUIName().equals("Demo")));

		BrokerProxy provider = proxy();
		ConnectionInfo pinfo = new ConnectionInfo();
		pinfo.setType(0);
		pinfo.setProvider("DemoProvider");
		pinfo.setService(name);
		ConnectionID pid = new ConnectionID();
		assertEquals(DMSResult.errNone, provider.Connect(pid, pinfo));
		Vector<String> names = new Vector<String>();
		assertEquals(DMSResult.errNone, p.ListConnectedServices(cid, names));
		// The exact match needs every other test to have disconnected its providers before this
		// point.
		assertEquals("[" + name + "]", names.toString());
		// A service with a connected provider cannot be deleted. The provider must disconnect and
		// its record be deleted first, in that order.
		assertEquals(DMSResult.errDependentProviders, p.DeleteService(cid, name));
		provider.Disconnect(pid);
		assertEquals(DMSResult.errNone, p.DeleteProvider(cid, name, "DemoProvider"));
		assertEquals(DMSResult.errNone, p.DeleteService(cid, name));
		assertEquals(DMSResult.errNone, p.ListServices(cid, names = new Vector<String>()));
		assertTrue(names.toString(), names.contains(kSdfService) && !names.contains(name));
		p.Disconnect(cid);
	}

	@Test
	public void serviceParameters() throws Exception
	{
		BrokerProxy p = proxy();
		ConnectionID cid = connectAdmin(p);
		String name = "com.dratetro.dms.paramservice";
		assertEquals(DMSResult.errNone, p.AddService(cid, name, service(name)));
		// Sets inputs and outputs in one call, each list built by ServicesTest.params for this
		// service name.
		assertEquals(DMSResult.errNone, p.SetServiceParameterList(cid, name, ServicesTest.params(name, "In"), ServicesTest.params(name, "Out")));
		ServiceParameterList list = new ServiceParameterList();
		assertEquals(DMSResult.errNone, p.GetRawServiceInputParameterList(cid, name, list));
		assertEquals("[In=in]", list.toString());
		// For these parameters the raw, plain and offline input lists all read the same.
		assertEquals(DMSResult.errNone, p.GetServiceInputParameterList(cid, name, list = new ServiceParameterList()));
		assertEquals("[In=in]", list.toString());
		assertEquals(DMSResult.errNone, p.GetOfflineServiceInputParameterList(cid, name, list = new ServiceParameterList()));
		assertEquals("[In=in]", list.toString());
		assertEquals(DMSResult.errNone, p.GetServiceOutputParameterList(cid, name, list = new ServiceParameterList()));
		assertEquals("[Out=out]", list.toString());
		// The output list carries the name of the service it was read from.
		assertEquals(name, list.getServiceName());
		p.Disconnect(cid);
	}

	@Test
	public void brokerSettings() throws Exception
	{
		BrokerProxy p = proxy();
		connectAdmin(p);
		HashMap<String, String> settings = new HashMap<String, String>();
		assertEquals(DMSResult.errNone, p.GetBrokerSettings(settings));
		// The count is exact, so adding or removing a broker setting breaks this check.
		assertEquals(13, settings.size());
		assertEquals("localhost", settings.get("@1%tDatabase_Computer_Name"));
	}
}
