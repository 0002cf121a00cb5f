package com.obsalio.mobile;

/**
 * Provides fields for using in SDK settings.
 */
public final class SdkConfig {

    /**
     * A config with an empty API key exists from class load, so getInstance never returns null.
     */
    private static SdkConfig instance = new SdkConfigBuilder("").build();

    private String apiKey;
    private String senderId;
    private boolean locationEnabled = false;
    private boolean popupEnabled = false;
    private boolean crashReportingEnabled = false;
    private boolean inboxEnabled = false;
    private Class targetClass;
    private Boolean integrated = false;

    /**
     * Takes the API key, the GCM sender id and the flags from the builder.
     */
    SdkConfig(SdkConfigBuilder builder) {
        this.apiKey = builder.apiKey;
        this.senderId = builder.senderId;
        this.locationEnabled = builder.locationEnabled;
        this.popupEnabled = builder.popupEnabled;
        this.crashReportingEnabled = builder.crashReportingEnabled;
        this.targetClass = builder.targetClass;
        this.inboxEnabled = builder.inboxEnabled;
        // Building a config also sets the global log level, NONE unless the builder changed it.
        Logger.setLogLevel(builder.level.getValue());
        // Every construction replaces the shared instance, so the most recently built config wins.
        SdkConfig.instance = this;
    }

    /**
     * Returns instance of SdkConfig.
     *
     * @return SdkConfig instance
     */
    protected static SdkConfig getInstance() {
        return instance;
    }

    /**
     * Supports the control of Integrated state.
     *
     * @param integrated contains state
     */
    protected final void setIntegrated(Boolean integrated) {
        this.integrated = integrated;
    }

    /**
     * Gets inbox state.
     *
     * @return the inbox state
     */
    public final boolean isInboxEnabled() {
        return this.inboxEnabled;
    }

    /**
     * Gets API key.
     *
     * @return the API key
     */
    public final String getApiKey() {
        return apiKey;
    }

    /**
     * Gets GCM sender id.
     *
     * @return the sender id
     */
    public final String getSenderId() {
        return senderId;
    }

    /**
     * Gets location state.
     *
     * @return the location state
     */
    public final boolean isLocationEnabled() {
        return locationEnabled;
    }

    /**
     * Gets popup state.
     *
     * @return the popup state
     */
    public final boolean isPopupEnabled() {
        return popupEnabled;
    }

    /**
     * Gets crash reporting state.
     *
     * @return the crash reporting state
     */
    public final boolean isCrashReportingEnabled() {
        return crashReportingEnabled;
    }

    /**
     * Gets target class.
     *
     * @return the target class
     */
    public final Class getTargetClass() {
        return targetClass;
    }

    /**
     * Get integrated state.
     *
     * @return integrated state
     */
    protected final Boolean getIntegrated() {
        return this.integrated;
    }
}
