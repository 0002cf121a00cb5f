package com.obsalio.mobile;

public enum LogLevel
{
    VERBOSE(2),
    	
	DEBUG(3),
	
	INFO(4),
	
	WARNING(5),
	
	ERROR(6),
	
	/**
	 * Higher than any Log priority, so no message passes the logLevel check.
	 */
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
