package com.dratetro.dms.broker;
import com.dratetro.dms.broker.storage.BrokerStoreException;
import com.dratetro.dms.broker.storage.BrokerStoreRecord;
import com.dratetro.dms.broker.storage.IBrokerStore;
import com.dratetro.dms.broker.storage.SQLBrokerStore;
import com.dratetro.dms.broker.storage.dbJobInfo;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.ConnectionInfo2;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobParameterList;
import java.util.HashMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Broker implements IConnection, IServices, IProfiles, IProviders, IUsers, IJobs, IMessages  {

	protected IBrokerStore			iStore;
	private static final Logger		s_logger = Logger.getLogger(Broker.class.getPackage().getName());
	
	/**
	 * Holds a start time and connection details for the elapsed-time log calls.
	 */
	public class LogTimer {
		public long				startTime=0L;
		public ConnectionID		id = null;
		public ConnectionInfo2	ci = null;
		public String			listenerName = "";
	}

	private DMSResult ListJobs(JobInfo filter, Vector<JobID> jobs) {
		DMSResult							result=DMSResult.errNoJobs;
		s_logger.fine("Broker: ListJobs ...");
		int	count=0;
	
		// Unlike ListJobsInfo, a null store gives errNoJobs here.
		if(iStore!=null) {
			try {
				BrokerStoreRecord[]	records=null;
				
				records=iStore.GetRecords(0,new dbJobInfo(filter,false),null);
				if(records!=null) {
					count=records.length;
					for(int i=0; i<count; i++) {
						JobInfo	info=(JobInfo)records[i].GetXMLDoc();
						if(info!=null) {
							jobs.addElement(info.getID());
						}
					}
					result=DMSResult.errNone;
				}
				else {
					result=DMSResult.errNoJobs;
				}
			} catch (BrokerStoreException e) {
				s_logger.log(Level.SEVERE, e.getMessage(), e );
				result=new DMSResult(DMSResult.errDatabaseError.toString()+e.toString());
			}
		}
		// The count logged includes records whose document was null and were skipped.
		s_logger.fine("Broker: ListJobs returning "+count+" jobs");
		return(result);
	}

	@Override
	public DMSResult ListJobs(ConnectionID id,JobInfo filter,Vector<JobID> jobs) {
		s_logger.info( "ListJobs("+id+","+filter+","+jobs+")" );

		DMSResult result = ValidatePrivileges(id,1);
		if (result.equals(DMSResult.errNone)) {
			ConnectionInfo2 myInfo2=new ConnectionInfo2();
			int index=LookUpConnection(id,myInfo2);
			// LookUpConnection returns -1 for an unknown connection.
			if(index!=-1) {
				result = ListJobs(filter, jobs);
			}
			else {
				result = DMSResult.errBadConnectionID;
				Log( "List jobs did not get a valid connection ID. Result: "+result.toString()+" ID: "+id.getID() );
			}
		}
		return result;
	}


	/**
	 * ListJobsInfo
	 *
	 * This is to retrieve Job Info
	 *
	 * @param id - Connection ID which identifies the connection completely
	 * @param filter - All the fields which are not null will be filtered.
	 *                 Fields which are null will be ignored
	 * @param jobs - The Job Info returned
	 * @return Result code
	 */
	public DMSResult ListJobsInfo(ConnectionID id, JobInfo filter, Vector<JobInfo> jobs) {
		s_logger.info( "ListJobsInfo("+id+","+filter+","+jobs+")" );
		DMSResult result = ValidatePrivileges(id,1);
		if (result.equals(DMSResult.errNone)) {
		try {
			// If iStore is null, the result stays errNone and jobs is left unchanged.
			if(iStore!=null) {
				ConnectionInfo2 myInfo2=new ConnectionInfo2();
				int index=LookUpConnection(id,myInfo2);
				if(index!=-1) {
					dbJobInfo	jobInfoFields=new dbJobInfo();
					String[]	submitFieldName=new String[1];

					submitFieldName[0]=jobInfoFields.getFieldName(13);
					BrokerStoreRecord[] records=iStore.GetRecords(0,new dbJobInfo(filter,false),submitFieldName);
					if(records!=null) {
						int count=records.length;
						for (int i=0; i<count; i++) {
							JobInfo info = (JobInfo) records[i].GetXMLDoc();
							if (info != null) {
								JobInfo info_return = new JobInfo();
								// The caller receives a fresh JobInfo filled by copy(), not the
								// object taken from the record.
								info_return.copy(info);
								jobs.addElement(info_return);
							}
						}

						result=DMSResult.errNone;
					}

					else {
						result=DMSResult.errNoJobs;
					}
				}
				else {
					result = DMSResult.errBadConnectionID;
					Log( "List job info did not get a valid connection ID. Result: "+result.toString()+" ID: "+id.getID() );
				}

			}
		} catch (BrokerStoreException e) {
			Log( "ListJobsInfo",e);
			result=new DMSResult(DMSResult.errDatabaseError.toString()+e.toString());
		}
		}
		return(result);
	}
	
	public DMSResult ListJobsInfoSmall(ConnectionID id, JobInfo filter, String jobstatefilter, 
			String startindex, String endindex, Vector<String> matchrecs, Vector<JobInfo> jobs) {
		s_logger.info( "ListJobsInfoSmall("+id+","+filter+","+jobstatefilter+","+startindex+","+endindex+","+matchrecs+","+
				jobs+")" );
		int													count=0;
		DMSResult											result = ValidatePrivileges(id,1);
		if (result.equals(DMSResult.errNone)) {
		try {
			// A null or non-numeric jobstatefilter throws NumberFormatException here. It is not
			// caught by the BrokerStoreException handler and leaves the method.
			Integer					objJobStateFilter = new Integer(jobstatefilter);
			int						iJobStateFilter = objJobStateFilter.intValue();

			// If iStore is null, the result stays errNone and matchrecs gets no entry.
			if(iStore!=null) {
				ConnectionInfo2 myInfo2=new ConnectionInfo2();
				int index=LookUpConnection(id,myInfo2);
				if(index!=-1) {
					dbJobInfo	jobInfoFields=new dbJobInfo();
					String[]	submitFieldName=new String[1];

					submitFieldName[0]=jobInfoFields.getFieldName(13);
					//  The SQL store uses a stored procedure. The job state filter is an integer
					//  that selects which state of job is to be queried.
					if ( iStore instanceof SQLBrokerStore)
					{
						SQLBrokerStore				sqlStore = (SQLBrokerStore)iStore;
						Integer	objstatefilter = new Integer(jobstatefilter);
						int		istatefilter = objstatefilter.intValue();

						// This overwrites the state of the caller's filter object.
						filter.setState( istatefilter );
						int						matchingcount=0;
						Vector<Integer>			iCount=new Vector<Integer>();
						BrokerStoreRecord[]		records = sqlStore.spSmallJobsList(0,new dbJobInfo(filter,false),
								submitFieldName, iCount );
						// The first element of iCount is taken as the number of matching records.
						// records must hold at least that many entries, since the loop indexes up
						// to it.
						if ( iCount.isEmpty() == false )
							matchingcount = iCount.elementAt( 0 ).intValue();

						if(records!=null) {
							if ( matchingcount > 0 ) {
								for (int i=0; i<matchingcount; i++) {
									JobInfo ji = new JobInfo();
									ji.copy( records[i].GetXMLDoc() );
									jobs.addElement( ji );
								}
								Integer		objMatchRecs = new Integer( matchingcount );
								// matchrecs always gets exactly one entry: the match count as a
								// string, "0" when nothing matched.
								matchrecs.addElement( objMatchRecs.toString() );	 // This is the # of matching records added to "jobs"

								result=DMSResult.errNone;
							}
							else {
								matchingcount = 0;
								Integer		objMatchRecs = new Integer( matchingcount );
								matchrecs.addElement( objMatchRecs.toString() );	// Zero jobs found
								result=DMSResult.errNoJobs;
							}
						}
						else {
							Integer		objMatchRecs = new Integer(0);
							matchrecs.addElement( objMatchRecs.toString() );	// Zero jobs found
							result=DMSResult.errNoJobs;
						}
					}
					else {
						//  Other stores: retrieve all matching records and filter them here.
						BrokerStoreRecord[] records=iStore.GetRecords(0,new dbJobInfo(filter,false),submitFieldName);
						if(records!=null) {
							count=records.length;
							int					matchingcount=0;
							boolean				err;
							Vector <JobInfo>	nv = new Vector<JobInfo>(10,10);
							if ( count > 0 ) {
								//  If the state filter is 3 or 4, jobs in state 1000 are also matched:
								//  with a job error set they count as 4, without one as 3.
								JobInfo	j=null;
								// Only filters 3 and 4 test state here. Any other filter value
								// keeps every non-null record, whatever its state.
								if(iJobStateFilter==3||iJobStateFilter==4) {
									for (int i=0; i<count; i++) {
										j = (JobInfo) records[i].GetXMLDoc();
										if ( j!=null ) {
											if(j.getState()==iJobStateFilter)
												nv.addElement( j );
											else {
												if(j.getState()==1000) {
													err = false;
													// A null or empty job error counts as no error.
													if(j.getJobError()!=null&&j.getJobError().equals("")==false) {
														err=true;
													}
													if(err==true&&iJobStateFilter==4)
														nv.addElement( j );
													else if (err==false&&iJobStateFilter==3)
														nv.addElement( j );
												}
											}
										}
									}
								}
								else {
									for (int i=0; i<count; i++) {
											j = (JobInfo) records[i].GetXMLDoc();
											if ( j!=null ) {
												nv.addElement( j );
										}
									}
								}
								matchingcount=nv.size();
								Integer		objMatchRecs = new Integer( matchingcount );
								matchrecs.addElement( objMatchRecs.toString() );	// This is the # of matching records added to "jobs"
							}
							else
							{
								matchingcount=0;
								Integer		objMatchRecs = new Integer( matchingcount );
								matchrecs.addElement( objMatchRecs.toString() );

							}
							if ( matchingcount > 0 ) {
								for (int i=0; i<matchingcount; i++) {
									JobInfo ji = new JobInfo();
									// Each returned entry is a new JobInfo filled by copy(), not
									// the object held in nv.
									ji.copy( ((JobInfo)nv.elementAt(i)) );
									jobs.addElement( ji );
								}
							}
							result=DMSResult.errNone;
						}
						else {
							Integer		objMatchRecs = new Integer(0);
							matchrecs.addElement( objMatchRecs.toString() );	// Zero jobs found
							result=DMSResult.errNoJobs;
						}
					}
				}
				else {
					result = DMSResult.errBadConnectionID;
					Log( "ListJobsInfoSmall did not get a valid connection ID. Result: "+result.toString()+" ID: "+id.getID() );
				}

			}
		} catch (BrokerStoreException e) {
			Log( "ListJobsInfoSmall",e);
			result=new DMSResult(DMSResult.errDatabaseError.toString()+e.toString());
		}
		}
		// count is the raw record count from GetRecords, not the number matched. On the SQL path
		// it stays 0.
		s_logger.info("Leaving ListJobsInfoSmall() "+result.toString()+ " returning "+count+" jobs");
		return(result);
	}

	/**
	 * Deletes multiple jobs at once
	 * @param cid			connection ID of the caller
	 * @param jobIDs		jobs to be deleted
	 * @param resultsMap	receives the result of each deletion, keyed by job ID
	 * @return errNone
	 */
	public DMSResult DeleteJobs(ConnectionID cid, Vector<String> jobIDs, HashMap<String, DMSResult> resultsMap) {
		s_logger.info("DeleteJobs("+cid+","+jobIDs+","+resultsMap+")");
		// Each ID gets its own result in resultsMap, and a repeated ID overwrites its earlier
		// entry. The method returns errNone whatever the individual results are.
		for (int i = 0; i < jobIDs.size(); i++) {

			String jobID = jobIDs.get(i);
			DMSResult status = DeleteJob(cid, new JobID(jobID));
			resultsMap.put(jobID, status);
		}

		return DMSResult.errNone;
	}

	/**
	 * Deletes a single job from the system
	 * 
	 * Special condition A. if jobID is "ALL", 
	 * 	removes all jobs. The caller has to be an admin.
	 * 			
	 * 
	 * @param id Connection ID of the original connection
	 * @param jobID Job ID of the job to delete
	 * 
	 */
	@Override
	public DMSResult DeleteJob(ConnectionID id, JobID jobID) {
		s_logger.info("DeleteJobs("+id+","+jobID+")");
		// A null or empty job ID is rejected before any privilege check or store access.
		if (jobID == null || jobID.iID == null || jobID.iID.length() <= 0) {
			return DMSResult.errUnknownJobID;
		}
	
		// The caller first needs privilege 5 against the job's submitter. If that fails, privilege
		// 4 against the processing provider and service is checked instead, and only that second
		// result counts.
		DMSResult result = ValidatePrivileges(id, 5, GetJobSubmitter(jobID));
		if (!result.equals(DMSResult.errNone)) {
			result = ValidatePrivileges(id, 4, GetJobProcessingProvider(jobID), GetJobService(jobID));
		}
		
		if (result.equals(DMSResult.errNone)) {
			try {
				ConnectionInfo2 ci2 = new ConnectionInfo2();
				LookUpConnection(id, ci2);
				ConnectionInfo ci = ci2.getConnectionInfo();
				boolean isAdmin = IsAdministrator(ci);
				if (ci != null) {
					s_logger.info("DeleteJob by "+ci.getUserName());
				}
				// "ALL" is matched ignoring case, and only for administrators. For anyone else it
				// is looked up as an ordinary job ID.
				if (isAdmin && jobID.iID.equalsIgnoreCase("ALL") ) {
					int delrows=0;
					// This path needs iStore to be an SQLBrokerStore; any other store makes the
					// cast throw ClassCastException.
					SQLBrokerStore				sqlStore = (SQLBrokerStore)iStore;
					int stateMap = 0;
					
					delrows = sqlStore.spPurgeJobs(stateMap, null, null);
					if (delrows == 0)
						result = DMSResult.errNoJobs;
					else
						result = DMSResult.errNone;
					Log( "Delete result: "+result.toString()+" No. of Deleted Rows: "+delrows );
				}
				else {
					JobInfo jobInfo = new JobInfo();
					// Return -1 means the job is unknown. Return -2 means the ID is duplicated:
					// the job is repaired and errJobDuplicateID is returned without deleting
					// anything.
					int jobIndex=LookUpJobInfo(jobID,jobInfo);	// Retrieve from the JobInfo and not the JobParameterList
					if (jobIndex == -1) {
						result = DMSResult.errUnknownJobID;
					} 
					else if ( jobIndex == -2) {
						RepairJob(jobID);
						result = DMSResult.errJobDuplicateID;
					} 
					else {
						// Jobs in state 2 are not deleted; errJobProcessing is returned instead.
						if (jobInfo.getState() != 2) {
							int	delrows=0;
							SQLBrokerStore				sqlStore = (SQLBrokerStore)iStore;
							delrows = sqlStore.spDeleteJob(jobID.iID);
							if (delrows == 0)
								result = DMSResult.errNoJobs;
							else
								result = DMSResult.errNone;
							if(result!=DMSResult.errDatabaseError) {
								// The local copy is set to state 99 before UIs are told, even when
								// no row was deleted.
								jobInfo.setState(99);
								NotifyAllUIs(jobInfo);
							}
							Log( "Delete result: "+result.toString()+" No. of Deleted Rows: "+delrows );
						} 
						else {
							result = DMSResult.errJobProcessing;
						}
					}
				}
			} catch (BrokerStoreException e) {
				
				Log( "Delete Exception = ",e );
				result=new DMSResult(DMSResult.errDatabaseError.toString()+e.toString());
			}
		}
		return(result);
	}
	
	
	/**
	 * Fully handles deleting all jobs a user has
	 * 
	 * @param id connection ID of the caller
	 * @param userName owner of the jobs, or null for all users (administrators only)
	 * @param serviceName service of the jobs, or null for all services
	 * @param stateMap states of the jobs to purge
	 * @return result code
	 */
	@Override
	public DMSResult PurgeJobs( ConnectionID id, String userName, String serviceName, int stateMap) {
		s_logger.info("PurgeJobs("+id+","+userName+","+serviceName+","+stateMap+")");
		int											delrows=0;
		LogTimer	t = LogStartTime("PurgeJobs", id);

		DMSResult result = ValidatePrivileges(id,5,userName);
		if (result.equals(DMSResult.errNone)) {
		  try {
			ConnectionInfo2 ci2 = new ConnectionInfo2();
			LookUpConnection(id, ci2);
			ConnectionInfo ci = ci2.getConnectionInfo();
			boolean	isAdmin = IsAdministrator(ci);
		
			if (iStore instanceof SQLBrokerStore ) {
				SQLBrokerStore				sqlStore = (SQLBrokerStore)iStore;
				// If userName is null and the caller is not an administrator, spPurgeJobs is not
				// called, so delrows stays 0 and the result is errNoJobs.
				if ((userName != null) || (userName == null && isAdmin) ) {
					//	Purging the jobs of all users needs an administrator
					delrows = sqlStore.spPurgeJobs(stateMap, serviceName, userName);	// Service is null or a specific service.
				}
				
				if (delrows == 0)
					result = DMSResult.errNoJobs;
				else
					result = DMSResult.errNone;
				Log( "Purge result: "+result.toString()+" No. of Deleted Rows: "+delrows );
			}
			else {
				// First map the state mask into one state with which the objects can be compared
				int map = 0x00;
				// Worked example of the mask mapping: stateMap 5 (bits 1 and 4) gives map 0x02 |
				// 0x110 = 0x112, and stateMap 0 gives map 0, so testState sees no state bits. Mask
				// bits above 8 are dropped here, while the SQL branch passes stateMap through
				// unmapped.
				if ((stateMap & 8) != 0)
					map |= 0x40;
				if ((stateMap & 1) != 0)
					map |= 2;
				if ((stateMap & 2) != 0)
					map |= 0x88;
				if ((stateMap & 4) != 0)
					map |= 0x110;
				stateMap = map;
				BrokerStoreRecord[] records=
					iStore.AllRecords(0,null);
			
				if (records==null) {
					result = DMSResult.errNoJobs;
				}
				else {
					int	count=records.length;

					// Find out how many records pass the requested criteria (looking for user name,
					// state map and service name).
					JobInfo info; 
					JobParameterList p;
					// deleteIndex starts at count and drops by one for every record set to null,
					// so after the loop it equals the number of entries still kept in records.
					// That figure sizes delRecs exactly.
					int	index, deleteIndex = count;
					Vector<JobID> jobIDs = new Vector<JobID>(count);

					for (int i=0; i<count; i++) {
						// Do not delete the records here, just mark them in the records
						// array and count them. Then delete them all at once with one call
						info=(JobInfo)records[i].GetXMLDoc();
						// Records whose document is null are also excluded from the purge.
						if (info!=null && info.testState(stateMap)) {
							if (userName != null && userName.equals(info.getUser())
									|| (userName == null && isAdmin) ) {
								if (serviceName == null || serviceName.equals(info.getService())) {
									jobIDs.addElement(info.getID());
								} else {
									records[i] = null;
									deleteIndex--; // do not delete that record
								}
							} else {
								records[i] = null;
								deleteIndex--; // do not delete that record
							}
						} else {
							records[i] = null;
							deleteIndex--; // do not delete that record
						}
					}
					// Now delete all jobInfos
					if (deleteIndex > 0) { // If some records need to be purged
						int delRecs[] = new int[deleteIndex];
						deleteIndex = 0;
						for (index = 0; index < count; index++)
							if (records[index] != null)
								delRecs[deleteIndex++] =
									records[index].GetRecID();
						iStore.DeleteRecords(0, delRecs);
						result = DMSResult.errNone;
					} else {
						result = DMSResult.errNoJobs;
					}
		
					// Now delete all the job parameter lists
					int NumTables = 2;
					int[] tables = new int[NumTables];
					tables[0] = 10;
					tables[1] = 11;
		
					int vSize = jobIDs.size();
					if (vSize > 0) {
						for (int tIndex = 0; tIndex < NumTables; tIndex++) {
							// Records in tables 10 and 11 whose job ID matches a purged job are
							// removed as well. The break stops at the first matching job ID, so
							// each record is added to dRecs at most once.
							records = iStore.AllRecords(tables[tIndex], null);
							if (records != null) {
								count = records.length;
								int dRecs[] = new int[vSize];
								deleteIndex = 0;
								for (int i = 0; i < count; i++) {
									for (int j = 0; j < vSize; j++) {
										JobID v = (JobID) jobIDs.elementAt(j);
										p = (JobParameterList) records[i].GetXMLDoc();
										if (v.toString().equals(
												p.getJobID().toString())) {
											dRecs[deleteIndex++] =
												records[i].GetRecID();
											break;
										}
									}
								}
								if (deleteIndex > 0) {
									iStore.DeleteRecords(tables[tIndex],
															dRecs);
									result = DMSResult.errNone;
								}
							}
						}
					}
				}
			}
		  } catch (BrokerStoreException e) {
				Log( "Purge Exception = ",e );
				result=new DMSResult(DMSResult.errDatabaseError.toString()+e.toString());
		  }
		}

		// UIs are notified even when the privilege check failed or the store threw.
		String s = "JobListChanged";
		// Tell all UIs that the job list changed.
		NotifyAllUIs(s);
		LogElapsedTime("PurgeJobs("+delrows+")",t);
		return result;
	}

	/*
	 * Same routine as above but without a connection: no privilege check is made.
	 */
	public DMSResult PurgeJobs( String userName, String serviceName, int stateMap) {
		s_logger.info("PurgeJobs("+userName+","+serviceName+","+stateMap+")");
		// delrows changes only on the SQL path, so the elapsed-time log shows 0 for other stores.
		int											delrows=0;
		LogTimer	t = LogStartTime();
		DMSResult 									result;

		try {
		if( iStore instanceof SQLBrokerStore ) {
			SQLBrokerStore				sqlStore = (SQLBrokerStore)iStore;
			delrows = sqlStore.spPurgeJobs(stateMap, serviceName, userName);	// Service is null or a specific service.
			
			if (delrows == 0)
				result = DMSResult.errNoJobs;
			else
				result = DMSResult.errNone;
			Log( "Purge result: "+result.toString()+" No. of Deleted Rows: "+delrows );
		}
		else {
			// First map the state mask into one state with which the objects can be compared
			int map = 0x00;
			// Same mapping as in the connection-based PurgeJobs: for example, stateMap 3 gives
			// 0x02 | 0x88 = 0x8A.
			if ((stateMap & 8) != 0)
				map |= 0x40;
			if ((stateMap & 1) != 0)
				map |= 2;
			if ((stateMap & 2) != 0)
				map |= 0x88;
			if ((stateMap & 4) != 0)
				map |= 0x110;
			stateMap = map;
	
			BrokerStoreRecord[] records=
				iStore.AllRecords(0,null);
		
			if (records==null) {
				result = DMSResult.errNoJobs;
			}
			else {
				int count=records.length;
	
				// Find out how many records pass the requested criteria (looking for user name,
				// state map and service name).
				JobInfo info; JobParameterList p;
				int index, deleteIndex = count;
				Vector<JobID> jobIDs = new Vector<JobID>(count);
				for (int i=0; i<count; i++) {
					// Do not delete the records here, just mark them in the records
					// array and count them. Then delete them all at once with one call
					info=(JobInfo)records[i].GetXMLDoc();
					if (info!=null && info.testState(stateMap)) {
						// Without a connection, a null userName matches no job in this branch, so
						// nothing is purged. The SQL branch passes the null on to spPurgeJobs.
						if (userName != null && userName.equals(info.getUser()))
							if (serviceName == null || serviceName.equals(info.getService()))
								jobIDs.addElement(info.getID());
							else {
								records[i] = null;
								deleteIndex--; // do not delete that record
							}
						else {
							records[i] = null;
							deleteIndex--; // do not delete that record
						}
					} else {
						records[i] = null;
						deleteIndex--; // do not delete that record
					}
				}
		
				// Now delete all jobInfos
				if (deleteIndex > 0) { // If some records need to be purged
					int delRecs[] = new int[deleteIndex];
					deleteIndex = 0;
					for (index = 0; index < count; index++)
						if (records[index] != null)
							delRecs[deleteIndex++] =
								records[index].GetRecID();
					iStore.DeleteRecords(0, delRecs);
					result = DMSResult.errNone;
				} else {
					result = DMSResult.errNoJobs;
				}
	
				// Now delete all the job parameter lists
				int NumTables = 2;
				int[] tables = new int[NumTables];
				tables[0] = 10;
				tables[1] = 11;
	
				int vSize = jobIDs.size();
				if (vSize > 0) {
					for (int tIndex = 0; tIndex < NumTables; tIndex++) {
						records = iStore.AllRecords(tables[tIndex], null);
						if (records != null) {
							count = records.length;
							int dRecs[] = new int[vSize];
							deleteIndex = 0;
							for (int i = 0; i < count; i++) {
								for (int j = 0; j < vSize; j++) {
									JobID v = (JobID) jobIDs.elementAt(j);
									p = (JobParameterList) records[i].GetXMLDoc();
									if (v.toString().equals(
											p.getJobID().toString())) {
										dRecs[deleteIndex++] =
											records[i].GetRecID();
										break;
									}
								}
							}
							if (deleteIndex > 0) {
								iStore.DeleteRecords(tables[tIndex],
														dRecs);
								result = DMSResult.errNone;
							}
						}
					}
				}
			}
		}
		} catch (BrokerStoreException e) {
			Log( "Purge Exception = ",e );
			result=new DMSResult(DMSResult.errDatabaseError.toString()+e.toString());
		}

		String s = "JobListChanged";
		// Tell all UIs that the job list changed.
		NotifyAllUIs(s);
		LogOperationElapsedTime("PurgeJobs("+delrows+")",t);
		return result;
	}

}
