/*
 * Scans a list once, keeping the first parameter for each name and sub-job ID pair and dropping
 * later ones. The input is left unchanged, and the kept Parameter objects are shared with it.
 */
package com.dratetro.dms.utils.algorithm;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.ParameterList;

/**
 * Removes duplicate parameters: two parameters with the same name and profile sub-job ID are
 * duplicates, and the first one is kept.
 */
public class ParameterListDupRemover
{
	/**
	 * @return a new list with the parameters of <code>in</code>, in order, without duplicates
	 */
	public ParameterList execute(ParameterList in)
	{
		ParameterList out = new ParameterList();
		Set<List<String>> seen = new HashSet<List<String>>();
		for (int i = 0; i < in.size(); i++)
		{
			Parameter p = in.elementAt(i);
			// Arrays.asList gives a List with value equality and hashing over both strings, so the
			// pair works as a composite key, and null in either slot is allowed. Set.add returns
			// false for a pair already seen. For example, A/0, A/1, A/0 keeps the first two.
			if (seen.add(Arrays.asList(p.getName(), p.getProfileSubJobID())))
				out.addElement(p);
		}
		return out;
	}
}
