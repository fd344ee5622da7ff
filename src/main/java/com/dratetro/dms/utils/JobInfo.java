/*
 * Stores one job's fields as nullable objects, so that null means unset. Primitive getters turn an
 * unset field into 0 or false, and setters taking primitives always mark the field as set. take
 * backs both copy, which replaces every field, nulls included, and update, which applies only the
 * fields the source sets. IDs, the error and the status are duplicated, while strings, dates and
 * the notify info are shared. getStateName and testState interpret the state number for display
 * and for bit-mask queries.
 */
package com.dratetro.dms.utils;

import java.util.Date;

/**
 * The record of a job. States: below 0 an allocated job waiting for more parameters, 0 Limbo,
 * 1 Queued, 2 Processing, 3 Complete, 4 Error, 5 Paused, 6 Cancelled, 99 deleted (only in the
 * copy sent to the UIs) and 1000 results accepted.
 * <p>
 * A field that is null is unset: a new JobInfo has every field unset, and as a filter (query by
 * example) it matches only on the fields that are set. Unset int and boolean fields read as 0
 * and false.
 */
public class JobInfo extends DMSBase
{
	private static final long serialVersionUID = 1L;

	/**
	 * Indexed by state number 0 to 6.
	 */
	public static final String[] kStateNames =
		{ "Limbo", "Queued", "Processing", "Complete", "Error", "Paused", "Cancelled" };

	// Declared in column order; the store sorts on index 13, the submit time.
	public JobID iID;
	protected String iName;
	public String iService;
	public String iProvider;
	protected String iUser;
	protected String iConsumer;
	protected String iPreferredProvider;
	/**
	 * Boxed so that an unset priority can be told apart from priority 0.
	 */
	protected Integer iPriority;
	protected Boolean iIgnoreResults;
	/**
	 * An unset state reads as 0 through getState, so a fresh JobInfo reports the state name
	 * "Limbo".
	 */
	protected Integer iState;
	protected Date iStateTime;
	protected JobID iBatchID;
	protected String iProfileName;
	protected Date iSubmitTime;
	protected Date iStartTime;
	protected Date iCompleteTime;
	/**
	 * Null and an empty text both count as no error in testState.
	 */
	protected JobError iJobError;
	public JobStatus iStatus;
	protected NotifyInfo iNotify;

	public JobInfo()
	{
	}

	/**
	 * Overwrites every field of this job info with (copies of) those of <code>src</code>.
	 */
	public void copy(JobInfo src)
	{
		take(src, true);
	}

	/**
	 * As copy(JobInfo), for a stored record.
	 */
	public void copy(DMSBase src)
	{
		copy((JobInfo) src);
	}

	/**
	 * Overwrites the fields that <code>src</code> sets, leaving the others as they are.
	 */
	public void update(JobInfo src)
	{
		// Cannot clear a field, because null in src means "leave as is". For example, a src with
		// only state 3 and a complete time set changes just those two fields.
		take(src, false);
	}

	private void take(JobInfo src, boolean all)
	{
		// Copying onto itself would only replace the fields with fresh duplicates of themselves.
		if (src == this)
			return;
		if (all || src.iID != null)
			iID = dup(src.iID);
		if (all || src.iName != null)
			iName = src.iName;
		if (all || src.iService != null)
			iService = src.iService;
		if (all || src.iProvider != null)
			iProvider = src.iProvider;
		if (all || src.iUser != null)
			iUser = src.iUser;
		if (all || src.iConsumer != null)
			iConsumer = src.iConsumer;
		if (all || src.iPreferredProvider != null)
			iPreferredProvider = src.iPreferredProvider;
		if (all || src.iPriority != null)
			iPriority = src.iPriority;
		if (all || src.iIgnoreResults != null)
			iIgnoreResults = src.iIgnoreResults;
		if (all || src.iState != null)
			iState = src.iState;
		if (all || src.iStateTime != null)
			iStateTime = src.iStateTime;
		if (all || src.iBatchID != null)
			iBatchID = dup(src.iBatchID);
		if (all || src.iProfileName != null)
			iProfileName = src.iProfileName;
		if (all || src.iSubmitTime != null)
			iSubmitTime = src.iSubmitTime;
		if (all || src.iStartTime != null)
			iStartTime = src.iStartTime;
		if (all || src.iCompleteTime != null)
			iCompleteTime = src.iCompleteTime;
		if (all || src.iJobError != null)
			iJobError = src.iJobError == null ? null : new JobError(src.iJobError);
		if (all || src.iStatus != null)
			iStatus = src.iStatus == null ? null : new JobStatus(src.iStatus);
		// Shared; NotifyInfo's fields are final, so neither job can change it.
		if (all || src.iNotify != null)
			iNotify = src.iNotify;
	}

