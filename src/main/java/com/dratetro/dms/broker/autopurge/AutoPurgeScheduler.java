/*
 * Schedules a daily job purge on a daemon timer and moves that schedule whenever the auto-purge
 * configuration is signalled as ready, changed or shut down. When the timer fires, the worker
 * reads the category flags from the system properties, packs them into a bitmask and passes it to
 * the broker's purge with no user or service filter. The properties are read at each run, so flag
 * changes take effect on the next run without rescheduling.
 */
package com.dratetro.dms.broker.autopurge;

import com.dratetro.dms.broker.Broker;
import com.dratetro.dms.broker.GlobalBrokerCore;

import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

public class AutoPurgeScheduler implements AutoPurgeHandler
{

    /**
     * Daemon timer, so a pending purge never keeps the JVM alive; it is replaced after each
     * configuration change because a cancelled Timer accepts no further tasks.
     */
    private Timer PurgeTimer = new Timer(true);
    private Properties sysProp = System.getProperties();

    private static final Logger s_logger = Logger.getLogger(AutoPurgeScheduler.class.getPackage().getName());

    private AutoPurgeScheduler() { }

    /**
     * Task class that holds the actual logic for the AutoPurge job execution
     */

    private class PurgeWorker  extends TimerTask
    {
        public void run ()
        {
            s_logger.info("AutoPurge being executed...");
            // Bit values are pending 1, completed 2, error 4, cancelled 8; with only completed and
            // error set to "true" the mask is 2 | 4 = 6.
            int purgemap = 0;
            if ( Boolean.valueOf(sysProp.getProperty("com.dratetro.dms.broker.jobs.autopurge.pending")).booleanValue())
            {
                purgemap |= 1 ;
            }
            if ( Boolean.valueOf(sysProp.getProperty("com.dratetro.dms.broker.jobs.autopurge.completed")).booleanValue())
            {
                purgemap |= 2 ;
            }
            if ( Boolean.valueOf(sysProp.getProperty("com.dratetro.dms.broker.jobs.autopurge.error")).booleanValue())
            {
                purgemap |= 4 ;
            }
            if ( Boolean.valueOf(sysProp.getProperty("com.dratetro.dms.broker.jobs.autopurge.cancelled")).booleanValue())
            {
                purgemap |= 8;
            }
            // Both filters are null, so the purge is not narrowed to any user or service.
            String user = null;
            String service = null;
            Broker myBroker = GlobalBrokerCore.getBroker();
            myBroker.PurgeJobs(user,service,purgemap);
        }
    }


    public static AutoPurgeHandler getInstance()
    {
        return new AutoPurgeScheduler();
    }


    private  void ScheduleTimer(Boolean isChange)
    {
        // Cancelling also drops any task still queued on the old timer; if auto-purge is now
        // disabled, no new timer is created and nothing runs.
        if (isChange)
        {
            s_logger.info("Cancelling previous AutoPurge...");
            PurgeTimer.cancel();
        }

        if ( Boolean.valueOf(sysProp.getProperty("com.dratetro.dms.broker.jobs.autopurge.enabled")).booleanValue())
        {
            s_logger.info("Scheduling new AutoPurge...");

            // The start time is stored as epoch milliseconds, so a missing or non-numeric value
            // makes Long.parseLong throw NumberFormatException.
            String purgeTime = (String)sysProp.get("com.dratetro.dms.broker.jobs.autopurge.start.time");
            Calendar purgeStartTimeCal = Calendar.getInstance();
            purgeStartTimeCal.setTimeInMillis(Long.parseLong(purgeTime));
            // Without a change, the existing timer is reused, so it must not have been cancelled
            // before, as Timer.schedule then throws IllegalStateException.
            if (isChange)
            {
                PurgeTimer = new Timer(true);
            }
            // repeat once a day
            PurgeTimer.schedule(new PurgeWorker(), purgeStartTimeCal.getTime(), 86400000L);
        }
    }

    public void onConfigurationReady()
    {
        s_logger.info("Signaled ready for Auto Purge...");
        ScheduleTimer(false);

    }

    public void onConfigurationShutdown()
    {
        s_logger.info("Shutdown Signaled. Auto Purge timer cancelled...");
        PurgeTimer.cancel();

    }

    public void onConfigurationChange(List<String> changes)
    {
        s_logger.info("Auto Purge Configuration Change Signaled...");
        ScheduleTimer(true);

    }




}
