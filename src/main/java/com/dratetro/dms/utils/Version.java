/*
 * Holds major and minor revision numbers and an info text. copy sets all three from another
 * Version.
 */
package com.dratetro.dms.utils;

/**
 * The broker's version: major and minor revision and a describing text.
 */
public class Version extends DMSBase
{
	private static final long serialVersionUID = 1L;

	private int iMajor;
	private int iMinor;
	private String iInfo;

	public void setRevision(int major, int minor)
	{
		iMajor = major;
		iMinor = minor;
	}

	public int getMajorRevision()
	{
		return iMajor;
	}

	public int getMinorRevision()
	{
		return iMinor;
	}

	public String getInfo()
	{
		return iInfo;
	}

	public void setInfo(String info)
	{
		iInfo = info;
	}

	public void copy(Version other)
	{
		iMajor = other.iMajor;
		iMinor = other.iMinor;
		iInfo = other.iInfo;
	}

	@Override
	public String toString()
	{
		// For example, info "Broker" with revision 2, 5 gives "Broker (2.5)"; a null info prints
		// as "null".
		return iInfo + " (" + iMajor + "." + iMinor + ")";
	}
}
