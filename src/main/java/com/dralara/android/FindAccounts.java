package com.dralara.android;

/**
 * A public post under Posts/<postkey>, as the account search lists it. searchID is the
 * stored "fullname usrname keyword" text.
 */
public class FindAccounts {

    public String postkey,uid,fullname,usrname,searchID;

    public FindAccounts(){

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

    public String getSearchID() {
        return searchID;
    }

    public void setSearchID(String searchID) {
        this.searchID = searchID;
    }
}
