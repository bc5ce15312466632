/*
 * A Parcelable news item with seven string fields. writeToParcel and the Parcel constructor handle
 * the fields in the same fixed order, and that shared order is what lets the receiving screen
 * rebuild the object. Android finds CREATOR by its name and calls that constructor through it.
 */
package com.dalrira.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A news item. NewsList passes it to the detail and web view screens as the "news" parcelable.
 * date holds the already formatted display date.
 */
public class News implements Parcelable {

    private String newsId;
    private String date;
    private String imageUrl;
    private String title;
    private String content;
    private String url;
    private String description;

    public News() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding or moving a field
     * means changing both methods the same way; otherwise every later field is read into the wrong
     * slot.
     */
    protected News(Parcel in) {
        newsId = in.readString();
        date = in.readString();
        imageUrl = in.readString();
        title = in.readString();
        content = in.readString();
        url = in.readString();
        description = in.readString();
    }

    public static final Creator<News> CREATOR = new Creator<News>() {
        @Override
        public News createFromParcel(Parcel in) {
            return new News(in);
        }

        @Override
        public News[] newArray(int size) {
            // Only allocates the array; its elements stay null until they are filled.
            return new News[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so a field that was never set comes back as null after the
        // round trip.
        dest.writeString(newsId);
        dest.writeString(date);
        dest.writeString(imageUrl);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(url);
        dest.writeString(description);
    }

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
