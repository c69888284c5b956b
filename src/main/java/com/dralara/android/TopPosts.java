/*
 * Plain holder for one top-list entry: nine public string fields with no logic, a no-argument
 * constructor and get/set pairs for most fields. The fields are public, so code elsewhere may read
 * or write them directly instead of through the accessors.
 */
package com.dralara.android;

/**
 * An entry of the current top list under PostsTop/<postkey> (MainActivity writes it).
 */
public class TopPosts {

    /**
     * type and postvideo have no getter or setter here, so they are reached only through these
     * public fields.
     */
    public String topPostKey,uid,usrname,profileimage,userpostkeyword,type,postimage,postvideo,videoDuration;

    /**
     * Builds an entry with every field null; the caller fills it in field by field.
     */
    public TopPosts(){

    }

    public String getTopPostKey() {
        return topPostKey;
    }

    public void setTopPostKey(String topPostKey) {
        this.topPostKey = topPostKey;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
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

    public String getUserpostkeyword() {
        return userpostkeyword;
    }

    public void setUserpostkeyword(String userpostkeyword) {
        this.userpostkeyword = userpostkeyword;
    }

    public String getPostimage() {
        return postimage;
    }

    public void setPostimage(String postimage) {
        this.postimage = postimage;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }
}
