package com.dratetro.dms.broker;
import com.dratetro.dms.broker.storage.BrokerStoreException;
import com.dratetro.dms.broker.storage.BrokerStoreRecord;
import com.dratetro.dms.broker.storage.IBrokerStore;
import com.dratetro.dms.broker.storage.dbMessageInfo;
import com.dratetro.dms.broker.storage.dbProfile;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.ConnectionInfo2;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobError;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.MessageID;
import com.dratetro.dms.utils.MessageInfo;
import com.dratetro.dms.utils.MessageType;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.ParameterList;
import com.dratetro.dms.utils.Password;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ProfileWithFD;
import com.dratetro.dms.utils.Recipient;
import com.dratetro.dms.utils.ServiceParameterList;
import com.dratetro.dms.utils.fd.JXDKResolutionRetrieverInterface;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The broker orchestrates the connected Services, Users, UIs and Providers to perform the desired tasks.
 */
public class Broker implements IConnection, IServices, IProfiles, IProviders, IUsers, IJobs, IMessages
{
   /** The classwide logger */
   private static final Logger s_logger = Logger.getLogger(Broker.class.getPackage().getName());

   protected IBrokerStore iStore;
   public static final DMSResult errResolutionIsNotOnUniversalList = new DMSResult("resolution specified is not on universal list");
   JXDKResolutionRetrieverInterface retriever = null;

   
   /**
    * <code>CancelJobs</code> attempts to cancel each of the passed-in job ids. The results map is filled in with
    * the job id and the respective status for each job that the cancel was attempted on.
    * 
    * @param cid Id of the connection to authenticate.
    * @param jobIDs A Vector of job ids to cancel.
    * @param resultsMap A map of results for each specific job ID that a cancel was attempted on
    * @return The status of the cancel request.
    */
   public DMSResult CancelJobs( ConnectionID cid, Vector<String> jobIDs, HashMap<String, DMSResult> resultsMap )
   {
      s_logger.info("CancelJobs("+cid+","+jobIDs+","+resultsMap+")");
      // Every job is attempted regardless of earlier failures. A job ID listed twice is cancelled
      // twice, and its map entry holds the second status.
      for (int i = 0; i < jobIDs.size(); i++)
      {
         String jobID = jobIDs.get(i);
         DMSResult status = CancelJob(cid, new JobID(jobID));
         resultsMap.put(jobID, status);
      }

      // The overall call always succeeds; per-job outcomes are only in resultsMap.
      return DMSResult.errNone;
   }

   /**
    * <code>CancelJob</code> will cancel a job provided that the user requesting the cancel is authorized to do so.
    * Only jobs in states 0, 1 or 2 can be canceled. A job in state 2 with an assigned provider is canceled by
    * sending a cancel message to that provider.
    * 
    * @param id Id of the connection to authenticate.
    * @param jobID ID of the job to cancel.
    * @see com.dratetro.dms.broker.IJobs#CancelJob(com.dratetro.dms.utils.ConnectionID, com.dratetro.dms.utils.JobID)
    */
   @Override
   public DMSResult CancelJob( ConnectionID id, JobID jobID )
   {
      s_logger.info("CancelJobs("+id+","+jobID+")");
      // The job's submitter goes to the privilege check, so a request may be authorised for the
      // job's own submitter as well as for a more privileged connection.
      DMSResult result = ValidatePrivileges(id, 5, GetJobSubmitter(jobID));

      if (result.equals(DMSResult.errNone))
      {
         // Default outcome for a job outside states 0, 1 and 2, which is left untouched.
         result = DMSResult.errCantCancel;
         JobInfo info = new JobInfo();
         // -1 means no such job. -2 means the ID matched more than one record; the job is repaired
         // and the call still reports a duplicate.
         int index = LookUpJobInfo(jobID, info);
         if (index == -1)
         {
            result = DMSResult.errUnknownJobID;
         }
         else if (index == -2)
         {
            RepairJob(jobID);
            result = DMSResult.errJobDuplicateID;
         }
         else
         {
            int state = info.getState();
            if ((state == 1) || (state == 0)
               || (state == 2))
            {
               if ((state == 2) && (info.iProvider != null))
               {
                  try
                  {
                     Recipient recipient = Recipient.createProviderRecipient(info.iService, info.iProvider);
                     MessageInfo minfo = new MessageInfo();
                     minfo.setType(MessageType.CANCEL_JOB);
                     minfo.setBody(jobID.toString());
                     minfo.setTo(recipient);
                     minfo.setBody(jobID.toString());
                     SubmitMessage(id, recipient, minfo);
                     // Success is recorded once the cancel message is submitted. If anything
                     // before this line throws, the call reports errCantCancel.
                     result = DMSResult.errNone;
                     NotifyProvider(info.iProvider, 2);
                     
                     // if the provider is no longer connected then cancel the job directly
                     if (!IsProviderConnected(info.iService, info.iProvider))
                         result = ChangeJobState(info, index, 6, true);
                  }
                  catch (Exception e)
                  {
                     Log("Exception in Canceljob Request", e);
                  }
               }
               else
               {
                  // no provider is working on the job, cancel the job directly
                  result = ChangeJobState(info, index, 6, true);
               }
            }
         }
      }
      return result;
   }

