package com.dratetro.dms.broker;
import com.dratetro.dms.broker.storage.BrokerStoreException;
import com.dratetro.dms.broker.storage.IBrokerStore;
import com.dratetro.dms.broker.storage.dbJobInfo;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.ParameterType;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Broker implements IConnection, IServices, IProfiles, IProviders, IUsers, IJobs, IMessages
{
	protected IBrokerStore iStore;

    private static final Logger s_logger = Logger.getLogger(Broker.class.getPackage().getName());

	/*--------------------------------------------------------
	 * IJobs methods
	 *------------------------------------------------------*/

	@Override
	public DMSResult AllocateJob(ConnectionID id,String serviceName,JobInfo info,int updateCount,JobID jobID)
	{
		s_logger.info("AllocateJob(" + id + "," + serviceName + "," +
                info + "," + updateCount + "," + jobID + ")" );
		
		DMSResult result = ValidatePrivileges(id, 1);
		if (result.equals(DMSResult.errNone))
		{
			String[] connectionInfo = new String[2];
			result = GetInfoFromConnectionID(id, connectionInfo);
			if (result.equals(DMSResult.errNone))
			{
				JobID batchID = CreateUniqueBatchID();
				// The new batch ID is written into the caller's jobID, which serves as an out
				// parameter.
				jobID.copy(batchID);

				result = SubmitASingleJob(connectionInfo[0], connectionInfo[1],
						serviceName, info, null, true, batchID);

				if (result.equals(DMSResult.errNone))
				{
					// -1 means start at once, with no later parameter additions expected.
					if (updateCount == -1)
					{
						JobInfo actualInfo = new JobInfo();
    					int jobIndex = LookUpJobInfo(jobID, actualInfo);
    					result = ReallyKickOffJob(info, jobIndex);
					}
					else if (updateCount != -1)
					{
						// A nonzero updateCount leaves the job suspended at state -updateCount.
						// Each AddJobParameters call raises the state by one, and the call that
						// reaches 0 builds and starts the sub-jobs. For example, updateCount 2
						// gives state -2, so the second AddJobParameters starts the job. An
						// updateCount of 0 gives state 0, which only KickOffJob will start.
						int mockState = -updateCount;
						result = ChangeJobState(jobID, mockState, false);
					}
				}
			}
		}

		return result;
	}
	
	@Override
	public DMSResult AddToJobInfo(ConnectionID id,JobID jobID,JobInfo jobInfo)
	{
		s_logger.info("AddToJobInfo(" + id + "," + jobID + "," +
                jobInfo + ")" );
		
		DMSResult result = ValidatePrivileges(id, 0);
		if (result.equals(DMSResult.errNone))
		{
			JobInfo info = new JobInfo();
			int jobIndex = LookUpJobInfo(jobID, info);
			// LookUpJobInfo returns the record index, -1 when the ID is unknown, and -2 when the
			// ID is duplicated.
			if (jobIndex >= 0)
			{

				try
                {
				int state = info.getState();

				if (state < 0)		// only update for suspended jobs
					iStore.UpdateRecord(0,jobIndex,new dbJobInfo(jobInfo,false));
				else
					result = DMSResult.errJobNotInLimbo;
			}	
			catch (BrokerStoreException e)
			{
                // Store failures are logged and turned into a database-error result rather than
                // thrown.
                s_logger.log(Level.SEVERE,e.getMessage(),e);
				result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());

			}
		}
		else if (jobIndex == -1)
			result = DMSResult.errUnknownJobID;
		
		else if (jobIndex == -2)
			result = DMSResult.errJobDuplicateID;
		}
		
		return result;
	}

	/*
	 * Adds a JOBINFO_LINK parameter that links the job's parameters together
	 * when they all occur the same number of times and none can be an array.
	 */
	private boolean CheckForAutoLinking(JobParameterList params)
	{
		boolean		didIt = false;		//	optimism!
		int			count = params.size();
		int			i;
		int			instances = 0;		//	instances at the base parameter count level
		String[]	pNames = new String[count];		//	the param names we're linking
		int			pNamesIndex = 0;
		String		pNamesList = "";	//	pNames, but in a single string to stuff into JOBINFO_LINK
		int			thisInstances;

		// Nothing is done if the list already has a JOBINFO_LINK. Linking needs every parameter to
		// occur the same number of times. A parameter with a different count, or one after the
		// first that can be an array, cancels linking by resetting instances to 0. Example: a, a,
		// b, b gives a JOBINFO_LINK of "a,b".
		if (params.CountInstances("JOBINFO_LINK") == 0)
		{
			for (i=0;i<count;i++)
			{
				Parameter	p = params.elementAt(i);
				String pName = p.getName();
				thisInstances = params.CountInstances(pName);

				if (instances == 0)
					instances = thisInstances;		//	 initialize
				else
				{
					if ((instances != thisInstances) || p.getCanBeArray())
					{
						instances = 0;
						break;
					}

					if (StringInArray(pName,pNames) == -1)
						pNames[pNamesIndex++] = pName;
				}

			}

			//	If instances is 0 or 1, we don't need to add this parameter
			//	because we can just let the multiplexor do its stuff.  If it's
			//	greater than that, we build the parameter and add it to the
			//	list.
			if (instances > 1)
			{
				for (i=0;i<count;i++)
				{
					if (pNames[i] != null)
					{
						if (i != 0)
							pNamesList += ",";
						pNamesList += pNames[i];
					}
				}

				if (pNamesList.length() > 0)
				{
					Parameter	linkParam = new Parameter();
					linkParam.setName("JOBINFO_LINK");
					linkParam.setType(ParameterType.kString);
					linkParam.setValue(pNamesList);
					params.addElement(linkParam);
					didIt = true;
				}
			}
		}

		return didIt;
	}

	@Override
	public DMSResult AddJobParameters(ConnectionID id,JobID jobID,JobParameterList params)
	{
		s_logger.info( "AddJobParameters(" + id + "," + jobID + "," +
                params + ")" );

		DMSResult result = ValidatePrivileges(id, 0);
		if (result.equals(DMSResult.errNone))
		{
			JobInfo info = new JobInfo();
			int jobIndex = LookUpJobInfo(jobID, info);
			if (jobIndex >= 0)
			{
				//	Add a JOBINFO_LINK entry if appropriate
				CheckForAutoLinking(params);

				try
				{
					int state = info.getState();
					
					JobParameterList oldParams = new JobParameterList();
					int paramsIndex = LookUpJobParams(jobID, oldParams);
					// savedParams keeps the stored list as it was before the merge below, because
					// Append changes oldParams. BuildSubJobsAndStart needs the earlier parameters
					// and the new ones kept apart.
					JobParameterList savedParams = new JobParameterList();
					LookUpJobParams(jobID, savedParams);
					
					// params may already have gained a JOBINFO_LINK entry above. The merged list
					// replaces the old record by a delete followed by an add, so later code must
					// look the record up again.
					if (paramsIndex != -1)
					{
						oldParams.Append(params);
						iStore.DeleteRecord(10, paramsIndex);
						iStore.AddRecord(10, oldParams);
					}
					else
					{
						if (params != null)
						{
							params.setJobID(jobID);
							iStore.AddRecord(10, params);
						}
					}

					if (state < 0)					//	a suspended job
					{
						// Reaching 0 means this was the last expected addition; otherwise only the
						// countdown is saved. A job already at state 0 gets its parameters stored
						// with no state change and no error.
						if (++state == 0)
							result = BuildSubJobsAndStart(info, jobIndex, savedParams, params);
						else
							result = ChangeJobState(info,jobIndex,state,false);
					}
					else if (state > 0)				//	a non-suspended job
						result = DMSResult.errJobNotInLimbo;
				}
				catch (BrokerStoreException e)
				{
                    s_logger.log(Level.SEVERE,e.getMessage(),e);
					result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
				}
			}
			else if (jobIndex == -1)
				result = DMSResult.errUnknownJobID;
			
			else if (jobIndex == -2)
				result = DMSResult.errJobDuplicateID;
	
		}
		return result;
	}

	@Override
	public DMSResult KickOffJob(ConnectionID id,JobID jobID)
	{
        s_logger.info("KickOffJob(" + id + "," + jobID + ")");
		DMSResult result = ValidatePrivileges(id, 3, GetJobSubmitter(jobID));
		if (result.equals(DMSResult.errNone))
		{
			JobInfo info = new JobInfo();
			int jobIndex = LookUpJobInfo(jobID, info);
			if (jobIndex >= 0)
			{

				int oldState = info.getState();
				// A state of 0 or below is accepted, so a suspended job can be started before its
				// countdown ends.
				if (oldState <= 0)
				{
					result = ReallyKickOffJob(info,jobIndex);
				}
				else
				{
					result = DMSResult.errJobNotInLimbo;
				}
			}
			else if (jobIndex == -1)
				result = DMSResult.errUnknownJobID;
			
			else if (jobIndex == -2)
				result = DMSResult.errJobDuplicateID;
	
		}

		return result;
	}

	
	private int CheckForLinkParams(	JobParameterList originalParams,
									int[] paramIndices,
									int[] paramInstances,
									String[] paramNames,
									int paramsToSplit)
	{
		//	replaces the params named in JOBINFO_LINK by one linked entry
		//	and returns the updated paramsToSplit

		int numParams = originalParams.size();

		// Each JOBINFO_LINK parameter counts toward the array length but never takes a slot of its
		// own in the callers, so there is always room for the combined entries written here.
		for (int i = 0; i < numParams; i++)
		{
			Parameter	p = originalParams.elementAt(i);
			String pName = p.getName();
			if (pName.equals("JOBINFO_LINK"))
			{
				String		linkedParams = p.getValue();
				StringTokenizer	tok = new StringTokenizer(linkedParams, ",");
				int	instances = 0;
				while (tok.hasMoreTokens())
				{
					String	oneParam = tok.nextToken();
					int paramIndex = StringInArray(oneParam, paramNames);
					if (paramIndex != -1)
					{
						instances = paramInstances[paramIndex];
						paramNames[paramIndex] = null;
						paramIndices[paramIndex] = 0;
						paramInstances[paramIndex] = 0;
					}
				}

				// If none of the listed names occurs more than once, no combined entry is added.
				if (instances != 0)
				{
					// The combined entry is wrapped in commas, as in "JOBINFO_LINK,a,b,", so
					// StringInArray can match any member by searching for ",a,". Its count comes
					// from the last listed name that was being split. Example: a and b each
					// occurring twice and linked give names [null, null, "JOBINFO_LINK,a,b,"] and
					// instances [0, 0, 2], and the method returns 3.
					paramNames[paramsToSplit] = pName+","+linkedParams+",";
					paramIndices[paramsToSplit] = 0;
					paramInstances[paramsToSplit] = instances;
					paramsToSplit++;
				}
			}
		}

		return paramsToSplit;
	}

	
	/**
	 * Moves the non-null names and their counts to the front, keeping their order, and returns how
	 * many remain. The index arrays are not moved; callers still have every index at 0 here.
	 */
	private int CompactArrays(int[] paramInstances,String[] paramNames)
	{
		int len = paramInstances.length;
		int count=0;

		for (int i=0;i<len;i++)
		{
			if (paramNames[i] != null)
			{
				if (count !=i)
				{
					paramNames[count] = paramNames[i];
					paramInstances[count] = paramInstances[i];
					paramNames[i] = null;
					paramInstances[i] = 0;
				}

				count++;
			}
		}

		return count;
	}

	
	private DMSResult ReallyKickOffJob(JobInfo info,int jobIndex)
	{
        s_logger.info("ReallyKickOffJob(" + info + "," + jobIndex + ")");

		JobID batchID = info.getID();
		JobParameterList originalParams = new JobParameterList();
		int paramsIndex = LookUpJobParams(batchID, originalParams);
		JobID lastJobID = CorrespondingNormalJobID(batchID);
		JobID jobID = null;
		String service = info.getService();
		String user = info.getUser();
		String consumer = info.getConsumer();
		String prefProvider = info.getPreferredProvider();
		boolean ignoreResults = info.getIgnoreResults();
		DMSResult result = DMSResult.errNone;
		Vector <JobParameterList> newPLs = new Vector<JobParameterList>();
		int i;


		if (paramsIndex == -1)
		{
			// With no stored parameters, one sub-job is still created, with a null parameter list.
			newPLs.addElement(null);
		}
		else
		{
			int originalSize = originalParams.size();
			int paramsToSplit = 0;
			int paramIndices[] = new int[originalSize];
			int paramInstances[] = new int[originalSize];
			String paramNames[] = new String[originalSize];
			int totalJobs;

			for (i=0;i<originalSize;i++)
			{
				Parameter p = originalParams.elementAt(i);
				String pName = p.getName();
				if (!pName.equals("JOBINFO_LINK"))
				{
					if (StringInArray(pName, paramNames) == -1)
					{
					//	If this parameter can contain an array we won't multiplex
					//	on it.
					if (!p.getCanBeArray())
					{
							int count = originalParams.CountInstances(pName);
							if (count > 1)
							{
								paramIndices[paramsToSplit] = 0;
								paramInstances[paramsToSplit] = count;							
								paramNames[paramsToSplit] = pName;
								paramsToSplit++;
							}
						}
					}
				}
			}
			
			// Then, check for the JOBINFO_LINK param and fix arrays up if needed
			paramsToSplit = CheckForLinkParams(originalParams,paramIndices,paramInstances,paramNames,paramsToSplit);

			totalJobs = 1;
			
			// Go through paramInstances to see how many actual jobs there'll be
			for (i=0;i<paramsToSplit;i++)
			{
				if (paramNames[i] != null)
                {
					totalJobs *= paramInstances[i];
                }
            }

			/*
			 * If totalJobs == 1 then there's only one job,
			 * so we can just pass the original JobParameterList through.
			 */
			if (totalJobs == 1)
			{
				// With nothing to split, the single sub-job gets the original list unchanged.
				newPLs.addElement(originalParams);
			}
			else
			{
				/*
				 * Strip out null array entries (from vars that didn't actually
				 * have multiple params after all).
				 */
				int realCount = CompactArrays(paramInstances,paramNames);

				// Call recursive field multiplexor	
				RecurseMultiplex(0, realCount, paramInstances, paramIndices, paramNames, originalParams, newPLs);
			}
		}

		/*
		 * At this point, newPLs holds a set of JobParameterList objects that
		 * need to get turned into jobs.
		 */
		JobParameterList batchParams = new JobParameterList();
		batchParams.setJobID(batchID);
		for (i=0;i<newPLs.size();i++)
		{
			JobParameterList aPL = newPLs.elementAt(i);
			// Each sub-job ID is made from the previous one, starting from the normal ID that
			// corresponds to the batch ID.
			jobID = CreateUniqueJobID(lastJobID);
			lastJobID = jobID;
					JobInfo subInfo = new JobInfo();
					subInfo.setConsumer(consumer);
					subInfo.setUser(user);
					subInfo.setIgnoreResults(ignoreResults);
					subInfo.setPreferredProvider(prefProvider);
					subInfo.setBatchID(batchID);
			if (aPL != null)
				aPL.setJobID(jobID);
			result = SubmitASingleJob(user, consumer, service, subInfo, aPL, true, jobID);
			// Only sub-jobs that were submitted get a SubJobID entry in the batch's new parameter
			// list.
			if (result.equals(DMSResult.errNone))
			{
				//	get it into the parmlist
				Parameter p = new Parameter("SubJobID");
				p.setType(ParameterType.kString);
				p.setValue(jobID.toString());
				batchParams.addElement(p);
			}

		}							

		//	update it to contain the parameter list and fix up service info
		info.setService("com.dratetro.dms.Batch");
		info.setPreferredProvider(null);
		info.setPriority(0);
		info.setIgnoreResults(false);
		result = ChangeJobState(info, jobIndex, 1, false);

		// if necessary, delete old parameter list
        if (paramsIndex != -1)
        {
            try
            {
                iStore.DeleteRecord(10, paramsIndex);
            }
            catch (BrokerStoreException e)
            {
                s_logger.log(Level.SEVERE,e.getMessage(),e);
                result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
            }
        }

		// add new params
		if (result.equals(DMSResult.errNone) && batchParams.size()>0)
		{
			try
			{
				iStore.AddRecord(10,batchParams);
			}
			catch (BrokerStoreException e)
			{
				s_logger.log(Level.SEVERE,e.getMessage(),e);
				result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
			}
		}

		// move the batch's jobs to queued
		if (result.equals(DMSResult.errNone))
			result = MoveBatchJobsToQueued(info,batchID);

		return result;
	}
	
	/**
	 * Returns the first index whose entry equals test, or whose combined JOBINFO_LINK entry holds
	 * test between commas. Returns -1 if there is none. Null slots are skipped.
	 */
	private int StringInArray(String test, String[] array)
	{
		int result = -1;
		for (int i=0;i<array.length;i++)
		{
			if (array[i] != null)
			{
				if (test.equals(array[i])) {
					result = i;
					break;
				} else if (array[i].startsWith("JOBINFO_LINK"))
				{
					if (array[i].indexOf(","+test+",") != -1) {
						result = i;
						break;
					}
				}
			}
		}
		
		return result;
	}

	/**
	 * batchParms holds the parameters stored before this last addition, and subParms the ones just
	 * added. The two sides are crossed: batch a three times and sub b twice give 3 * 2 = 6
	 * sub-jobs.
	 */
	private DMSResult BuildSubJobsAndStart(JobInfo info,int jobIndex,JobParameterList batchParms,JobParameterList subParms)
	{

		JobID batchID = info.getID();
		JobParameterList originalParams = new JobParameterList();
		// This picks up the merged record that AddJobParameters just wrote. It is deleted below
		// and replaced by the SubJobID list.
		int paramsIndex = LookUpJobParams(batchID, originalParams);
		JobID lastJobID = CorrespondingNormalJobID(batchID);
		JobID jobID = null;
		String service = info.getService();
		String user = info.getUser();
		String consumer = info.getConsumer();
		String prefProvider = info.getPreferredProvider();
		boolean ignoreResults = info.getIgnoreResults();
		DMSResult result = DMSResult.errNone;
		Vector <JobParameterList> newPLs = new Vector<JobParameterList>();
		int i;
		
		if (batchParms.size()<=0)
		{
			newPLs.addElement(null);
		}
		else
		{
			int batchSize = batchParms.size();
			int[] batchParamIndices = new int[batchSize];
			int[] batchParamInstances = new int[batchSize];
			String[] batchParamNames = new String[batchSize];
			int[] subParamIndices;
			int[] subParamInstances;
			String[] subParamNames;
			
			int count1 = BuildBaseParamLists(batchParms,batchParamIndices,batchParamInstances,batchParamNames);

			int subSize = subParms.size();
			subParamIndices = new int[subSize];
			subParamInstances = new int[subSize];
			subParamNames = new String[subSize];

			int count2 = BuildBaseParamLists(subParms,subParamIndices,subParamInstances,subParamNames);
			
			JobParameterList masterList = new JobParameterList();
			masterList.Append(batchParms);
			masterList.Append(subParms);			
			if ((count1 == 1) && (count2 == 1))
				newPLs.addElement(masterList);
			else
			{
				/*
				 * Strip out null array entries (from vars that didn't actually
				 * have multiple params after all).
				 */
				int realCount1 = CompactArrays(batchParamInstances,batchParamNames);
				int realCount2 = CompactArrays(subParamInstances,subParamNames);

				CreateSubJobParams(count1,realCount1,batchParamInstances,batchParamIndices,batchParamNames,count2,realCount2,subParamInstances,subParamIndices,subParamNames,masterList,newPLs);
			}
		}
		
		//	At this point, newPLs holds a set of JobParameterList objects that
		//	need to get turned into jobs.
		
		JobParameterList batchParams = new JobParameterList();
		batchParams.setJobID(batchID);
		for (i=0;i<newPLs.size();i++)
		{
			JobParameterList aPL = newPLs.elementAt(i);
			jobID = CreateUniqueJobID(lastJobID);
			lastJobID = jobID;
				JobInfo subInfo = new JobInfo();
				subInfo.setConsumer(consumer);
				subInfo.setUser(user);
				subInfo.setIgnoreResults(ignoreResults);
				subInfo.setPreferredProvider(prefProvider);
				subInfo.setNotify(info.getNotify());
				subInfo.setBatchID(batchID);
			if (aPL != null)
				aPL.setJobID(jobID);
			result = SubmitASingleJob(user, consumer, service, subInfo, aPL, true, jobID);
			if (result.equals(DMSResult.errNone))
			{
					Parameter p = new Parameter("SubJobID");
					p.setType(ParameterType.kString);
					p.setValue(jobID.toString());
					batchParams.addElement(p);
				}
		}			
		//	update it to contain the parameter list and fix up service info
		info.setService("com.dratetro.dms.Batch");
		info.setPreferredProvider(null);
		info.setPriority(0);
		info.setIgnoreResults(false);
		result = ChangeJobState(info, jobIndex, 1, false);
		
		// if necessary, delete old parameter list
        if (paramsIndex != -1)
        {
            try
            {
                iStore.DeleteRecord(10, paramsIndex);
            }
            catch (BrokerStoreException e)
            {
                s_logger.log(Level.SEVERE,e.getMessage(),e);
                result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
            }
        }

		// add new params
		if (result.equals(DMSResult.errNone) && batchParams.size()>0)
		{
			try
			{
				iStore.AddRecord(10,batchParams);
			}
			catch (BrokerStoreException e)
			{
				s_logger.log(Level.SEVERE,e.getMessage(),e);
				result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
			}
		}

		// move the batch's jobs to queued
		if (result.equals(DMSResult.errNone))
			result = MoveBatchJobsToQueued(info,batchID);

		return result;
	}
	
	/**
	 * Fills the split arrays for one list and returns the largest instance count rather than the
	 * product, because all split parameters of one list advance together. A list with nothing to
	 * split returns 1.
	 */
	private int BuildBaseParamLists(	JobParameterList paramList,
									int[] indices,
									int[] instances,
									String[] names)
	{
		int size = paramList.size();
		int paramsToSplit = 0;

		// get basic param multiplicity counts
		for (int i=0;i<size;i++)
		{
			Parameter p = paramList.elementAt(i);
			String pName = p.getName();
			if (!pName.equals("JOBINFO_LINK"))
			{
				if (StringInArray(pName, names) == -1)
				{
					if (!p.getCanBeArray())
					{
						int count = paramList.CountInstances(pName);
						if (count > 1)
						{
							indices[paramsToSplit] = 0;
							instances[paramsToSplit] = count;							
							names[paramsToSplit] = pName;
							paramsToSplit++;
						}
					}
				}
			}
		}
		
		// Then, check for the JOBINFO_LINK param and fix arrays up if needed
		paramsToSplit = CheckForLinkParams(paramList,indices,instances,names,paramsToSplit);
		
		// Find number of jobs
		int jobcount = 1;
		
		for (int i=0;i<paramsToSplit;i++)
			if (names[i] != null)
				jobcount = instances[i] > jobcount ? instances[i] : jobcount;
		
		return jobcount;
	}		
	
	private void CreateSubJobParams(	int jobcount1,
										int realLength1,
											int[] totals1,
											int[] indices1,
											String[] names1,
										int jobcount2,
										int realLength2,
											int[] totals2,
											int[] indices2,
											String[] names2,
										JobParameterList masterList,
										Vector<JobParameterList> newLists)
	{
		for (int i = 0; i < jobcount1; i++)
		{
			// Every split parameter of the first list takes its i-th occurrence, so within one
			// list the parameters are paired in step rather than crossed.
			for (int j=0;j<realLength1;j++)
				indices1[j] = i;
				
			for (int k = 0; k < jobcount2; k++)
			{
				for (int n=0;n<realLength2;n++)
					indices2[n] = k;
	
                        MultiplexOnce(names1, indices1, names2, indices2, masterList, newLists);
			}
		}
                }
                
	private void MultiplexOnce(
                                String[]	names1,
                                int[]		indices1,
                                String[]	names2,
                                int[]		indices2,
                                JobParameterList	masterList,
                                Vector<JobParameterList>	newLists
			)
	{
		JobParameterList newList = new JobParameterList();
		String[] namesToDo1 = new String[names1.length];
		int i;
		for (i=0;i<names1.length;i++)
			namesToDo1[i] = names1[i];

		String[] namesToDo2 = new String[names2.length];		
		for (i=0;i<names2.length;i++)
			namesToDo2[i] = names2[i];
		
		// A name found in both lists is taken from the first list. Parameters that are not split
		// go into every new list.
		for (i=0;i<masterList.size();i++)
		{
			Parameter p = masterList.elementAt(i);
			String pName = p.getName();
			int firstIndex = StringInArray(pName, names1);
			int secondIndex = -1;
			if (firstIndex == -1)
				secondIndex = StringInArray(pName, names2);

			if (firstIndex >= 0)
				AddParam(pName, firstIndex, namesToDo1, indices1, masterList, newList);
			else if (secondIndex >= 0)
				AddParam(pName, secondIndex, namesToDo2, indices2, masterList, newList);
			else
				newList.addElement(p);
		}
		
		newLists.addElement(newList);
}

	
}
