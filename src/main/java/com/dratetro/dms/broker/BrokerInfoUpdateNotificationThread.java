package com.dratetro.dms.broker;

import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo2;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobStatus;
import com.dratetro.dms.utils.ProviderInfo;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.UserInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Publishes objects to  registered IUIUpdates (a.k.a. clients) that become
 * available from the Broker. Implemented with an infinite loop with a sleep
 * time for the notification interval. The default interval is 1 millisecond.
 * Sending to a client is performed by a separate notifier thread so that a
 * timeout can be enforced and an unresponsive client can be dropped without
 * blocking the publisher.
 * The publisher interval can be controlled with a runtime system property:
 * -Dcom.dratetro.dms.broker.ClientNotificationInterval="xxxx" where xxxx
 * is the interval in milliseconds. Setting it to zero will disable sleeping
 * between processing client events.
 */
public class BrokerInfoUpdateNotificationThread extends Thread
{
	//timeout in msec, sending to client, before giving up 
	public static final long NOTIFY_TIMEOUT_MSEC = 5 * 1000;
	
	//Job events go one queue and are cleared because  the latest state is the 
	//only one that matters and we don't want to flood clients with too many
	//events. 
	private ConcurrentLinkedQueue<Object> jobInfoUpdateQueue = new ConcurrentLinkedQueue<Object>();
	private ConcurrentLinkedQueue<Object> otherInfoUpdateQueue = new ConcurrentLinkedQueue<Object>();
	
	//hash map of Avid clients (including notification objects) registered
    private ConcurrentHashMap<String, uiListener> uiListeners = 
    	new ConcurrentHashMap<String, uiListener>();
    
    //Work queue for Notifier threads. Notifier Queue (Client, Event) pairs
    //which are taken by the Notifier threads and sent to the client.
    private BlockingQueue<NotificationPair> notifierQueue = new SynchronousQueue<NotificationPair>();
    private Thread notifier = new Thread(new NotifierThread(notifierQueue), "Client Notifier");
    
    private static final Logger s_logger =
    	Logger.getLogger(BrokerInfoUpdateNotificationThread.class.getPackage().getName());
    
    /**
     * The last pair handed to the notifier thread. It is only read and written on the publisher
     * thread.
     */
    private NotificationPair previousPair = null;
    
    private Broker broker = null;
    
    private Properties sysProp = System.getProperties();
    
    private long notificationTimeout = NOTIFY_TIMEOUT_MSEC;
    private long notificationInterval = 1;
    
    /** Control timing log message level. */
    private static final Level TIMING_LOG_LEVEL = Level.FINEST;
    
    /** Control event log message level in general. */
    private static final Level EVENT_LOG_LEVEL = Level.FINEST;
    
    //Registered client: connection id, address and callback
    private class uiListener
    {
    	public String cid_string = null;
    	public String ipaddress = null;
    	public String hostname = null;
    	public IUIUpdates iui = null;
    	
    	public String toString()
    	{
    		return new String("Client(" + cid_string + ") "+
    						  "Machine(" + ipaddress + ", " + hostname + ")");
    	}
    }
    
    //Start time and listener name for timing log messages
    private class LogTimer
    {
    	public long    startTime = 0;
    	public String  listenerName = "";
    }
    
    private class NotificationPair
    {
    	NotificationPair(uiListener listener, Object event)
    	{
    		this.listener = listener;
    		this.event = event;
    	}
    	
    	public uiListener listener = null;
    	public Object event = null;
    }
    
    //Thread to send notifications. Separate thread so we can enforce
    //a timeout. Timeouts can occur if a client is hung, very busy, or
    //has crashed and the call returned an exception after a default
    //timeout occured.
    private class NotifierThread implements Runnable
    {
    	private BlockingQueue<NotificationPair> queue = null;
    	public NotifierThread(BlockingQueue<NotificationPair> q)
    	{
    		queue = q;
    	}
    	
