package syrevex.github.io.ananas.editimage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.FileOutputStream;

import syrevex.github.io.ananas.R;
import syrevex.github.io.ananas.BaseActivity;
import syrevex.github.io.ananas.editimage.fragment.MainMenuFragment;
import syrevex.github.io.ananas.editimage.fragment.StickerFragment;
import syrevex.github.io.ananas.editimage.view.FitImageView;
import syrevex.github.io.ananas.editimage.view.StickerView;

/**
 * The image editor. It shows the source image scaled to fit, offers the sticker mode, and saves
 * the image with what was added as JPEG to the output path. The result carries "output_path",
 * "source_path" and "is_image_edited"; back on the main menu cancels.
 */
public class EditImageActivity extends BaseActivity {
    public static final String IS_IMAGE_EDITED = "is_image_edited";

    /**
     * 0 on the main menu, StickerFragment.INDEX while the sticker mode is open.
     */
    public int mode = 0;
    public String Title;
    public String Stickers;

    public TextView titleView;
    public ViewFlipper bannerFlipper;
    public FitImageView mainImage;
    public StickerView stickerView;
    public ViewPager2 bottomGallery;
    public StickerFragment stickerFragment;

    private String sourcePath;
    private String outputPath;
    private Bitmap mainBitmap;
    private boolean isImageEdited = false;
    private Dialog savingDialog;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Opens the editor with an Intent made by ImageEditorIntentBuilder; the result comes back to
     * the launcher.
     */
    public static void start(ActivityResultLauncher<Intent> launcher, Intent intent, Activity context) {
        launcher.launch(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        sourcePath = intent.getStringExtra(ImageEditorIntentBuilder.SOURCE_PATH);
        outputPath = intent.getStringExtra(ImageEditorIntentBuilder.OUTPUT_PATH);

        Bitmap bitmap = loadSourceBitmap(sourcePath);
        // An unreadable source leaves nothing to edit.
        if (bitmap == null) {
            Toast.makeText(this, R.string.not_selected_lib2, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        if (intent.getBooleanExtra(ImageEditorIntentBuilder.FORCE_PORTRAIT, false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_image_edit);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (intent.getBooleanExtra(ImageEditorIntentBuilder.SUPPORT_ACTION_BAR_VISIBILITY, false)) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }

        Title = getString(R.string.edit_image_lib2);
        Stickers = getString(R.string.stickers_lib2);

        titleView = (TextView) findViewById(R.id.title);
        bannerFlipper = (ViewFlipper) findViewById(R.id.banner_flipper);
        mainImage = (FitImageView) findViewById(R.id.main_image);
        stickerView = (StickerView) findViewById(R.id.sticker_panel);
        bottomGallery = (ViewPager2) findViewById(R.id.bottom_gallery);
        titleView.setText(Title);

        findViewById(R.id.back_btn).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.save_btn).setOnClickListener(v -> saveImage());
        // The apply button shows only while the sticker mode is open (banner child 1).
        findViewById(R.id.apply_btn).setOnClickListener(v -> stickerFragment.applyStickers());

        // Page 0 is the main menu, page StickerFragment.INDEX the sticker mode. The pages change
        // only through the menu and the modes, not by swiping. Both pages are kept alive, because
        // the sticker mode's onShow needs its view.
        // After recreation the adapter restores its own pages (tagged "f" + item id), so take
        // the restored sticker page when there is one.
        Fragment restoredSticker = getSupportFragmentManager().findFragmentByTag("f" + StickerFragment.INDEX);
        stickerFragment = restoredSticker instanceof StickerFragment
                ? (StickerFragment) restoredSticker : StickerFragment.newInstance();
        MainMenuFragment mainMenuFragment = MainMenuFragment.newInstance();
        bottomGallery.setUserInputEnabled(false);
        bottomGallery.setOffscreenPageLimit(1);
        bottomGallery.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return position == StickerFragment.INDEX ? stickerFragment : mainMenuFragment;
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });

        savingDialog = getLoadingDialog(this, R.string.saving_image_lib2, false);

        changeMainBitmap(bitmap, false);
    }

    /**
     * Decodes the file at path, halving it while it stays at least twice the screen in both
     * directions. Null when the file can't be read as an image.
     */
    private Bitmap loadSourceBitmap(String path) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= metrics.widthPixels
                && options.outHeight / (sampleSize * 2) >= metrics.heightPixels) {
            sampleSize *= 2;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public Bitmap getMainBit() {
        return mainBitmap;
    }

    /**
     * Shows newBit as the main image. edited marks that the image now differs from the source.
     */
    public void changeMainBitmap(Bitmap newBit, boolean edited) {
        // Without a density the view draws the bitmap at its pixel size, so the view's matrix
        // maps bitmap pixels, as the sticker mode expects.
        newBit.setDensity(Bitmap.DENSITY_NONE);
        mainBitmap = newBit;
        mainImage.setImageBitmap(mainBitmap);
        if (edited) {
            isImageEdited = true;
        }
    }

    /**
     * Writes the main image as JPEG to the output path on an I/O thread, then returns it to the
     * caller. A failed write keeps the editor open.
     */
    private void saveImage() {
        savingDialog.show();
        Bitmap bitmap = mainBitmap;
        compositeDisposable.add(Single.fromCallable(() -> {
                    try (FileOutputStream out = new FileOutputStream(outputPath)) {
                        return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> savingDialog.dismiss())
                .subscribe(saved -> {
                    if (saved) {
                        Intent result = new Intent();
                        result.putExtra(ImageEditorIntentBuilder.OUTPUT_PATH, outputPath);
                        result.putExtra(ImageEditorIntentBuilder.SOURCE_PATH, sourcePath);
                        result.putExtra(IS_IMAGE_EDITED, isImageEdited);
                        setResult(RESULT_OK, result);
                        finish();
                    } else {
                        Toast.makeText(this, R.string.save_error_lib2, Toast.LENGTH_SHORT).show();
                    }
                }, throwable -> Toast.makeText(this, R.string.save_error_lib2, Toast.LENGTH_SHORT).show()));
    }

    /**
     * Back closes an open mode first (its unapplied stickers are dropped); on the main menu it
     * leaves the editor without a result.
     */
    @Override
    public void onBackPressed() {
        if (mode == StickerFragment.INDEX) {
            stickerFragment.backToMain();
            return;
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        compositeDisposable.dispose();
        super.onDestroy();
    }
}
