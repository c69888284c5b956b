/*
 * Lets the user pick a sticker category, browse that category's stickers, place them on the
 * editing canvas, and then merge them into the main image. The fragment works on state owned by
 * the host activity: its sticker view, banner flipper, title view, mode value and main bitmap.
 * onShow and backToMain are a pair that move the activity into and out of sticker mode, so each
 * showNext on the banner flipper is balanced by a showPrevious. Choosing a category copies one of
 * the address arrays into a second list and flips to it, and choosing an item loads its bitmap
 * into the sticker view. applyStickers then draws every placed sticker onto a mutable copy of the
 * main bitmap off the main thread and hands the result back to the activity.
 */
package syrevex.github.io.ananas.editimage.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import syrevex.github.io.ananas.R;
import syrevex.github.io.ananas.BaseActivity;
import syrevex.github.io.ananas.editimage.EditImageActivity;
import syrevex.github.io.ananas.editimage.adapter.StickerAdapter;
import syrevex.github.io.ananas.editimage.adapter.StickerTypeAdapter;
import syrevex.github.io.ananas.editimage.utils.Matrix3;
import syrevex.github.io.ananas.editimage.view.StickerItem;
import syrevex.github.io.ananas.editimage.view.StickerView;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * Edit panel built around a view flipper that moves forward from the category list to the sticker
 * list and back. It reads the shared sticker view from the host activity in onViewCreated, and
 * later methods depend on that.
 */
public class StickerFragment extends BaseEditFragment {
    public static final int INDEX = 1;
    /**
     * Uses the full class name, so it does not collide with tags built from other classes' simple
     * names.
     */
    public static final String TAG = StickerFragment.class.getName();

    /**
     * Moves between the category list and the sticker list. swipToStickerDetails calls showNext
     * and the back_to_type button calls showPrevious, so these two calls must stay in step or the
     * flipper ends up on the wrong page.
     */
    private ViewFlipper flipper;
    private View mainView;
    /**
     * Rebuilt with a fresh layout manager and adapter each time a category is opened, so it always
     * shows the most recent choice.
     */
    private RecyclerView stickerList;
    private StickerAdapter stickerAdapter;
    /**
     * Same instance as the activity's stickerView, assigned in onViewCreated. It is null before
     * that, so selectedStickerItem, backToMain and applyStickers must not run earlier.
     */
    private StickerView stickerView;
    /**
     * Shown while applyStickers runs. doFinally dismisses it whether the work succeeds, fails or
     * is disposed.
     */
    private Dialog loadingDialog;
    /**
     * Holds the running merge job. onPause clears it, which cancels the job but keeps the
     * container usable. onDestroy disposes it for good.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();




    /**
     * Plain constructor with no argument bundle. All setup happens in the lifecycle callbacks that
     * follow.
     */
    public static StickerFragment newInstance() {
        return new StickerFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so layout parameters on the layout's root element are not
        // applied. The view is both returned and kept in mainView for the lookups in onViewCreated
        // and swipToStickerDetails.
        mainView = inflater.inflate(R.layout.fragment_edit_image_sticker_type, null);
        // Created once per view and reused by every applyStickers call.
        loadingDialog = BaseActivity.getLoadingDialog(getActivity(), R.string.saving_image_lib2, false);

        return mainView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Takes the activity's shared sticker view. Everything this fragment places, clears or
        // merges goes through that one instance, so stickers placed here are the same ones the
        // activity displays.
        stickerView=activity.stickerView;
        flipper = (ViewFlipper) mainView.findViewById(R.id.flipper);
        // The same in/out animation pair plays for forward and backward flips.
        flipper.setInAnimation(activity, R.anim.in_bottom_to_top);
        flipper.setOutAnimation(activity, R.anim.out_bottom_to_top);


        RecyclerView typeList = (RecyclerView) mainView.findViewById(R.id.stickers_type_list);
        // A fixed size lets RecyclerView skip re-measuring itself when the adapter's contents
        // change.
        typeList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        typeList.setLayoutManager(layoutManager);
        // The category adapter is given this fragment as its handle back.
        StickerTypeAdapter adapter = new StickerTypeAdapter(StickerFragment.this);
        typeList.setAdapter(adapter);

        // Leaves sticker mode entirely. backToMain discards any stickers already placed.
        mainView.findViewById(R.id.back_to_main).setOnClickListener(new BackToMenuClick());

        // Returns from the sticker list to the category list without clearing stickers already
        // placed on the image.
        mainView.findViewById(R.id.back_to_type).setOnClickListener(v -> {
            flipper.showPrevious();
        });

    }

