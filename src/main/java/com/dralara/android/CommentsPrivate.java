/*
 * Data holder for one private comment, with the same ten fields, constructors and accessors as
 * CommentsMain but kept as a separate type. The text, date, time, author name, profile image, uid,
 * selected marker, comment key and target uid are strings, and the timestamp is a nullable Long.
 * Its public no-argument constructor and bean-style accessors fit Firebase Realtime Database's
 * class mapping.
 */
package com.dralara.android;

public class CommentsPrivate {

    public String commentMain,date,time,usrname,profileimage,uid,selected,commentkey,commentToUID;
    public Long milliseconds;

    /**
     * Left empty so a mapper can build the object first and set each property afterward.
     */
    public CommentsPrivate(){

    }

    /**
     * All ten parameters except the last are Strings, so the compiler cannot catch arguments
     * passed in the wrong order.
     */
    public CommentsPrivate(String commentMain, String date, String time,String usrname, String profileimage, String uid,String selected,String commentkey,String commentToUID, Long milliseconds) {

        this.commentMain = commentMain;
        this.date = date;
        this.time = time;
        this.usrname = usrname;
        this.profileimage = profileimage;
        this.uid = uid;
        this.selected = selected;
        this.commentkey = commentkey;
        this.commentToUID = commentToUID;
        this.milliseconds = milliseconds;
    }


    public String getCommentMain() {
        return commentMain;
    }

    public void setCommentMain(String commentMain) {
        this.commentMain = commentMain;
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

    public String getSelected() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }

    public String getCommentkey() {
        return commentkey;
    }

    public void setCommentkey(String commentkey) {
        this.commentkey = commentkey;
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