   /**
    * <code>RestartJob</code> will restart a job provided that the user requesting it is authorized to restart. A job
    * can only be restarted if it is in state 6 or 4, or in state 1000 with a job error set.
    * 
    * @param id Id of the connection to authenticate.
    * @param jobID ID of the job to restart.
    * @see com.dratetro.dms.broker.IJobs#RestartJob(ConnectionID, JobID)
    */
   @Override
   public DMSResult RestartJob( ConnectionID id, JobID jobID )
   {
      s_logger.info("RestartJob("+id+","+jobID+")");
      DMSResult result = ValidatePrivileges(id, 5, GetJobSubmitter(jobID));
      // Get the original user that submitted the job because the restart
      // can be done by the Administrator as well.
      if (result.equals(DMSResult.errNone))
      {
         JobInfo info = new JobInfo();
         int index = LookUpJobInfo(jobID, info);
         if (index == -1)
         {
            result = DMSResult.errUnknownJobID;
         }
         else if (index == -2)
         {
            RepairJob(jobID);
            result = DMSResult.errJobDuplicateID;
         }
         else
         {
            int state = info.getState();
            // The provider name is read before ChangeJobState receives info, so the notification
            // below goes to the provider that held the job.
            String sProviderName = info.iProvider;
            if ((state == 6) || (state == 4))
            {
               result = ChangeJobState(info, index, 1, true);
               NotifyProvider(sProviderName, 3);
            }
            else if (state == 1000)
            {
               JobError je = info.getJobError();
               // check again the job error is not an empty object
               if ((je == null) || (je.equals("")))
               {
                  result = DMSResult.errCantRestart;
               }
               else
               {
                  result = ChangeJobState(info, index, 1, true);
                  NotifyProvider(sProviderName, 3);
               }
            }
            else
            {
               result = DMSResult.errCantRestart;
            }
         }
      }
      return result;
   }

   /**
    * <code>PauseJob</code> will pause a job provided that the user requesting it is authorized to do so. Only jobs
    * in states 0, 1 or 2 can be paused.
    * 
    * @param id Id of the connection to authenticate.
    * @param jobID ID of the job to pause.
    * @see com.dratetro.dms.broker.IJobs#PauseJob(ConnectionID, JobID)
    */
   @Override
   public DMSResult PauseJob( ConnectionID id, JobID jobID )
   {
      s_logger.info("PauseJob("+id+","+jobID+")");
      DMSResult result = ValidatePrivileges(id, 5, GetJobSubmitter(jobID));
      if (result.equals(DMSResult.errNone))
      {
         // Jobs outside states 0, 1 and 2 keep this result and are not paused.
         result = DMSResult.errCantPause;
         JobInfo info = new JobInfo();
         int index = LookUpJobInfo(jobID, info);
         if (index == -1)
         {
            result = DMSResult.errUnknownJobID;
         }
         else if (index == -2)
         {
            RepairJob(jobID);
            result = DMSResult.errJobDuplicateID;
         }
         else
         {
            int state = info.getState();
            if ((state == 1) || (state == 0)
               || (state == 2))
            {
               result = ChangeJobState(info, index, 5, true);
            }
         }
      }
      return result;
   }
   
