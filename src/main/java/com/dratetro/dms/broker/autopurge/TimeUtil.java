package com.dratetro.dms.broker.autopurge;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.commons.validator.routines.TimeValidator;

/**
 * Supporting methods for time date manipulation for Auto-Purge settings
 */

public class TimeUtil
{

    /**
     * Null gives false. Otherwise surrounding blanks are ignored, and the text must parse as a
     * time in the default locale's short style.
     */
    public static boolean isValidStartTime(String startTime)
    {

        boolean isValidTime = false;

        if (startTime == null)
        {
            return isValidTime;
        }

        Calendar cal = TimeValidator.getInstance().validate(startTime.trim());
        if (cal != null)
            isValidTime = true;
        return isValidTime;

    }


    /**
     * Null input throws NullPointerException on trim. Text in a bad format returns null.
     */
    public static Calendar computeEarliestAutoPurgeTime(String purgeStartTime)
    {
        Calendar cal_trigger = TimeValidator.getInstance().validate(purgeStartTime.trim());

        // if cal_trigger is null, that means the purgeStartTime is in bad format
        // and should be rejected
        if (cal_trigger == null)
        {
            return null;
        }

        Calendar cal_now = Calendar.getInstance();
        // Only the time of day comes from the input. The date is today's.
        int year = cal_now.get(Calendar.YEAR);
        int monthOfYear = cal_now.get(Calendar.MONTH);
        int dayOfMonth = cal_now.get(Calendar.DAY_OF_MONTH);

        // insert today's date into the trigger time so that comparing it with now
        // results in the same time today or, if already past, the next day
        cal_trigger.set(Calendar.YEAR,year);
        cal_trigger.set(Calendar.MONTH, monthOfYear);
        cal_trigger.set(Calendar.DAY_OF_MONTH,dayOfMonth);

        // if the trigger time is after now, the purge time should be today
        if (cal_trigger.after(cal_now))
        {
            return cal_trigger;
        }
        // Example: at 14:00 now, a trigger of 16:00 stays today, while 09:30 becomes tomorrow
        // 09:30. A trigger equal to now counts as past.
        cal_trigger.add(Calendar.DAY_OF_MONTH, 1);
        return cal_trigger;

    }

    /*
     *  Format the start time in a format accepted by the AutoPurge config handler
     */
    public static String  toAutoPurgeStartTime(long timeInMilliSecs)
    {
        Calendar cal  = Calendar.getInstance();
        cal.setTimeInMillis(timeInMilliSecs);
        // Uses the default locale's short time style, the same style TimeValidator parses by
        // default, so the result passes isValidStartTime. The date part is dropped.
        DateFormat df = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);
        return df.format(cal.getTime());
    }


}
