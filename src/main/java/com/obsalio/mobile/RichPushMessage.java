package com.obsalio.mobile;

import java.util.Date;

/**
 * The type Rich push message.
 */
public final class RichPushMessage {

    /**
     * Filled by PopupService.parsePopups, one instance per JSON object. Only eventType is read
     * back here, and it is used for filtering by event.
     */
    private String notificationId;
    private String title;
    private String richPushHtml;
    private String autoTriggerOption;
    private String eventType;
    /**
     * True only when the JSON "readStatus" is exactly "READ".
     */
    private boolean read;
    private Date sendDate;
    private Date createDate;

    /**
     * Gets event type.
     *
     * @return the event type
     */
    public final String getEventType() {
        return eventType;
    }

    /**
     * Sets notification id.
     *
     * @param notificationId the notification id
     */
    public final void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    /**
     * Sets send date.
     *
     * @param sendDate the send date
     */
    public final void setSendDate(Date sendDate) {
        this.sendDate = sendDate;
    }

    /**
     * Sets read.
     *
     * @param read the read
     */
    public final void setRead(boolean read) {
        this.read = read;
    }

    /**
     * Sets event type.
     *
     * @param eventType the event type
     */
    public final void setEventType(String eventType) {
        this.eventType = eventType;
    }

    /**
     * Sets create date.
     *
     * @param createDate the create date
     */
    public final void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    /**
     * Sets rich push html.
     *
     * @param richPushHtml the rich push html
     */
    public final void setRichPushHtml(String richPushHtml) {
        this.richPushHtml = richPushHtml;
    }

    /**
     * Sets title.
     *
     * @param title the title
     */
    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * Sets auto trigger option.
     *
     * @param autoTriggerOption the auto trigger option
     */
    protected final void setAutoTriggerOption(String autoTriggerOption) {
        // Protected so PopupService in the same package can set it while it is hidden from other
        // callers.
        this.autoTriggerOption = autoTriggerOption;
    }
}
