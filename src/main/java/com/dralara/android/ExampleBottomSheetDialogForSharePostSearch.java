package com.dralara.android;

/**
 * A user under Users/<uid>, as the share sheet's search row shows it. The node stores the
 * username as "usrname", which the field and setter below map; getUsername() hands it out under
 * the name the sheet calls.
 */
public class ExampleBottomSheetDialogForSharePostSearch {

    public String fullname,usrname,profileimage;

    public ExampleBottomSheetDialogForSharePostSearch(){

    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getUsername() {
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
}
