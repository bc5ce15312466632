/*
 * Holds two strings and an active flag, false until set, with no logic. Code that displays or
 * submits an option must follow the swapped meanings of title and id, not their names.
 */
package com.dalrira.model;

/**
 * One answer option of a survey category. SurveyList stores survey_category_topic_id with setTitle
 * and the display text with setId; SurveyAdapter shows getId and sends getTitle.
 */
public class Topic {

    private String title;
    private String id;
    private boolean active;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
