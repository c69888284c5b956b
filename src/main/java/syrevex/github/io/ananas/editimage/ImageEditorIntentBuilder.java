/*
 * Collects the editor's launch options in one Intent made at construction: each with-method and
 * setter puts one boolean extra on that same Intent and returns the builder, so calls chain in any
 * order. The two paths are held apart, then checked and added only in build, which hands out that
 * same Intent object each time it succeeds.
 */
package syrevex.github.io.ananas.editimage;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Builds the Intent that opens EditImageActivity. Every flag goes into the Intent as a boolean
 * extra; the editor reads the ones whose modes it has (stickers, portrait, action bar).
 */
public class ImageEditorIntentBuilder {
    /**
     * These keys are also the names under which the editor's result carries the two paths after a
     * save, so a caller reads them back with the same constants.
     */
    public static final String SOURCE_PATH = "source_path";
    public static final String OUTPUT_PATH = "output_path";
    public static final String ADD_TEXT_FEATURE = "add_text_feature";
    public static final String PAINT_FEATURE = "paint_feature";
    public static final String FILTER_FEATURE = "filter_feature";
    public static final String ROTATE_FEATURE = "rotate_feature";
    public static final String CROP_FEATURE = "crop_feature";
    public static final String BRIGHTNESS_FEATURE = "brightness_feature";
    public static final String SATURATION_FEATURE = "saturation_feature";
    public static final String BEAUTY_FEATURE = "beauty_feature";
    public static final String STICKER_FEATURE = "sticker_feature";
    public static final String FORCE_PORTRAIT = "force_portrait";
    public static final String SUPPORT_ACTION_BAR_VISIBILITY = "support_action_bar_visibility";

    private final String sourcePath;
    private final String outputPath;
    private final Intent intent;

    public ImageEditorIntentBuilder(Context context, String sourcePath, String outputPath) {
        this.sourcePath = sourcePath;
        this.outputPath = outputPath;
        // An explicit Intent that names the editor class; the context is used only to resolve that
        // component.
        this.intent = new Intent(context, EditImageActivity.class);
    }

    public ImageEditorIntentBuilder withAddText() {
        intent.putExtra(ADD_TEXT_FEATURE, true);
        return this;
    }

    public ImageEditorIntentBuilder withPaintFeature() {
        intent.putExtra(PAINT_FEATURE, true);
        return this;
    }

    public ImageEditorIntentBuilder withFilterFeature() {
        intent.putExtra(FILTER_FEATURE, true);
        return this;
    }

    public ImageEditorIntentBuilder withRotateFeature() {
        intent.putExtra(ROTATE_FEATURE, true);
        return this;
    }

    public ImageEditorIntentBuilder withCropFeature() {
        intent.putExtra(CROP_FEATURE, true);
        return this;
    }

    public ImageEditorIntentBuilder withBrightnessFeature() {
        intent.putExtra(BRIGHTNESS_FEATURE, true);
        return this;
    }

    public ImageEditorIntentBuilder withSaturationFeature() {
        intent.putExtra(SATURATION_FEATURE, true);
        return this;
    }

    public ImageEditorIntentBuilder withBeautyFeature() {
        intent.putExtra(BEAUTY_FEATURE, true);
        return this;
    }

    public ImageEditorIntentBuilder withStickerFeature() {
        intent.putExtra(STICKER_FEATURE, true);
        return this;
    }

    /**
     * Passing false still writes the extra, and the editor reads a missing extra as false too, so
     * false and no call give the same screen.
     */
    public ImageEditorIntentBuilder forcePortrait(boolean isForcePortrait) {
        intent.putExtra(FORCE_PORTRAIT, isForcePortrait);
        return this;
    }

    public ImageEditorIntentBuilder setSupportActionBarVisibility(boolean isVisible) {
        intent.putExtra(SUPPORT_ACTION_BAR_VISIBILITY, isVisible);
        return this;
    }

    /**
     * Throws when the source or the output path is missing: the editor needs a file to read and
     * one to write. The callers catch it and tell the user that no image was selected.
     */
    public Intent build() throws Exception {
        // TextUtils.isEmpty is true for null and for "", so a path that was never given and a
        // blank one both throw. The checks come before the puts, so a failed build adds no path to
        // the Intent; a null source, for example, throws "Source image path is empty" without
        // looking at the output path.
        if (TextUtils.isEmpty(sourcePath)) {
            throw new Exception("Source image path is empty");
        }
        if (TextUtils.isEmpty(outputPath)) {
            throw new Exception("Output image path is empty");
        }
        intent.putExtra(SOURCE_PATH, sourcePath);
        intent.putExtra(OUTPUT_PATH, outputPath);
        return intent;
    }
}
