/*
 * Holds one post as received: an id, text, image URLs, posting time, comment count, user details
 * and a position. It is a plain bean with getters and setters, and has no parsing, checks or
 * Parcel support.
 */
package com.belvinor.parse;

/**
 * Class that holds one Post
 */
public class Post
{
    private String Pid;
    private String Description;
    private String BigImageUrl;
    private String ThumbImageUrl;
    private String PostTime;
    /**
     * CommentsCount and PostTime are kept as strings, so callers must convert them themselves;
     * nothing here checks their format.
     */
    private String CommentsCount;
    private String Username;
    private String UserImageUrl;
    /**
     * Latitude and Longitude are primitive doubles, so an unset position reads as 0.0 rather than
     * null and cannot be told apart from a real 0.0.
     */
    private double Latitude;
    private double Longitude;

    public Post(){};

    public String getPid() {
        return Pid;
    }

    /**
     * Setters take lower-case parameter names but assign the capitalized fields, storing each
     * value as given.
     */
    public void setPid(String pid) {
        Pid = pid;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getBigImageUrl() {
        return BigImageUrl;
    }

    public void setBigImageUrl(String bigImageUrl) {
        BigImageUrl = bigImageUrl;
    }

    public String getThumbImageUrl() {
        return ThumbImageUrl;
    }

    public void setThumbImageUrl(String thumbImageUrl) {
        ThumbImageUrl = thumbImageUrl;
    }

    public String getPostTime() {
        return PostTime;
    }

    public void setPostTime(String postTime) {
        PostTime = postTime;
    }

    public String getCommentsCount() {
        return CommentsCount;
    }

    public void setCommentsCount(String commentsCount) {
        CommentsCount = commentsCount;
    }

    public String getUsername() {
        return Username;
    }

    public void setUsername(String username) {
        Username = username;
    }

    public String getUserImageUrl() {
        return UserImageUrl;
    }

    public void setUserImageUrl(String userImageUrl) {
        UserImageUrl = userImageUrl;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }


}
