/*
 * Extends PushMessage with the page content that a web view displays, an optional script for URL
 * pushes, and an expiration date. The push parsing code sets these through protected setters.
 * WebViewLoader reads the content and the script back to choose what to load.
 */
package com.obsalio.mobile;

import java.util.Date;

/**
 * A RICH or URLPUSH message. For RICH the content is the HTML page; for URLPUSH it is the URL,
 * and the inject script runs once that page has loaded.
 */
public class RichPush extends PushMessage {

    /**
     * Stored, but this class has no getter for it and nothing here acts on expiry.
     */
    private Date expirationDate;
    private String content;
    private String injectScript;

    public RichPush() {
    }

    /**
     * Sets expiration date.
     *
     * @param expirationDate the expiration date
     */
    protected final void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    /**
     * Sets content: the HTML of a rich push, or the URL of a URL push.
     *
     * @param content the content
     */
    protected final void setContent(String content) {
        this.content = content;
    }

    /**
     * Sets the script injected into a URL push page.
     *
     * @param injectScript the script
     */
    protected final void setInjectScript(String injectScript) {
        this.injectScript = injectScript;
    }

    /**
     * Gets content.
     *
     * @return the content
     */
    public final String getContent() {
        return content;
    }

    /**
     * Gets inject script.
     *
     * @return the inject script
     */
    public final String getInjectScript() {
        return injectScript;
    }
}
