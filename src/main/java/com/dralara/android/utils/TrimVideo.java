package com.dralara.android.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens TrimVideoActivity, where the user keeps a part of a video, and reads the result: the
 * path of the new file, in onActivityResult with VIDEO_TRIMMER_REQ_CODE.
 * <p>
 * activity(uri, "needed") tells the screen that the video is too large to post as it is, so it
 * asks for a shorter part; with "noneeded" keeping the whole video is just as fine.
 */
public class TrimVideo {

    public static final int VIDEO_TRIMMER_REQ_CODE = 401;

    static final String TRIM_VIDEO_URI = "trim_video_uri";
    static final String TRIM_VIDEO_NEEDED = "trim_video_needed";
    static final String TRIM_VIDEO_ACCURATE_CUT = "trim_video_accurate_cut";
    static final String TRIM_VIDEO_HIDE_SEEK_BAR = "trim_video_hide_seek_bar";
    static final String TRIMMED_VIDEO_PATH = "trimmed_video_path";

    public static ActivityBuilder activity(String uri, String neededOrNoNeeded) {
        return new ActivityBuilder(uri, neededOrNoNeeded);
    }

    public static String getTrimmedVideoPath(Intent intent) {
        return intent.getStringExtra(TRIMMED_VIDEO_PATH);
    }

    public static final class ActivityBuilder {

        private final String uri;
        private final String neededOrNoNeeded;
        private boolean accurateCut;
        private boolean hideSeekBar;

        private ActivityBuilder(String uri, String neededOrNoNeeded) {
            this.uri = uri;
            this.neededOrNoNeeded = neededOrNoNeeded;
        }

        /** Only the default CompressOption exists, and it changes nothing (see there). */
        public ActivityBuilder setCompressOption(CompressOption compressOption) {
            return this;
        }

        /**
         * true: the part starts at the key frame nearest to the chosen start; false: at the key
         * frame at or before it, so nothing chosen is lost.
         */
        public ActivityBuilder setAccurateCut(boolean accurateCut) {
            this.accurateCut = accurateCut;
            return this;
        }

        /** true: the video has no playback controls; a tap plays or pauses it. */
        public ActivityBuilder setHideSeekBar(boolean hideSeekBar) {
            this.hideSeekBar = hideSeekBar;
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, TrimVideoActivity.class);
            intent.putExtra(TRIM_VIDEO_URI, uri);
            intent.putExtra(TRIM_VIDEO_NEEDED, "needed".equals(neededOrNoNeeded));
            intent.putExtra(TRIM_VIDEO_ACCURATE_CUT, accurateCut);
            intent.putExtra(TRIM_VIDEO_HIDE_SEEK_BAR, hideSeekBar);
            activity.startActivityForResult(intent, VIDEO_TRIMMER_REQ_CODE);
        }
    }
}