    	/*
    	 * Wait forever waiting on a notification pair. When it arrives
    	 * notify the client.
    	 */
		public void run()
		{
			boolean stop = false;
			NotificationPair pair = null;
			
			while(!stop)
			{
				try
				{
					// Any Throwable here ends this thread, including the interrupt sent when it is
					// replaced. notifyClient catches its own failures, so client errors alone do
					// not stop the loop.
					pair = queue.take(); 
			    	notifyClient(pair);
				}
				catch(Throwable t)
				{
					s_logger.severe("EXCEPTION: Notification to: "+
							   (pair==null?null:pair.listener) + ", ending thread." +
						       " Exception:\n" +
						       stack2String(t));
					stop = true;
				}
			}
		}
    }
    
    //Empty the event queue every 600 seconds to clear events that
    //may have gotten lost.
    private class EmptyQueueTimer
    {
    	//.START. Empty queue events to client
    	Timer timer = new Timer("EmptyQueueTimer",true); //daemon thread
    	
   	    public EmptyQueueTimer(int seconds)
	    {
		    // Multiplying by 1000L keeps the product a long. For 600 s that is 600000 ms, used
		    // both for the first delay and for the period.
		    timer.schedule(new EmptyQueueTask(),
		    	    	    seconds*1000L,	//...after delay of 'seconds' seconds
		    	    	    seconds*1000L);	//and reexecute every 'seconds' seconds
	    }
	
	    class EmptyQueueTask extends TimerTask
	    {
		    public void run()
		    {
		    	logEvent("EVENT - QUEUE TIMER: Clearing event queue.");
		    	// clear and add are two separate steps. A job event queued between them survives,
		    	// ahead of JobListChanged.
		    	jobInfoUpdateQueue.clear();
		    	logEvent("EVENT - QUEUE TIMER: Sending JobListChanged event to tell clients to refresh joblist");
		    	jobInfoUpdateQueue.add("JobListChanged");
		    }   
	    }
    }
    
	//////////////////////////////////////////////////////////////////////
	/*
	 * Create a queue and a thread to process the queue
	 */
	 ////////////////////////////////////////////////////////////////////////
	public BrokerInfoUpdateNotificationThread(Broker broker)
	{
		setName("Client Event Publisher");
		this.broker = broker;
		
		// Daemon, so a hung client call cannot keep the JVM alive.
		notifier.setDaemon(true);
		// Also sets notificationTimeout as a side effect. With no valid property the default of
		// 5000 ms is used.
		notificationTimeout = checkForUpdatedNotificationTimeout();
    	s_logger.warning("NOTIFICATION TIMEOUT set to: " +
    			notificationTimeout + "ms");

    	// Read once here, unlike the timeout. A value of 0 makes the loop run without pausing.
    	// Thread.sleep rejects negative values.
    	notificationInterval = getBrokerUpdateNotificationInterval();
	}
	 
	private LogTimer LogStartTime(String prefix, String name)
	{
		// Stays null when the timing level is not loggable, and LogIfPublishLatency then logs
		// nothing.
		LogTimer timer = null;
        if(s_logger.isLoggable(TIMING_LOG_LEVEL))
        {
        	timer = new LogTimer();
        	timer.startTime = System.currentTimeMillis();
        	timer.listenerName = name;
        	logTiming(prefix + ": Notifying Listener(" + timer.listenerName + ")");
        }
		return(timer);
	}
	
	private void LogIfPublishLatency(String prefix, LogTimer timer)
	{
		if(timer != null)
		{
			long endTime  = System.currentTimeMillis();
			long elapsedTime = endTime - timer.startTime;
			logTiming("TIMING - " + prefix + ": " + 
					  timer.listenerName + " Elapsed(" +
					  elapsedTime + "ms)");
		}
	}
	
