package com.obsalio.mobile;

/**
 * Provides fields for using in SDK settings.
 */
public final class SdkConfig {

    /**
     * A config with an empty app name exists from class load, so getInstance never returns null.
     */
    private static SdkConfig instance = new SdkConfigBuilder("").build();

    private String appKey;
    private String appSecret;
    private boolean locationEnabled = false;
    private boolean popupEnabled = false;
    private boolean crashReportingEnabled = false;
    private boolean inboxEnabled = false;
    private Class targetClass;
    private Boolean integrated = false;

    /**
     * appKey comes from appName and appSecret from apiKey.
     */
    SdkConfig(SdkConfigBuilder builder) {
        this.appKey = builder.appName;
        this.appSecret = builder.apiKey;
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
     * Gets app key.
     *
     * @return the app key
     */
    public final String getAppKey() {
        return appKey;
    }

    /**
     * Gets app secret.
     *
     * @return the app secret
     */
    public final String getAppSecret() {
        return appSecret;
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
