/*
 * Holds one parsed push notification as a mutable value object filled through setters. Some
 * setters are protected, so only package code or subclasses such as RichPush can set the type,
 * body, id, status and create date. Apps can set the title, sound, data and the other display
 * fields. Only the create date has a getter in this class.
 */
package com.obsalio.mobile;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The type Push message.
 */
public class PushMessage {

    /**
     * All reference fields start null until set; nothing here requires a message to have a title
     * or body.
     */
    private String title;
    private String body;
    private String sound;
    /**
     * Both dates hold the Date references passed in, so later changes to the caller's Date objects
     * show through.
     */
    private Date createDate;
    private Date sendDate;
    /**
     * Stays 0 unless setPriority is called; type stays null unless setType is called.
     */
    private int priority;
    private String image;
    private String category;
    /**
     * data and extras start as empty maps. The setters store the given map itself, and null
     * replaces the empty default.
     */
    private Map data = new HashMap();
    private Map extras = new HashMap();
    /**
     * type, notificationId and status can only be set from the package or a subclass, because
     * their setters are protected.
     */
    private PushType type;
    private String notificationId;
    private PushStatus status;

    public PushMessage() {
    }

    /**
     * Sets create date.
     *
     * @param createDate the create date
     */
    protected final void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    /**
     * Sets type.
     *
     * @param type the type
     */
    protected final PushMessage setType(PushType type) {
        this.type = type;
        return this;
    }

    /**
     * Sets title.
     *
     * @param title the title
     */
    public final PushMessage setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Sets body.
     *
     * @param body the body
     */
    protected final PushMessage setBody(String body) {
        this.body = body;
        return this;
    }

    /**
     * Sets sound.
     *
     * @param sound the sound
     * @return same object
     */
    public final PushMessage setSound(String sound) {
        // Only setType, setTitle, setBody, setSound and setData return this; the remaining setters
        // return void and end a chain.
        this.sound = sound;
        return this;
    }

    /**
     * Sets data.
     *
     * @param data the data
     * @return PushMessage same object
     */
    public final PushMessage setData(Map data) {
        // The map is shared with the caller, not copied, so entries put into it afterwards are
        // visible through this message; setExtras behaves the same way.
        this.data = data;
        return this;
    }

    /**
     * Sets extras.
     *
     * @param extras the extras
     */
    public final void setExtras(Map extras) {
        this.extras = extras;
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
     * Sets image.
     *
     * @param image the image
     */
    public final void setImage(String image) {
        this.image = image;
    }

    /**
     * Sets category.
     *
     * @param category the category
     */
    public final void setCategory(String category) {
        this.category = category;
    }

    /**
     * Gets create date.
     *
     * @return the create date
     */
    public final Date getCreateDate() {
        return this.createDate;
    }

    /**
     * Sets priority.
     *
     * @param priority the priority
     */
    public final void setPriority(int priority) {
        // Any int is accepted; no range is checked here.
        this.priority = priority;
    }

    /**
     * Sets notification id.
     *
     * @param notificationId the notification id
     */
    protected final void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    /**
     * Sets status.
     *
     * @param status the read status
     */
    protected final void setStatus(PushStatus status) {
        // The status stays null until set, which gives a third possible value next to UNREAD and
        // READ.
        this.status = status;
    }
}
