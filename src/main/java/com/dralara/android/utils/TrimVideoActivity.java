/*
 * Lets the user pick a part of the video and saves it for the caller. onCreate reads the caller's
 * extras and the video's length and rotation, then sets both bars to run from 0 to that length in
 * milliseconds. Done hands the two bar positions to a worker thread. It tries cut first and falls
 * back to copy, then reports back on the UI thread. videoUri, accurateCut, durationMs and rotation
 * are set in onCreate and only read afterwards, so readVideoInfo has to run before the bars are
 * set up and before any save.
 */
package com.dralara.android.utils;

import android.content.ContentResolver;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.dralara.android.R;
import com.dralara.android.Utils.LocateUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The video trimmer that TrimVideo starts: it shows the video, the user sets the start and the
 * end of the part to keep with two bars, and Done writes that part to a new file in the cache
 * folder "trimmed" (its samples copied by MediaExtractor and MediaMuxer, not encoded again) and
 * returns the file's path. Where the part is the whole video, or where the video can't be cut
 * here (an unknown length, a format the muxer doesn't take, a host without media codecs), the
 * whole file is copied instead.
 */
public class TrimVideoActivity extends AppCompatActivity {

    private Uri videoUri;
    private boolean accurateCut;
    private int durationMs;
    private int rotation;
    private String Lang;

    private VideoView videoView;
    private SeekBar startBar, endBar;
    private TextView startTime, endTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trim_video);

        Lang = LocateUtils.getDeviceLanguage();
        // Uses the same fallback rule as the picker: if there is no string resource named after
        // the device language, or it is empty, every text() lookup uses the "en" keys instead.
        int langId = getResources().getIdentifier(Lang, "string", getPackageName());
        if (langId == 0 || TextUtils.isEmpty(getString(langId))) {
            Lang = "en";
        }

        Intent intent = getIntent();
        videoUri = Uri.parse(intent.getStringExtra(TrimVideo.TRIM_VIDEO_URI));
        accurateCut = intent.getBooleanExtra(TrimVideo.TRIM_VIDEO_ACCURATE_CUT, false);
        boolean needed = intent.getBooleanExtra(TrimVideo.TRIM_VIDEO_NEEDED, false);
        boolean hideSeekBar = intent.getBooleanExtra(TrimVideo.TRIM_VIDEO_HIDE_SEEK_BAR, false);

        videoView = findViewById(R.id.trim_video_view);
        TextView hint = findViewById(R.id.trim_video_hint);
        startBar = findViewById(R.id.trim_video_start_bar);
        endBar = findViewById(R.id.trim_video_end_bar);
        startTime = findViewById(R.id.trim_video_start_time);
        endTime = findViewById(R.id.trim_video_end_time);
        Button done = findViewById(R.id.trim_video_done);

        // text() joins Lang and the suffix into a resource name, so for example "en" with
        // "_trim_video_done" looks up en_trim_video_done.
        setTitle(text("_trim_video_title"));
        hint.setText(text(needed ? "_trim_video_needed" : "_trim_video_noneeded"));
        done.setText(text("_trim_video_done"));

        // This must run before the bars get their maximum, because durationMs stays 0 until it is
        // read.
        readVideoInfo();
        // Bar positions are in milliseconds. With an unknown length (0), both bars are stuck at 0,
        // so Done always saves the whole file.
        startBar.setMax(durationMs);
        endBar.setMax(durationMs);
        startBar.setProgress(0);
        endBar.setProgress(durationMs);
        showTimes();

        // The start stays before the end: moving one past the other moves the other along.
        startBar.setOnSeekBarChangeListener(new BarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Moving the end bar here calls its own listener. That listener finds progress not
                // below the start, so it changes nothing further, and the two bars never loop.
                if (progress > endBar.getProgress()) {
                    endBar.setProgress(progress);
                }
                showTimes();
                // Only the user's own drags move the video. Bars moved by code, such as the linked
                // bar or the setup in onCreate, leave the playback position where it is.
                if (fromUser) {
                    videoView.seekTo(progress);
                }
            }
        });
        endBar.setOnSeekBarChangeListener(new BarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress < startBar.getProgress()) {
                    startBar.setProgress(progress);
                }
                showTimes();
                if (fromUser) {
                    videoView.seekTo(progress);
                }
            }
        });

        videoView.setVideoURI(videoUri);
        if (hideSeekBar) {
            videoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only reacting to ACTION_UP means one tap toggles playback once, not once for
                    // each event of the gesture.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (videoView.isPlaying()) {
                            videoView.pause();
                        } else {
                            videoView.start();
                        }
                    }
                    // Returning true consumes the whole gesture, so VideoView gets no touch events
                    // of its own.
                    return true;
                }
            });
        } else {
            MediaController mediaController = new MediaController(this);
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
        }

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndReturn(v);
            }
        });
    }

    /**
     * The length and the rotation of the video; an unreadable video counts as of unknown length
     * (0).
     */
    private void readVideoInfo() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(this, videoUri);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String degrees = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // Both values are text in the metadata. A missing key counts as 0, so an absent
            // rotation tag means the video is not rotated.
            durationMs = duration == null ? 0 : Integer.parseInt(duration);
            rotation = degrees == null ? 0 : Integer.parseInt(degrees);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void showTimes() {
        startTime.setText(text("_trim_video_start", clock(startBar.getProgress())));
        endTime.setText(text("_trim_video_end", clock(endBar.getProgress())));
    }

    /** The cut or copy runs off the main thread; done stays off until it ends. */
    private void saveAndReturn(final View done) {
        // Stops playback before the file is read again on the worker thread.
        videoView.stopPlayback();
        done.setEnabled(false);

        File folder = new File(getCacheDir(), "trimmed");
        folder.mkdirs();
        // The name comes from the local time to the second, with English digits whatever the
        // device locale.
        final File target = new File(folder, "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) + ".mp4");

        final int start = startBar.getProgress();
        final int end = endBar.getProgress();
        // Example: the bars at 0 and durationMs (say 0 and 42000) give whole = true. Cut is
        // skipped and the file is copied byte for byte.
        final boolean whole = start == 0 && end == durationMs;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean saved = true;
                // This relies on short-circuiting: cut runs only when a part was chosen, and copy
                // runs when the whole video was chosen or when cut returned false.
                if (whole || !cut(target, start * 1000L, end * 1000L)) {
                    try {
                        copy(target);
                    } catch (IOException e) {
                        e.printStackTrace();
                        target.delete();
                        saved = false;
                    }
                }
                // Makes a final copy of saved so the UI-thread Runnable can read it.
                final boolean written = saved;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the screen stays open and Done is enabled again, so the user
                        // can retry with other bars.
                        if (!written) {
                            Toast.makeText(TrimVideoActivity.this, text("_trim_video_failed"), Toast.LENGTH_SHORT).show();
                            done.setEnabled(true);
                            return;
                        }
                        Intent result = new Intent();
                        result.putExtra(TrimVideo.TRIMMED_VIDEO_PATH, target.getAbsolutePath());
                        setResult(RESULT_OK, result);
                        finish();
                    }
                });
            }
        }).start();
    }

    /** Writes the samples from startUs to endUs into target; false (and no file) where it can't. */
    private boolean cut(File target, long startUs, long endUs) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        boolean written = false;
        try {
            extractor.setDataSource(this, videoUri, null);
            muxer = new MediaMuxer(target.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            int[] trackIndex = new int[extractor.getTrackCount()];
            int bufferSize = 1024 * 1024;
            boolean anyTrack = false;
            for (int i = 0; i < trackIndex.length; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                trackIndex[i] = -1;
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    extractor.selectTrack(i);
                    trackIndex[i] = muxer.addTrack(format);
                    anyTrack = true;
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        // The buffer has to hold the largest sample of any kept track. It is 1
                        // MiB, or more if a track declares a larger maximum input size.
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                }
            }
            if (!anyTrack) {
                return false;
            }
            // Writes the rotation read in readVideoInfo into the output. Otherwise the kept part
            // would be written with rotation 0.
            muxer.setOrientationHint(rotation);
            muxer.start();

            // The muxer copies samples without re-encoding, so the output has to start at a key
            // frame. Example: with key frames at 4.0 s and 6.0 s and a start of 5.2 s,
            // CLOSEST_SYNC picks 6.0 s and PREVIOUS_SYNC picks 4.0 s.
            extractor.seekTo(startUs, accurateCut ? MediaExtractor.SEEK_TO_CLOSEST_SYNC : MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long firstUs = -1;
            while (true) {
                int size = extractor.readSampleData(buffer, 0);
                long timeUs = extractor.getSampleTime();
                // The loop stops at the end of the input, or at the first sample of any track
                // whose time is past endUs.
                if (size < 0 || timeUs > endUs) {
                    break;
                }
                // The first sample read after the seek sets the zero point for all tracks.
                if (firstUs < 0) {
                    firstUs = timeUs;
                }
                // Samples of another track from before the first kept one are left out.
                if (timeUs >= firstUs) {
                    // Shifting by firstUs makes the output start at time 0. Example: if the first
                    // kept sample is at 4,000,000 µs, a sample at 4,500,000 µs is written at
                    // 500,000 µs.
                    info.set(0, size, timeUs - firstUs,
                            (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                    muxer.writeSampleData(trackIndex[extractor.getSampleTrackIndex()], buffer, info);
                    written = true;
                }
                extractor.advance();
            }
            muxer.stop();
        } catch (Exception e) {
            e.printStackTrace();
            written = false;
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        // A run that wrote nothing, or that threw, leaves no file behind. The caller then copies
        // the whole video instead.
        if (!written || target.length() == 0) {
            target.delete();
            return false;
        }
        return true;
    }

    /** Copies the whole video into target. */
    private void copy(File target) throws IOException {
        String scheme = videoUri.getScheme();
        // A URI with no scheme or a file: scheme is opened by its path. Any other scheme, such as
        // content:, goes through the ContentResolver.
        try (InputStream in = scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)
                ? new FileInputStream(videoUri.getPath())
                : getContentResolver().openInputStream(videoUri);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    private String text(String key, Object... args) {
        return getString(getResources().getIdentifier(Lang + key, "string", getPackageName()), args);
    }

    /**
     * Example: 125000 ms is 125 s, shown as "2:05". Leftover milliseconds are dropped, not
     * rounded.
     */
    private static String clock(int ms) {
        int seconds = ms / 1000;
        return String.format(Locale.ENGLISH, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Lets the two bar listeners above override only onProgressChanged.
     */
    private abstract static class BarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
