package com.obsalio.mobile;

/**
 * Builder for {@link SdkConfig}.
 */
public final class SdkConfigBuilder {

    String appName;
    String apiKey;
    /**
     * Every flag starts false; only flagD and flagE can be turned on through this builder.
     */
    boolean flagC = false;
    boolean flagD = false;
    boolean flagE = false;
    boolean flagF = false;
    Class targetClass;
    /**
     * Logging is off unless setLevel is called.
     */
    LogLevel level = LogLevel.NONE;

    /**
     * Instantiates a new Sdk config builder.
     *
     * @param appName the app name
     */
    public SdkConfigBuilder(String appName) {
        this.appName = appName;
    }

    /**
     * Sets the flagC field to false.
     *
     * @return the sdk config builder
     */
    public final SdkConfigBuilder disableFlagC() {
        this.flagC = false;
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
     * Supports the control of the apiKey field.
     *
     * @param apiKey API Key
     * @return the sdk config builder
     */
    public final SdkConfigBuilder setApiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    /**
     * Sets the flagD field to true.
     *
     * @return the sdk config builder
     */
    public final SdkConfigBuilder enableFlagD() {
        this.flagD = true;
        return this;
    }

    /**
     * Sets the flagE field to true.
     *
     * @return the sdk config builder
     */
    public final SdkConfigBuilder enableFlagE() {
        this.flagE = true;
        return this;
    }

    /**
     * Sets the flagF field to false.
     *
     * @return the sdk config builder
     */
    public final SdkConfigBuilder disableFlagF() {
        this.flagF = false;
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
