package com.dratetro.dms.broker.autopurge;

import com.dratetro.dms.broker.Broker;
import com.dratetro.dms.broker.GlobalBrokerCore;

import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The AutoPurgeIntervalScheduler is used to run a timer task at a user specified interval.
 * When the interval fires:
 *     1) Ensure that the user desires some category of job purge to take place
 *     2) Check that the Broker has at least as many jobs as the configured threshold
 *     3) Purge using the set of job categories selected by the user.
 */
public class AutoPurgeIntervalScheduler implements AutoPurgeHandler
{

    /**
     * Daemon timer, so a waiting purge never keeps the JVM alive. A cancelled Timer cannot take
     * new tasks, so ScheduleTimer replaces it after each cancel.
     */
    private Timer PurgeTimer = new Timer(true);
    private PurgeWorker PurgeTask = null;
    /**
     * This is the live system property set, so each run reads the configuration current when it
     * fires.
     */
    private Properties sysProp = System.getProperties();

    private static final Logger s_logger = Logger.getLogger(AutoPurgeIntervalScheduler.class.getPackage().getName());

    private AutoPurgeIntervalScheduler() { }

    /**
     * Task class that holds the actual logic for Purge Interval job execution
     */

    private class PurgeWorker  extends TimerTask
    {
        public void run ()
        {
            s_logger.info("IntervalAutoPurge running...");
            // Category bits: 2 completed, 4 error, 8 cancelled. Pending (1) is never set by this
            // scheduler.
            int purgemap = getPurgeMap();

            // With no category selected, the job count is not fetched at all.
            if (purgemap != 0)  // some flag is defined
            {
                int jobCountThreshold, jobCount;
                try
                {
                    jobCountThreshold = getJobCountThreshold();
                    jobCount = getJobCount();
                }
                catch (RuntimeException e)   // a bad threshold or a failed count skips this run only
                {
                    s_logger.log(Level.SEVERE, "IntervalAutoPurge - Job count not available. Skipping purge ...", e);
                    return;
                }
                // Strict less-than, so a count equal to the threshold purges. With threshold 500,
                // 500 jobs purge and 499 skip.
                if (jobCount < jobCountThreshold)  //job count below threshold; no purge will occur
                {
                    s_logger.info("IntervalAutoPurge - Job Count: " + jobCount +
                                  ", Threshold: " + jobCountThreshold +
                                  ", Threshold not met.  Skipping purge ..." );


                }
                else   // job count at or over the threshold
                {
                    s_logger.info("IntervalAutoPurge - Job Count: " + jobCount +
                                  ", Threshold: " + jobCountThreshold +
                                  ",  Purging " + getPurgeCategoryStringFromBitMap(purgemap) );

                    purgeJobs(purgemap);
                }
            }

        }

    }

    //--------------------------------------------------------------------------
    // get the current set of purge types
    //--------------------------------------------------------------------------
    protected int  getPurgeMap()
    {
        int purgemap = 0;

        // Boolean.valueOf gives false for a missing value or anything but "true" (any case), so
        // unset categories are left out.
        if (Boolean.valueOf(sysProp.getProperty("com.dratetro.dms.broker.jobs.autopurge.completed")).booleanValue())
        {
            purgemap |= 2 ;
        }

        if (Boolean.valueOf(sysProp.getProperty("com.dratetro.dms.broker.jobs.autopurge.error")).booleanValue())
        {
            purgemap |= 4 ;
        }

        if (Boolean.valueOf(sysProp.getProperty("com.dratetro.dms.broker.jobs.autopurge.cancelled")).booleanValue())
        {
            purgemap |= 8 ;
        }

        return purgemap;

    }

    // get job count threshold

    protected int getJobCountThreshold()
    {
        String jobCountString = (String)sysProp.get("com.dratetro.dms.broker.jobs.autopurge.job.count");
        // Throws NumberFormatException if the property is missing or not an integer.
        return Integer.parseInt( jobCountString) ;
    }

    //--------------------------------------------------------------------------
    // get the current number of jobs in the broker
    //--------------------------------------------------------------------------
    protected int getJobCount()
    {
        Broker broker = GlobalBrokerCore.getBroker();
        return broker.CountJobs();
    }


    //--------------------------------------------------------------------------
    //  perform the actual purge according to the input purgemap
    //--------------------------------------------------------------------------

