/*
 * Keeps each broker table as a relational table that holds the Java-serialized object plus copies
 * of its key fields. Lookups run as parameterized SQL on those columns and deserialize the
 * matching rows. For each table, a fresh db* object from blank supplies the column definitions and
 * converts a value object into column values. Writes store the object and its key columns together
 * so they stay in step. Every public method is synchronized because all calls share one
 * Connection; only deleteJobs switches off auto-commit.
 */
package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ProfileWithFD;
import com.dratetro.dms.utils.SimpleInteger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The broker's store on a JDBC database (PostgreSQL, or HSQLDB in its PostgreSQL syntax): the same SQL runs
 * on both, with every value bound as a parameter. Table n is <code>dms_t&lt;n&gt;</code>: a record ID, the
 * Java-serialized value object, and the key columns of the table's <code>db*</code> class, which the lookups
 * and the <code>sp*</code> methods filter and sort on. The format descriptors of the profiles stored as a
 * ProfileWithFD are kept in <code>dms_fd</code> by profile record ID.
 */
public class SQLBrokerStore implements IBrokerStore
{
	private static final Logger s_logger = Logger.getLogger(SQLBrokerStore.class.getName());
	/**
	 * These are the tables that StartSession creates and empties; 5 and 7 have no table, and blank
	 * rejects them.
	 */
	private static final int[] kTables = {0, 1, 2, 3, 4, 6, 8, 9, 10, 11, 12};

	private final Connection iConnection;

	SQLBrokerStore(Connection connection)
	{
		iConnection = connection;
	}

	/** A blank <code>db*</code> object of the table; table 1 (connections, never written) has none. */
	private static dbRecord blank(int table)
	{
		// Returns a new object on every call because callers fill or merge it; tables 8 and 9
		// share a class, as do 10 and 11, so each pair has the same columns.
		switch (table)
		{
		case 0: return new dbJobInfo();
		case 2: return new dbServiceInfo();
		case 3: return new dbProviderInfo();
		case 4: return new dbMessageInfo();
		case 6: return new dbUserInfo();
		case 8: case 9: return new dbServiceParameterList();
		case 10: case 11: return new dbJobParameterList();
		case 12: return new dbProfile();
		case 1: return null;
		default: throw new BrokerStoreException("No table " + table);
		}
	}

	/**
	 * Returns column definitions as used in CREATE TABLE; table 1 has none, so dms_t1 holds only
	 * recid and doc.
	 */
	private static String[] columns(int table)
	{
		dbRecord r = blank(table);
		return r == null ? new String[0] : r.columns();
	}

	/**
	 * Key column values for the object, in the same order as columns(table); writers bind them
	 * right after the doc parameter.
	 */
	private static Object[] keys(int table, DMSBase doc)
	{
		dbRecord r = blank(table);
		return r == null ? new Object[0] : r.keys(doc);
	}

