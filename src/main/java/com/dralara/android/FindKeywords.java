/*
 * Holds one post's search fields as plain strings, for Firebase to fill through the no-argument
 * constructor and the setters or public fields.
 */
package com.dralara.android;

/**
 * A public post under Posts/<postkey>, as the keyword search lists it. searchID is the
 * stored "fullname usrname keyword" text.
 */
public class FindKeywords {

    /**
     * The field names match the stored keys exactly, so Firebase maps postkey, uid, usrname,
     * userpostkeyword and searchID without renaming.
     */
    public String postkey,uid,usrname,userpostkeyword,searchID;

    public FindKeywords(){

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

    public String getSearchID() {
        return searchID;
    }

    public void setSearchID(String searchID) {
        this.searchID = searchID;
    }
}
