package com.dralara.android;

/**
 * A follow request under YFollowRequests/<sender>___<receiver> (PersonProfileActivity writes it).
 * The no-argument constructor is required for Firebase's mapping.
 */
public class Follow {

    public String senderUsername,senderFullname,senderProfileImage,receiverUsername,receiverFullname,receiverProfileImage;
    /**
     * Stored as "ZsenderUID" and "ZreceiverUID". Firebase maps a getter named getZsenderUID to
     * "zsenderUID", so these two are mapped by their public fields only, and their getters stay
     * package-private where the mapping doesn't see them.
     */
    public String ZsenderUID,ZreceiverUID;
    public Long milliseconds;

    public Follow(){

    }

    public String getSenderUsername() {
        return senderUsername;
    }

    public void setSenderUsername(String senderUsername) {
        this.senderUsername = senderUsername;
    }

    public String getSenderFullname() {
        return senderFullname;
    }

    public void setSenderFullname(String senderFullname) {
        this.senderFullname = senderFullname;
    }

    public String getSenderProfileImage() {
        return senderProfileImage;
    }

    public void setSenderProfileImage(String senderProfileImage) {
        this.senderProfileImage = senderProfileImage;
    }

    public String getReceiverUsername() {
        return receiverUsername;
    }

    public void setReceiverUsername(String receiverUsername) {
        this.receiverUsername = receiverUsername;
    }

    public String getReceiverFullname() {
        return receiverFullname;
    }

    public void setReceiverFullname(String receiverFullname) {
        this.receiverFullname = receiverFullname;
    }

    public String getReceiverProfileImage() {
        return receiverProfileImage;
    }

    public void setReceiverProfileImage(String receiverProfileImage) {
        this.receiverProfileImage = receiverProfileImage;
    }

    String getZsenderUID() {
        return ZsenderUID;
    }

    String getZreceiverUID() {
        return ZreceiverUID;
    }

    public Long getMilliseconds() {
        return milliseconds;
    }

    public void setMilliseconds(Long milliseconds) {
        this.milliseconds = milliseconds;
    }
}
