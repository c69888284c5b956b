package com.dralara.android.lib3.listener;

import java.util.List;

/**
 * Receives the gallery's answer to one request: the picked media, or the user leaving it.
 */
public interface OnResultCallbackListener<T> {

    void onResult(List<T> result);

    void onCancel();
}