    /**
     * Enters sticker mode. It sets mode to 1 (backToMain resets it to 0), makes the sticker view
     * visible, advances the banner flipper and sets the title. It must be paired with backToMain
     * so the banner flipper returns to its earlier page.
     */
    @Override
    public void onShow() {
        activity.mode = 1;
        // Reaches the sticker view through the activity's stickerFragment reference, not through
        // this instance's field.
        activity.stickerFragment.getStickerView().setVisibility(View.VISIBLE);
        activity.bannerFlipper.showNext();
        activity.titleView.setText(activity.Stickers);
    }

    /**
     * Address list for the category name "Haircut". When that exact name is chosen,
     * swipToStickerDetails copies this array into the sticker adapter in this order.
     */
    String[] Haircut = {
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FHaircut%2Ftype1_1.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FHaircut%2Ftype1_2.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FHaircut%2Ftype1_3.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FHaircut%2Ftype1_4.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FHaircut%2Ftype1_5.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FHaircut%2Ftype1_6.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FHaircut%2Ftype1_7.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FHaircut%2Ftype1_8.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FHaircut%2Ftype1_9.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FHaircut%2Ftype1_10.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FHaircut%2Ftype1_11.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FHaircut%2Ftype1_12.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FHaircut%2Ftype1_13.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FHaircut%2Ftype1_14.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FHaircut%2Ftype1_15.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FHaircut%2Ftype1_16.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FHaircut%2Ftype1_17.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FHaircut%2Ftype1_18.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FHaircut%2Ftype1_19.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FHaircut%2Ftype1_20.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FHaircut%2Ftype1_21.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FHaircut%2Ftype1_22.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FHaircut%2Ftype1_23.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FHaircut%2Ftype1_24.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FHaircut%2Ftype1_25.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FHaircut%2Ftype1_26.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FHaircut%2Ftype1_27.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",

    };

    /**
     * Address list for "Costume". The order of the entries here is the order shown in the sticker
     * list.
     */
    String[] Costume = {
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FCostume%2Ftype2_1.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FCostume%2Ftype2_2.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FCostume%2Ftype2_3.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FCostume%2Ftype2_4.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FCostume%2Ftype2_5.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FCostume%2Ftype2_6.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FCostume%2Ftype2_7.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FCostume%2Ftype2_8.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FCostume%2Ftype2_9.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FCostume%2Ftype2_10.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FCostume%2Ftype2_11.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FCostume%2Ftype2_12.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FCostume%2Ftype2_13.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FCostume%2Ftype2_14.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FCostume%2Ftype2_15.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FCostume%2Ftype2_16.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FCostume%2Ftype2_17.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FCostume%2Ftype2_18.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FCostume%2Ftype2_19.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FCostume%2Ftype2_20.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FCostume%2Ftype2_21.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FCostume%2Ftype2_22.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FCostume%2Ftype2_23.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FCostume%2Ftype2_24.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FCostume%2Ftype2_26.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FCostume%2Ftype2_27.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FCostume%2Ftype2_28.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FCostume%2Ftype2_29.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FCostume%2Ftype2_30.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FCostume%2Ftype2_31.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FCostume%2Ftype2_32.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FCostume%2Ftype2_33.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FCostume%2Ftype2_34.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FCostume%2Ftype2_35.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FCostume%2Ftype2_36.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FCostume%2Ftype2_37.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FCostume%2Ftype2_38.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",

    };

