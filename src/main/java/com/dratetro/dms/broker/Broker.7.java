package com.dratetro.dms.broker;
import com.dratetro.dms.broker.storage.BrokerStoreException;
import com.dratetro.dms.broker.storage.BrokerStoreRecord;
import com.dratetro.dms.broker.storage.IBrokerStore;
import com.dratetro.dms.broker.storage.SQLBrokerStore;
import com.dratetro.dms.broker.storage.dbJobInfo;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.ConnectionInfo2;
import com.dratetro.dms.utils.DMSBase;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobError;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobInfo2;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.SimpleInteger;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Broker
        implements IConnection, IServices, IProfiles, IProviders, IUsers, IJobs, IMessages {

    /**
     * Start time and context taken by LogStartTime and passed to LogOperationElapsedTime.
     */
    public class LogTimer {
        public long startTime = 0;
        public ConnectionID id = null;
        public ConnectionInfo2 ci = null;
        public String listenerName = "";
    }

    private static final Logger s_logger =
            Logger.getLogger(Broker.class.getPackage().getName());

    protected IBrokerStore iStore;

    /**
     * Adds the instance chosen by indices for namesToDo[whichElement], then nulls that entry. A
     * null entry means the name was already handled and nothing is added.
     */
    private void AddParam(String pName, int whichElement, String [] namesToDo, int [] indices,
            JobParameterList origList, JobParameterList newList) {
        if (namesToDo[whichElement] == null) {
            return;
        }
        // A JOBINFO_LINK entry is a comma-separated group; each member name is added at the same
        // instance index, so linked parameters stay in step.
        if (namesToDo[whichElement].startsWith("JOBINFO_LINK")) {
            StringTokenizer tok = new StringTokenizer(namesToDo[whichElement], ",");
            while (tok.hasMoreTokens()) {
                String aName = tok.nextToken();
                if (aName != null && aName.length() != 0 && !aName.equals("JOBINFO_LINK")) {
                    Parameter ourInstance = origList.GetParameter(aName, indices[whichElement]);
                    if (ourInstance == null) { // fall back to the lookup without an instance index
                        ourInstance = origList.GetParameter(aName);
                    }
                    if (ourInstance != null) {
                        newList.addElement(ourInstance);
                    }
                }
            }
        } else {
            Parameter ourInstance = origList.GetParameter(pName, indices[whichElement]);
            newList.addElement(ourInstance);
        }
        //this one is done.
        namesToDo[whichElement] = null;
    }

    /**
     * Each level picks one instance index in 0..totals[level]-1, and every full combination
     * becomes one list. For example, totals {2,3} with realLength 2 gives six lists, for indices
     * (0,0),(0,1),(0,2),(1,0),(1,1),(1,2). Any total of zero yields no lists at all.
     */
    private void RecurseMultiplex(int startLevel, int realLength, int[] totals, 
            int[] indices, String[] names, JobParameterList origList, Vector<JobParameterList> newLists) {
        if (startLevel == realLength) { 
            MultiplexOnce(names, indices, origList, newLists);
        } else {
            for (int i=0; i < totals[startLevel]; i++) {
                // indices is shared across the recursion and overwritten in place; MultiplexOnce
                // reads it only when every level has been set.
                indices[startLevel] = i; // store the count for the current level
                RecurseMultiplex(startLevel + 1, realLength, totals, indices,
                        names, origList, newLists);
            }
        }
    } 

    /*
     * Builds one new parameter list for the current combination of instance
     * indices: parameters whose name is not in names are copied as they are,
     * for each name in names only the instance selected by indices is added.
     */
    private void MultiplexOnce(String [] names, int [] indices, JobParameterList origList, Vector<JobParameterList> newLists) {
        int i;
        JobParameterList newList = new JobParameterList();
        // Work on a copy, because names is reused for every combination and entries are nulled
        // here once handled.
        String[] namesToDo = new String[names.length];
        for (i = 0; i < names.length; i++)
            namesToDo[i] = names[i];

        for (i = 0; i < origList.size(); i++) {
            Parameter p = (Parameter) origList.elementAt(i);
            String pName = p.getName();

            int whichElement = StringInArray(pName, names);
            if (whichElement == -1) { // thats not an element we want to add
                newList.addElement(p);
            } else {// we have an element we might want to add
                //check the array
                if (namesToDo[whichElement] != null) { // a name match
                    if (namesToDo[whichElement].startsWith("JOBINFO_LINK")) {
                        StringTokenizer tok = new StringTokenizer(
                                namesToDo[whichElement], ",");
                        // Clear the entry before expanding, so the whole link group is added once,
                        // at the first parameter whose name matches, and later matches are
                        // skipped.
                        namesToDo[whichElement] = null;

                        while (tok.hasMoreTokens()) {
                            String aName = tok.nextToken();
                            //watch out for links of other types
                            if (aName != null && aName.length() != 0
                                    && !aName.equals("JOBINFO_LINK")) {
                                Parameter ourInstance = origList
                                        .GetParameter(aName, indices[whichElement]);
                                if (ourInstance == null) { // fall back to the lookup without an instance index
                                    ourInstance = origList.GetParameter(aName);
                                }
                                if (ourInstance != null) {
                                    newList.addElement(ourInstance);
                                }
                            }
                        }
                    } else {
                        Parameter ourInstance = origList.GetParameter(pName,
                                indices[whichElement]);
                        newList.addElement(ourInstance);
                        // Marking the name done means only the first parameter with this name
                        // yields an instance; later ones with the same name are dropped from this
                        // list.
                        namesToDo[whichElement] = null;
                    }
                }
            }// whichElement != -1
        } // for

        newLists.addElement(newList);

    }
    /**************** End Multiplex helpers **************************/

    private String GetJobSubmitter(JobID jobID) {
        String result = null;
        JobInfo info = new JobInfo();
        if (LookUpJobInfo(jobID, info) != -1)
            result = info.getUser();
        return result;
    }

    private String GetJobProcessingProvider(JobID jobID) {
        String result = null;
        JobInfo info = new JobInfo();
        if (LookUpJobInfo(jobID, info) != -1)
            result = info.getProvider();
        return result;
    }

    private String GetJobService(JobID jobID) {
        String result = null;
        JobInfo info = new JobInfo();
        if (LookUpJobInfo(jobID, info) != -1)
            result = info.getService();
        return result;
    }

    private String GetProviderNameFromConnectionID(ConnectionID id) {
        ConnectionInfo2 info2 = new ConnectionInfo2();
        LookUpConnection(id, info2);

        return info2.getConnectionInfo().getProvider();
    }

    /**
     * Exchange sort over the inclusive range startIndex..endIndex, after clamping it to the
     * vector. A lower priority value comes first, and ties go to the earlier submit time. For
     * example, priorities 3,1,2 end up as 1,2,3. An empty or reversed range is left untouched.
     */
    private void PriorityDateSort(Vector<JobInfo> infoList, int startIndex, int endIndex) {
        JobInfo info1;
        JobInfo info2;
        int i1, i2;
        int numItems = infoList.size();

        if (numItems > 0 && endIndex > startIndex) {
            if (startIndex < 0)
                startIndex = 0;
            if (endIndex >= infoList.size())
                endIndex = infoList.size() - 1;

            for (i1 = startIndex; i1 < endIndex; i1++) {
                for (i2 = i1 + 1; i2 <= endIndex; i2++) {
                    info1 = (JobInfo) infoList.elementAt(i1);
                    info2 = (JobInfo) infoList.elementAt(i2);

                    int p1 = info1.getPriority();
                    int p2 = info2.getPriority();
                    Date t1 = info1.getSubmitTime();
                    Date t2 = info2.getSubmitTime();

                    if (p2 < p1 || (p1 == p2 && t2.before(t1))) {
                        infoList.setElementAt(info2, i1);
                        infoList.setElementAt(info1, i2);
                    }
                }
            }
        }
    }

    @Override
    public DMSResult ListRequests(ConnectionID id, Vector<JobID> jobs) {
        // "-1" asks for no limit on the number of jobs.
        return ListRequests(id, jobs, "-1");
    }

    private boolean handleWildcardProvider( String desiredProvider, String callingProvider) {
        // Only "*" is turned into a regex wildcard, and matches() must cover the whole name. For
        // example, "render*" becomes "render.*", which matches "render-2" but not "xrender". Other
        // characters keep their regex meaning.
        String desiredPattern = desiredProvider.replace("*", ".*");
        boolean r = callingProvider.matches(desiredPattern);
        s_logger.info("handleWildcardProvider - desiredProvider=" + desiredProvider + ","
                + "desiredPattern" + desiredPattern + ","
                + "callingprovider=" + callingProvider + ",r=" + r);
        return r;
    }

    public DMSResult ListRequests(ConnectionID id, Vector<JobID> jobs, String requestedNumJobs) {
        s_logger.fine("ListRequests("+id+ "," + jobs + "," + requestedNumJobs +")");
        DMSResult result = ValidatePrivileges(id, 4);

        if (result.equals(DMSResult.errNone)) {
            try {
                if (this.iStore != null) {
                    
                    int reqNumOfJobs = -1;
                    if (requestedNumJobs != null && requestedNumJobs.length() > 0) {
                        reqNumOfJobs = Integer.parseInt(requestedNumJobs);
                    }

                    ConnectionInfo2 myInfo2 = new ConnectionInfo2();
                    int connectionIndex = LookUpConnection(id, myInfo2);
                    ConnectionInfo myInfo = myInfo2.getConnectionInfo();

                    if (connectionIndex != -1) {
                        String callingProviderName = myInfo.getProvider();
                        String serviceName = null;
                        
                        dbJobInfo criteria = new dbJobInfo();
                        // Only state 1 jobs are listed, the same state AcceptRequests requires
                        // before moving a job to state 2.
                        criteria.setState(1);
                        
                        // Type 0 connections see only their own service; for other types
                        // serviceName stays null and no service filter is set.
                        if (myInfo.getType() == 0) {
                            serviceName = myInfo.getService();
                            criteria.setService(serviceName);
                        }

                        BrokerStoreRecord[] records;
                        if (this.iStore instanceof SQLBrokerStore) {
                            SQLBrokerStore sqlStore = (SQLBrokerStore) this.iStore;
                            // The SQL store takes only the service name, and its rows come back
                            // already ordered.
                            records = sqlStore.spListRequests(serviceName);
                        } else {
                            records = this.iStore.GetRecords(0, criteria, null);
                        }
                        
                        if (records != null) {
                            int count = records.length;
                            Vector<JobInfo> ji = new Vector<JobInfo>(count);
                            
                            int lastProviderSpecified = 0;
                            int index;
                            for (index=0; index < count; index++) {
                                JobInfo info = (JobInfo)records[index].GetXMLDoc();
                                if (info != null) {
                                    String providerName = info.getPreferredProvider();

                                    boolean matches = false;
                                    boolean specificProvider = false;

                                    // A job with no preferred provider matches every caller but is
                                    // not placed in the front group.
                                    if (providerName == null || providerName.equals("")) {
                                        // we have no provider requirement - this job matches
                                        matches = true;
                                    } else {
                                        if (providerName.equals(callingProviderName) || 
                                                handleWildcardProvider(providerName, callingProviderName)) {
                                            matches = true;
                                            specificProvider = true;
                                        }
                                    }

                                    if (matches) {
                                        if (specificProvider) {
                                            // this job specifically wants THIS provider
                                            // so put it at the 'top' of the list
                                            ji.insertElementAt(info, lastProviderSpecified++);
                                        } else {
                                            ji.addElement(info);
                                        }
                                    } // else this job is not 'allowed' any more because of the provider requirement
                                } // else this job record no longer exists in the IStore
                                // A negative limit means no limit. The check runs after every
                                // record, skipped ones included, so a limit of 0 stops after the
                                // first record and yields errNoJobs.
                                if (reqNumOfJobs >= 0 && ji.size() >= reqNumOfJobs) {
                                    break;
                                }
                            }

                            int numJobs = ji.size();
                            if (numJobs > 0) {
                                // The SQL store returns the jobs already ordered, so only sort for other stores
                                if ( !(this.iStore instanceof SQLBrokerStore) ) {
                                    // Sort the providers first, and then the normal jobs - to make sure that
                                    // the providers jobs will be processed first.
                                    PriorityDateSort(ji, 0, lastProviderSpecified-1);
                                    PriorityDateSort(ji, lastProviderSpecified, numJobs-1);
                                }
                                for (index = 0; index < numJobs; index++) {
                                    JobInfo info = (JobInfo)ji.elementAt(index);
                                    jobs.addElement(info.getID());
                                }
                                result = DMSResult.errNone;
                            } else {
                                result = DMSResult.errNoJobs;
                            }
                        } else {
                            result = DMSResult.errNoJobs;
                        }
                    } else {
                        result = DMSResult.errNoJobs;
                    }
                }
            } catch (BrokerStoreException e) {
                s_logger.log(Level.SEVERE, e.getMessage(), e);
                
                // Store failures are returned as errDatabaseError text followed by the exception
                // text.
                result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
            } catch (Exception ex) {
                s_logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
        }

        return result;
    }

    @Override
    public synchronized DMSResult AcceptRequests(ConnectionID id, JobID jobID, JobInfo info, JobParameterList params) {
        s_logger.info("AcceptRequests(" + id+ "," + jobID + "," + info + "," + params + ")");

        // Check for bogus input
        if (info == null)
            return DMSResult.errUnknownJobID;

        DMSResult result = ValidatePrivileges(id, 4);

        if (result.equals(DMSResult.errNone)) {
            int jobIndex = this.LookUpJobInfo(jobID, info);
            this.LookUpJobParams(jobID, params);

            // -1 means no such job, and -2 is handled as a duplicate ID, which is repaired before
            // reporting.
            if (jobIndex == -1)
                result = DMSResult.errUnknownJobID;
            else if (jobIndex == -2) {
                this.RepairJob(jobID);
                result = DMSResult.errJobDuplicateID;
            } else if (info.getState() == 1) {
                // The accepting connection's provider is recorded on the job as it moves from
                // state 1 to 2.
                String providerName = GetProviderNameFromConnectionID(id);
                info.setProvider(providerName);
                result = ChangeJobState(info, jobIndex, 2, true);
            } else {
                result = DMSResult.errJobNotAvailable;
            }
        }

        return result;
    }

    /**
     * Returns -1 unless the store is the SQL store.
     */
    public int CountJobs() {
        int result = -1;

        if (this.iStore instanceof SQLBrokerStore) {
            SQLBrokerStore sqlStore = (SQLBrokerStore) this.iStore;
            result = sqlStore.spCountJobs();
        }

        return result;
    }

    /**
     * Returns -1 for other stores or when the purge fails. UIs are told only when at least one job
     * was deleted, and elapsed time is logged in every case.
     */
    public int PurgeJobs(int stateMap, int jobCount) {
        int numberOfJobsDeleted = -1;
        LogTimer t = LogStartTime();

        if (this.iStore instanceof SQLBrokerStore) {
            // Only the SQL store supports automatic purging
            try {
                SQLBrokerStore sqlStore = (SQLBrokerStore) this.iStore;
                numberOfJobsDeleted = sqlStore.spAutoPurgeJobs(stateMap, jobCount);

                if (numberOfJobsDeleted > 0) {
                    String s = "JobListChanged";
                    NotifyAllUIs(s);
                }

            } catch (BrokerStoreException e) {
                Log("Broker.PurgeJobs ERROR: ", e);
            }
        }

        LogOperationElapsedTime("PurgeJobs(" + numberOfJobsDeleted+ ")", t);

        return numberOfJobsDeleted;
    }

    /**
     * Replaces the job's results: any existing record of type 11 is deleted first, and the new one
     * is then added even if the delete failed.
     */
    private void UpdateJobResults(JobID id, JobParameterList results) {
        DMSResult result = DMSResult.errNone;
        int index = LookUpJobResults(id, null);

        if (index != -1) {
            try {
                this.iStore.DeleteRecord(11, index);
            } catch (BrokerStoreException e) {
                Log("UpdateJobResults", e);
                result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
            }
        }

        try {
            // The job ID is stamped on the list so LookUpJobResults can find the record later.
            results.setJobID(id);
            this.iStore.AddRecord(11, results);
        } catch (BrokerStoreException e) {
            Log("UpdateJobResults", e);
            result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
        }

    }

    /**
     * Only a JobInfo2 carries a retry count, so a plain JobInfo is never retried. When the count
     * is above zero it is lowered by one and the priority is replaced by the retry priority. For
     * example, count 2 becomes 1 and returns true, while count 0 returns false.
     */
    boolean decrementNumOfRetry(JobInfo info) {
        boolean retVal = false;
        s_logger.info("decrementNumOfRetry(" + info + ")");
        if (info instanceof JobInfo2) {
            s_logger.info("decrementNumOfRetry info is JobInfo2");
            JobInfo2 info2 = (JobInfo2) info;
            SimpleInteger num = info2.getNumOfRetry();
                if ((num.intValue()) > 0) {
                    num.decrement();
                    SimpleInteger retryPriority = info2.getRetryPriority();
                    s_logger.info("decrementNumOfRetry returning true, "
                            + "num=" + num + ", setting priority to " + retryPriority.intValue());
                    info2.setPriority(retryPriority.intValue());
                    retVal = true;
                }
            }
        s_logger.info("decrementNumOfRetry returning " + retVal);
        return retVal;
    }

    @Override
    public DMSResult SubmitResults(ConnectionID id, JobID jobID, JobInfo info, JobParameterList results) {
        s_logger.info("SubmitResults(" + id+ "," + jobID + "," + info + ")");
        DMSResult result = null;

        if (info == null) {
            result = DMSResult.errBadJobParameters;
        } else {

            // The caller is checked against the provider processing the job and the job's service.
            result = ValidatePrivileges(id, 4,
                    GetJobProcessingProvider(jobID), GetJobService(jobID));

            if (result.equals(DMSResult.errNone)) {
                // A missing ID is taken from jobID so the stored job keeps its identity.
                if (info.getID() == null)
                    info.setID(jobID);

                try {
                    dbJobInfo criteria = new dbJobInfo();
                    criteria.setID(jobID);
                    BrokerStoreRecord[] records = iStore.GetRecords(0, criteria, null);
                    if (records != null) {
                        result = submitResultsHelper(jobID, info, results, records);
                    } else {
                        result = DMSResult.errUnknownJobID;
                    }
                } catch (Exception e) {
                    Log("SubmitResults", e);
                    result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
                    Object o = null;
                }
            }
        }

        return result;
    }

    /**
     * Exactly one record is expected for the ID; any other count, zero included, repairs the job
     * and reports a duplicate ID. Results are stored only while the job is in state 2.
     */
    protected DMSResult submitResultsHelper(JobID jobID, JobInfo info, JobParameterList results, BrokerStoreRecord[] records) {
        DMSResult result;
        if (records.length == 1) {
            DMSBase bb = records[0].GetXMLDoc();
            s_logger.info("getXMLDoc returned " + bb.getClass().getSimpleName());
            JobInfo resultInfo = (JobInfo) records[0].GetXMLDoc();

            if (resultInfo.getState() == 2) {
                UpdateJobResults(jobID, results);
                if (info.getJobError() != null && !info.getJobError().equals("")) {
                    // A user abort returns the job to state 1 with the provider cleared, without
                    // using up a retry.
                    if (info.getJobError().equals("User Abort")) { // Do not retry in case of user abort
                        resultInfo.setProvider(null);
                        result = ChangeJobState(resultInfo, records[0].GetRecID(), 1, true);
                    } else {

                        // Other errors send the job back to state 1 while retries remain; once
                        // they run out, the submitted error and status are copied and the job goes
                        // to state 4.
                        if (decrementNumOfRetry(resultInfo)) {
                            resultInfo.setProvider(null);
                            result = ChangeJobState(resultInfo, records[0].GetRecID(), 1, true);
                        } else {
                            resultInfo.setJobError(info.getJobError());
                            resultInfo.setJobStatus(info.getJobStatus());
                            result = ChangeJobState(resultInfo, records[0].GetRecID(), 4, true);
                        }
                    }
                } else {
                    // No job error means success, state 3.
                    result = ChangeJobState(resultInfo, records[0].GetRecID(), 3, true);
                }
            } else {
                result = DMSResult.errJobNotProcessing;
            }
        } else {
            this.RepairJob(jobID);
            result = DMSResult.errJobDuplicateID;
        }
        return result;
    }

    /**
     * Lists jobs in state 3 first, then state 4. jobs is appended to, not cleared, so errNoJobs
     * reflects its total size.
     */
    @Override
    public DMSResult ListResults(ConnectionID id, Vector<JobID> jobs) {
        s_logger.info("ListResults(" + id + "," + jobs + ")");
        DMSResult result = ValidatePrivileges(id, 2);
        if (result.equals(DMSResult.errNone)) {
            try {
                dbJobInfo criteria = new dbJobInfo();

                criteria.setState(3);
                BrokerStoreRecord[] records = this.iStore.GetRecords(0, criteria, null);
                if (records != null) {
                    int count = records.length;

                    for (int index = 0; index < count; index++) {
                        JobInfo info = (JobInfo) records[index].GetXMLDoc();
                        if (info != null)
                            jobs.addElement(info.getID());
                    }
                }

                criteria = new dbJobInfo();
                criteria.setState(4);
                records = this.iStore.GetRecords(0, criteria, null);
                if (records != null) {
                    int count = records.length;
                    for (int index = 0; index < count; index++) {
                        JobInfo info = (JobInfo) records[index].GetXMLDoc();
                        if (info != null)
                            jobs.addElement(info.getID());
                    }
                }

                if (jobs.size() == 0)
                    result = DMSResult.errNoJobs;
            } catch (BrokerStoreException e) {
                Log("ListResults", e);
                result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
            }
        }

        return result;
    }

    /**
     * Returns errUnknownJobID when info or id is null or the job does not exist. The privilege
     * check uses the job's submitter.
     */
    @Override
    public DMSResult AcceptResults(ConnectionID id, JobID jobID, JobInfo info, JobParameterList results) {
        s_logger.info("AcceptResults("+id+","+jobID+","+info+","+results+")");
        DMSResult result = DMSResult.errUnknownJobID;

        if (!(info == null || id == null)) {

            if (this.JobIDExists(jobID)) {
                // The line below tries to find the job to get the submitter,
                // but if the job no longer exists that should be reported.
                result = ValidatePrivileges(id, 3, GetJobSubmitter(jobID));
                if (result.equals(DMSResult.errNone)) {
                    ConnectionInfo2 myInfo2 = new ConnectionInfo2();
                    int connectionIndex = LookUpConnection(id, myInfo2);

                    if (connectionIndex != -1) {
                        // find the job in the Job record db and read it
                        int jobIndex = LookUpJobInfo(jobID, info);

                        if (jobIndex == -1) {
                            result = DMSResult.errUnknownJobID;
                        } else if (jobIndex == -2) {
                            this.RepairJob(jobID);
                            result = DMSResult.errJobDuplicateID;
                        } else {
                            // Fills results from the stored results for this job before the state
                            // change.
                            LookUpJobResults(jobID, results);

                            int state = info.getState();
                            // Finished jobs in states 3 or 4, and jobs already in 1000, move to
                            // 1000, so accepting twice is allowed.
                            if (state == 1000 || state == 3
                                    || state == 4) {
                                result = ChangeJobState(info, jobIndex, 1000, true);
                            } else {
                                result = DMSResult.errJobNotFinished;
                            }
                        }
                    } else {
                        result = DMSResult.errBadConnectionID;
                        Log("Accept results did not get a valid connection ID. Result: "
                                        + result.toString() + " ID: " +
                                id.getID());
                    }
                }
            }

        }

        return result;
    }

    /**
     * Always returns errNone; a job whose info cannot be read is reported as "?".
     */
    public DMSResult ListJobStates(ConnectionID cid, Vector<String> jobIDs,
                                   HashMap<String, String> jobStateMap) {
        s_logger.fine("ListJobStates(" + cid + "," + jobIDs + "," + jobStateMap + ")");

        // loop through all jobs and retrieve the state
        for (int i = 0; i < jobIDs.size(); i++) {
            String jobID = (String) jobIDs.get(i);
            JobInfo jobInfo = new JobInfo();
            DMSResult result = this.GetJobInfo(cid, new JobID(jobID), jobInfo);
            if (result.equals(DMSResult.errNone)) {
                // if the job was accepted, report whether it finished or failed
                if (jobInfo.getState() == 1000) {
                    JobError jobError = jobInfo.getJobError();
                    if (jobError != null && !jobError.equals("")) {
                        jobInfo.setState(4);
                    } else {
                        jobInfo.setState(3);
                    }
                }
                jobStateMap.put(jobID, jobInfo.getStateName());
            } else {
                jobStateMap.put(jobID, "?");
            }

        }

        return DMSResult.errNone;
    }

}
