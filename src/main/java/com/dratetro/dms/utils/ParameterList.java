/*
 * Keeps parameters in insertion order in a public Vector. Lookups by name scan from the front, so
 * "the n-th occurrence" means the n-th in list order. Append and copy add the other list's
 * Parameter references rather than new objects, so a change made to one Parameter shows in both
 * lists.
 */
package com.dratetro.dms.utils;

import java.util.Vector;

/**
 * An ordered list of parameters, in which a name may occur several times.
 */
public class ParameterList extends DMSBase
{
	private static final long serialVersionUID = 1L;

	/**
	 * Public, so Profile.buildSubJobs and the subclass read it directly instead of going through
	 * the accessors.
	 */
	public Vector<Parameter> iList = new Vector<Parameter>();

	public ParameterList()
	{
	}

	public int size()
	{
		return iList.size();
	}

	public Parameter elementAt(int index)
	{
		return iList.elementAt(index);
	}

	public void addElement(Parameter p)
	{
		iList.addElement(p);
	}

	public Parameter remove(int index)
	{
		return iList.remove(index);
	}

	/**
	 * @return the first parameter with this name, or null
	 */
	public Parameter GetParameter(String name)
	{
		return GetParameter(name, 0);
	}

	/**
	 * @return the occurrence number <code>index</code> (from 0) of the name, or null
	 */
	public Parameter GetParameter(String name, int index)
	{
		for (Parameter p : iList)
		{
			// index counts down only on a name match, because && skips the decrement when the name
			// differs. For [A, B, A] and index 1, the first A tests 1 == 0 and leaves index at 0,
			// then the second A tests 0 == 0 and is returned. A null name throws
			// NullPointerException.
			if (name.equals(p.getName()) && index-- == 0)
				return p;
		}
		return null;
	}

	public int CountInstances(String name)
	{
		int count = 0;
		for (Parameter p : iList)
		{
			if (name.equals(p.getName()))
				count++;
		}
		return count;
	}

	/**
	 * Adds every parameter of <code>other</code> (none when it is null) at the end.
	 */
	public void Append(ParameterList other)
	{
		// Copies the other list into a new Vector first, so a.Append(a) adds each existing element
		// once and doubles the list.
		if (other != null)
			iList.addAll(new Vector<Parameter>(other.iList));
	}

	/**
	 * Makes this list hold the parameters of <code>other</code>.
	 */
	public void copy(ParameterList other)
	{
		// Without this check, clearing this list would also empty the source before addAll reads
		// it, leaving the list empty.
		if (other != this)
		{
			iList.clear();
			iList.addAll(other.iList);
		}
	}

	@Override
	public String toString()
	{
		return iList.toString();
	}
}
