package com.dratetro.dms.broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.ServiceInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Vector;

import org.junit.Test;

/**
 * The start, connections, a service and a job, through BrokerProxy over RMI.
 */
public class GlobalBrokerCoreTest extends StartedBroker
{
	@Test
	public void connectHeartbeatDisconnect() throws Exception
	{
		BrokerProxy p = proxy();
		ConnectionID bad = new ConnectionID();
		assertEquals(DMSResult.errBadUserOrPassword, p.Connect(bad, admin("wrong")));
		assertEquals(DMSResult.errBadConnectionID, p.Heartbeat(bad));

		ConnectionID cid = connectAdmin(p);
		assertEquals(DMSResult.errNone, p.Heartbeat(cid));
		ConnectionInfo info = new ConnectionInfo();
		assertEquals(DMSResult.errNone, p.GetConnectionInfo(cid, cid, info));
		assertEquals("Administrator", info.getUserName());
		assertEquals(DMSResult.errNone, p.Disconnect(cid));
		assertEquals(DMSResult.errBadConnectionID, p.Heartbeat(cid));
	}

	@Test
	public void serviceAndJob() throws Exception
	{
		BrokerProxy p = proxy();
		ConnectionID cid = connectAdmin(p);
		ServiceInfo service = service("com.dratetro.dms.demoservice");
		assertEquals(DMSResult.errNone, p.AddService(cid, service.getName(), service));
		assertEquals(DMSResult.errSameVersionServiceExists, p.AddService(cid, service.getName(), service));
		Vector<String> services = new Vector<String>();
		assertEquals(DMSResult.errNone, p.ListServices(cid, services));
		assertTrue(services.toString(), services.contains("com.dratetro.dms.demoservice"));

		JobID jobID = new JobID("none");
		assertEquals(DMSResult.errNone, p.SubmitJob(cid, service.getName(), new JobInfo(), new JobParameterList(), jobID));
		JobInfo info = new JobInfo();
		assertEquals(DMSResult.errNone, p.GetJobInfo(cid, jobID, info));
		assertEquals(jobID, info.getID());
		assertEquals("Administrator", info.getUser());
		assertEquals(4, info.getState());
		assertEquals("Production Services Engine is not licensed", info.getJobError().toString());
		// The broker records the caller's address, as the RMI connection shows it.
		JobParameterList params = new JobParameterList();
		assertEquals(DMSResult.errNone, p.GetJobParams(cid, jobID, params));
		String ip = params.GetParameter("ClientIP").getValue();
		assertTrue(ip, !ip.isEmpty() && NetworkInterface.getByInetAddress(InetAddress.getByName(ip)) != null);
		assertEquals(DMSResult.errUnknownService, p.SubmitJob(cid, "com.dratetro.dms.archive", new JobInfo(), new JobParameterList(), jobID));
		p.Disconnect(cid);
	}
}