   /**
    * <code>ResumeJob</code> will resume a job provided that the user requesting it is authorized to do so. A job
    * can only be resumed if it was previously paused.
    * 
    * @param id Id of the connection to authenticate.
    * @param jobID ID of the job to resume.
    * @see com.dratetro.dms.broker.IJobs#ResumeJob(ConnectionID, JobID)
    */
   @Override
   public DMSResult ResumeJob( ConnectionID id, JobID jobID )
   {
      s_logger.info("ResumeJob("+id+","+jobID+")");
      DMSResult result = ValidatePrivileges(id, 5, GetJobSubmitter(jobID));

      if (result.equals(DMSResult.errNone))
      {
         JobInfo info = new JobInfo();
         int index = LookUpJobInfo(jobID, info);
         if (index == -1)
         {
            result = DMSResult.errUnknownJobID;
         }
         else if (index == -2)
         {
            RepairJob(jobID);
            result = DMSResult.errJobDuplicateID;
         }
         else
         {
            int state = info.getState();
            // Only state 5 can be resumed, and it always returns to state 1.
            if (state == 5)
            {
               result = ChangeJobState(info, index, 1, true);
            }
            else
            {
               result = DMSResult.errCantResume;
            }
         }
      }
      return result;
   }
   
   
   /**
    * <code>SubmitMessage</code> sends a message to the specified recipient, either a User or a Provider.
    * 
    * @param id The Id of the connection to authenticate.
    * @param recipient The intended recipient of the message.
    * @param message The message to send.
    * @return The status of the message submission.
    * @see com.dratetro.dms.broker.IMessages#SubmitMessage(ConnectionID, Recipient, MessageInfo)
    */
   @Override
   public DMSResult SubmitMessage( ConnectionID id, Recipient recipient, MessageInfo message )
   {
      DMSResult result = ValidatePrivileges(id, 1);

      if (result.equals(DMSResult.errNone))
      {
         // ID, recipient and sender are always overwritten, so values the caller set on message
         // are discarded. The sender comes from the connection.
         Recipient sender = ConnectionIDToRecipient(id);
         MessageID newMessageID = new MessageID();
         message.setID(newMessageID);
         message.setTo(recipient);
         message.setFrom(sender);
         try
         {
            iStore.AddRecord(4, message);
         }
         catch (BrokerStoreException e)
         {
            Log("SubmitMessage", e);
            result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
         }
      }
      return result;
   }

   /**
    * <code>SubmitReply</code> replies to a message that has been sent.
    * 
    * @param id The Id of the connection to authenticate.
    * @param messageID The message to reply to.
    * @param message The message reply to send.
    * @return The status of the message reply submission.
    * @see com.dratetro.dms.broker.IMessages#SubmitReply(ConnectionID, MessageID, MessageInfo)
    */
   @Override
   public DMSResult SubmitReply( ConnectionID id, MessageID messageID, MessageInfo message )
   {
      // The check is made against the recipient of the original message, and the reply is
      // addressed to that message's sender.
      DMSResult result = ValidatePrivileges(id, 3, GetMessageRecipient(messageID));

      if (result.equals(DMSResult.errNone))
      {
         Recipient sender = ConnectionIDToRecipient(id);
         Recipient reciever = GetMessageSender(messageID);
         // A null sender means the original message was not found.
         if (reciever != null)
         {
            MessageID newMessageID = new MessageID();
            message.setID(newMessageID);
            message.setFrom(sender);
            message.setTo(reciever);
            try
            {
               iStore.AddRecord(4, message);
            }
            catch (BrokerStoreException e)
            {
               Log("SubmitReply", e);
               result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
            }
         }
         else
         {
            result = DMSResult.errUnknownMessageID;
         }
      }
      return result;
   }

   /**
    * Returns the original sender of a message, this is supplied via a user or provider.
    * 
    * @param id
    * @return The sender that originally sent the message specified by the <code>id</code>.
    */
   private Recipient GetMessageSender( MessageID id )
   {
      Recipient result = null;
      MessageInfo info = new MessageInfo();
      int index = LookUpMessage(id, info);
      // -1 from LookUpMessage means the message does not exist, in which case null is returned.
      if (index != -1)
      {
         result = info.getFrom();
      }
      return result;
   }

