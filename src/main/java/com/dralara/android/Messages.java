package com.dralara.android;

/**
 * A chat message under Messages/<owner>/<peer>/<messageKey> (ChatActivity writes it). type is
 * "text" or "voice", or "image" or "video" (FeedToChatActivity); duration, in milliseconds as text,
 * exists for voice messages only; postKey and postUID exist for a shared post only.
 */
public class Messages {

    public String from,type,message,messageStatus,messageKey,postKey,postUID,time,date,duration;
    public Long milliseconds;

    public Messages(){

    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public void setMessageKey(String messageKey) {
        this.messageKey = messageKey;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public Long getMilliseconds() {
        return milliseconds;
    }

    public void setMilliseconds(Long milliseconds) {
        this.milliseconds = milliseconds;
    }
}
