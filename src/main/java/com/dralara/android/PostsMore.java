/*
 * Maps a Posts/<postkey> child to just the fields that a list of one author's posts needs. Stored
 * keys not declared here are left out when a child is read.
 */
package com.dralara.android;

/**
 * A public post under Posts/<postkey>, as the more-posts list of one author reads it.
 */
public class PostsMore {

    /**
     * The names equal the stored keys, including usrname. Being public, postimage is filled
     * directly as a field.
     */
    public String postkey,usrname,type,postimage,postvideo,profileimage;
    /**
     * A boxed Long, so it is null when the post has no milliseconds.
     */
    public Long milliseconds;

    public PostsMore(){

    }

    public String getPostkey() {
        return postkey;
    }

    public void setPostkey(String postkey) {
        this.postkey = postkey;
    }

    public String getUsrname() {
        return usrname;
    }

    public void setUsrname(String usrname) {
        this.usrname = usrname;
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

    public String getProfileimage() {
        return profileimage;
    }

    public void setProfileimage(String profileimage) {
        this.profileimage = profileimage;
    }

    public Long getMilliseconds() {
        return milliseconds;
    }

    public void setMilliseconds(Long milliseconds) {
        this.milliseconds = milliseconds;
    }
}
