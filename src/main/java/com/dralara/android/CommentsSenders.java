/*
 * Data holder for one record made of a type string, a post key, two comment keys, date and time
 * strings, a sender name, profile image and uid, an order string, a recipient uid and a
 * millisecond timestamp. Every field is public and also has a getter/setter pair, and the
 * no-argument constructor lets Firebase Realtime Database's class mapping create instances and
 * fill them by property name.
 */
package com.dralara.android;

public class CommentsSenders {

    public String type,postkey,commentkey0,commentkey1,date,time,usrname,profileimage,uid,order,toUid;
    /**
     * Boxed so the timestamp can be null when a record lacks it.
     */
    public Long milliseconds;

    public CommentsSenders(){

    }

    /**
     * Assigns all twelve fields in the order they are declared; the first eleven are Strings, so
     * the compiler cannot flag misplaced arguments such as commentkey0 and commentkey1 swapped.
     */
    public CommentsSenders(String type,String postkey,String commentkey0, String commentkey1, String date,
                           String time,String usrname, String profileimage,String uid, String order,String toUid, Long milliseconds)
    {
        this.type = type;
        this.postkey = postkey;
        this.commentkey0 = commentkey0;
        this.commentkey1 = commentkey1;
        this.date = date;
        this.time = time;
        this.usrname = usrname;
        this.profileimage = profileimage;
        this.uid = uid;
        this.order = order;
        this.toUid = toUid;
        this.milliseconds = milliseconds;
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPostkey() {
        return postkey;
    }

    public void setPostkey(String postkey) {
        this.postkey = postkey;
    }

    public String getCommentkey0() {
        return commentkey0;
    }

    public void setCommentkey0(String commentkey0) {
        this.commentkey0 = commentkey0;
    }

    public String getCommentkey1() {
        return commentkey1;
    }

    public void setCommentkey1(String commentkey1) {
        this.commentkey1 = commentkey1;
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

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getToUid() {
        return toUid;
    }

    public void setToUid(String toUid) {
        this.toUid = toUid;
    }

    public Long getMilliseconds() {
        return milliseconds;
    }

    public void setMilliseconds(Long milliseconds) {
        this.milliseconds = milliseconds;
    }
}