	/****************************************************************
	 * Add a client to the table of registered clients
	 */
	public void addUiListener(IUIUpdates ui, String cid_string)
	{
		// A null id is ignored; nothing is registered or logged.
		if(cid_string != null)
		{
			uiListener uiL = new uiListener();
			uiL.cid_string = cid_string;
			uiL.iui = ui;
			
			//Need to add IP address of client so we can remove any subsequent
			//connections from broker map using any unique IP for the client
			//
			//see Broker.removeConnection()
			ConnectionInfo2 cinfo2 = new ConnectionInfo2();
			ConnectionID cid = new ConnectionID(cid_string);

			//Use the IP address that is used to set the +CID+ string if
			//it is present, else use the one in ConnectionInfo
			if(broker != null &&
			   broker.LookUpConnection(cid,cinfo2) != -1)
			{
				// A non-empty client IP is preferred over the machine IP from ConnectionInfo.
				if(cinfo2.getClientIP() != null && 
					cinfo2.getClientIP().length() > 0)
				{
					uiL.ipaddress = cinfo2.getClientIP();
				}
				else
					uiL.ipaddress = cinfo2.getConnectionInfo().getMachineIP();
				
				uiL.hostname = cinfo2.getConnectionInfo().getMachine();
			}
			
	    	logEvent("EVENT - addUiListener: " + uiL.toString());
			// The key is lowercased, so lookups ignore case. Adding the same id again replaces the
			// earlier listener.
			uiListeners.put(cid_string.toLowerCase(),uiL);
		}
	}
	
	/*******************************************************************
	 * Remove a client from the table of clients
	 */
	public boolean removeUiListener(String cid_string)
	{
		boolean success = false;
		
		if(cid_string != null)
		{
			// Lowercased to match the key used in addUiListener.
			String lowerCid = cid_string.toLowerCase();
			uiListener uiL = uiListeners.remove(lowerCid);
			success = (uiL!=null);
		    logEvent("EVENT - removeUiListener: " + 
					(uiL==null?cid_string : uiL.toString()));
			
		}
		else
		    logEvent("EVENT - removeUiListener: " + cid_string);
		
		return(success);
	}
	
	public int numUiListeners()
	{
		return uiListeners.size();
	}
	
	/*
	 * When a client is hanging we can remove it's CID string and other
	 * CID strings from the broker when we forcibly remove it.
	 */
	private void removeMainConnectionFromBrokerMap(uiListener uiL)
	{
		//Try to remove any connections with IP address which might
		//be the CID created for the main connection. Look for CID
		//strings with the same prefix when there is a failure
		//connecting to the client.
		if(broker != null && uiL != null)
		{
			// Passes the id as originally registered, not lowercased.
			ConnectionInfo2 ci = broker.removeConnection(uiL.cid_string);
			if(ci != null)
				s_logger.info("Forcibly Disconnecting: " + 
					          uiL.toString());
		}
	}
	
	//////////////////////////////////////////////////////////////////////
	/*
	 * Add the update object to the events queue. 
	 */
	 ////////////////////////////////////////////////////////////////////////
	public void addInfoUpdateToQueue(Object infoUpdate)
	{
		printEvent("EVENT - QUEUE: ",infoUpdate);
		// printEvent runs first and tolerates null. Null events are then dropped.
		if(infoUpdate != null)
		{
			// JobInfo and JobListChanged go to the job queue, which can be cleared. Everything
			// else is never cleared.
			if (isJobEvent(infoUpdate))
				jobInfoUpdateQueue.add(infoUpdate);
			else
				otherInfoUpdateQueue.add(infoUpdate);
		}
	}
	
	 private void logTiming(String msg)
	 {
	 	s_logger.log(TIMING_LOG_LEVEL, msg);
	 }
	 
	 private void logEvent(String msg)
	 {
	 	s_logger.log(EVENT_LOG_LEVEL, msg);
	 }
	 
