/*
 * A plain record filled by direct field assignment and read through the getters by
 * StudentRepo.insert. timestamp defaults to 0, which getPastFiles treats as earlier than today.
 */
package com.dalrira.model;

/**
 * Record of one downloaded PDF. timestamp is the download time in milliseconds since the epoch,
 * fileName the name relative to the app's files directory, filePath the absolute path. The fields
 * are public because ServiceClass and EventDetailsRecyclerAdapter assign them directly.
 */
public class Student {

    public long timestamp;
    public String fileName;
    public String filePath;
    public String topicId;

    public long getTimestamp() {
        return timestamp;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getTopicId() {
        return topicId;
    }
}
