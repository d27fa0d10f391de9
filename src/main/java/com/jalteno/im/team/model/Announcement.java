/*
 * Serializable value with getters only; nothing in this class sets the id, title or content.
 */
package com.jalteno.im.team.model;

import java.io.Serializable;

/**
 * A group announcement: id, title and text.
 */
public class Announcement implements Serializable {

    private String id;

    private String title;

    private String content;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
