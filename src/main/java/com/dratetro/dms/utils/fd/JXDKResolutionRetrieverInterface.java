package com.dratetro.dms.utils.fd;

/**
 * The Workgroup server's universal resolution list and the format descriptor of each resolution.
 */
public interface JXDKResolutionRetrieverInterface
{
	/** Fetches the list from the Workgroup server on hostname, signed in with the plain-text password. */
	void execute(String hostname, String username, String password);

	/** Whether the fetched list holds the resolution. */
	boolean isKnownResolution(String resolution);

	/** The format descriptor (JSON text) of the resolution, or null when it has none. */
	String getFD(String resolution);
}
