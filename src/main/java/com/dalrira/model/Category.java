/*
 * Holds two strings with plain getters and setters and no other logic. A caller that needs the
 * category id must read getDescription, because that is where the id is stored, not in getName.
 */
package com.dalrira.model;

/**
 * A survey category. SurveyList stores the category title with setName and survey_category_id with
 * setDescription.
 */
public class Category {

    private String name;
    private String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