   /**
    * Returns the recipient designated to receive a message.
    * 
    * @param id
    * @return The recipient of message specified by the <code>id</code>.
    */
   private Recipient GetMessageRecipient( MessageID id )
   {
      Recipient result = null;
      MessageInfo info = new MessageInfo();
      int index = LookUpMessage(id, info);
      if (index != -1)
      {
         result = info.getTo();
      }
      return result;
   }
   
   /**
    * <code>ListMessages</code> returns all of the messages currently in the message queue.
    * 
    * @param id The Id of the connection to authenticate.
    * @param filter NOT CURRENTLY USED!!
    * @param messages A vector to hold the message id's of the messages returned.
    * @return The status of the message list request.
    * @see com.dratetro.dms.broker.IMessages#ListMessages(ConnectionID, MessageInfo, Vector)
    */
   @Override
   public DMSResult ListMessages( ConnectionID id, MessageInfo filter, Vector<MessageID> messages )
   {
      DMSResult result = ValidatePrivileges(id, 6);

      if (result.equals(DMSResult.errNone))
      {
         try
         {
            // The filter argument is not applied; every message in the store is listed. An empty
            // store gives errNoMessages, and records without a document are skipped.
            BrokerStoreRecord[] records = iStore.GetRecords(4, null, null);
            if ((records != null) && (records.length > 0))
            {
               for (int i = 0; i < records.length; i++)
               {
                  MessageInfo lookedUpInfo = (MessageInfo) records[i].GetXMLDoc();
                  if (lookedUpInfo != null)
                  {
                     messages.addElement(lookedUpInfo.getID());
                  }
               }
            }
            else
            {
               result = DMSResult.errNoMessages;
            }
         }
         catch (BrokerStoreException e)
         {
            Log("ListMessages", e);
            result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
         }
      }
      return result;
   }

   /**
    * <code>ListMyMessages</code> returns the messages belonging to the caller of this method.
    * 
    * @param id The Id of the connection to authenticate.
    * @param messages A vector to hold the message id's of the messages returned.
    * @return The status of the message list request
    * @see com.dratetro.dms.broker.IMessages#ListMyMessages(ConnectionID, Vector)
    */
   @Override
   public DMSResult ListMyMessages( ConnectionID id, Vector<MessageID> messages )
   {
      DMSResult result = ValidatePrivileges(id, 1);

      if (result.equals(DMSResult.errNone))
      {
         Recipient me = ConnectionIDToRecipient(id);
         if (me != null)
         {
            dbMessageInfo criteria = new dbMessageInfo();
            criteria.setTo(me);
            try
            {
               // Only messages addressed to the caller's recipient are selected. A connection with
               // no recipient gets errNoMessages without querying the store.
               BrokerStoreRecord[] records = iStore.GetRecords(4, criteria, null);
               if ((records != null) && (records.length > 0))
               {
                  for (int i = 0; i < records.length; i++)
                  {
                     MessageInfo lookedUpInfo = (MessageInfo) records[i].GetXMLDoc();
                     if (lookedUpInfo != null)
                     {
                        messages.addElement(lookedUpInfo.getID());
                     }
                  }
               }
               else
               {
                  result = DMSResult.errNoMessages;
               }
            }
            catch (BrokerStoreException e)
            {
               Log("ListMyMessages", e);
               result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
            }
         }
         else
         {
            result = DMSResult.errNoMessages;
         }
      }
      return result;
   }

