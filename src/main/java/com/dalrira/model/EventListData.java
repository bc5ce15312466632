/*
 * Carries every field that the event, talk and asked-question rows need, and each screen fills
 * only the fields of its own row kind, leaving the rest null or false. There is no logic beyond
 * getters and setters, so a row is only as consistent as the code that fills it. Implementing
 * Serializable lets a whole list travel as an Intent extra. That works only because every field
 * type here is a String, a Date or a boolean, all of which serialize.
 */
package com.dalrira.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One row shared by the event lists, the event detail (talk) list and the asked-question list.
 * fromDateText and toDateText hold the formatted display dates; fromDate and toDate hold the
 * parsed dates that EventsList filters on. imageUrl is the event image, or the speaker image
 * of a talk. askedCount holds the "asked by" count as the server's string. The list is passed
 * between screens as a Serializable "dataSet".
 */
public class EventListData implements Serializable {

    /**
     * A fixed serial version keeps streams readable after fields are added; a field missing from
     * an older stream is left at its default.
     */
    private static final long serialVersionUID = 1L;

    private String eventId;
    private String eventName;
    private String description;
    private String url;
    private String venue;
    /**
     * The text and Date forms are separate fields that no setter links, so changing one leaves the
     * other as it was. A row that is both shown and filtered needs both forms set.
     */
    private String fromDateText;
    private String toDateText;
    private Date fromDate;
    private Date toDate;
    private String topicId;
    /**
     * topic and title are separate strings, and nothing here decides which one a row displays.
     */
    private String topic;
    private String title;
    private String topicUrl;
    private String speakerName;
    private String degrees;
    private String affiliations;
    private String imageUrl;
    private String eventDate;
    private String startTime;
    private String endTime;
    private String rating;
    /**
     * rated is independent of rating and starts false, so a row counts as unrated until setRated
     * is called, whatever rating holds.
     */
    private boolean rated;
    private String questionId;
    private String question;
    private String userId;
    /**
     * Any arithmetic on this count needs the caller to parse it and to cope with a null or
     * non-numeric value.
     */
    private String askedCount;
    /**
     * Starts false, so a row built without calling setAlreadyAsked reads as not asked.
     */
    private boolean alreadyAsked;
    private String tagData;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public String getFromDateText() {
        return fromDateText;
    }

    public void setFromDateText(String fromDateText) {
        this.fromDateText = fromDateText;
    }

    public String getToDateText() {
        return toDateText;
    }

    public void setToDateText(String toDateText) {
        this.toDateText = toDateText;
    }

    /**
     * Returns the stored Date object itself rather than a copy, so mutating the result changes
     * this row and how the filter treats it.
     */
    public Date getFromDate() {
        return fromDate;
    }

    /**
     * Keeps the caller's reference, so a later change to that Date object also shows up in this
     * row.
     */
    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    public Date getToDate() {
        return toDate;
    }

    public void setToDate(Date toDate) {
        this.toDate = toDate;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTopicUrl() {
        return topicUrl;
    }

    public void setTopicUrl(String topicUrl) {
        this.topicUrl = topicUrl;
    }

    public String getSpeakerName() {
        return speakerName;
    }

    public void setSpeakerName(String speakerName) {
        this.speakerName = speakerName;
    }

    public String getDegrees() {
        return degrees;
    }

    public void setDegrees(String degrees) {
        this.degrees = degrees;
    }

    public String getAffiliations() {
        return affiliations;
    }

    public void setAffiliations(String affiliations) {
        this.affiliations = affiliations;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getEventDate() {
        return eventDate;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public boolean isRated() {
        return rated;
    }

    public void setRated(boolean rated) {
        this.rated = rated;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAskedCount() {
        return askedCount;
    }

    public void setAskedCount(String askedCount) {
        this.askedCount = askedCount;
    }

    public boolean isAlreadyAsked() {
        return alreadyAsked;
    }

    public void setAlreadyAsked(boolean alreadyAsked) {
        this.alreadyAsked = alreadyAsked;
    }

    public void setTagData(String tagData) {
        this.tagData = tagData;
    }
}
