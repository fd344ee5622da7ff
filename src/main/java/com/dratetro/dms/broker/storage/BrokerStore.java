/*
 * Builds a JDBC URL for an embedded HSQLDB file database or a PostgreSQL server, opens one
 * connection with the given credentials and wraps it in an SQLBrokerStore. A failed connection is
 * logged and yields null rather than an exception, so callers must check the result.
 */
package com.dratetro.dms.broker.storage;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Opens the broker's store.
 */
public class BrokerStore
{
	private static final Logger s_logger = Logger.getLogger(BrokerStore.class.getName());

	/**
	 * Connects to database <code>dmsdb</code>: with <code>useHSQL</code> the HSQLDB file database
	 * <code>path/dmsdb</code> (created when missing), otherwise PostgreSQL on host <code>path</code>
	 * (localhost when null).
	 *
	 * @param properties further JDBC connection properties, or null
	 * @return the store, or null when the database cannot be reached
	 */
	public static IBrokerStore GetBrokerStore(String path, String user, String password, Properties properties,
			boolean useHSQL)
	{
		// For HSQLDB, sql.syntax_pgs lets the store's PostgreSQL-style SQL run unchanged, and
		// shutdown=true closes the database files when the last connection closes.
		String url = useHSQL ? "jdbc:hsqldb:file:" + path + "/dmsdb;sql.syntax_pgs=true;shutdown=true"
				: "jdbc:postgresql://" + (path == null ? "localhost" : path) + "/dmsdb";
		Properties info = new Properties();
		if (properties != null)
			info.putAll(properties);
		info.setProperty("user", user);
		info.setProperty("password", password);
		try
		{
			return new SQLBrokerStore(DriverManager.getConnection(url, info));
		}
		catch (SQLException e)
		{
			s_logger.log(Level.SEVERE, "Cannot connect to " + url + ": " + e.getMessage(), e);
			return null;
		}
	}
}