    /**
     * Address list for "Love", used the same way as the other category arrays.
     */
    String[] Love = {
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FLove%2Ftype3_1.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FLove%2Ftype3_2.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FLove%2Ftype3_3.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FLove%2Ftype3_4.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FLove%2Ftype3_5.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FLove%2Ftype3_6.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FLove%2Ftype3_7.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FLove%2Ftype3_8.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FLove%2Ftype3_9.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FLove%2Ftype3_10.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FLove%2Ftype3_11.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FLove%2Ftype3_12.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FLove%2Ftype3_13.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FLove%2Ftype3_14.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",

    };

    /**
     * Address list for "Flower". Items are displayed in array order.
     */
    String[] Flower = {
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FFlower%2Ftype4_1.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FFlower%2Ftype4_2.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FFlower%2Ftype4_3.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FFlower%2Ftype4_4.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FFlower%2Ftype4_5.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FFlower%2Ftype4_6.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FFlower%2Ftype4_7.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FFlower%2Ftype4_8.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FFlower%2Ftype4_9.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FFlower%2Ftype4_10.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FFlower%2Ftype4_11.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FFlower%2Ftype4_12.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FFlower%2Ftype4_13.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FFlower%2Ftype4_14.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FFlower%2Ftype4_15.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FFlower%2Ftype4_16.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FFlower%2Ftype4_17.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FFlower%2Ftype4_18.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FFlower%2Ftype4_19.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FFlower%2Ftype4_20.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FFlower%2Ftype4_21.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FFlower%2Ftype4_22.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",

    };

    /**
     * Address list for "Emoji". It is selected only by an exact, case-sensitive match on that
     * name.
     */
    String[] Emoji = {
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FEmoji%2Ftype5_1.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FEmoji%2Ftype5_2.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FEmoji%2Ftype5_3.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FEmoji%2Ftype5_4.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FEmoji%2Ftype5_5.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FEmoji%2Ftype5_6.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FEmoji%2Ftype5_7.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FEmoji%2Ftype5_8.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FEmoji%2Ftype5_9.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FEmoji%2Ftype5_10.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FEmoji%2Ftype5_11.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FEmoji%2Ftype5_12.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FEmoji%2Ftype5_13.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",

    };

    /**
     * Address list for "Label", the last of the category arrays checked in swipToStickerDetails.
     */
    String[] Label = {
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FLabel%2Ftype6_1.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FLabel%2Ftype6_2.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FLabel%2Ftype6_3.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FLabel%2Ftype6_4.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FLabel%2Ftype6_5.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FLabel%2Ftype6_6.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FLabel%2Ftype6_7.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FLabel%2Ftype6_8.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FLabel%2Ftype6_9.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FLabel%2Ftype6_10.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FLabel%2Ftype6_11.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FLabel%2Ftype6_12.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FLabel%2Ftype6_13.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FLabel%2Ftype6_14.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FLabel%2Ftype6_15.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FLabel%2Ftype6_16.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FLabel%2Ftype6_17.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FLabel%2Ftype6_18.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FLabel%2Ftype6_19.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FLabel%2Ftype6_20.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FLabel%2Ftype6_21.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FLabel%2Ftype6_22.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FLabel%2Ftype6_23.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FLabel%2Ftype6_24.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FLabel%2Ftype6_25.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FLabel%2Ftype6_26.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FLabel%2Ftype6_27.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FLabel%2Ftype6_28.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FLabel%2Ftype6_29.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
            "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Resource%2FStickers%2FLabel%2Ftype6_30.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
    };


