package com.dralara.android;

/**
 * A private post under XPosts/<uid>/<postkey>, as the more-private-posts list reads it: the same
 * fields as a public post in the more-posts list.
 */
public class PostsPrMore extends PostsMore {
}
