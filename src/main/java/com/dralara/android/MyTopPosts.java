/*
 * Maps one top-list history entry between the database and Java. Firebase builds it through the
 * empty constructor and fills the public fields or setters whose names equal the stored keys. The
 * entry holds the author's uid, the keyword, the type and media fields, a start time in
 * milliseconds, a status and four duration texts. Nothing here computes or checks these values;
 * the class only carries them.
 */
package com.dralara.android;

/**
 * An entry of the top-list history under PostsTopTotal/<postkey> (MainActivity writes it).
 * The duration fields are texts and exist only once the entry's status is "Deleted".
 */
public class MyTopPosts {

    /**
     * These names must equal the stored keys; a renamed field is simply left null when an entry is
     * read.
     */
    public String uid,userpostkeyword,type,postimage,postvideo;
    /**
     * Boxed Long, so an entry without this key reads as null rather than 0, and callers must check
     * it before unboxing.
     */
    public Long startTopPostMilliseconds;
    /**
     * The durations are stored as text, so any arithmetic on them needs parsing first, and a null
     * value must be handled before that.
     */
    public String status,topPostDuration_Days,topPostDuration_Hours,topPostDuration_Minutes,topPostDuration_Seconds;

    /**
     * Firebase needs this empty constructor to create the object before it fills the fields.
     */
    public MyTopPosts(){

    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserpostkeyword() {
        return userpostkeyword;
    }

    public void setUserpostkeyword(String userpostkeyword) {
        this.userpostkeyword = userpostkeyword;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPostimage() {
        return postimage;
    }

    public void setPostimage(String postimage) {
        this.postimage = postimage;
    }

    public String getPostvideo() {
        return postvideo;
    }

    public void setPostvideo(String postvideo) {
        this.postvideo = postvideo;
    }

    public Long getStartTopPostMilliseconds() {
        return startTopPostMilliseconds;
    }

    public void setStartTopPostMilliseconds(Long startTopPostMilliseconds) {
        this.startTopPostMilliseconds = startTopPostMilliseconds;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTopPostDuration_Days() {
        return topPostDuration_Days;
    }

    public void setTopPostDuration_Days(String topPostDuration_Days) {
        this.topPostDuration_Days = topPostDuration_Days;
    }

    public String getTopPostDuration_Hours() {
        return topPostDuration_Hours;
    }

    public void setTopPostDuration_Hours(String topPostDuration_Hours) {
        this.topPostDuration_Hours = topPostDuration_Hours;
    }

    public String getTopPostDuration_Minutes() {
        return topPostDuration_Minutes;
    }

    public void setTopPostDuration_Minutes(String topPostDuration_Minutes) {
        this.topPostDuration_Minutes = topPostDuration_Minutes;
    }

    public String getTopPostDuration_Seconds() {
        return topPostDuration_Seconds;
    }

    public void setTopPostDuration_Seconds(String topPostDuration_Seconds) {
        this.topPostDuration_Seconds = topPostDuration_Seconds;
    }
}
