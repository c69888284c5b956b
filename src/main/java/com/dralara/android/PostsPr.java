/*
 * Maps a child of XPosts/<uid> to the fields the profile grids use. The empty constructor lets
 * Firebase create it before filling the fields.
 */
package com.dralara.android;

/**
 * A private post under XPosts/<uid>/<postkey>, as the profile grids read it.
 */
public class PostsPr {

    /**
     * videoDuration is kept as text. type and postvideo are filled as public fields.
     */
    public String postkey,uid,type,postimage,postvideo,videoDuration;

    public PostsPr(){

    }

    public String getPostkey() {
        return postkey;
    }

    public void setPostkey(String postkey) {
        this.postkey = postkey;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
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
