package com.dralara.android;

/**
 * A chat-list entry under MessagesMore/<me>/<peer> (ChatActivity writes it), as the share
 * sheet's recent row shows it: the peer's names and image.
 */
public class ExampleBottomSheetDialogForSharePostRecent {

    public String profilename,username,profileimage;

    public ExampleBottomSheetDialogForSharePostRecent(){

    }

    public String getProfilename() {
        return profilename;
    }

    public void setProfilename(String profilename) {
        this.profilename = profilename;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getProfileimage() {
        return profileimage;
    }

    public void setProfileimage(String profileimage) {
        this.profileimage = profileimage;
    }
}
