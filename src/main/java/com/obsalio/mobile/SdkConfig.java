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
    private boolean flagD = false;
    private boolean flagE = false;
    private boolean flagF = false;
    private boolean flagG = false;
    private Class targetClass;
    private Boolean integrated = false;

    /**
     * Fields are shifted against the builder: flagD takes builder.flagC, flagE takes flagD, flagF
     * takes flagE, flagG takes flagF. appKey comes from appName and appSecret from apiKey.
     */
    SdkConfig(SdkConfigBuilder builder) {
        this.appKey = builder.appName;
        this.appSecret = builder.apiKey;
        this.flagD = builder.flagC;
        this.flagE = builder.flagD;
        this.flagF = builder.flagE;
        this.targetClass = builder.targetClass;
        this.flagG = builder.flagF;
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
     * Gets flag G.
     *
     * @return the flag g
     */
    public final boolean isFlagG() {
        return this.flagG;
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
     * Gets flag d.
     *
     * @return the flag d
     */
    public final boolean isFlagD() {
        return flagD;
    }

    /**
     * Gets flag e.
     *
     * @return the flag e
     */
    public final boolean isFlagE() {
        return flagE;
    }

    /**
     * Gets flag f.
     *
     * @return the flag f
     */
    public final boolean isFlagF() {
        return flagF;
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