    /**
     * Opens the sticker list for a category. The type string is matched exactly and
     * case-sensitively against the six names. The checks are separate ifs, but because the names
     * all differ, at most one of them matches. An unknown name keeps the empty default and
     * produces an empty sticker page. type must not be null, because equals is called on it.
     */
    public void swipToStickerDetails(String type,int index) {
        // Empty default, used when no category name matches.
        ArrayList<String> Stickers = new ArrayList<>();

        if(type.equals("Haircut")) {
            // Copies the array into a new ArrayList, so the adapter gets a resizable list of its
            // own and cannot write through to the field array.
            Stickers = new ArrayList<>(Arrays.asList(Haircut));
        }
        if(type.equals("Costume")) {
            Stickers = new ArrayList<>(Arrays.asList(Costume));
        }
        if(type.equals("Love")) {
            Stickers = new ArrayList<>(Arrays.asList(Love));
        }
        if(type.equals("Flower")) {
            Stickers = new ArrayList<>(Arrays.asList(Flower));
        }
        if(type.equals("Emoji")) {
            Stickers = new ArrayList<>(Arrays.asList(Emoji));
        }
        if(type.equals("Label")) {
            Stickers = new ArrayList<>(Arrays.asList(Label));
        }

        // The view is looked up again on every call. The layout manager and adapter are replaced
        // each time rather than updated in place.
        stickerList = (RecyclerView) mainView.findViewById(R.id.stickers_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        stickerList.setLayoutManager(layoutManager);
        // The adapter also receives this fragment, alongside the chosen category's list.
        stickerAdapter = new StickerAdapter(StickerFragment.this, Stickers);
        stickerList.setAdapter(stickerAdapter);

        // Flips forward to the sticker list only after the new adapter is attached, so the page
        // appears already filled with the chosen category.
        flipper.showNext();
    }



    /**
     * Loads the chosen address as a bitmap and adds it to the sticker view once it is ready.
     * Glide.with(this) ties the request to this fragment's lifecycle, so a load still pending when
     * the fragment is destroyed is cancelled and adds nothing. A failed load has no handler here,
     * so nothing is added and no message is shown.
     */
    public void selectedStickerItem(String url) {
        Glide.with(this)
                .asBitmap()
                .load(url)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // Called on the main thread after decoding. The sticker view takes the
                        // bitmap as a new item that the user can then move.
                        stickerView.addBitImage(resource);
                    }

                    // The target keeps no reference to the bitmap, so there is nothing to release
                    // when Glide clears the resource.
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });


    }

    /**
     * Private, but reachable from onShow through the activity's reference, because both belong to
     * this class.
     */
    private StickerView getStickerView() {
        return stickerView;
    }

    /**
     * Clearing disposes any merge still in flight, so leaving the screen mid-merge never replaces
     * the main bitmap. doFinally still runs on disposal and dismisses the loading dialog. The
     * container stays usable for the next applyStickers.
     */
    @Override
    public void onPause() {
        compositeDisposable.clear();
        super.onPause();
    }

    /**
     * Unlike clear, dispose leaves the container disposed, so anything added to it afterwards is
     * disposed at once.
     */
    @Override
    public void onDestroy() {
        compositeDisposable.dispose();
        super.onDestroy();
    }

    /**
     * Named listener for the back_to_main button. It only delegates to backToMain.
     */
    private final class BackToMenuClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            backToMain();
        }
    }

    /**
     * Leaves sticker mode and undoes onShow: mode goes back to 0, the bottom gallery returns to
     * its first page, placed stickers are cleared, the sticker view is hidden, the banner flipper
     * moves back and the default title is restored. It is called from the back button and also
     * after a successful merge, where the stickers were already cleared.
     */
    @Override
    public void backToMain() {
        activity.mode = 0;
        activity.bottomGallery.setCurrentItem(0);
        stickerView.clear();
        stickerView.setVisibility(View.GONE);
        activity.bannerFlipper.showPrevious();
        activity.titleView.setText(activity.Title);
    }


    /**
     * 合成图像
     */
    public void applyStickers() {
        // Drops any earlier merge still running, so two jobs never both write a result back to the
        // activity.
        compositeDisposable.clear();

        // Read on the main thread before the work starts. The background job draws onto a copy, so
        // this bitmap itself is not drawn on.
        Bitmap mainBitmap = activity.getMainBit();
        loadingDialog.show();
        // The callable runs on a computation thread. The result and the finally step come back on
        // the main thread, where it is safe to change views and the dialog.
        Disposable disposable = applyStickerToImage(mainBitmap)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> loadingDialog.dismiss())
                .subscribe(newBit -> {
                    // Without a result, the activity's bitmap and the placed stickers stay as they
                    // are.
                    if (newBit == null) {
                        return;
                    }
                    // The stickers are now part of the bitmap. Clearing them before the swap stops
                    // them from showing a second time on top of the new image.
                    stickerView.clear();
                    // Hands the merged bitmap to the activity as its new main image.
                    activity.changeMainBitmap(newBit, true);
                    backToMain();
                }, throwable -> {
                });
        // Registered so that onPause, onDestroy or the next applyStickers can cancel it.
        compositeDisposable.add(disposable);
    }




    /**
     * Builds the merge lazily: nothing runs until subscribe, and each subscription redraws from
     * mainBitmap from the start.
     */
    private Single<Bitmap> applyStickerToImage(Bitmap mainBitmap) {
        return Single.fromCallable(() -> {

            // Read when the callable runs on the background thread. If the fragment has been
            // detached by then, requireActivity throws, which ends the Single with an error that
            // the empty error handler in applyStickers ignores.
            Matrix m = ((EditImageActivity) requireActivity()).mainImage.getImageViewMatrix();

            // createBitmap(Bitmap) can return the very same instance for an immutable source. The
            // mutable ARGB_8888 copy therefore guarantees a new bitmap that can be drawn on, since
            // Canvas needs a mutable one.
            Bitmap bitmap = Bitmap.createBitmap(mainBitmap).copy(Bitmap.Config.ARGB_8888, true);

            Canvas canvas = new Canvas(bitmap);

            // Matrix.getValues writes the nine entries in row-major order, which is the array
            // Matrix3 is built from here.
            float[] f = new float[9];
            m.getValues(f);

            // map sticker coordinates from view space back to image space
            Matrix3 cal = new Matrix3(f);
            // Worked example: if the image is drawn at scale 0.5 and shifted by (100, 50), the
            // display matrix takes image point (400, 400) to view point (300, 250). Its inverse
            // takes (300, 250) back to ((300 - 100) / 0.5, (250 - 50) / 0.5) = (400, 400).
            cal = cal.inverseMatrix();

            // Converted back to an Android Matrix so it can be concatenated with each sticker's
            // own matrix.
            Matrix matrix = new Matrix();
            matrix.setValues(cal.getValues());

            // The canvas writes directly into bitmap, so bitmap already holds every drawn sticker
            // when it is returned.
            handleImage(canvas, matrix);


            return bitmap;
        });
    }

    /**
     * Draws the stickers in the bank's insertion order, so stickers added later land on top of
     * earlier ones, matching the order they were added.
     */
    private void handleImage(Canvas canvas, Matrix matrix) {
        LinkedHashMap<Integer, StickerItem> addItemBank = stickerView.getBank();
        // An empty bank draws nothing, and the returned copy then looks the same as the original
        // image.
        for (Integer id : addItemBank.keySet()) {
            StickerItem item = addItemBank.get(id);

            // postConcat applies the view-to-image mapping after the sticker's own placement. It
            // changes the item's matrix in place, so each item must pass through here only once;
            // the success path clears the sticker view immediately afterwards.
            item.matrix.postConcat(matrix);
            // A null Paint draws the sticker bitmap with default settings.
            canvas.drawBitmap(item.bitmap, item.matrix, null);

        }
    }
}
