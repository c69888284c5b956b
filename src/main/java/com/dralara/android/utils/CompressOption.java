package com.dralara.android.utils;

/**
 * How TrimVideo writes the kept part. Only the default exists: the part keeps the video's own
 * encoding (its samples are copied as they are, nothing is encoded again).
 */
public class CompressOption {

    public CompressOption() {
    }
}
