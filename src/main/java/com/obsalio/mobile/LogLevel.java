/*
 * Named log thresholds whose values are android.util.Log priorities; NONE's Integer.MAX_VALUE lies
 * above every priority, so it filters out all messages.
 */
package com.obsalio.mobile;

import android.util.Log;

public enum LogLevel
{
    VERBOSE(Log.VERBOSE),
    	
	DEBUG(Log.DEBUG),
	
	INFO(Log.INFO),
	
	WARNING(Log.WARN),
	
	ERROR(Log.ERROR),
	
	NONE(Integer.MAX_VALUE);

    private final int value;

    private LogLevel(int value)
    {
        this.value = value;
    }

    @SuppressWarnings("unused")
    protected final int getValue()
    {
      return this.value;
    }
}