   /**
    * <code>AcceptMessage</code> removes a message from the message queue. If the job named in the message body is
    * in state 2 with an assigned provider, the job is moved to state 6.
    * 
    * @param id The Id of the connection to authenticate.
    * @param messageID The message to accept.
    * @param message A placeholder that receives the accepted message.
    * @return The status of the accept message call.
    * @see com.dratetro.dms.broker.IMessages#AcceptMessage(com.dratetro.dms.utils.ConnectionID,
    *      com.dratetro.dms.utils.MessageID, com.dratetro.dms.utils.MessageInfo)
    */
   @Override
   public DMSResult AcceptMessage( ConnectionID id, MessageID messageID, MessageInfo message )
   {
      // A null placeholder is rejected before any privilege check, and it is reported as an
      // unknown job ID.
      if (message == null)
         return DMSResult.errUnknownJobID;

      DMSResult result = ValidatePrivileges(id, 3, GetMessageRecipient(messageID));
      JobInfo jinfo = new JobInfo();
      JobID jid = null;

      if (result.equals(DMSResult.errNone))
      {
         int messageIndex = LookUpMessage(messageID, message);
         if (messageIndex != -1)
         {
            try
            {
               // The message record is deleted before the job is looked up. The job lookup runs
               // even when the delete failed, and its outcome replaces the database error in
               // result.
               iStore.DeleteRecord(4, messageIndex);
               result = DMSResult.errNone;
            }
            catch (BrokerStoreException e)
            {
               Log("AcceptMessage", e);
               result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
            }
            // The message body is read as a job ID, as written into CANCEL_JOB messages by
            // CancelJob. Accepting such a message moves a job still held by a provider from state
            // 2 to state 6.
            jid = new JobID(message.getBody());
            int index = LookUpJobInfo(jid, jinfo);
            if (index == -1)
            {
               result = DMSResult.errUnknownJobID;
            }
            else if (index == -2)
            {
               RepairJob(jid);
               result = DMSResult.errJobDuplicateID;
            }
            else
            {
               int state = jinfo.getState();
               // a job still held by a provider is moved to the canceled state
               if ((state == 2) && (jinfo.iProvider != null))
               {
                  result = ChangeJobState(jinfo, index, 6, true);
               }
            }
         }
         else
         {
            result = DMSResult.errUnknownMessageID;
         }
      }
      return result;
   }

   /**
    * <code>GetMessageInfo</code> retrieves the information about a specific message.
    * 
    * @param id The Id of the connection to authenticate.
    * @param messageID The message id to look up the information for.
    * @param message A reference to the message placeholder
    * @return The status of the look up of the message information.
    * @see com.dratetro.dms.broker.IMessages#GetMessageInfo(com.dratetro.dms.utils.ConnectionID,
    *      com.dratetro.dms.utils.MessageID, com.dratetro.dms.utils.MessageInfo)
    */
   @Override
   public DMSResult GetMessageInfo( ConnectionID id, MessageID messageID, MessageInfo message )
   {
      DMSResult result = ValidatePrivileges(id, 5);

      if (result.equals(DMSResult.errNone))
      {
         int messageIndex = LookUpMessage(messageID, message);
         if (messageIndex != -1)
         {
            result = DMSResult.errNone;
         }
         else
         {
            result = DMSResult.errUnknownMessageID;
         }
      }
      return result;
   }

   /**
    * <code>DeleteMessage</code> is used to delete a message from the message queue by a client.
    * 
    * @param id The Id of the connection to authenticate.
    * @param messageID The message id of the message to delete.
    * @see com.dratetro.dms.broker.IMessages#DeleteMessage(com.dratetro.dms.utils.ConnectionID,
    *      com.dratetro.dms.utils.MessageID)
    */
   @Override
   public DMSResult DeleteMessage( ConnectionID id, MessageID messageID )
   {
      DMSResult result = ValidatePrivileges(id, 5);

      if (result.equals(DMSResult.errNone))
      {
         // Only the index is needed here, so no info object is filled.
         int index = LookUpMessage(messageID, null);
         if (index == -1)
         {
            result = DMSResult.errUnknownMessageID;
         }
         else
         {
            try
            {
               iStore.DeleteRecord(4, index);
            }
            catch (BrokerStoreException e)
            {
               Log("DeleteMessage", e);
               result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
            }
         }
      }
      return result;
   }