	/*
	 * Print DMS event information (job status, provider info, etc.)
	 */	
	private void printEvent(String prefix, Object info)
	{
		//log some info about the event at the event log level
		if(info != null)
		{
			if (info instanceof JobInfo)
			{
				JobInfo evt = (JobInfo)info;
				JobStatus stat = evt.getJobStatus();
				logEvent(prefix + "JobInfo(" + evt.getID() +
						", " + evt.getName() +
						", " + evt.getStateName() +
						", " + (stat!=null ? stat.getPercentDone() : "None" ) +
						")");
			}
			else if (info instanceof ProviderInfo)
			{
				ProviderInfo evt = (ProviderInfo)info;
				logEvent(prefix + "ProviderInfo(" + evt.getProviderName() + 
										", " + evt.getConnectedString() + ")");				
			}
			else if (info instanceof ServiceInfo)
			{
				ServiceInfo evt = (ServiceInfo)info;
				logEvent(prefix + "ServiceInfo(" + evt.getUIName() + ")");				
			}
			else if (info instanceof UserInfo)
			{
				UserInfo evt = (UserInfo)info;
				logEvent(prefix + "UserInfo(" + evt.getUserName() + ")");				
			}
			else if (info instanceof String)
			{
				String s = (String)info;
				if(0 == s.compareTo("JobListChanged"))
				{
					logEvent(prefix + "JobListChanged");
				}
			}
		}
	}
	
	/*
	 * How many events are in the update queue
	 */
	public int numInfoUpdatesInQueue()
	{
		// Counts only the job queue; events in otherInfoUpdateQueue are not included.
		return jobInfoUpdateQueue.size();
	}
	
	/*
	 * Check for system property to overide default interval between
	 * sending out client events. 
	 */
	private long getBrokerUpdateNotificationInterval()
	{
    	String sInterval = System.getProperty("com.dratetro.dms.broker.ClientNotificationInterval");
    	long interval = 1;
    	
    	try
    	{
    		// A missing, empty or unparsable value keeps the 1 ms default, and no message is
    		// logged.
    		if(sInterval != null && sInterval.length() > 0)
    		{
    			interval = Long.parseLong(sInterval);
    	    	s_logger.warning("NOTIFICATION INTERVAL changed to: " +
    	    			interval + "ms");
    		}
    	}
    	catch (Throwable error)
    	{
    	}
    	
    	return(interval);
	}
		
    /////////////////////////////////////////////////////////////////////////
	/*
	 * Thread Loop that messages all registered IUIUpdates (clients). Events
	 * are kept in two Queues (job events and other events), which are read
	 * alternately so that neither queue starves the other.
	 */
    //////////////////////////////////////////////////////////////////////////
	public void run(){
		// Clears the job queue every 600 s and queues JobListChanged. The timer thread is a
		// daemon.
		new EmptyQueueTimer(10*60);
		notifier.start();
		Queue<Object> q1 = jobInfoUpdateQueue;
		Queue<Object> q2 = otherInfoUpdateQueue;
		
		while (true)
		{
			try {
				//sleep for the notification interval in milliseconds
				sleep(notificationInterval);
			} 
			catch (InterruptedException e) {
				s_logger.severe("EXCEPTION: Client Event Publisher Thread was interrupted: \n" +
						stack2String(e));
			}
			try
			{
				Object info = null;
				/* Note: we create a loop in case q1 is the empty 
				* queue and q2 is full of objects. Then q2 could
				* starve.
				*/
				do{
					// The timeout property is re-read before every event, so System.setProperty
					// can change it at runtime. If the property is missing or not a number, the
					// field keeps its last parsed value.
					checkForUpdatedNotificationTimeout();
					
					//take the next event from the current queue, or from the
					//alternate queue if the current one is empty
					info = getQueuedEvent(q1, q2);
					
					//Handle removal of stale events. e.g. JobListChanged occurred, don't
					//send queued job events
					if(isJobListChangedEvent(info))
					{
						logEvent("EVENT - Clearing notification queue, JobListChanged event occurred.");
						jobInfoUpdateQueue.clear();
					}

					if(info != null)
						notifyAllClients(info, notificationTimeout);

					//swap to alternate queue
					Queue<Object> tmpQ = q1;
					q1 = q2;
					q2 = tmpQ;

				} while (info != null);
			}
			catch(Exception e)
			{
				s_logger.severe("EXCEPTION: Client Event Publisher Thread caught exception: \n" +
								stack2String(e));
			}
		}//.END. while(true)
	}
	
