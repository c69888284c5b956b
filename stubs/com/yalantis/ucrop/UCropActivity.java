// Stand-in for UCropActivity of UCrop (com.yalantis.ucrop), which no registry serves here: a small
// crop screen written for this app. It shows the picture with a crop frame that the user moves
// (and, with free style, resizes by its corners); Done writes the part inside the frame as a JPEG
// to the destination uri and returns that uri. A picture that can't be decoded is copied whole.
// Its layout is res/layout/ucrop_activity.xml, its words the Lang + "_ucrop_..." strings.
package com.yalantis.ucrop;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Shows the picture fitted into the screen under a crop frame (CropView) and, on Done, cuts the
 * frame's part out of the decoded bitmap and writes it to the destination uri. Unlike UCrop's own
 * screen, the picture here never moves, zooms or rotates under the frame. Only the frame moves,
 * and with free style a drag at one of its corners resizes it.
 */
public class UCropActivity extends AppCompatActivity {

    /**
     * The crop is cut from the bitmap decoded at this size, so the result is at most this many
     * pixels on its longer side (a 5000 px side gives inSampleSize 4, so 1250 px). UCrop instead
     * crops the full-size source unless a maximum result size is set.
     */
    private static final int MAX_SIZE = 2048;

    private Uri source, destination;
    private int quality;
    private Bitmap bitmap;
    private CropView cropView;
    private String Lang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(res("ucrop_activity", "layout"));

        // The same rule as the app's screens: the device's language if its texts ship, else
        // English.
        Lang = Locale.getDefault().getLanguage();
        int langId = res(Lang, "string");
        if (langId == 0 || TextUtils.isEmpty(getString(langId))) {
            Lang = "en";
        }

        Intent intent = getIntent();
        source = intent.getParcelableExtra(UCrop.EXTRA_SOURCE);
        destination = intent.getParcelableExtra(UCrop.EXTRA_DESTINATION);
        quality = intent.getIntExtra(UCrop.Options.COMPRESSION_QUALITY, 90);
        int widgetColor = intent.getIntExtra(UCrop.Options.TOOLBAR_WIDGET_COLOR, Color.BLACK);
        if (intent.hasExtra(UCrop.Options.STATUS_BAR_COLOR)) {
            getWindow().setStatusBarColor(intent.getIntExtra(UCrop.Options.STATUS_BAR_COLOR, Color.BLACK));
        }

        View toolbar = findViewById(res("ucrop_toolbar", "id"));
        TextView title = findViewById(res("ucrop_title", "id"));
        Button cancel = findViewById(res("ucrop_cancel", "id"));
        Button done = findViewById(res("ucrop_done", "id"));
        View controls = findViewById(res("ucrop_controls", "id"));
        Button reset = findViewById(res("ucrop_reset", "id"));
        FrameLayout frame = findViewById(res("ucrop_frame", "id"));

        toolbar.setBackgroundColor(intent.getIntExtra(UCrop.Options.TOOLBAR_COLOR, Color.WHITE));
        title.setText(intent.getStringExtra(UCrop.Options.TOOLBAR_TITLE));
        title.setTextColor(widgetColor);
        cancel.setText(text("_ucrop_cancel"));
        cancel.setTextColor(widgetColor);
        done.setText(text("_ucrop_done"));
        done.setTextColor(widgetColor);
        reset.setText(text("_ucrop_reset"));
        controls.setVisibility(intent.getBooleanExtra(UCrop.Options.HIDE_BOTTOM_CONTROLS, false) ? View.GONE : View.VISIBLE);

