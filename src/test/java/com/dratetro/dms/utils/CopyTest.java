/*
 * Checks copy semantics of several value classes. ConnectionInfo2.copy writes into the
 * ConnectionInfo it already wraps. Parameter lists and profiles can be copied onto themselves
 * without loss, and into other objects without sharing storage. The tests also cover how a profile
 * groups parameters into sub-jobs and counts connected providers, and how a ProfileWithFD reads
 * names from the profile it wraps.
 */
package com.dratetro.dms.utils;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class CopyTest
{
	@Test
	public void connectionInfo2KeepsAndFillsTheWrappedInfo()
	{
		ConnectionInfo callers = new ConnectionInfo();
		// The caller keeps this reference, so the copy has to fill it in place rather than replace
		// it.
		ConnectionInfo2 wrapper = new ConnectionInfo2(callers, "");
		ConnectionInfo live = new ConnectionInfo();
		live.setType(3);
		live.setUserName("token");
		live.setID(new ConnectionID());
		wrapper.copy(new ConnectionInfo2(live, "10.0.0.1"));
		assertSame(callers, wrapper.getConnectionInfo());
		assertEquals("token", callers.getUserName());
		assertEquals(3, callers.getType());
		assertEquals(live.getID(), callers.getID());
		assertEquals("10.0.0.1", wrapper.getClientIP());
		// a fresh one is not the broker's internal connection, and new IDs never collide with it
		assertNotEquals(2, new ConnectionInfo2().getConnectionInfo().getType());
		// An ID rebuilt from getID() equals the original, while two new IDs differ.
		ConnectionID id = new ConnectionID();
		assertNotEquals(id, new ConnectionID());
		assertNotEquals(BrokerInternalConnectionID.BROKER_INTERNAL_ID, id);
		assertEquals(id, new ConnectionID(id.getID()));
	}

	@Test
	public void listAndProfileCopiesAreInPlaceAndSafeOnThemselves()
	{
		ServiceParameterList list = new ServiceParameterList();
		list.setServiceName("svc");
		list.addElement(new Parameter("a", "1", ParameterType.kString));
		list.addElement(new Parameter("a", "2", ParameterType.kString));
		// Holds the internal Vector, so the self-copy is checked to neither clear it nor swap it
		// for another.
		Vector<Parameter> held = list.iList;
		list.copy(list);
		assertEquals(2, list.size());
		assertSame(held, list.iList);
		// The index counts only entries with the same name: 1 is the second "a", and 2 does not
		// exist.
		assertEquals("2", list.GetParameter("a", 1).getValue());
		assertNull(list.GetParameter("a", 2));
		assertEquals(2, list.CountInstances("a"));
		ServiceParameterList other = new ServiceParameterList();
		other.copy(list);
		assertEquals("svc", other.getServiceName());
		// The two copied entries plus the two appended ones give 4, while the source list keeps
		// its 2.
		other.Append(list);
		assertEquals(4, other.size());
		assertEquals(2, list.size());

		Profile p = new Profile();
		p.setName("P");
		p.setParameters(list);
		p.copy(p);
		assertEquals("P", p.getName());
		assertEquals(2, p.getParameters().size());
		Profile q = new Profile();
		// q gets its own list: adding to q leaves p with 2 parameters.
		q.copy(p);
		q.getParameters().addElement(new Parameter("b"));
		assertEquals(2, p.getParameters().size());
	}

	@Test
	public void profileSubJobsAndProviderBookkeeping()
	{
		Profile p = new Profile();
		// Sub-job IDs 0, 1 and 0 give two groups: x and z for "0", then y for "1". Parameters keep
		// their original order within a group.
		String[][] params = { { "x", "0" }, { "y", "1" }, { "z", "0" } };
		for (String[] s : params)
		{
			Parameter par = new Parameter(s[0]);
			par.setProfileSubJobID(s[1]);
			p.iParams.addElement(par);
		}
		Vector<ParameterList> subJobs = p.buildSubJobs();
		assertEquals(2, subJobs.size());
		assertEquals("z", subJobs.get(0).elementAt(1).getName());
		assertEquals("y", subJobs.get(1).elementAt(0).getName());

		p.AddProviderConnection("A");
		p.AddProviderConnection("B");
		// Adding A a second time changes nothing, so the names are "A|B" with a count of 2.
		p.AddProviderConnection("A");
		assertEquals("A|B", p.iConnectedProviderNames);
		assertEquals(2, p.iCompatibleConnectedProviders.intValue());
		p.RemoveProviderConnection("A");
		// Each removal takes one name and lowers the count, leaving "" and 0.
		p.RemoveProvider("B");
		assertEquals("", p.iConnectedProviderNames);
		assertEquals(0, p.iCompatibleConnectedProviders.intValue());
	}

	@Test
	public void profileWithFDTakesNamesSetAfterItWasMade()
	{
		// A null profile gives an empty format descriptor map.
		assertEquals(0, new ProfileWithFD(null).getFDMap().size());
		Profile p = new Profile();
		ProfileWithFD pfd = new ProfileWithFD(p);
		// The names are set on p after wrapping and still show through pfd and its compareTo.
		p.setServiceName("svc");
		p.setName("P");
		pfd.addFD("0", "{fd}");
		assertEquals("svc", pfd.getServiceName());
		assertEquals("P", pfd.getName());
		assertEquals(0, pfd.compareTo(p));
		assertEquals("{fd}", pfd.getFDMap().get("0"));
	}
}