   /**
    * <code>ListProfiles</code> retrieves all of the profiles belonging to a specific service.
    * 
    * @param id The Id of the connection to authenticate.
    * @param serviceName The service to get the list of profiles for.
    * @param profiles A vector where the profile names for the service are returned.
    * @return The status of the profile list request.
    * @see com.dratetro.dms.broker.IProfiles#ListProfiles(ConnectionID, String, Vector)
    */
   @Override
   public synchronized DMSResult ListProfiles( ConnectionID id, String serviceName, Vector<String> profiles )
   {
      DMSResult result = ValidatePrivileges(id, 0);

      if (result.equals(DMSResult.errNone))
      {
         dbProfile criteria = null;
         // A null service name leaves criteria null, which lists the profiles of every service.
         if (serviceName != null)
         {
            criteria = new dbProfile();
            criteria.setServiceName(serviceName);
         }

         try
         {
            // only the name field of each profile is requested; the records are traversed in reverse
            dbProfile gname = new dbProfile();
            String[] submitFieldName = new String[1];
            // Only this one field is requested from GetRecordsNoDetails, which keeps the
            // per-record data small.
            submitFieldName[0] = gname.getFieldName(1);
            BrokerStoreRecord[] records =
               iStore.GetRecordsNoDetails(12, criteria, submitFieldName);
            if ((records != null) && (records.length > 0))
            {
               // The records are walked from last to first, so names come back in reverse store
               // order.
               for (int i = records.length - 1; i >= 0; i--)
               {
                  Profile lookedUpProfile = (Profile) records[i].GetXMLDoc();
                  if (lookedUpProfile != null)
                     profiles.addElement(lookedUpProfile.getName());
               }
            }
            else
            {
               result = DMSResult.errNoKnownProfiles;
            }
         }
         catch (BrokerStoreException e)
         {
            Log("ListProfiles", e);
            result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
         }
      }
      return result;
   }

   
   /**
    * <code>ListProfilesInfo</code> retrieves all of the profiles belonging to a specific service.
    * 
    * @param id The Id of the connection to authenticate.
    * @param serviceName The service to get the list of profiles for.
    * @param profiles A vector where the profiles for the service are returned.
    * @return The status of the profile list request.
    * @see com.dratetro.dms.broker.IProfiles#ListProfilesInfo(ConnectionID, String, Vector)
    */
   @Override
   public DMSResult ListProfilesInfo( ConnectionID id, String serviceName, Vector<Profile> profiles )
   {
      DMSResult result = ValidatePrivileges(id, 0);

      if (result.equals(DMSResult.errNone))
      {
         dbProfile criteria = null;
         if (serviceName != null)
         {
            criteria = new dbProfile();
            criteria.setServiceName(serviceName);
         }

         try
         {
            BrokerStoreRecord[] records =
               iStore.GetRecords(12, criteria, null);
            if ((records != null) && (records.length > 0))
            {
               for (int i = 0; i < records.length; i++)
               {
                  Profile lookedUpProfile = (Profile) records[i].GetXMLDoc();
                  if (lookedUpProfile != null)
                     profiles.addElement(lookedUpProfile);
               }
            }
            else
            {
               result = DMSResult.errNoKnownProfiles;
            }
         }
         catch (BrokerStoreException e)
         {
            Log("ListProfilesInfo", e);
            result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
         }
      }
      return result;
   }
   
   /**
    * <code>GetProfile</code> is used to request a profile from a service.
    * 
    * @param id The Id of the connection to authenticate.
    * @param serviceName The name of the profile's service.
    * @param profileName The name of the profile requested.
    * @param profile An empty object where the resultant profile is installed.
    * @return DMSResult status of the operation
    * @see com.dratetro.dms.broker.IProfiles#GetProfile(com.dratetro.dms.utils.ConnectionID, java.lang.String,
    *      java.lang.String, com.dratetro.dms.utils.Profile)
    */
   @Override
   public DMSResult GetProfile( ConnectionID id, String serviceName, String profileName, Profile profile )
   {
      DMSResult result = ValidatePrivileges(id, 0);

      if (result.equals(DMSResult.errNone))
      {
         // LookUpProfile fills the supplied profile; -1 means no profile with that service and
         // name.
         int index = LookUpProfile(serviceName, profileName, profile);
         if (index == -1)
         {
            result = DMSResult.errUnknownProfile;
         }
      }
      return result;
   }

   /**
    * <code>AddProfile</code> is used to add a new profile to the profile store for a service.
    * 
    * @param id The Id of the connection to authenticate.
    * @param serviceName The name of the profile's service.
    * @param profileName The name of the profile requested.
    * @param profile The profile to be added
    * @return The status of the add profile request.
    * @see com.dratetro.dms.broker.IProfiles#AddProfile(ConnectionID, String, String, Profile)
    */
   @Override
   public DMSResult AddProfile( ConnectionID id, String serviceName, String profileName, Profile profile )
   {
      DMSResult res = addProfileHelperWithLookup(id, serviceName, profileName, profile);
      // notify UI after the profile is stored into the database
      NotifyAllUIs(profile);
      return res;
   }

