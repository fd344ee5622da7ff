/*
 * Collects provider notifications, each a provider name and a reason code, into a shared queue
 * from any caller thread. This thread wakes every interval and drains the queue, calling notify on
 * the Notifiable registered under that provider name. Registration and lookup both lowercase the
 * name, so matching ignores case. A failure while notifying one provider is logged, and the loop
 * goes on to the next queued item.
 */
package com.dratetro.dms.broker;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**************************************************************************
 * Queues provider notifications and delivers them to the registered
 * providers from a separate thread.
 */

public class BrokerProviderNotificationThread  extends Thread
{
    
    private static final Level EVENT_LOG_LEVEL = Level.INFO;
   	
	/**
	 * One queued notification. Reasons 1 to 3 have log labels; any other code is still passed to
	 * the provider.
	 */
	private class ProviderNotificationObject
	{
		String sProviderName="";
		int nReason=0;
	}
	
	
	private class providerListener
	{
		Notifiable n = null;
		String cid_string = null;
	}
    	
    private static final Logger s_logger =
    	Logger.getLogger(BrokerProviderNotificationThread.class.getPackage().getName());
    
        
    /**
     * Holds only ProviderNotificationObject entries, since run casts every polled element to that
     * type.
     */
    private  ConcurrentLinkedQueue<Object> QueueProviderNotifications = new ConcurrentLinkedQueue<Object>();
    
    
    //hash map of registered providers (including notification objects)
    private ConcurrentHashMap<String, providerListener> providerListeners = 
    	new ConcurrentHashMap<String, providerListener>();
    

    private long 	 notificationInterval = 1000;
    
    /**
     * A missing or empty property keeps 1000 ms. An unparseable value is swallowed, and 1000 ms
     * stays because the assignment only happens after a successful parse; for example "250" gives
     * 250.
     */
    private long getBrokerProviderNotificationInterval()
	{
    	String sInterval = System.getProperty("com.dratetro.dms.broker.ProviderNotificationInterval");
    	long interval = 1000;
    	
    	try
    	{
    		if(sInterval != null && sInterval.length() > 0)
    		{
    			interval = Long.parseLong(sInterval);
    	    	s_logger.warning("Provider Notification INTERVAL changed to: " +
    	    			interval + "ms");
    		}
    	}
    	catch (Throwable error)
    	{
    	}
    	
    	return(interval);
	}

    
	//////////////////////////////////////////////////////////////////////
	/*
	 * Create a queue and a thread to process the queue
	 */
	 ////////////////////////////////////////////////////////////////////////
	public BrokerProviderNotificationThread()
	{
		setName("Provider Event Publisher");
		// Read once here, so changing the property later has no effect on a running instance.
		notificationInterval = getBrokerProviderNotificationInterval();
	}
	
	/****************************************************************
	 * Add a Provider to the table of registered Providers
	 */
	public void addProviderListener(Notifiable n, String name, String cid_string)
	{
		s_logger.log(EVENT_LOG_LEVEL,"BrokerProviderNotificationThread - addProviderListener: " + name);
		
		// A null name is ignored. A repeated name, in any case, replaces the earlier listener.
		if(name != null)
		{
			providerListener pL = new providerListener();
			pL.n = n;
			pL.cid_string = cid_string;
			providerListeners.put(name.toLowerCase(),pL);
		}
	}
	
	/*******************************************************************
	 * Remove a Provider from the table of Providers
	 */
	public boolean removeProviderListener(String name)
	{
		boolean success = false;
		
		s_logger.log(EVENT_LOG_LEVEL,"BrokerProviderNotificationThread - removeProviderListener: " + name);
		
		if(name != null)
		{
			// Lowercased to match the key stored by addProviderListener.
			String lowerName = name.toLowerCase();
			providerListener pL = providerListeners.remove(lowerName);
			success = (pL!=null);			
		}
	
		
		return(success);
	}
	
	public int numProviderListeners()
	{
		return providerListeners.size();
	}
	
	//////////////////////////////////////////////////////////////////////
	/*
	 * Add the update object to the events queue. 
	 */
	 ////////////////////////////////////////////////////////////////////////
	public void addProviderNotificationToQueue(String sProviderName, int nReason)
	{
		// A null provider name is queued as is; later, toLowerCase in run throws, and the per-item
		// catch logs it.
		ProviderNotificationObject p = new ProviderNotificationObject();
		p.sProviderName = sProviderName;
		p.nReason = nReason;
		
		QueueProviderNotifications.add(p);
		s_logger.info("BrokerProviderNotificationThread::addProviderNotificationToQueue QueueProviderNotifications.size()=" + QueueProviderNotifications.size() + ",p.name=" + sProviderName + ",reason=" + nReason);
	}
	
    /////////////////////////////////////////////////////////////////////////
	/*
	 * Thread Loop.
	 * 
	 */
    //////////////////////////////////////////////////////////////////////////
	public void run(){


		// The loop never exits. An interrupt during sleep is only logged, and processing
		// continues.
		while (true)
		{
			try {
				
				//sleep for the notification interval in milliseconds
				sleep(notificationInterval);
			} 
			catch (InterruptedException e) {
				s_logger.severe("EXCEPTION: Provider Event Publisher Thread was interrupted: \n" +
						stack2String(e));
			}
			try
			{
				
				Object info = null;
				// Drains until poll returns null, so items added while draining are delivered in
				// the same pass.
				while ((info = QueueProviderNotifications.poll())!=null)
				{
					ProviderNotificationObject p = (ProviderNotificationObject) info;
					int nReason = p.nReason;
					String sProviderName = p.sProviderName;
					
					providerListener pL = null;

					// The per-item try keeps one failing provider from dropping the rest of the
					// queued batch.
					try{
						s_logger.info("BrokerProviderNotificationThread::poll, reason=" +nReason +",providerName="+ sProviderName );
						
						pL = providerListeners.get(sProviderName.toLowerCase());
						Notifiable n = (pL == null ? null : pL.n);

						if(n != null)
						{
							StringBuffer s = new StringBuffer("Notify Provider ");
							s.append(sProviderName);
							// The reason only builds the log text; the provider receives the raw
							// code unchanged.
							switch (nReason) {
							case 1: //new job
								s.append(" :New Job");
								break;
							case 2: //cancel job
								s.append(" :Cancel Job");
								break;
							case 3: //job queued again
								s.append(" :Job queued - restarted");
								break;
							default:
								s.append(" : reason unknown");
								break;
							}
							s_logger.info("BrokerProviderNotificationThread::run " + s);
							long startTime = System.currentTimeMillis();
							// The call runs on this thread, so a slow provider delays every
							// notification queued behind it.
							n.notify(nReason);
							
							long endTime = System.currentTimeMillis();
							s_logger.info("BrokerProviderNotificationThread::run "+ s + " succeeded in " + (endTime - startTime) + " ms");

						}else{
							s_logger.info("BrokerProviderNotificationThread::run no provider found to notify");
						}

					}
					catch(Throwable t)
					{
						s_logger.severe("EXCEPTION: Provider Event Publisher Thread: " +
								sProviderName + ":\n" +
							stack2String(t));
					}
				}
			}
			catch(Throwable t)
			{
				//this should never occur
				s_logger.severe("EXCEPTION: Provider Event Publisher:\n" +
								stack2String(t));
			}
			
		}
	}
		
		
	/**
	 * Format stack traces as Strings.
	 */
	private static String stack2String(Throwable t)
	{
		// Returned if printing the stack trace itself fails.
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
