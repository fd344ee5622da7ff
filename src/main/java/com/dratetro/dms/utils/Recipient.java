/*
 * An immutable value built only through the two factory methods, which fix the type code: 0 for a
 * user with a null service, 1 for a provider. equals and hashCode cover all three fields, so
 * Recipients can key hash maps. A user and a provider with the same name never match, because
 * their type codes differ.
 */
package com.dratetro.dms.utils;

import java.io.Serializable;
import java.util.Objects;

/**
 * The sender or addressee of a message: a registered user (type 0, by user name) or a provider
 * (type 1, by service and provider name).
 */
public class Recipient implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final int iType;
	private final String iName;
	private final String iService;

	private Recipient(int type, String name, String service)
	{
		iType = type;
		iName = name;
		iService = service;
	}

	public static Recipient createProviderRecipient(String service, String provider)
	{
		return new Recipient(1, provider, service);
	}

	public static Recipient createUserRecipient(String userName)
	{
		return new Recipient(0, userName, null);
	}

	public int getType()
	{
		return iType;
	}

	public String getName()
	{
		return iName;
	}

	public String getService()
	{
		return iService;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof Recipient))
			return false;
		Recipient r = (Recipient) o;
		return iType == r.iType && Objects.equals(iName, r.iName) && Objects.equals(iService, r.iService);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(iType, iName, iService);
	}

	@Override
	public String toString()
	{
		// Any type other than 0 prints in the provider form.
		return iType == 0 ? "user " + iName : "provider " + iName + " of " + iService;
	}
}