	@Override
	public synchronized void StartSession(boolean cleanStart)
	{
		try (Statement s = iConnection.createStatement())
		{
			for (int table : kTables)
			{
				// recid is SERIAL, so the database assigns the record ID that AddRecord reads
				// back; doc holds the serialized object.
				StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS dms_t" + table
						+ " (recid SERIAL PRIMARY KEY, doc BYTEA");
				for (String column : columns(table))
					sql.append(", ").append(column);
				s.execute(sql + ")");
			}
			// Holds one row per sub job ID of a stored ProfileWithFD, keyed by the profile's
			// record ID.
			s.execute("CREATE TABLE IF NOT EXISTS dms_fd (profile INTEGER, subjobid TEXT, fd TEXT)");
			if (cleanStart)
			{
				for (int table : kTables)
					s.execute("DELETE FROM dms_t" + table);
				s.execute("DELETE FROM dms_fd");
			}
		}
		catch (SQLException e)
		{
			throw fail("StartSession", e);
		}
	}

	@Override
	public synchronized BrokerStoreRecord[] GetRecords(int table, DMSBase criteria, String[] fields)
	{
		List<Object> args = new ArrayList<Object>();
		// where fills args in placeholder order, and query binds them from parameter 1. recid
		// always ends the ORDER BY, so ties keep insertion order. For example, fields {"iState"}
		// on table 0 gives ORDER BY iState, recid.
		return records(query("SELECT recid, doc FROM dms_t" + table + where(criteria, null, args)
				+ " ORDER BY " + (fields == null ? "" : field(table, fields[0]) + ", ") + "recid", args));
	}

	/** The field, checked to be a key column of the table. */
	private static String field(int table, String field)
	{
		// Column definitions are reduced to names before the comparison; the checked name is then
		// put into the SQL text as it stands.
		if (!Arrays.stream(columns(table)).map(dbRecord::name).anyMatch(field::equals))
			throw new BrokerStoreException("Table " + table + " has no field " + field);
		return field;
	}

	@Override
	public BrokerStoreRecord GetRecord(int table, DMSBase criteria)
	{
		BrokerStoreRecord[] records = GetRecords(table, criteria, null);
		return records.length == 0 ? null : records[0];
	}

	@Override
	public synchronized BrokerStoreRecord[] GetRecordsNoDetails(int table, DMSBase criteria, String[] fields)
	{
		List<Object> args = new ArrayList<Object>();
		// Each requested name is checked before it is joined into the SELECT list; fields must not
		// be null here.
		for (String field : fields)
			field(table, field);
		List<Object[]> rows = query("SELECT recid, " + String.join(", ", fields) + " FROM dms_t" + table
				+ where(criteria, null, args) + " ORDER BY recid", args);
		BrokerStoreRecord[] records = new BrokerStoreRecord[rows.size()];
		for (int i = 0; i < records.length; i++)
		{
			Object[] row = rows.get(i);
			// row[0] is recid, and the other values follow the order of fields; doc is never read,
			// so nothing is deserialized.
			records[i] = new BrokerStoreRecord((Integer) row[0],
					blank(table).fromKeys(fields, Arrays.copyOfRange(row, 1, row.length)));
		}
		return records;
	}

	@Override
	public BrokerStoreRecord[] AllRecords(int table, String[] fields)
	{
		return GetRecords(table, null, fields);
	}

	@Override
	public synchronized int AddRecord(int table, DMSBase doc)
	{
		// A db* object is first merged onto nothing, so the object that merge returns, not the db*
		// object, is what gets serialized and keyed.
		if (doc instanceof dbRecord)
			doc = ((dbRecord) doc).merge(null);
		String[] columns = columns(table);
		StringBuilder names = new StringBuilder("doc");
		StringBuilder marks = new StringBuilder("?");
		for (String column : columns)
		{
			names.append(", ").append(dbRecord.name(column));
			marks.append(", ?");
		}
		try (PreparedStatement s = iConnection.prepareStatement("INSERT INTO dms_t" + table + " (" + names
				+ ") VALUES (" + marks + ")", Statement.RETURN_GENERATED_KEYS))
		{
			// Parameter 1 is the serialized object; the key values start at parameter 2, in column
			// order.
			bind(s, 1, serialize(doc));
			bind(s, 2, keys(table, doc));
			s.executeUpdate();
			int recID;
			try (ResultSet rs = s.getGeneratedKeys())
			{
				// RETURN_GENERATED_KEYS makes the new recid the first column of the generated-key
				// row.
				rs.next();
				recID = rs.getInt(1);
			}
			// Descriptors are inserted only after the record, because their rows need its new ID;
			// each map entry becomes one row.
			if (doc instanceof ProfileWithFD)
			{
				for (Map.Entry<String, String> fd : ((ProfileWithFD) doc).getFDMap().entrySet())
					update("INSERT INTO dms_fd (profile, subjobid, fd) VALUES (?, ?, ?)", recID, fd.getKey(),
							fd.getValue());
			}
			return recID;
		}
		catch (SQLException e)
		{
			throw fail("AddRecord " + table, e);
		}
	}

	@Override
	public synchronized void UpdateRecord(int table, int recID, DMSBase rec)
	{
		DMSBase doc = rec;
		// A db* object may carry only some fields, so the stored object is read and the db* object
		// is merged onto it. When recID does not exist, merge gets null and the UPDATE changes no
		// row.
		if (rec instanceof dbRecord)
		{
			BrokerStoreRecord[] old = records(query("SELECT recid, doc FROM dms_t" + table + " WHERE recid = ?",
					Collections.singletonList(recID)));
			doc = ((dbRecord) rec).merge(old.length == 0 ? null : old[0].GetXMLDoc());
		}
		// doc and every key column are rewritten together, so the filter columns match the
		// serialized object.
		StringBuilder sql = new StringBuilder("UPDATE dms_t" + table + " SET doc = ?");
		for (String column : columns(table))
			sql.append(", ").append(dbRecord.name(column)).append(" = ?");
		List<Object> args = new ArrayList<Object>();
		args.add(serialize(doc));
		args.addAll(Arrays.asList(keys(table, doc)));
		args.add(recID);
		update(sql + " WHERE recid = ?", args.toArray());
	}

	@Override
	public synchronized void DeleteRecord(int table, int recID)
	{
		update("DELETE FROM dms_t" + table + " WHERE recid = ?", recID);
	}

	@Override
	public synchronized void DeleteRecords(int table, int[] recIDs)
	{
		// Each delete is a separate statement; an error stops the loop and leaves the earlier
		// deletes in place.
		for (int recID : recIDs)
			DeleteRecord(table, recID);
	}

	/**
	 * Sets CompatibleConnectedProviders to 0 and ConnectedProviderNames to "" in every profile: no provider is
	 * connected when the broker starts.
	 */
	public synchronized void initializeProfileTable()
	{
		for (BrokerStoreRecord record : GetRecords(12, null, null))
		{
			// With all set to true, UpdateRecord replaces every field, so the rest of the profile
			// is written back exactly as it was read.
			dbProfile profile = new dbProfile((Profile) record.GetXMLDoc(), true);
			profile.iCompatibleConnectedProviders = new SimpleInteger(0);
			profile.iConnectedProviderNames = "";
			UpdateRecord(12, record.GetRecID(), profile);
		}
	}

	/**
	 * The percentage of the batch's sub jobs (its "SubJobID" job parameters) that are finished (state 3, 4, 6
	 * or 1000); a sub job that is missing or whose ID is duplicated counts as unfinished. 0.0 when the batch
	 * has no sub jobs or the database fails.
	 *
	 * @param subJobInfo a sub job whose state is newer than the stored one, or null
	 */
	public synchronized double spCalculateBatchPercentageDone(String batchID, JobInfo subJobInfo)
	{
		try
		{
			// The batch's job parameters (table 10) are looked up by its job ID; the first match
			// holds the SubJobID list.
			dbJobParameterList criteria = new dbJobParameterList();
			criteria.setJobID(new JobID(batchID));
			BrokerStoreRecord record = GetRecord(10, criteria);
			JobParameterList params = record == null ? null : (JobParameterList) record.GetXMLDoc();
			int count = params == null ? 0 : params.CountInstances("SubJobID");
			if (count == 0)
				return 0.0;
			List<Object> ids = new ArrayList<Object>();
			for (int i = 0; i < count; i++)
				ids.add(params.GetParameter("SubJobID", i).getValue());
			// sub job ID -> {number of records, state}
			Map<Object, int[]> found = new HashMap<Object, int[]>();
			// A single query fetches every sub job's state, with one placeholder per ID bound in
			// list order.
			for (Object[] row : query("SELECT iID, iState FROM dms_t0 WHERE iID IN ("
					+ String.join(", ", Collections.nCopies(count, "?")) + ")", ids))
			{
				// The per-ID record count detects duplicated IDs; job[1] keeps the state from the
				// last row read.
				int[] job = found.computeIfAbsent(row[0], k -> new int[2]);
				job[0]++;
				job[1] = (Integer) row[1];
			}
			int done = 0;
			for (Object id : ids)
			{
				int[] job = found.get(id);
				if (job == null || job[0] != 1)
					continue;
				// The caller's subJobInfo, matched by its ID as a string, takes precedence over
				// the stored state.
				int state = subJobInfo != null && id.equals(String.valueOf(subJobInfo.getID())) ? subJobInfo.getState()
						: job[1];
				if (state == 3 || state == 4 || state == 6 || state == 1000)
					done++;
			}
			// For example, 4 IDs with one missing, two in state 3 and one in state 1 give 100.0 *
			// 2 / 4 = 50.0.
			return 100.0 * done / count;
		}
		catch (RuntimeException e)
		{
			s_logger.log(Level.SEVERE, e.getMessage(), e);
			return 0.0;
		}
	}

	/**
	 * Moves the sub jobs of the batch that wait in limbo (state 0) to state 1 at time <code>now</code>; a sub
	 * job stored in another state, such as one the licence check put in error (4), keeps it.
	 */
	public synchronized void spMoveBatchJobsToQueued(String batchID, long now)
	{
		dbJobInfo criteria = new dbJobInfo();
		criteria.setBatchID(new JobID(batchID));
		// The criteria filters on both batch ID and state 0, so a job that is already queued or
		// failed is never read or rewritten.
		criteria.setState(0);
		for (BrokerStoreRecord record : GetRecords(0, criteria, null))
		{
			dbJobInfo jb = new dbJobInfo((JobInfo) record.GetXMLDoc(), true);
			jb.setState(1);
			jb.setStateTime(new Date(now));
			UpdateRecord(0, record.GetRecID(), jb);
		}
	}

	/**
	 * The queued jobs (state 1) of the service (of every service when null), by priority (lowest first), then
	 * by submit time.
	 */
	public synchronized BrokerStoreRecord[] spListRequests(String serviceName)
	{
		dbJobInfo criteria = new dbJobInfo();
		criteria.setState(1);
		if (serviceName != null)
			criteria.setService(serviceName);
		List<Object> args = new ArrayList<Object>();
		return records(query("SELECT recid, doc FROM dms_t0" + where(criteria, null, args)
				+ " ORDER BY COALESCE(iPriority, 0), iSubmitTime, recid", args));
	}

	/** @return the number of jobs, or -1 when the database fails */
	public synchronized int spCountJobs()
	{
		try
		{
			// COUNT(*) may come back as a Long or another numeric type, so it is read through
			// Number.
			return ((Number) query("SELECT COUNT(*) FROM dms_t0", new ArrayList<Object>()).get(0)[0]).intValue();
		}
		catch (RuntimeException e)
		{
			s_logger.log(Level.SEVERE, e.getMessage(), e);
			return -1;
		}
	}

	/**
	 * Purges the jobs of the <code>stateMap</code> categories (as spPurgeJobs) when the broker holds at least
	 * <code>jobCount</code> jobs.
	 *
	 * @return the number of jobs deleted
	 */
	public synchronized int spAutoPurgeJobs(int stateMap, int jobCount)
	{
		// A failed count returns -1, which is below any jobCount of 0 or more, so nothing is
		// purged. For example, jobCount 500 with 620 jobs purges, while 499 jobs returns 0.
		return spCountJobs() >= jobCount ? spPurgeJobs(stateMap, null, null) : 0;
	}

	/**
	 * Deletes the jobs, with their parameters and results, that are in a category of <code>stateMap</code>
	 * (1 pending, 2 completed, 4 error, 8 cancelled; accepted jobs count as completed or as error by their
	 * error text; 0 means every job), of the service and of the user (null: any).
	 *
	 * @return the number of jobs deleted
	 */
	public synchronized int spPurgeJobs(int stateMap, String serviceName, String userName)
	{
		List<Object> args = new ArrayList<Object>();
		// Starting from 1 = 1 lets the service and user conditions always begin with AND.
		String where = " WHERE " + (stateMap == 0 ? "1 = 1" : states(stateMap));
		if (serviceName != null)
		{
			where += " AND iService = ?";
			args.add(serviceName);
		}
		if (userName != null)
		{
			where += " AND iUser = ?";
			args.add(userName);
		}
		return deleteJobs(where, args);
	}

	/** Deletes the job with its parameters and results; @return the number of jobs deleted */
	public synchronized int spDeleteJob(String jobID)
	{
		return deleteJobs(" WHERE iID = ?", Collections.singletonList(jobID));
	}

	/** Deletes the format descriptors stored with the profile record. */
	public synchronized void spDeleteFormatDescriptor(int profileRecID)
	{
		update("DELETE FROM dms_fd WHERE profile = ?", profileRecID);
	}

	/**
	 * The jobs that match the criteria, ordered by <code>fields[0]</code>; <code>count</code> gets their
	 * number. A criteria state of 3 or 4 also matches the accepted jobs (state 1000) without or with an
	 * error; any other state does not filter.
	 */
	public synchronized BrokerStoreRecord[] spSmallJobsList(int table, dbJobInfo criteria, String[] fields,
			Vector<Integer> count)
	{
		List<Object> args = new ArrayList<Object>();
		String where = where(criteria, "iState", args);
		// iState was left out of where, so the stored state never filters; only 3 and 4 add a
		// category condition.
		if (criteria.getState() == 3 || criteria.getState() == 4)
			where += " AND " + states(criteria.getState() == 3 ? 2 : 4);
		BrokerStoreRecord[] records = records(query("SELECT recid, doc FROM dms_t" + table + where
				+ " ORDER BY " + field(table, fields[0]) + ", recid", args));
		count.addElement(records.length);
		return records;
	}

	/** The SQL condition for the job categories of a purge state map. */
	private static String states(int stateMap)
	{
		List<String> or = new ArrayList<String>();
		// The 1 = 0 seed keeps the OR valid when no known bit is set, so such a map matches
		// nothing. For example, stateMap 10 gives (1 = 0 OR iState = 3 OR (iState = 1000 AND
		// COALESCE(iJobError, '') = '') OR iState = 6).
		or.add("1 = 0");
		if ((stateMap & 1) != 0)
			or.add("iState = 1");
		if ((stateMap & 2) != 0)
			or.add("iState = 3 OR (iState = 1000 AND COALESCE(iJobError, '') = '')");
		if ((stateMap & 4) != 0)
			or.add("iState = 4 OR (iState = 1000 AND COALESCE(iJobError, '') <> '')");
		if ((stateMap & 8) != 0)
			or.add("iState = 6");
		return "(" + String.join(" OR ", or) + ")";
	}

	/** Deletes the jobs that the condition selects, with their parameters and results, in one transaction. */
	private int deleteJobs(String where, List<Object> args)
	{
		try
		{
			// With auto-commit off, all three deletes commit or roll back together.
			iConnection.setAutoCommit(false);
			// Parameters and results are deleted first, while the subquery can still find their
			// jobs in dms_t0; the same condition and arguments are bound again for each statement.
			for (int table : new int[] {10, 11})
				update("DELETE FROM dms_t" + table + " WHERE iJobID IN (SELECT iID FROM dms_t0" + where + ")",
						args.toArray());
			// The returned count covers only dms_t0 rows, not parameter or result rows.
			int deleted = update("DELETE FROM dms_t0" + where, args.toArray());
			iConnection.commit();
			return deleted;
		}
		catch (SQLException | RuntimeException e)
		{
			try
			{
				iConnection.rollback();
			}
			catch (SQLException e2)
			{
				e.addSuppressed(e2);
			}
			// update already wraps JDBC errors in a BrokerStoreException, which passes through
			// unchanged; an SQLException from commit is wrapped here.
			throw e instanceof BrokerStoreException ? (BrokerStoreException) e : fail("Deleting jobs", e);
		}
		finally
		{
			try
			{
				// Auto-commit is restored on every path so later statements commit at once; a
				// failure here is only logged, so it cannot replace the result or the original
				// exception.
				iConnection.setAutoCommit(true);
			}
			catch (SQLException e)
			{
				s_logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}

	/** " WHERE ..." for the non-null columns that the criteria sets, except <code>skip</code>. */
	private static String where(DMSBase criteria, String skip, List<Object> args)
	{
		// With null criteria only 1 = 1 remains, and the whole table is selected.
		StringBuilder where = new StringBuilder(" WHERE 1 = 1");
		if (criteria != null)
		{
			// criteria must be a dbRecord; the conditions use its own columns and key values.
			dbRecord c = (dbRecord) criteria;
			String[] columns = c.columns();
			Object[] keys = c.keys(criteria);
			for (int i = 0; i < columns.length; i++)
			{
				String name = dbRecord.name(columns[i]);
				// A column filters only when the criteria marks it set and its value is not null;
				// skip lets a caller apply its own condition to that column.
				if (c.isSet(i) && keys[i] != null && !name.equals(skip))
				{
					where.append(" AND ").append(name).append(" = ?");
					args.add(keys[i]);
				}
			}
		}
		return where.toString();
	}

	/**
	 * Copies every row into an Object array holding all its columns, so no ResultSet outlives the
	 * call.
	 */
	List<Object[]> query(String sql, List<Object> args)
	{
		try (PreparedStatement s = iConnection.prepareStatement(sql))
		{
			bind(s, 1, args.toArray());
			List<Object[]> rows = new ArrayList<Object[]>();
			try (ResultSet rs = s.executeQuery())
			{
				int n = rs.getMetaData().getColumnCount();
				while (rs.next())
				{
					Object[] row = new Object[n];
					for (int i = 0; i < n; i++)
						row[i] = rs.getObject(i + 1);
					rows.add(row);
				}
			}
			return rows;
		}
		catch (SQLException e)
		{
			throw fail(sql, e);
		}
	}

	private int update(String sql, Object... args)
	{
		try (PreparedStatement s = iConnection.prepareStatement(sql))
		{
			bind(s, 1, args);
			return s.executeUpdate();
		}
		catch (SQLException e)
		{
			throw fail(sql, e);
		}
	}

	private static void bind(PreparedStatement s, int first, Object... args) throws SQLException
	{
		// first is the 1-based index of args[0], so key values can be bound after the doc
		// parameter.
		for (int i = 0; i < args.length; i++)
		{
			if (args[i] == null)
				s.setNull(first + i, Types.NULL);
			else
				s.setObject(first + i, args[i]);
		}
	}

	private static BrokerStoreRecord[] records(List<Object[]> rows)
	{
		BrokerStoreRecord[] records = new BrokerStoreRecord[rows.size()];
		for (int i = 0; i < records.length; i++)
			records[i] = new BrokerStoreRecord((Integer) rows.get(i)[0], deserialize((byte[]) rows.get(i)[1]));
		return records;
	}

	private static byte[] serialize(DMSBase doc)
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes))
		{
			out.writeObject(doc);
		}
		catch (IOException e)
		{
			throw new BrokerStoreException("Cannot store a " + doc.getClass().getSimpleName(), e);
		}
		return bytes.toByteArray();
	}

	private static DMSBase deserialize(byte[] bytes)
	{
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes)))
		{
			// Uses standard Java deserialization, so the stored classes must still be present and
			// compatible with the ones that wrote them.
			return (DMSBase) in.readObject();
		}
		catch (IOException | ClassNotFoundException e)
		{
			throw new BrokerStoreException("Cannot read a stored record", e);
		}
	}

	private static BrokerStoreException fail(String what, Exception e)
	{
		return new BrokerStoreException(what + ": " + e.getMessage(), e);
	}
}
