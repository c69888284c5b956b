package com.dralara.android.listener;

/**
 * Type of the post screens' drag field (PostActivity, PrivatePostActivity). Nothing drags the
 * picked media yet, so it has no callbacks.
 */
public interface DragListener {
}