	private Object getQueuedEvent(Queue<Object> firstQ, Queue<Object> secondQ)
	{
		Object info = null;
		
		if((info = firstQ.poll()) == null)
			info = secondQ.poll();
	
		return(info);
	}
	
	private long checkForUpdatedNotificationTimeout()
	{
    	String sTimeout = System.getProperty("com.dratetro.dms.broker.ClientNotificationTimeout");
    	long timeout = NOTIFY_TIMEOUT_MSEC;
    	
    	try
    	{
    		timeout = Long.parseLong(sTimeout);
    		if(timeout != notificationTimeout)
    		{
    			notificationTimeout = timeout;
    	    	s_logger.warning("NOTIFICATION TIMEOUT changed to: " +
    	    			notificationTimeout + "ms");
    		}
    	}
    	catch (Throwable error)
    	{
    	}
    	
    	return(timeout);
	}

	private boolean isJobListChangedEvent(Object info)
	{
		boolean isEvent = false;

		if (info instanceof String)
		{
			String s = (String)info;
			if(0 == s.compareTo("JobListChanged"))
			{
				isEvent = true;
			}
		}
		
		return(isEvent);
	}
	
	private boolean isJobEvent(Object info)
	{
		boolean isEvent = false;
		//DMS jobs (status etc)
		if(info instanceof JobInfo)
		{
			isEvent = true;
		}
		//There is a JobListChanged event which means ALL previous events are invalid
		else if(isJobListChangedEvent(info))
		{
			isEvent = true;
		}
		
		return(isEvent);
	}

	/*
	 * Publish an event to an array of client listener objects.
	 */
	private void notifyAllClients(Object info, long timeout)
	{
		// ConcurrentHashMap iterators do not throw ConcurrentModificationException, so
		// removeUiListener may run during this loop, from here or from the notifier thread.
		Collection c = uiListeners.values();
		Iterator i = c.iterator();
		
		printEvent("EVENT - PUBLISH("+c.size() + "): ",info);
		while(i.hasNext())
		{
			uiListener uiL = (uiListener)i.next();
			NotificationPair pair = new NotificationPair(uiL,info);
			// A false result points at previousPair's client, not the current one: that client has
			// not finished its call within the timeout. previousPair carries over between calls,
			// so it may belong to an earlier event.
			if(!publishEventAndInterruptPreviousNotificationIfTimeout(pair,timeout) &&
			   previousPair != null)
			{			
				//The previous notification did not complete within the timeout,
				//so the client it was sent to is removed.
				s_logger.info("NOTIFICATION TIMEOUT: Removing connections for: " +
										previousPair.listener.toString());
				removeUiListener(previousPair.listener.cid_string);
				removeMainConnectionFromBrokerMap(previousPair.listener);
			}
			// Remember which pair the notifier got last, so the next timeout can be charged to the
			// right client.
			previousPair = pair;
		}
	}
	
	//send this event pair to the Notification thread for client notification
	private boolean publishEventAndInterruptPreviousNotificationIfTimeout(
												NotificationPair pair,
												long timeout)
	{
		boolean succeeded = true;

		try
		{
			// notifierQueue is a SynchronousQueue, so this offer succeeds only once the notifier
			// thread is waiting in take(), which happens after its previous client call has
			// returned. A timeout here therefore means the previous notification is still running,
			// not this one.
			if(!notifierQueue.offer(pair, timeout, TimeUnit.MILLISECONDS))
			{
				// The replacement thread may not be in take() yet, so the plain offer below can
				// return false. In that case this client misses this event, with no wait.
				killNotificationThreadAndCreateNewOne();
				//offer the event to the new notifier thread without waiting;
				//if it is not ready the event is dropped for this client.
				notifierQueue.offer(pair);
				succeeded = false;
			}
		}
		catch(Throwable t)
		{
			s_logger.severe("EXCEPTION: Notification to: " +
		       		   pair.listener.toString() + ", FAILED: " +
		       		   t.getLocalizedMessage() + "\n" +
		       		   stack2String(t));
			
			killNotificationThreadAndCreateNewOne();
			succeeded = false;
		}
		
		return(succeeded);
	}
	