   /*
    * Asks the resolution retriever, if one is set, to fetch the resolution list using the credentials of the
    * given connection.
    */
   void getResolutionList( ConnectionID id )
   {
      // A null retriever disables resolution retrieval, resolution checks and FD lookup.
      s_logger.info("Broker.getResolutionList(" + id + "),retriever=" + retriever);
      if (retriever != null)
      {
         ConnectionInfo2 info2 = new ConnectionInfo2();
         LookUpConnection(id, info2);
         ConnectionInfo info = info2.getConnectionInfo();
         String username = info.getUserName();
         Password password = info.getPassword();
         // The host comes from the system property; when it is unset or empty,
         // retrieveJXDKResolutionList does nothing.
         String hostname = System.getProperty("com.dratetro.dms.broker.WorkgroupServerName");
         // The retriever is given the connection's credentials with the password unencrypted.
         retrieveJXDKResolutionList(hostname, username, password.getUnencryptedPassword());
      }
   }

   void retrieveJXDKResolutionList( String hostname, String username, String password )
   {
      s_logger.info("Broker.retrieveJXDKResolutionList(" + hostname + "," + username + ")");
      if ((retriever != null) && (hostname != null) && (hostname.length() > 0))
      {
         retriever.execute(hostname, username, password);
      }
   }

   /*
    * "Highest", "All" and "Lowest" are always accepted; any other resolution has to be known to the retriever.
    */
   boolean checkResolution( String res )
   {
      // The three keywords are accepted without consulting the retriever. res must not be null,
      // and any other value goes to the retriever, so retriever must be set.
      if (!res.equals("Highest") && !res.equals("All") && !res.equals("Lowest"))
      {
         return retriever.isKnownResolution(res);
      }
      return true;
   }

   private DMSResult addProfileHelperWithLookup( ConnectionID id, String serviceName, String profileName, Profile profile )
   {
      DMSResult result = ValidatePrivileges(id, 6);
      if (result.equals(DMSResult.errNone))
      {
         // check resolution
         getResolutionList(id);
         // step 1. lookup DB for duplicate profile
         Profile savedProfile = new Profile();
         // The index found here tells addProfileHelper whether to insert a new record (-1) or
         // update the existing one.
         int index = LookUpProfile(serviceName, profileName, savedProfile);
         // step 3. add db or replace db profile with the new one
         result = addProfileHelper(id, serviceName, profileName, profile, index);
      }
      return result;
   }