        bitmap = decode();
        cropView = new CropView(this, bitmap,
                intent.getBooleanExtra(UCrop.EXTRA_SOURCE_ASPECT_RATIO, false),
                intent.getBooleanExtra(UCrop.Options.FREE_STYLE_CROP, false),
                intent.getBooleanExtra(UCrop.Options.CIRCLE_DIMMED_LAYER, false),
                intent.getIntExtra(UCrop.Options.CROP_FRAME_COLOR, Color.WHITE));
        frame.addView(cropView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropView.reset();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /** The picture, at most MAX_SIZE px on its longer side; null where it can't be decoded. */
    private Bitmap decode() {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = open(source)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            try (InputStream in = open(source)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void save() {
        try (OutputStream out = ContentResolver.SCHEME_FILE.equals(destination.getScheme())
                ? new FileOutputStream(destination.getPath())
                : getContentResolver().openOutputStream(destination)) {
            // A picture that can't be decoded is copied byte for byte and returned with RESULT_OK,
            // as if it were cropped. UCrop instead finishes with UCrop.RESULT_ERROR when it can't
            // load the picture.
            if (bitmap == null) {
                try (InputStream in = open(source)) {
                    byte[] buffer = new byte[64 * 1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            } else {
                Rect crop = cropView.cropRect();
                Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height())
                        .compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
        } catch (IOException e) {
            // On a failed write this screen shows a toast and stays open, whereas UCrop finishes
            // with UCrop.RESULT_ERROR and puts the exception in the result.
            e.printStackTrace();
            Toast.makeText(this, text("_ucrop_failed"), Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the destination uri goes back; UCrop also puts the crop's aspect ratio, size and
        // offsets in the result intent.
        setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT, destination));
        finish();
    }

    private InputStream open(Uri uri) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("no stream for " + uri);
        }
        return in;
    }

    private int res(String name, String type) {
        return getResources().getIdentifier(name, type, getPackageName());
    }

    private String text(String key) {
        return getString(res(Lang + key, "string"));
    }

    /**
     * The picture, fitted into the view, under a crop frame. Outside the frame (or outside the
     * oval within it, for a circle layer) the picture is dimmed. A drag inside the frame moves it;
     * with free style, a drag at a corner moves that corner.
     */
    static class CropView extends View {

        private static final int NONE = -1, MOVE = 4;

        private final Bitmap bitmap;
        private final boolean sourceAspect, freeStyle, circle;
        private final RectF image = new RectF();
        private final RectF frame = new RectF();
        private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final float cornerReach, minSize, margin;
        private int dragging = NONE;
        private float lastX, lastY;

        CropView(Context context, Bitmap bitmap, boolean sourceAspect, boolean freeStyle, boolean circle, int frameColor) {
            super(context);
            this.bitmap = bitmap;
            this.sourceAspect = sourceAspect;
            this.freeStyle = freeStyle;
            this.circle = circle;
            float density = context.getResources().getDisplayMetrics().density;
            cornerReach = 24 * density;
            minSize = 48 * density;
            margin = 16 * density;
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(2 * density);
            framePaint.setColor(frameColor);
            dimPaint.setColor(0x99000000);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            if (bitmap == null) {
                return;
            }
            float scale = Math.min((w - 2 * margin) / bitmap.getWidth(), (h - 2 * margin) / bitmap.getHeight());
            float iw = bitmap.getWidth() * scale, ih = bitmap.getHeight() * scale;
            image.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
            reset();
        }

        /** The frame as it starts: around the whole picture, or its largest centred square. */
        void reset() {
            frame.set(image);
            if (!sourceAspect) {
                float side = Math.min(image.width(), image.height());
                frame.inset((image.width() - side) / 2, (image.height() - side) / 2);
            }
            invalidate();
        }

        /** The frame in the bitmap's pixels; the whole bitmap while the view has no size yet. */
        Rect cropRect() {
            if (image.isEmpty() || frame.isEmpty()) {
                return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            }
            float scale = bitmap.getWidth() / image.width();
            Rect crop = new Rect(Math.round((frame.left - image.left) * scale), Math.round((frame.top - image.top) * scale),
                    Math.round((frame.right - image.left) * scale), Math.round((frame.bottom - image.top) * scale));
            crop.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            if (crop.isEmpty()) {
                crop.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            }
            return crop;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap == null || image.isEmpty()) {
                return;
            }
            canvas.drawBitmap(bitmap, null, image, bitmapPaint);
            Path dim = new Path();
            dim.setFillType(Path.FillType.EVEN_ODD);
            dim.addRect(image, Path.Direction.CW);
            if (circle) {
                dim.addOval(frame, Path.Direction.CW);
            } else {
                dim.addRect(frame, Path.Direction.CW);
            }
            canvas.drawPath(dim, dimPaint);
            canvas.drawRect(frame, framePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX(), y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    dragging = NONE;
                    if (freeStyle) {
                        float[][] corners = {{frame.left, frame.top}, {frame.right, frame.top},
                                {frame.right, frame.bottom}, {frame.left, frame.bottom}};
                        for (int i = 0; i < 4; i++) {
                            if (Math.abs(x - corners[i][0]) <= cornerReach && Math.abs(y - corners[i][1]) <= cornerReach) {
                                dragging = i;
                                break;
                            }
                        }
                    }
                    if (dragging == NONE && frame.contains(x, y)) {
                        dragging = MOVE;
                    }
                    lastX = x;
                    lastY = y;
                    return dragging != NONE;
                case MotionEvent.ACTION_MOVE:
                    if (dragging == MOVE) {
                        float dx = Math.max(image.left - frame.left, Math.min(image.right - frame.right, x - lastX));
                        float dy = Math.max(image.top - frame.top, Math.min(image.bottom - frame.bottom, y - lastY));
                        frame.offset(dx, dy);
                    } else if (dragging != NONE) {
                        // Corners 0-3: top left, top right, bottom right, bottom left.
                        if (dragging == 0 || dragging == 3) {
                            frame.left = Math.max(image.left, Math.min(x, frame.right - minSize));
                        } else {
                            frame.right = Math.min(image.right, Math.max(x, frame.left + minSize));
                        }
                        if (dragging == 0 || dragging == 1) {
                            frame.top = Math.max(image.top, Math.min(y, frame.bottom - minSize));
                        } else {
                            frame.bottom = Math.min(image.bottom, Math.max(y, frame.top + minSize));
                        }
                    }
                    lastX = x;
                    lastY = y;
                    invalidate();
                    return dragging != NONE;
                default:
                    dragging = NONE;
                    return true;
            }
        }
    }
}