    protected void purgeJobs(int  purgemap)
    {
        Broker broker = GlobalBrokerCore.getBroker();
        broker.PurgeJobs(null, null, purgemap);
    }

    /*
     *  For logging purpose,
     *  build the string of categories specified by the purge map
     */

    private String getPurgeCategoryStringFromBitMap(int purgemap)
    {
        java.lang.StringBuffer sb = new java.lang.StringBuffer("[") ;

        // A map of 0 returns "[NONE]". Bits other than 2, 4 and 8 are ignored, so a map of 1 gives
        // "[]".
        if (purgemap == 0)
        {
            return "[NONE]";
        }
        // Each category is written after a comma, so the text starts with "[,". A map of 6 lists
        // completed, then error.
        if ((purgemap & 2) == 2)
        {
            sb.append(",").append(AutoPurgeConfig.AutoPurgeSetting.COMPLETED );
        }

        if ((purgemap & 4) == 4)
        {
            sb.append(",").append(AutoPurgeConfig.AutoPurgeSetting.ERROR );
        }

        if ((purgemap & 8) == 8)
        {
            sb.append(",").append(AutoPurgeConfig.AutoPurgeSetting.CANCELLED );
        }

        sb.append("]") ;
        return sb.toString();
    }


    //--------------------------------------------------------
    //  getInstance
    //--------------------------------------------------------
    public static AutoPurgeHandler getInstance()
    {
        // Each call builds a new scheduler with its own timer. No instance is shared.
        return new AutoPurgeIntervalScheduler();
    }


    //--------------------------------------------------------
    //  ScheduleTimer, schedule a  timer for job purging
    //--------------------------------------------------------
    private  void ScheduleTimer(Boolean isChange)
    {
        //--------------------------------------------------------
        //  Cancel previous timer if the schedule is a change.
        //--------------------------------------------------------
        if (isChange)
        {
            s_logger.info("Cancelling previous IntervalAutoPurge...");
            // Cancelling also drops the scheduled task. If the interval is now disabled, nothing
            // is rescheduled and interval purging stops.
            PurgeTimer.cancel();
        }

        //--------------------------------------------------------
        //  Start a timer at the user specified interval only if explicitly enabled
        //--------------------------------------------------------
        if (Boolean.valueOf(sysProp.getProperty("com.dratetro.dms.broker.jobs.autopurge.interval.enabled")).booleanValue())
        {
            String purgeTime = (String) sysProp.get("com.dratetro.dms.broker.jobs.autopurge.interval.time");
            // The interval is in milliseconds. It must be positive or Timer.schedule throws
            // IllegalArgumentException. A missing value throws NumberFormatException.
            long newInterval = Long.parseLong(purgeTime);
            // On first scheduling, the field's timer is used with a new task. On a change, both
            // are replaced because a cancelled timer and an already scheduled task cannot be
            // reused.
            PurgeTimer = (isChange || PurgeTimer == null) ? new Timer(true) : PurgeTimer;
            PurgeTask = (isChange || PurgeTask == null) ? new PurgeWorker() : PurgeTask;

            // Integer division: 3600000 ms logs 60 minutes, and anything under 60000 ms logs 0.
            s_logger.info("Scheduling new IntervalAutoPurge to run every "  + newInterval/(1000*60) +  " minutes");
            // The first run comes one full interval after scheduling, not at once. Later runs are
            // spaced one interval from when the previous run actually ran.
            PurgeTimer.schedule(PurgeTask, newInterval,newInterval);
        }


    }

    //--------------------------------------------------------
    //  Methods from the AutoPurgeHandler interface
    //--------------------------------------------------------
    public void onConfigurationReady()
    {
        s_logger.info("Signaled ready for Interval Auto Purge...");
        // false keeps the timer made at construction instead of cancelling it.
        ScheduleTimer(false);

    }

    public void onConfigurationShutdown()
    {
        s_logger.info("Shutdown Signaled. Interval Auto Purge timer cancelled...");
        // After this the timer is dead. Only a configuration change creates a new one.
        PurgeTimer.cancel();

    }

    public void onConfigurationChange(List<String> changes)
    {
        s_logger.info("Auto Purge Configuration Change Signaled...");
        // true cancels the running timer before any new one is scheduled.
        ScheduleTimer(true);

    }




}
