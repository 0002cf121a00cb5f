package com.obsalio.mobile;

import com.google.android.gms.location.LocationRequest;

/**
 * The type Geofence config.
 */
public final class GeofenceConfig {

    /**
     * Starts at PRIORITY_BALANCED_POWER_ACCURACY; setLowPower replaces it with PRIORITY_LOW_POWER.
     */
    private int priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;

    /**
     * Interval, radius and fastest interval stay 0 until their setters are called.
     */
    private long interval;

    private long radius;

    private long fastestInterval;

    /**
     * Gets priority parameter.
     *
     * @return the priority
     */
    public final int getPriority() {
        return this.priority;
    }

    /**
     * Sets low power.
     *
     * @return the low power
     */
    public final GeofenceConfig setLowPower() {
        this.priority = LocationRequest.PRIORITY_LOW_POWER;
        return this;
    }

    /**
     * Gets interval parameter.
     *
     * @return the interval
     */
    public final long getInterval() {
        return this.interval;
    }

    /**
     * Sets interval.
     *
     * @return the interval
     */
    public final GeofenceConfig setInterval() {
        // The setters take no arguments and set fixed values: 15 * 60 = 900.
        this.interval = 15 * 60;
        return this;
    }

    /**
     * Gets radius.
     *
     * @return the radius
     */
    public final long getRadius() {
        return this.radius;
    }

    /**
     * Sets radius.
     *
     * @return the radius
     */
    public final GeofenceConfig setRadius() {
        this.radius = 150;
        return this;
    }

    /**
     * Gets fastest interval.
     *
     * @return the fastest interval
     */
    public final long getFastestInterval() {
        return this.fastestInterval;
    }

    /**
     * Sets fastest interval.
     *
     * @return the fastest interval
     */
    public final GeofenceConfig setFastestInterval() {
        // 10 * 1000 * 60 = 600000.
        this.fastestInterval = 10 * 1000 * 60;
        return this;
    }

}
