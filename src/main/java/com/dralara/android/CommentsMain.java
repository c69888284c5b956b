/*
 * Data holder for one main comment: its text, date and time strings, author name, profile image
 * and uid, a selected marker, its own key, the uid it is addressed to, and a millisecond
 * timestamp. The public no-argument constructor and matching getter/setter pairs fit the JavaBean
 * form that Firebase Realtime Database's class mapping requires, and the full constructor fills
 * every field in one call.
 */
package com.dralara.android;

public class CommentsMain {

    public String commentMain,date,time,usrname,profileimage,uid,selected,commentkey,commentToUID;
    /**
     * A boxed Long rather than long, so an absent value can stay null.
     */
    public Long milliseconds;

    /**
     * Reflection-based mapping creates the object through this constructor and then fills its
     * fields.
     */
    public CommentsMain(){

    }

    /**
     * Arguments are assigned to the field of the same name, so swapping two String arguments
     * compiles without error but stores the values in the wrong fields.
     */
    public CommentsMain(String commentMain, String date, String time,String usrname, String profileimage, String uid,String selected,String commentkey,String commentToUID, Long milliseconds) {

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
