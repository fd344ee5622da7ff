// Stand-in for the licence module (com.dratetro.security.Security) of the real product, which
// checks the broker's licence on the machine. This stand-in never finds a licence: a broker with
// a Security instance stores every submitted job in error state with the not-licensed text.
package com.dratetro.security;

public class Security
{
	private static Security s_instance = null;

	/** Creates the one instance on the first call and returns it. */
	public static synchronized Security getInstance()
	{
		if (s_instance == null)
			s_instance = new Security();
		return s_instance;
	}

	/** The instance, or null when getInstance was never called. */
	public static synchronized Security getInstanceNoCreate()
	{
		return s_instance;
	}

	/** Always false: the stand-in holds no licence. */
	public boolean IsValidBroker()
	{
		return false;
	}
}
