/*
 * Holds the twelve values of one reply entry as public fields. Each field also has a plain getter
 * and setter, so callers may use either.
 */
package com.dralara.android;

/**
 * Nothing is validated: values are stored and returned exactly as given, nulls included.
 */
public class RepliesMain {
    public String commentMain;
    public String commentkey;
    /**
     * date and time are kept as strings and never parsed here; milliseconds is the only numeric
     * field.
     */
    public String date;
    public String time;
    public String usrname;
    public String profileimage;
    public String uid;
    public String commentToUsername;
    public String commentToProfileImage;
    /**
     * selected is a String, not a boolean, and is stored as given.
     */
    public String selected;
    public String commentToUID;
    /**
     * A boxed Long, so it can be null; unboxing a null into a long throws NullPointerException.
     */
    public Long milliseconds;

    /**
     * Leaves every field null, so an object can be built empty and filled in afterwards.
     */
    public RepliesMain(){

    }

    /**
     * Copies the twelve arguments in declaration order. Eleven of them are Strings, so callers
     * must match this order exactly, because nothing checks them.
     */
    public RepliesMain(String commentMain, String commentkey, String date, String time, String usrname, String profileimage, String uid, String commentToUsername, String commentToProfileImage, String selected, String commentToUID, Long milliseconds) {
        this.commentMain = commentMain;
        this.commentkey = commentkey;
        this.date = date;
        this.time = time;
        this.usrname = usrname;
        this.profileimage = profileimage;
        this.uid = uid;
        this.commentToUsername = commentToUsername;
        this.commentToProfileImage = commentToProfileImage;
        this.selected = selected;
        this.commentToUID = commentToUID;
        this.milliseconds = milliseconds;
    }

    /**
     * Getters and setters read and write the public fields directly, with no other effect.
     */
    public String getCommentMain() {
        return commentMain;
    }

    public void setCommentMain(String commentMain) {
        this.commentMain = commentMain;
    }

    public String getCommentkey() {
        return commentkey;
    }

    public void setCommentkey(String commentkey) {
        this.commentkey = commentkey;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUsrname() {
        return usrname;
    }

    public void setUsrname(String usrname) {
        this.usrname = usrname;
    }

    public String getProfileimage() {
        return profileimage;
    }

    public void setProfileimage(String profileimage) {
        this.profileimage = profileimage;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCommentToUsername() {
        return commentToUsername;
    }

    public void setCommentToUsername(String commentToUsername) {
        this.commentToUsername = commentToUsername;
    }

    public String getCommentToProfileImage() {
        return commentToProfileImage;
    }

    public void setCommentToProfileImage(String commentToProfileImage) {
        this.commentToProfileImage = commentToProfileImage;
    }

    public String getSelected() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }

    public String getCommentToUID() {
        return commentToUID;
    }

    public void setCommentToUID(String commentToUID) {
        this.commentToUID = commentToUID;
    }

    public Long getMilliseconds() {
        return milliseconds;
    }

    public void setMilliseconds(Long milliseconds) {
        this.milliseconds = milliseconds;
    }
}