	/*
	 * For timeouts
	 */
	private void killNotificationThreadAndCreateNewOne()
	{
		//Notification of previous failed, not responding within the timeout.
		//In order for new notifications to recover the Notifier thread
		//needs to be killed and a new one started.
		s_logger.info("Notification Timeout on previous notification, Killing notification Thread(" +
						   notifier.getId() + ") and starting new one.");
		// The interrupt surfaces as InterruptedException when the old thread reaches take(), which
		// ends its loop. The old reference is dropped either way.
		notifier.interrupt();
		
		notifier = new Thread(new NotifierThread(notifierQueue), "Client Notifier");
		notifier.setDaemon(true);
		notifier.start();
	}
	
	/*
	 * Sends one event to one client. When the remote call fails, the client
	 * is removed from the notification table and from the broker's
	 * connections.
	 */
	private boolean notifyClient(NotificationPair pair)
	{
		boolean succeeded = true;
		Object info = pair.event;
		IUIUpdates ui = pair.listener.iui;
		uiListener uiL = pair.listener;
		LogTimer timerec = LogStartTime("EVENT - NOTIFY", uiL.toString());
											 
		// addUiListener accepts a null callback, so a client can be registered but unreachable.
		if(ui != null)
		{
			try
			{
				if (info instanceof JobInfo)
				{
					ui.OnJobInfoUpdate((JobInfo)info);
				}
				else if (info instanceof ProviderInfo)
				{
					ui.OnProviderInfoUpdate((ProviderInfo)info);				
				}
				else if (info instanceof ServiceInfo)
				{
					ui.OnServiceInfoUpdate((ServiceInfo)info);				
				}
				else if (info instanceof UserInfo)
				{
					ui.OnUserInfoUpdate((UserInfo)info);				
				}
				else if (info instanceof String)
				{
					String s = (String)info;
					// Other strings and unknown event types reach no callback. Only unknown types
					// return false.
					if(0 == s.compareTo("JobListChanged"))
					{
						ui.OnJobListChanged();
					}
				}
				else
				{
					succeeded = false;
				}
			}
			//most likely that clients fails to respond
			catch(RemoteException ce)
			{
				s_logger.severe("EXCEPTION: Notification to: " +
			       		   uiL.toString() + ", FAILED: " +
			       		   ce.getLocalizedMessage() + "\n" +
			       		   stack2String(ce));
				
				//Note: CID also needs to be removed. The client ID string will not
				//be setup again, but don't try calling it back
				removeUiListener(uiL.cid_string);
				removeMainConnectionFromBrokerMap(uiL);
				succeeded = false;
			}
			catch(Throwable t)
			{
				s_logger.severe("ERROR: Notification to: " +
			       		   uiL.toString() + ", FAILED: " +
			       		   t.getLocalizedMessage() + "\n" +
			       		   stack2String(t));
				succeeded = false;
			}
		}//.END. if(ui!=null)
		else
		{
			s_logger.info("Notification to: " +
	       		   uiL.toString() + ", UI listener not registered!");
			succeeded = false;
		}
		
		LogIfPublishLatency("NOTIFY", timerec);
		return(succeeded);
	}
	
	/**
	 * Format stack traces as Strings.
	 */
	private static String stack2String(Throwable t)
	{
		String s = "Stack Unavailable";
		try
		{
			StringWriter sw = new StringWriter();
    		PrintWriter pw = new PrintWriter(sw);
    		t.printStackTrace(pw);
    		s = sw.toString();
		}
		catch(Throwable error)
		{
		}
		return(s);
	}
}