   /*
    * index is the record index of an already stored profile with the same name, or -1 if there is none
    */
   private DMSResult addProfileHelper( ConnectionID id, String serviceName, String profileName,
      Profile profile, int index)
   {
      DMSResult result = DMSResult.errNone;

      // A new profile takes the given service and profile names, overriding any names it already
      // carried.
      if (index == -1)
      {
         // step 3. create/enter new profile here
         ProfileWithFD pfd = new ProfileWithFD(profile);
         if (profile == null)
            profile = new Profile();
         profile.setServiceName(serviceName);
         profile.setName(profileName);
         /*
          * if the profile has no parameters, fill it with the input parameters of the service
          */
         if (profile.iParams.iList.size() == 0)
         {
            // get list of parameters we currently need for DMS
            ServiceParameterList pl = new ServiceParameterList();
            GetServiceInputParameterList(id, serviceName, pl);
            // take out mobid, mmCredentials and mob
            for (int k = 0; k < pl.size(); k++)
            {
               Parameter p = pl.elementAt(k);
               // Matching is case-insensitive, so "MobID" or "MOB" are removed as well.
               if ((p.getName().compareToIgnoreCase("mobid") == 0)
                  || (p.getName().compareToIgnoreCase("mmCredentials") == 0)
                  || (p.getName().compareToIgnoreCase("mob") == 0))
               {
                  // Removing element k shifts the next parameter into slot k, so k is stepped back
                  // to check that slot again. Without it, two excluded parameters in a row would
                  // leave the second one in the list.
                  pl.remove(k);
                  k--;
               }
            }
            // priority parameter
            Parameter p = new Parameter();
            p.setName("Priority");
            // Default priority given to every generated profile.
            p.setValue("50");
            pl.addElement(p);
            // step 2. set the profile sub job id of every parameter
            for (int k = 0; k < pl.size(); k++)
            {
               Parameter ptemp = pl.elementAt(k);
               // Every generated parameter, the added Priority included, is tied to sub-job "0".
               ptemp.setProfileSubJobID("0");
            }
            profile.setParameters(pl);
         }
         // otherwise look up file definitions for the TargetVideoQuality parameters
         else if (retriever != null)
         {
            ParameterList pList = profile.getParameters();
            // Returns null when every TargetVideoQuality value passes the check. On a failure the
            // record is still stored below, with whatever FDs were gathered before the failing
            // parameter.
            DMSResult r = calculateFD(id, pfd, pList);
            if (r != null)
            {
               s_logger.info("calculateFD failed and return " + r);
            }
         }
            try
            {
               // A profile with at least one FD collected is stored as the ProfileWithFD;
               // otherwise the plain profile record is written.
               if (pfd.getFDMap().size() > 0)
               {
                  iStore.AddRecord(12, pfd);
               }
               else
               {
                  iStore.AddRecord(12, profile);
               }
            }
            catch (BrokerStoreException e)
            {
              s_logger.log(Level.SEVERE, e.getMessage(), e);
               result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
            }
      }
      else
      {
         // An existing profile is updated in place, yet errProfileExists is still returned when
         // the update succeeds. Only a store failure replaces it, with the database error.
         result = DMSResult.errProfileExists;
         dbProfile dbsavedProfile = new dbProfile();
         dbsavedProfile.AddProvider(profile);
         try
         {
            iStore.UpdateRecord(12, index, dbsavedProfile);
         }
         catch (BrokerStoreException e)
         {
            Log("AddProfileHelper", e);
            result = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
         }
      }
      return result;
   }

   DMSResult calculateFD( ConnectionID id, ProfileWithFD pfd, ParameterList pList )
   {
      // Stays null on success; callers treat any non-null value as a failure. Evaluation stops at
      // the first resolution that fails checkResolution. For example, with two TargetVideoQuality
      // parameters where the second is unknown, pfd keeps the first one's FD and the result names
      // the second resolution.
      DMSResult result = null;
      for (int k = 0; k < pList.size(); k++)
      {
         Parameter p = pList.elementAt(k);
         if (p.getName().equals("TargetVideoQuality"))
         {
            String res = p.getValue();
            if (!checkResolution(res))
            {
               // The error text is built from the shared constant plus the rejected value, so each
               // failure yields a new DMSResult.
               result =
                  new DMSResult(errResolutionIsNotOnUniversalList + ", resolution specified is " + res);
               return result;
            }
            storeFD(pfd, p, res);
         }
      }
      return result;
   }

   void storeFD( ProfileWithFD pfd, Parameter p, String res )
   {
      if (retriever != null)
      {
         String subJobID = p.getProfileSubJobID();
         String fdJson = retriever.getFD(res);
         // An FD is recorded only when isAddrDefined accepts the retrieved value; otherwise the
         // parameter contributes nothing to pfd.
         if (isAddrDefined(fdJson))
         {
            // FDs are keyed by the parameter's profile sub-job ID.
            pfd.addFD(subJobID, fdJson);
            s_logger.info("storeFD on "+res+", subJobID="+subJobID+",fd="+fdJson);
         }
      }
   }

   public DMSResult UpdateProfiles( ConnectionID id, String serviceName, List<Profile> profileList )
   {
      DMSResult result = DMSResult.errNone;
      // The resolution list is fetched before the privilege check, so it runs even for a
      // connection that is then refused.
      getResolutionList(id);
      result = ValidatePrivileges(id, 6);
      if (result.equals(DMSResult.errNone))
      {
         for (Profile profile : profileList)
         {
            // Each iteration overwrites result, so only the last profile's outcome is returned and
            // earlier failures are lost. An empty list returns errNone.
            result = updateProfileHelper(id, serviceName, profile);
         }
      }
      return result;
   }
}
