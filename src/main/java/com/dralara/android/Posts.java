/*
 * Holds one public post as it moves between the database and the app. Each stored key has a public
 * field of the same name, plus a getter and setter that Firebase can use instead. The texts cover
 * the post's identity, its author, keyword, type, media, profile image and description.
 * Milliseconds is a boxed Long, while the image and video sizes are primitive longs, which changes
 * what a missing key reads as.
 */
package com.dralara.android;

/**
 * A public post as stored under Posts/<postkey> (PostActivity writes it). The no-argument
 * constructor is required for Firebase's mapping; property names are the stored keys.
 */
public class Posts {

    /**
     * usrname is the stored key's spelling; the getter and setter follow it, so the mapping finds
     * the value, and renaming any of them would break that.
     */
    public String postkey,uid,fullname,usrname,userpostkeyword,type,postvideo,postimage,profileimage,description;
    /**
     * Boxed, so a post without this key reads as null, and unboxing it unchecked would throw.
     */
    public Long milliseconds;
    /**
     * Primitive longs read as 0 when the key is absent, so a missing size and a stored size of 0
     * cannot be told apart.
     */
    public long imageWidth,imageHeight,videoWidth,videoHeight;

    public Posts(){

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

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getUsrname() {
        return usrname;
    }

    public void setUsrname(String usrname) {
        this.usrname = usrname;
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

    public String getPostvideo() {
        return postvideo;
    }

    public void setPostvideo(String postvideo) {
        this.postvideo = postvideo;
    }

    public String getPostimage() {
        return postimage;
    }

    public void setPostimage(String postimage) {
        this.postimage = postimage;
    }

    public String getProfileimage() {
        return profileimage;
    }

    public void setProfileimage(String profileimage) {
        this.profileimage = profileimage;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getMilliseconds() {
        return milliseconds;
    }

    public void setMilliseconds(Long milliseconds) {
        this.milliseconds = milliseconds;
    }

    public long getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(long imageWidth) {
        this.imageWidth = imageWidth;
    }

    public long getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(long imageHeight) {
        this.imageHeight = imageHeight;
    }

    public long getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(long videoWidth) {
        this.videoWidth = videoWidth;
    }

    public long getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(long videoHeight) {
        this.videoHeight = videoHeight;
    }
}
