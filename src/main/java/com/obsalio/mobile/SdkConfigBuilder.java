package com.obsalio.mobile;

/**
 * Builder for {@link SdkConfig}.
 */
public final class SdkConfigBuilder {

    String apiKey;
    String senderId;
    /**
     * Every flag starts false; only popups and crash reporting can be turned on through this builder.
     */
    boolean locationEnabled = false;
    boolean popupEnabled = false;
    boolean crashReportingEnabled = false;
    boolean inboxEnabled = false;
    Class targetClass;
    /**
     * Logging is off unless setLevel is called.
     */
    LogLevel level = LogLevel.NONE;

    /**
     * Instantiates a new Sdk config builder.
     *
     * @param apiKey the API key
     */
    public SdkConfigBuilder(String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * Sets the locationEnabled field to false.
     *
     * @return the sdk config builder
     */
    public final SdkConfigBuilder disableLocation() {
        this.locationEnabled = false;
        return this;
    }

    /**
     * Supports the control of the level field. Log level for SDK.
     *
     * @param level level
     * @return the sdk config builder
     */
    public final SdkConfigBuilder setLevel(LogLevel level) {
        this.level = level;
        return this;
    }

    /**
     * Supports the control of the targetClass field.
     *
     * @param targetClass targetClass
     * @return the sdk config builder
     */
    public final SdkConfigBuilder setTargetClass(Class targetClass) {
        this.targetClass = targetClass;
        return this;
    }

    /**
     * Supports the control of the senderId field.
     *
     * @param senderId GCM sender id
     * @return the sdk config builder
     */
    public final SdkConfigBuilder setSenderId(String senderId) {
        this.senderId = senderId;
        return this;
    }

    /**
     * Sets the popupEnabled field to true.
     *
     * @return the sdk config builder
     */
    public final SdkConfigBuilder enablePopup() {
        this.popupEnabled = true;
        return this;
    }

    /**
     * Sets the crashReportingEnabled field to true.
     *
     * @return the sdk config builder
     */
    public final SdkConfigBuilder enableCrashReporting() {
        this.crashReportingEnabled = true;
        return this;
    }

    /**
     * Sets the inboxEnabled field to false.
     *
     * @return the sdk config builder
     */
    public final SdkConfigBuilder disableInbox() {
        this.inboxEnabled = false;
        return this;
    }

    /**
     * Builds SdkConfig.
     *
     * @return the sdk config
     */
    public final SdkConfig build() {
        // Each call creates a new SdkConfig, which becomes the global one and resets the log
        // level.
        return new SdkConfig(this);
    }
}
