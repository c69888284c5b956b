package com.dralara.android;

import com.google.firebase.database.DatabaseReference;

import java.util.HashMap;
import java.util.Map;

/** Data that tests start from, put into the stand-in database as the app's own screens write it. */
final class Seed {
    private Seed() {
    }

    /** A picture post as PostActivity saves it; returns its key, order___uid. */
    static String post(String order, String uid, String keyword) {
        return post(order, uid, keyword, "image");
    }

    /** A post of that type ("image", or "video": a 10 s clip) as PostActivity saves it; returns its key. */
    static String post(String order, String uid, String keyword, String type) {
        String key = order + "___" + uid;
        String fullname = String.valueOf(AppDriver.value("Users/" + uid + "/fullname"));
        String usrname = String.valueOf(AppDriver.value("Users/" + uid + "/usrname"));
        Map<String, Object> p = new HashMap<>();
        p.put("uid", uid);
        p.put("date", "2024-Jan-01");
        p.put("time", "10:00:00");
        p.put("milliseconds", 1704103200000L);
        p.put("description", "Text of " + key);
        if (type.equals("video")) {
            p.put("postvideo", "file:///sdcard/" + key);
            p.put("videoDuration", "0:10");
        } else {
            p.put("postimage", "file:///sdcard/" + key);
        }
        p.put("profileimage", "none");
        p.put("fullname", fullname);
        p.put("usrname", usrname);
        p.put("userpostkeyword", keyword);
        p.put("countryname", "France");
        p.put("Mycounter", 1L);
        p.put("order", order);
        p.put("type", type);
        p.put("postkey", key);
        p.put("commentstatus", "ON");
        p.put("videoHeight", 0L);
        p.put("videoWidth", 0L);
        p.put("imageHeight", 0L);
        p.put("imageWidth", 0L);
        p.put("searchID", fullname + " " + usrname + " " + keyword);
        AppDriver.db().child("Posts").child(key).updateChildren(p);
        Map<String, Object> more = new HashMap<>();
        more.put("uid", uid);
        more.put("userpostkeyword", keyword);
        more.put("commentsNumber", 0L);
        AppDriver.db().child("PostsMore_CommentsMain").child(key).updateChildren(more);
        AppDriver.idle();
        return key;
    }

    /** A private picture post (key: order___uid) and its counter node, as PrivatePostActivity writes them. */
    static void privatePost(String uid, String key, String description) {
        Map<String, Object> post = new HashMap<>();
        post.put("uid", uid);
        post.put("postkey", key);
        post.put("order", key.substring(0, 14));
        post.put("date", "2024-Jan-01");
        post.put("time", "00:00:00");
        post.put("milliseconds", 1704067200000L);
        post.put("type", "image");
        post.put("postimage", "file:///none.jpg");
        post.put("description", description);
        post.put("commentstatus", "ON");
        post.put("usrname", String.valueOf(AppDriver.value("Users/" + uid + "/usrname")));
        post.put("fullname", String.valueOf(AppDriver.value("Users/" + uid + "/fullname")));
        post.put("profileimage", "none");
        post.put("countryname", "France");
        post.put("Mycounter", 1);
        AppDriver.db().child("XPosts").child(uid).child(key).updateChildren(post);
        Map<String, Object> counter = new HashMap<>();
        counter.put("uid", uid);
        counter.put("commentsNumber", 0);
        AppDriver.db().child("XPostsMore_CommentsMain").child(uid).child(key).updateChildren(counter);
        AppDriver.idle();
    }

    /** Twenty-five multi-line replies by uid to that comment, under the comment in that replies node, as the replies tabs write them. */
    static void replies(DatabaseReference replies, String comment, String uid, String usrname) {
        for (int i = 10; i < 35; i++) {
            Map<String, Object> r = new HashMap<>();
            String replyKey = "202401011400" + i + "___" + uid;
            r.put("uid", uid);
            r.put("commentToUID", uid);
            r.put("commentToUsername", usrname);
            r.put("commentToProfileImage", "none");
            r.put("commentToReplyKey", comment);
            r.put("commentkey", replyKey);
            r.put("commentMain", "Line\nafter\nline\nof\nreply " + i);
            r.put("date", "2024-Jan-01");
            r.put("time", "14:00:" + i);
            r.put("milliseconds", 1704117600000L + i);
            r.put("usrname", usrname);
            r.put("profileimage", "none");
            r.put("repliescounter0", 0L);
            r.put("repliescounter", "202401011400" + i);
            replies.child(comment).child(replyKey).updateChildren(r);
        }
        AppDriver.idle();
    }

    /** A comment notification for owner about a public post, as the comment screens write it. */
    static void commentNotification(String owner, String key, String from, String postKey) {
        Map<String, Object> n = new HashMap<>();
        n.put("uid", from);
        n.put("postkey", postKey);
        n.put("order", key);
        n.put("type", "commented on your public post");
        AppDriver.db().child("NotificationComment").child(owner).child(key).updateChildren(n);
        AppDriver.idle();
    }
}
