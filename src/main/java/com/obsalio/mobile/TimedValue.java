/*
 * Pairs a name with a long time value, both set at construction.
 */
package com.obsalio.mobile;

final class TimedValue
{
    private String name;
    private Long value;

    public TimedValue(String name,long time)
    {
        this.name = name;
        this.value = time;
    }
}