	private static JobID dup(JobID id)
	{
		return id == null ? null : new JobID(id.iID);
	}

	/**
	 * @return the name of the state; any state number has one
	 */
	public String getStateName()
	{
		// Examples: -3 gives "Suspended", 4 "Error", 99 "Deleted", 1000 "Accepted" and 7
		// "Unknown".
		int state = getState();
		if (state >= 0 && state < kStateNames.length)
			return kStateNames[state];
		if (state < 0)
			return "Suspended";
		if (state == 99)
			return "Deleted";
		return state == 1000 ? "Accepted" : "Unknown";
	}

	/**
	 * Tests the state against a map of state bits: bit 1 &lt;&lt; state for states 0 to 6, and for
	 * an accepted job (state 1000) 0x80 when it completed (no error text) or 0x100 when it failed.
	 * Other states match no map.
	 */
	public boolean testState(int map)
	{
		// For example, state 2 gives bit 4 (1 << 2), so the map 0x06 (Queued or Processing)
		// matches.
		int state = getState();
		int bit = 0;
		if (state >= 0 && state <= 6)
			bit = 1 << state;
		else if (state == 1000)
			bit = (iJobError == null || iJobError.equals("")) ? 0x80 : 0x100;
		// States such as -1 and 99 keep bit 0 and fail every map.
		return (map & bit) != 0;
	}

	public JobID getID()
	{
		return iID;
	}

	public void setID(JobID id)
	{
		iID = id;
	}

	public String getName()
	{
		return iName;
	}

	public void setName(String name)
	{
		iName = name;
	}

	public String getService()
	{
		return iService;
	}

	public void setService(String service)
	{
		iService = service;
	}

	public String getProvider()
	{
		return iProvider;
	}

	public void setProvider(String provider)
	{
		iProvider = provider;
	}

	public String getUser()
	{
		return iUser;
	}

	public void setUser(String user)
	{
		iUser = user;
	}

	public String getConsumer()
	{
		return iConsumer;
	}

	public void setConsumer(String consumer)
	{
		iConsumer = consumer;
	}

	public String getPreferredProvider()
	{
		return iPreferredProvider;
	}

	public void setPreferredProvider(String preferredProvider)
	{
		iPreferredProvider = preferredProvider;
	}

	/**
	 * @return the priority; a lower value is served first
	 */
	public int getPriority()
	{
		return iPriority == null ? 0 : iPriority;
	}

	public void setPriority(int priority)
	{
		iPriority = priority;
	}

	public boolean getIgnoreResults()
	{
		// An unset field reads as false.
		return iIgnoreResults != null && iIgnoreResults;
	}

	public void setIgnoreResults(boolean ignoreResults)
	{
		iIgnoreResults = ignoreResults;
	}

	public int getState()
	{
		return iState == null ? 0 : iState;
	}

	public void setState(int state)
	{
		iState = state;
	}

	public Date getStateTime()
	{
		return iStateTime;
	}

	public void setStateTime(Date stateTime)
	{
		iStateTime = stateTime;
	}

	public JobID getBatchID()
	{
		return iBatchID;
	}

	public void setBatchID(JobID batchID)
	{
		// Stores the given object itself; only take duplicates it.
		iBatchID = batchID;
	}

	public String getProfileName()
	{
		return iProfileName;
	}

	public void setProfileName(String profileName)
	{
		iProfileName = profileName;
	}

	public Date getSubmitTime()
	{
		return iSubmitTime;
	}

	public void setSubmitTime(Date submitTime)
	{
		iSubmitTime = submitTime;
	}

	public Date getStartTime()
	{
		return iStartTime;
	}

	public void setStartTime(Date startTime)
	{
		iStartTime = startTime;
	}

	public Date getCompleteTime()
	{
		return iCompleteTime;
	}

	public void setCompleteTime(Date completeTime)
	{
		iCompleteTime = completeTime;
	}

	public JobError getJobError()
	{
		return iJobError;
	}

	public void setJobError(JobError jobError)
	{
		iJobError = jobError;
	}

	public JobStatus getJobStatus()
	{
		return iStatus;
	}

	public void setJobStatus(JobStatus status)
	{
		iStatus = status;
	}

	public NotifyInfo getNotify()
	{
		return iNotify;
	}

	public void setNotify(NotifyInfo notify)
	{
		iNotify = notify;
	}

	@Override
	public String toString()
	{
		// Uses getStateName, so an unset state shows as "Limbo".
		return "JobInfo(" + iID + ", " + iService + ", " + getStateName() + ")";
	}
}
