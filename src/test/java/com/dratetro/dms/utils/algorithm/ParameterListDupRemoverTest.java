/*
 * Checks that ParameterListDupRemover keeps the first parameter for each pair of name and profile
 * sub-job ID, in input order. Names are compared case-sensitively, and a null sub-job ID still
 * forms a key. The result is a new list, and the input keeps all six entries.
 */
package com.dratetro.dms.utils.algorithm;

import static org.junit.Assert.*;

import org.junit.Test;

import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.ParameterList;
import com.dratetro.dms.utils.ParameterType;

public class ParameterListDupRemoverTest
{
	private static Parameter param(String name, String subJob, String value)
	{
		Parameter p = new Parameter(name, value, ParameterType.kString);
		p.setProfileSubJobID(subJob);
		return p;
	}

	@Test
	public void keepsFirstOfEachNameAndSubJobInOrder()
	{
		ParameterList in = new ParameterList();
		in.addElement(param("a", "1", "first"));
		in.addElement(param("b", null, "x"));
		in.addElement(param("a", "1", "second"));
		in.addElement(param("a", "2", "other sub-job"));
		in.addElement(param("b", null, "y"));
		in.addElement(param("A", "1", "other name"));

		ParameterList out = new ParameterListDupRemover().execute(in);
		// second and y drop out as repeats, while A differs from a only by case and stays.
		String[] expected = { "first", "x", "other sub-job", "other name" };
		assertEquals(expected.length, out.size());
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i], out.elementAt(i).getValue());
		assertNotSame(in, out);
		assertEquals(6, in.size());
	}
}
