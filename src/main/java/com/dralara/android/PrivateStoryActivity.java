/*
 * Lets the user build a private story from a gallery pick, a camera photo or video, or a gradient
 * background with a text caption, and then either hands the result to a second screen or uploads
 * it to Firebase. Images go through a copy and compression step and then a crop, and videos go
 * through a trim. Their results return to onActivityResult, which sets contentUri. contentUriType
 * is filled in later, when Glide finishes loading an image or the video player finishes preparing.
 * For images and plain backgrounds, the caption dialog snapshots the whole layout into bm; for
 * videos, FFmpeg burns a scrolling caption into the file at rootPath. Done runs a fixed chain:
 * storage upload, then download URL, then a single read of the user's profile, then one database
 * write under Story, with the many fields of this class shared between these callbacks.
 */
package com.dralara.android;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegLoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.dralara.android.Utils.Compressor;
import com.dralara.android.Utils.FileUtil2;
import com.dralara.android.Utils.LocateUtils;
import com.dralara.android.utils.TrimVideo;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Receives the bottom sheet's choice of source through onButtonClicked. Its own
 * View.OnTouchListener method returns false, and the dragging itself is done by the two listener
 * fields at the end of the class.
 */
public class PrivateStoryActivity extends AppCompatActivity implements ExampleBottomSheetDialogForPrivateStory.BottomSheetListener, View.OnTouchListener {

    private ImageView imagePostView;
    /**
     * The media currently on screen, or null when none is chosen. It is replaced step by step: by
     * the compressed copy, then the crop output, or by the trimmed video path.
     */
    private Uri contentUri;
    /**
     * Holds "image", "video" or null. Null means only a background colour is in use, and the text
     * and Next handlers treat that the same as "image". The value is set asynchronously, by
     * ImageSizeDetermination's Glide callback or by the video's onPrepared.
     */
    private String contentUriType;
    private TextView next, done;
    private ProgressBar loadingBarTop;
    private String currentUserId;
    private FirebaseAuth mAuth;
    private DatabaseReference UserRef, StoryRef;
    private TextView titleOfNotification;
    /**
     * Set to true on every Done tap, right after the upload has started.
     */
    private Boolean updateSendPostIsClicked = false;
    private TextView storyDescription;
    private FloatingActionButton addStoryButton, deleteStoryButton, textStoryButton;
    private LinearLayout storyPickerLay, storyColorPickerLay, storyFontPickerLay;
    private ImageView storyBackgroundPicker, descriptionRotator, descriptionTextUnZoom, storyFontPicker;
    private ConstraintLayout mainStoryLay;
    private ImageView color6;
    private ImageView color5;
    private ImageView color4;
    private ImageView color3;
    private ImageView color2;
    private ImageView color1;
    private AlertDialog storyLoadingDialog;
    private TextView textLoadingBar1;
    /**
     * Offset between the raw finger position and the dragged view's margins, captured on
     * ACTION_DOWN. Both drag listeners share it, so each move places the view at finger position
     * minus this offset.
     */
    private int mXDelta;
    private int mYDelta;
    /**
     * Caption rotation in degrees, raised by 9 on each tap of the rotator with no wrap-around, so
     * ten taps give 90 and forty give 360.
     */
    int storyDescriptionRotate;
    /**
     * Root layout size in pixels, written once by the global layout listener in onCreate. It stays
     * 0 until that first layout pass, and it bounds mOnTouchListener's dragging.
     */
    private int mRootWidth;
    private int mRootHeight;
    /**
     * Width and height of the image view as laid out on screen, not of the bitmap. They are stored
     * with the story, and the video upload path zeroes them.
     */
    long imageWidth;
    long imageHeight;
    /**
     * Pixel size of the video after fitting it into its view in onPrepared. These values bound
     * mOnTouchListener2's dragging.
     */
    float scaledWidth;
    float scaledHeight;
    /**
     * Finger-distance change, in pixels, that doubles or halves the caption size during a pinch,
     * since the factor is 2 to the power of (change / 200).
     */
    static final float move = 200;// 200 adjust to your liking
    int X0;
    int Y0;
    ValueAnimator animator;
    /**
     * ratio starts at 1, and the caption size is always set to ratio + 15 sp, so the default is 16
     * sp. baseratio keeps ratio's value from the start of the current pinch.
     */
    float baseratio;
    float ratio = 1;
    /**
     * Finger distance recorded when the second finger touched down; each pinch step is measured
     * against it.
     */
    int bastDst;
    private TextView font1, font2, font3, font4, font5, font6;
    /**
     * Asset file name of the most recently chosen caption font, set by the six font buttons.
     */
    String fontName = "sans-serif.otf";
    private String Lang = LocateUtils.getDeviceLanguage();
    /**
     * The caption rotation written as an expression in radians. After two rotator taps it reads
     * "18*PI/180".
     */
    String rot = "0*PI/180";
    private String description;
    /**
     * Font size handed to FFmpeg's drawtext. It is 0 until a two-finger pinch runs onTouchEvent,
     * which derives it from the on-screen caption size and the video's diagonal.
     */
    float textSize;
    /**
     * Duration in m:ss or h:m:ss form, taken from the player in onPrepared and saved with the
     * story.
     */
    private String videoDuration;
    private String videoDurationSecond;
    long videoWidth;
    long videoHeight;
    /**
     * Fit scale chosen in onPrepared: the smaller of the view-to-video ratios on each axis.
     */
    float scale0;
    private VideoView videoPostView;
    /**
     * FFmpeg arguments, built once per load in LoadFFMPegLibrary and run when the binary loads.
     */
    String[] command;
    /**
     * UTC epoch milliseconds captured when the upload starts, and saved in the story record.
     */
    private Long milliseconds;
    private FrameLayout videoViewLay;
    private TextView storyDescriptionVideo;
    private String downloadUrlVideo;
    private String downloadUrlImage;
    /**
     * "image" or "video", set just before the database write. The completion handler reads it to
     * decide whether to delete the local video file.
     */
    String type;
    /**
     * A 14-digit UTC timestamp from getUTCDate. Joined to the user id, it forms the storage name
     * and the database key, so keys sort in time order.
     */
    private String order;
    private String saveCurrentTime;
    private String saveCurrentDate;
    private String saveCurrentDateMMM;
    private String postRandomName;
    private StorageReference PostAllReference;
    /**
     * File URI of the uploaded video. It is kept here so the local file can be deleted after the
     * database write succeeds.
     */
    private Uri uri;
    /**
     * Decoded image for the JPEG upload in the image branch of StoringStoryToFirebaseStorage.
     */
    private Bitmap bmp = null;







    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view lookups below need this layout set first; each findViewById before it would
        // return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_story);


        //use dark icons on the status bar
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        //check the language
        int BlurPostName = getResources().getIdentifier(Lang, "string",getPackageName());
        //if there is not the user lang into the string.xml , user string of English
        if(BlurPostName == 0 || TextUtils.isEmpty(getResources().getString(BlurPostName))) {
            // getIdentifier returns 0 when the app has no string resource named after the device
            // language. Falling back to "en" keeps every later Lang + "_..." resource lookup
            // pointing at resources that the check above found for English.
            Lang = "en";
        }
        //Assiginig the Database refreance
        mAuth = FirebaseAuth.getInstance();
        //Get the current Logged in User ID
        currentUserId = mAuth.getCurrentUser().getUid();
        //database ref for post
        PostAllReference = FirebaseStorage.getInstance().getReference();
        //Assigning the reference of Users in data base
        UserRef = FirebaseDatabase.getInstance().getReference().child("Users");
        // Stories are written under Story/<uid>/<key>; Users is read only for profile fields at
        // save time.
        StoryRef = FirebaseDatabase.getInstance().getReference().child("Story");
        imagePostView = (ImageView) findViewById(R.id.image_private_story_View);
        next = (TextView) findViewById(R.id.next_to_private_story);
        loadingBarTop = (ProgressBar) findViewById(R.id.private_story_top_loading_circular_bar);
        done = (TextView) findViewById(R.id.done_to_private_story);
        titleOfNotification = (TextView) findViewById(R.id.private_story_top_name);
        storyDescription = (TextView) findViewById(R.id.story_description);

        // Every label is looked up by a name built from the language prefix, for example
        // "en_private_story_next_text", instead of a fixed R.string id.
        next.setText(getResources().getString(getResources().getIdentifier(Lang + "_private_story_next_text", "string", getPackageName())));
        done.setText(getResources().getString(getResources().getIdentifier(Lang + "_private_story_done_text", "string", getPackageName())));
        titleOfNotification.setText(getResources().getString(getResources().getIdentifier(Lang + "_private_story_title_notification_txt", "string", getPackageName())));


        videoViewLay = (FrameLayout)findViewById(R.id.video_private_story_View_lay);
        storyDescriptionVideo = (TextView)findViewById(R.id.story_description_video);
        videoPostView = (VideoView)findViewById(R.id.video_private_story_View);

        // A video URI is also set after trimming in onActivityResult, and each time a video
        // finishes preparing, the listener below runs.
        videoPostView.setVideoURI(contentUri);
        // Fits the video inside its view while keeping its aspect ratio. For a 1080x1920 view and
        // a 1920x1080 video, scaleX = 0.5625 and scaleY ≈ 1.778; the smaller, 0.5625, gives
        // 1080x607.5, and the layout params become 1080x607.
        videoPostView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                // Both duration strings are stored here, so they are ready before Done reads them
                // at save time.
                videoDuration = milisecondsToTimer(mp.getDuration());
                videoDurationSecond = milisecondsToTimerOnlySecond(mp.getDuration());
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                try {
                    int vidWidth =  videoPostView.getWidth();
                    int vidHeight = videoPostView.getHeight();

                    float scaleX = (float) vidWidth / videoWidth;
                    float scaleY = (float) vidHeight / videoHeight;

                    // Taking the minimum keeps the whole frame visible, leaving bars on the other
                    // axis instead of cropping.
                    float Maxscale = Math.min(scaleX, scaleY);
                    scale0 = Maxscale;

                    scaledWidth = scale0 * videoWidth;
                    scaledHeight = scale0 * videoHeight;

                    ViewGroup.LayoutParams params = videoPostView.getLayoutParams();
                    params.width = (int)scaledWidth;
                    params.height = (int)scaledHeight;

                    videoPostView.setLayoutParams(params);
                    videoPostView.requestFocus();

                    // This is where a video story gets its type. Until preparation finishes, the
                    // Next and text handlers do not yet see it as a video.
                    contentUriType = "video";


                } catch (Exception e) {
                    e.printStackTrace();


                }


            }
        });

        //On Click to back arrow to back home activity
        ImageView BackToMainHome = (ImageView) findViewById(R.id.backArrow_private_story);
        // Leaves without saving anything.
        BackToMainHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //back to back home activity
                finish();
            }
        });


        //Select private story source
        addStoryButton = (FloatingActionButton) findViewById(R.id.add_story_btn);
        addStoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The sheet reports the tapped source back through onButtonClicked.
                ExampleBottomSheetDialogForPrivateStory bottomSheet = new ExampleBottomSheetDialogForPrivateStory();
                bottomSheet.show(getSupportFragmentManager(), "exampleBottomSheet");

            }
        });

        // The delete button resets the whole screen; its handler follows further down.
        deleteStoryButton = (FloatingActionButton) findViewById(R.id.add_story_delete_btn);

        //Add description to the story
        textStoryButton = (FloatingActionButton) findViewById(R.id.add_story_description_btn);


        storyPickerLay = (LinearLayout)findViewById(R.id.private_story_picker_lay);
        storyBackgroundPicker = (ImageView)findViewById(R.id.private_story_background_picker_btn);
        storyFontPicker = (ImageView)findViewById(R.id.private_story_font_picker_btn);
        descriptionTextUnZoom = (ImageView)findViewById(R.id.story_description_unZoom);

        storyColorPickerLay = (LinearLayout)findViewById(R.id.private_story_color_picker_lay);
        color1 = (ImageView)findViewById(R.id.private_story_color_picker_color1_btn);
        color2 = (ImageView)findViewById(R.id.private_story_color_picker_color2_btn);
        color3 = (ImageView)findViewById(R.id.private_story_color_picker_color3_btn);
        color4 = (ImageView)findViewById(R.id.private_story_color_picker_color4_btn);
        color5 = (ImageView)findViewById(R.id.private_story_color_picker_color5_btn);
        color6 = (ImageView)findViewById(R.id.private_story_color_picker_color6_btn);

        // Root layout that is snapshotted into bm and whose size bounds caption dragging.
        mainStoryLay = (ConstraintLayout)findViewById(R.id.main_private_story_lay);


        storyFontPickerLay = (LinearLayout)findViewById(R.id.private_story_font_picker_lay);
        font1 = (TextView)findViewById(R.id.private_story_font_picker_font1_btn);
        font2 = (TextView)findViewById(R.id.private_story_font_picker_font2_btn);
        font3 = (TextView)findViewById(R.id.private_story_font_picker_font3_btn);
        font4 = (TextView)findViewById(R.id.private_story_font_picker_font4_btn);
        font5 = (TextView)findViewById(R.id.private_story_font_picker_font5_btn);
        font6 = (TextView)findViewById(R.id.private_story_font_picker_font6_btn);


        // All six samples show the same localized hint text; they differ only in the typeface
        // given when the font picker opens.
        font1.setText(getResources().getString(getResources().getIdentifier(Lang + "_private_story_font_hint", "string", getPackageName())));
        font2.setText(getResources().getString(getResources().getIdentifier(Lang + "_private_story_font_hint", "string", getPackageName())));
        font3.setText(getResources().getString(getResources().getIdentifier(Lang + "_private_story_font_hint", "string", getPackageName())));
        font4.setText(getResources().getString(getResources().getIdentifier(Lang + "_private_story_font_hint", "string", getPackageName())));
        font5.setText(getResources().getString(getResources().getIdentifier(Lang + "_private_story_font_hint", "string", getPackageName())));
        font6.setText(getResources().getString(getResources().getIdentifier(Lang + "_private_story_font_hint", "string", getPackageName())));




        // Runs once after the first layout, when the root has a real size. It removes itself so
        // later layout passes do not overwrite the bounds. Until then, mRootWidth and mRootHeight
        // are 0.
        mainStoryLay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {

                mainStoryLay.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                mRootWidth = mainStoryLay.getWidth();
                mRootHeight = mainStoryLay.getHeight();

            }
        });

        // With ratio at 1, both caption views start at 16 sp.
        storyDescription.setTextSize(ratio + 15);
        storyDescriptionVideo.setTextSize(ratio + 15);




        //inserting description of story when click to text button
        textStoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the caption dialog closes both picker rows, so only one panel shows at a
                // time.
                storyColorPickerLay.setVisibility(View.GONE);
                storyFontPickerLay.setVisibility(View.GONE);

                // Background-only stories, with no type set, use the image caption view. Only that
                // view gets the drag listener; the video caption stays in place and scrolls.
                if(contentUriType == null || contentUriType.equals("image")) {

                    description = storyDescription.getText().toString();

                    EditCurrentPost(description);
                    storyDescription.setOnTouchListener(mOnTouchListener);


                }else {
                    description = storyDescriptionVideo.getText().toString();

                    EditCurrentPost(description);

                }


            }
        });


        //delete all of the story section to default
        deleteStoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Clearing the media first, then restarting the screen, returns every view to its
                // initial layout.
                if(contentUri != null) {
                    contentUri = null;
                }


                deleteStoryButton.setVisibility(View.GONE);
                addStoryButton.setVisibility(View.VISIBLE);
                textStoryButton.setVisibility(View.VISIBLE);

                // finish() runs before startActivity, and both transitions are set to zero, so the
                // restart appears as an instant reset instead of a new screen sliding in.
                Intent privateStoryIntent = new Intent(PrivateStoryActivity.this, PrivateStoryActivity.class);
                privateStoryIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                finish();
                overridePendingTransition(0, 0);
                startActivity(privateStoryIntent);
                overridePendingTransition(0, 0);



            }
        });



        //change background of story post
        storyBackgroundPicker.setOnClickListener(new View.OnClickListener() {
            // Opens the colour row and closes the font row, keeping one picker visible at a time.
            @Override
            public void onClick(View view) {

                storyFontPickerLay.setVisibility(View.GONE);
                storyColorPickerLay.setVisibility(View.VISIBLE);


            }
        });

        // Each colour button puts one gradient drawable on the root layout and hides the video
        // view so the gradient shows. It swaps Add for Delete, because a background now counts as
        // chosen content. The five handlers below differ only in the drawable.
        color1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // INVISIBLE keeps the video view's space in the layout while hiding it.
                videoPostView.setVisibility(View.INVISIBLE);
                mainStoryLay.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.gradien_background1));
                deleteStoryButton.setVisibility(View.VISIBLE);
                addStoryButton.setVisibility(View.GONE);

            }
        });
        color2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoPostView.setVisibility(View.INVISIBLE);
                mainStoryLay.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.gradien_background2));
                deleteStoryButton.setVisibility(View.VISIBLE);
                addStoryButton.setVisibility(View.GONE);

            }
        });
        color3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoPostView.setVisibility(View.INVISIBLE);
                mainStoryLay.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.gradien_background3));
                deleteStoryButton.setVisibility(View.VISIBLE);
                addStoryButton.setVisibility(View.GONE);

            }
        });
        color4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoPostView.setVisibility(View.INVISIBLE);
                mainStoryLay.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.gradien_background4));
                deleteStoryButton.setVisibility(View.VISIBLE);
                addStoryButton.setVisibility(View.GONE);

            }
        });
        color5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                videoPostView.setVisibility(View.INVISIBLE);
                mainStoryLay.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.gradien_background5));
                deleteStoryButton.setVisibility(View.VISIBLE);
                addStoryButton.setVisibility(View.GONE);

            }
        });
        color6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoPostView.setVisibility(View.INVISIBLE);
                mainStoryLay.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.gradien_background6));
                deleteStoryButton.setVisibility(View.VISIBLE);
                addStoryButton.setVisibility(View.GONE);

            }
        });


        //manage the font of the text from a list of fonts
        storyFontPicker.setOnClickListener(new View.OnClickListener() {
            // Opening the font row gives each sample button its own typeface, so users preview
            // every font. The assets are reloaded on each open.
            @Override
            public void onClick(View view) {

                storyColorPickerLay.setVisibility(View.GONE);
                storyFontPickerLay.setVisibility(View.VISIBLE);

                Typeface font1Type = Typeface.createFromAsset(getAssets(), "fonts/aveny.ttf");
                font1.setTypeface(font1Type);
                Typeface font2Type = Typeface.createFromAsset(getAssets(), "fonts/beautiful.ttf");
                font2.setTypeface(font2Type);
                Typeface font3Type = Typeface.createFromAsset(getAssets(), "fonts/casual.ttf");
                font3.setTypeface(font3Type);
                Typeface font4Type = Typeface.createFromAsset(getAssets(), "fonts/cosmopolitan.otf");
                font4.setTypeface(font4Type);
                Typeface font5Type = Typeface.createFromAsset(getAssets(), "fonts/roboto.ttf");
                font5.setTypeface(font5Type);
                Typeface font6Type = Typeface.createFromAsset(getAssets(), "fonts/sans-serif.otf");
                font6.setTypeface(font6Type);

             }
        });
        //set the font1
        font1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Records the chosen asset, then applies it to the image caption only. The video
                // caption is drawn by FFmpeg with a fixed font, whatever is picked here.
                fontName = "aveny.ttf";

                Typeface font1Type = Typeface.createFromAsset(getAssets(), "fonts/aveny.ttf");
                storyDescription.setTypeface(font1Type);
                // Picking a font counts as editing, so Add is replaced by Delete, as the colour
                // buttons do.
                deleteStoryButton.setVisibility(View.VISIBLE);
                addStoryButton.setVisibility(View.GONE);
            }
        });
        //set the font2
        font2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same steps as the first font button, with another asset.
                fontName = "beautiful.ttf";
                Typeface font2Type = Typeface.createFromAsset(getAssets(), "fonts/beautiful.ttf");
                storyDescription.setTypeface(font2Type);
                deleteStoryButton.setVisibility(View.VISIBLE);
                addStoryButton.setVisibility(View.GONE);


            }
        });
        //set the font3
        font3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same steps as the first font button, with another asset.
                fontName = "casual.ttf";
                Typeface font3Type = Typeface.createFromAsset(getAssets(), "fonts/casual.ttf");
                storyDescription.setTypeface(font3Type);
                deleteStoryButton.setVisibility(View.VISIBLE);
                addStoryButton.setVisibility(View.GONE);

            }
        });
        //set the font4
        font4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same steps as the first font button, with another asset.
                fontName = "cosmopolitan.otf";
                Typeface font4Type = Typeface.createFromAsset(getAssets(), "fonts/cosmopolitan.otf");
                storyDescription.setTypeface(font4Type);
                deleteStoryButton.setVisibility(View.VISIBLE);
                addStoryButton.setVisibility(View.GONE);

            }
        });

        //set the font5
        font5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same steps as the first font button, with another asset.
                fontName = "roboto.ttf";
                Typeface font5Type = Typeface.createFromAsset(getAssets(), "fonts/roboto.ttf");
                storyDescription.setTypeface(font5Type);
                deleteStoryButton.setVisibility(View.VISIBLE);
                addStoryButton.setVisibility(View.GONE);

            }
        });

        //set the font6
        font6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same steps as the first font button, with the asset used as the default
                // fontName.
                fontName = "sans-serif.otf";
                Typeface font6Type = Typeface.createFromAsset(getAssets(), "fonts/sans-serif.otf");
                storyDescription.setTypeface(font6Type);
                deleteStoryButton.setVisibility(View.VISIBLE);
                addStoryButton.setVisibility(View.GONE);

            }
        });


        // Rotate story description text
        descriptionRotator = (ImageView)findViewById(R.id.story_description_rotator);
        descriptionRotator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The angle grows by 9 degrees per tap and is never reduced.
                storyDescriptionRotate = storyDescriptionRotate + 9;

                storyDescription.setRotation(storyDescriptionRotate) ;
                // Keeps the same angle as a radians expression, for example 27 degrees gives
                // "27*PI/180".
                rot = Integer.toString(storyDescriptionRotate) + "*PI/180";


            }
        });
        //unZoom the story description text
        descriptionTextUnZoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button hides itself; onTouchEvent shows it again on the next touch while the
                // caption is not empty.
                descriptionTextUnZoom.setVisibility(View.GONE);
                // Resetting ratio to 1 returns the caption to 16 sp. Only the image caption is
                // resized here.
                ratio = 1;
                storyDescription.setTextSize(ratio + 15);

            }
        });


        // FFmpeg's output file in the app's own external "Story" directory. The name is fixed and
        // the command passes -y, so each run overwrites the previous video.
        rootPath = getExternalFilesDir("Story").getAbsolutePath()+ "/" + "latest_recorded_story_timbre.mp4";

        // A video with no snapshot goes through FFmpeg, which opens the next screen when it
        // finishes. Everything else sends the bm snapshot right away. Any exception is only
        // logged, and the spinner and hidden Next button stay as set above.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                next.setVisibility(View.INVISIBLE);
                loadingBarTop.setVisibility(View.VISIBLE);
                try {
                    // bm is only filled by the caption dialog on the image or background path, so
                    // for a video it stays null and the first branch runs.
                    if(bm == null && contentUriType.equals("video")) {


                        description = storyDescriptionVideo.getText().toString();

                        // Only starts work when no FFmpeg cycle is in progress; see
                        // LoadFFMPegLibrary.
                        LoadFFMPegLibrary(description);
                    }else {



                        Intent GoToNext = new Intent(PrivateStoryActivity.this, PrivateStoryActivity2.class);
                        GoToNext.putExtra("Content", "image");
                        // Content "image" makes the next screen use the bm snapshot. The video
                        // path passes rootPath instead. The snapshot goes through a file, as a
                        // full-screen bitmap is larger than an Intent may carry.
                        File bmFile = new File(getCacheDir(), "story_snapshot.png");
                        // The try-with-resources closes the stream before the path is put into the
                        // Intent, so the next screen reads a finished file.
                        try (OutputStream bmOut = new FileOutputStream(bmFile)) {
                            bm.compress(Bitmap.CompressFormat.PNG, 100, bmOut);
                        }
                        GoToNext.putExtra("bm", bmFile.getPath());
                        startActivity(GoToNext);
                        // Restores the top bar at once, since this path does no background work.
                        loadingBarTop.setVisibility(View.INVISIBLE);
                        next.setVisibility(View.VISIBLE);


                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                }
        });

        // Starts the upload, then disables Done so a second tap cannot start a second upload. The
        // failure handlers enable it again.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the progress dialog and starts the upload chain.
                ValidatePostInfo();
                updateSendPostIsClicked = true;
                if(updateSendPostIsClicked) {
                    done.setEnabled(false);
                }


            }
        });



    }
    //to load the view into the bitmap
    private Bitmap loadBitmapFromView(Context context, ConstraintLayout mainStoryLay) {

        // Get device display size
        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();

        // Pre-measure the view so that height and width don't be zero
        mainStoryLay.measure(View.MeasureSpec.makeMeasureSpec(displaymetrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(displaymetrics.heightPixels, View.MeasureSpec.EXACTLY));

        // Lay out the view at its measured size
        mainStoryLay.layout(0, 0, mainStoryLay.getMeasuredWidth(), mainStoryLay.getMeasuredHeight());

        // Create the bitmap
        Bitmap bitmap = Bitmap.createBitmap(mainStoryLay.getMeasuredWidth(),
                mainStoryLay.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        // Create a canvas that can be used to draw into the bitmap
        Canvas canvas = new Canvas(bitmap);

        // Render this specific view to the bitmap.
        mainStoryLay.draw(canvas);

        // Return the bitmap
        return bitmap;
    }

    /**
     * Snapshot of the root layout taken when a caption is applied. loadBitmapFromView re-measures
     * the layout at exactly the display size, so a 1080x2400 screen gives an ARGB_8888 bitmap of
     * 1080 × 2400 × 4 = 10,368,000 bytes.
     */
    private Bitmap bm;





    private static final int RETURN_CODE_SUCCESS = 106;

    private static final int RETURN_CODE_CANCEL = 107;




    /**
     * Set in onCreate; the output path for FFmpeg and the path handed to the next screen for
     * videos.
     */
    String rootPath;

    /**
     * Non-null from the start of a load until the command reports success or failure.
     * LoadFFMPegLibrary does nothing while it is set, so repeated Next taps do not start a second
     * run.
     */
    FFmpeg ffmpeg;

    /**
     * Builds a drawtext command that overlays the caption on the trimmed video and writes it to
     * rootPath. contentUri must be a file URI whose getPath() is a readable path, as the trim
     * result is. The caption text is inserted between single quotes, and the font size comes from
     * textSize.
     */
    public void LoadFFMPegLibrary(String description) throws FFmpegNotSupportedException {
        if(ffmpeg == null) {
            // In x = w-(t-0)*(w+tw)/15.5 the caption starts at the right edge and slides left by
            // the frame width plus the text width over 15.5 s. With w = 1080 and tw = 400, x =
            // 1080 at t = 0 and x = 1080 - 1480 = -400 at t = 15.5, just off the left edge. y = 10
            // keeps it 10 px from the top.
            command = new String[]{"-y", "-i", contentUri.getPath()
                    , "-vf", "drawtext=fontfile=file:/android_asset/fonts/roboto.ttf"
                   /*
                   this part of text is for scrolling the text from right to left
                    */
                    + ":text='"
                    +description
                    + "':y=10:x=w-(t-0)*(w+tw)/" + 15.5
            /* this part of text is the size of the text, scaled to the video diagonal in onTouchEvent */
                    + ":fontsize=" + textSize
                    + ":" +
            /* this part of text is the style of the text:
             borderw / bordercolor = black border around the text
             box = add transparent box under text to show the text
             boxborderw = add size border of box
             boxcolor = add color of box and opacity
             fontcolor = add color to text
             */
                    "borderw=1"
                    + ":" +
                    "bordercolor=black"
                    + ":" +
                    "box=1"
                    + ":" +
                    "boxborderw=5"
                    + ":" +
                    "boxcolor=white@0.6"
                    + ":" +
                    "fontcolor=white"
                    , rootPath};

            // Loading the binary is asynchronous; the command runs only from the onSuccess
            // callback below.
            ffmpeg = FFmpeg.getInstance(this);
            ffmpeg.loadBinary(new FFmpegLoadBinaryResponseHandler() {
                @Override
                public void onStart() {
                    // called at first
                    Log.e("ffmpeg", "Start to load");

                }

                @Override
                public void onFailure() {
                    Log.e("ffmpeg", "failed to load");
                }

                @Override
                public void onSuccess() {
                    Log.e("ffmpeg", "load Successfully");
                    //if it can load successfully run the command
                    try {
                        // The command is the one built above for this load cycle.
                        executeCommand(command);
                    } catch (FFmpegCommandAlreadyRunningException e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onFinish() {
                    Log.e("ffmpeg", "failed to load");
                }

            });
        }


    }

    /**
     * Runs the prepared arguments asynchronously. Both outcomes clear ffmpeg so Next can start a
     * new run, and both restore the Next button. Failure relabels Next as retry, while success
     * opens the next screen with the output path.
     */
    public void executeCommand(String[] command) throws FFmpegCommandAlreadyRunningException {
        ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
            @Override
            public void onStart() {
                Log.e("ffmpeg", "Exaction Start");
            }

            @Override
            public void onProgress(String message) {

            }

            @Override
            public void onFailure(String message) {
                Log.e("ffmpeg", "failed to Excute Command");
                Log.e("ok", message);
                // Clearing the instance lets the next Next tap rebuild the command, so a caption
                // edited in the meantime is picked up.
                ffmpeg = null;
                loadingBarTop.setVisibility(View.INVISIBLE);
                // The retry label replaces the Next label until a later success sets it back.
                String next_text = getResources().getString(getResources().getIdentifier(Lang + "_private_story_retry_text", "string", getPackageName()));
                next.setText(next_text);
                next.setVisibility(View.VISIBLE);

            }

            @Override
            public void onSuccess(String message) {
                Log.e("ffmpeg", "Video Edited Successfully");
                Log.e("ok", message);
                ffmpeg = null;
                loadingBarTop.setVisibility(View.INVISIBLE);
                String next_text = getResources().getString(getResources().getIdentifier(Lang + "_private_story_next_text", "string", getPackageName()));
                next.setText(next_text);
                next.setVisibility(View.VISIBLE);


                    // The next screen gets "video" as its content kind and reads the edited file
                    // from rootPath.
                    Intent GoToNext = new Intent(PrivateStoryActivity.this, PrivateStoryActivity2.class);
                    GoToNext.putExtra("Content", "video");
                    GoToNext.putExtra("rootPath", rootPath);
                    startActivity(GoToNext);

            }

            @Override
            public void onFinish() {

            }


        });


    }



    /**
     * Receives touches that no child view consumed. Any touch closes both picker rows, and a
     * non-empty caption brings back the unzoom button. A two-finger gesture resizes both captions
     * and recomputes the FFmpeg font size.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        storyColorPickerLay.setVisibility(View.GONE);
        storyFontPickerLay.setVisibility(View.GONE);
                if(!storyDescription.getText().toString().equals("")) {
                    descriptionTextUnZoom.setVisibility(View.VISIBLE);
                }
                if(event.getPointerCount()==2) {
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {


                        // When the second finger lands, the current distance and size are saved as
                        // the base for this pinch.
                        case MotionEvent.ACTION_POINTER_DOWN:

                            bastDst = getDistance(event);
                            baseratio = ratio;
                        break;
                        default:
                            // move is a float, so this is float division. With a base of 300 px
                            // and a current distance of 500 px, scale = 1 and the factor is 2, so
                            // ratio goes from 1 to 2 and the captions become 17 sp. Pinching to
                            // 100 px gives a factor of 0.5.
                            double scale = (getDistance(event) - bastDst) / move;
                            float facter = (float) Math.pow(2, scale);
                            // The size is clamped to the range 0.1 to 1024, so the caption is
                            // never smaller than 15.1 sp or larger than 1039 sp.
                            ratio = Math.min(1024.0f, Math.max(0.1f, baseratio * facter));
                            storyDescription.setTextSize(ratio + 15);
                            storyDescriptionVideo.setTextSize(ratio + 15);
                            //scale the text size for the ffmpeg command to the video diagonal
                            int vidSize = (int)storyDescriptionVideo.getTextSize();
                            double VideoDiagonal = Math.sqrt((videoWidth*videoWidth) + (videoHeight*videoHeight));
                            textSize = Float.parseFloat(String.valueOf(VideoDiagonal / 2203.0 * vidSize));

                            // Shows the pixel size and the FFmpeg size on every move event of the
                            // pinch.
                            Toast.makeText(this,String.valueOf(vidSize+ "//" + textSize),Toast.LENGTH_SHORT).show();


                    }
                }

                // Always consumes the event, so the rest of the gesture keeps coming here.
                return true;
            }

    /**
     * Distance between the first two pointers, with each axis truncated to int. A 30 px by 40 px
     * spread gives 50.
     */
    private  int getDistance(MotionEvent event) {
        int x= (int) (event.getX(0) - event.getX(1));
        int y= (int) (event.getY(0) - event.getY(1));
        return  (int) Math.sqrt(x * x + y * y);
    }

    //sizing of textview for showing of design
    private void textViewSize() {
        // Sets the caption's maximum box. With an image it is 80% by 60% of the image view's
        // laid-out size; with a video it is 80% by 60% of the video's pixel size; with nothing
        // chosen it is 85% by 75% of the screen. On a 1080x2400 screen, the last case gives 918 by
        // 1800.
        if (contentUri != null) {

            if(contentUriType.equals("image")) {
                //this detection of max size of textView help us to draw a rectengale as a background of text to show the user that he can full text view
                    int MaxDescripTextWidth = (int) (imageWidth * 0.8);
                    storyDescription.setMaxWidth(MaxDescripTextWidth);
                    int MaxDescripTextHeight = (int) (imageHeight * 0.6);
                    storyDescription.setMaxHeight(MaxDescripTextHeight);
        }else if (contentUriType.equals("video")) {
                //this detection of max size of textView help us to draw a rectengale as a background of text to show the user that he can full text view
                int MaxDescripTextWidth = (int) (videoWidth * 0.8);
                storyDescription.setMaxWidth(MaxDescripTextWidth);
                int MaxDescripTextHeight = (int) (videoHeight * 0.6);
                storyDescription.setMaxHeight(MaxDescripTextHeight);
            }

        }else {
            //if it have not been selected the source yet
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            //get the width of current visible screen
            int ScreenWidth = displaymetrics.widthPixels;
            //detect the max textVow width base on current screen width
            int MaxDescripTextWidth = (int) (ScreenWidth * 0.85);
            storyDescription.setMaxWidth(MaxDescripTextWidth);
            //get the Height of current visible screen
            int ScreenHeight = displaymetrics.heightPixels;
            //detect the max textVow height base on current screen Height
            int MaxDescripTextHeight = (int) (ScreenHeight * 0.75);
            storyDescription.setMaxHeight(MaxDescripTextHeight);

        }

    }

    /**
     * Opens a dialog with an edit box filled with the current caption. Its positive button stays
     * disabled until the text is non-empty and at most 4999 characters. Update styles the text and
     * applies it: for images and backgrounds it snapshots the layout into bm, and for videos it
     * starts the scrolling preview. Clear empties both caption views.
     */
    private void EditCurrentPost(String description) {

        int CurrentPostNameTitle = getResources().getIdentifier (Lang + "_private_story_edit_dialog_title", "string", getPackageName() );
        String EditTitle = getResources().getString(CurrentPostNameTitle);

        int CurrentDesEditUpdateID = getResources().getIdentifier(Lang + "_private_story_edit_dialog_update", "string", getPackageName());
        String CurrentDesEditUpdate = getResources().getString(CurrentDesEditUpdateID);

        int CurrentDesEditCancelID = getResources().getIdentifier(Lang + "_private_story_edit_dialog_cancel", "string", getPackageName());
        String CurrentDesEditCancel = getResources().getString(CurrentDesEditCancelID);



        int EditTextDesID = getResources().getIdentifier(Lang + "_private_story_edit_dialog_clear", "string", getPackageName());
        String CurrentDesEditClear = getResources().getString(EditTextDesID);
        // Button labels and the title come from Lang-prefixed resources, like the rest of the
        // screen.
        final AlertDialog.Builder popDialog = new AlertDialog.Builder(this);

        popDialog.setTitle(EditTitle);

        final EditText Rename = new EditText(this);
        Rename.setText(description);
        popDialog.setView(Rename);
        popDialog.setPositiveButton(CurrentDesEditUpdate,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        String newDescription = Rename.getText().toString();

                        //apply alpha background to textview
                        Spannable spannable = new SpannableStringBuilder(newDescription);
                        // The "#55" prefix sets alpha 0x55, which is 85 of 255 or about one third,
                        // on black. The span covers the whole text, so every character sits on a
                        // translucent dark band.
                        spannable.setSpan(new BackgroundColorSpan(Color.parseColor("#55" + "000000")), 0, newDescription.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        addStoryButton.setVisibility(View.GONE);
                        storyPickerLay.setVisibility(View.VISIBLE);
                        deleteStoryButton.setVisibility(View.VISIBLE);
                        // Once media is chosen, the background picker is hidden so a gradient
                        // cannot replace the picked media.
                        if(contentUri != null) {
                            storyBackgroundPicker.setVisibility(View.GONE);
                        }
if(newDescription.length() > 0) {

    if(contentUriType == null || contentUriType.equals("image")) {

        storyFontPicker.setVisibility(View.VISIBLE);
        descriptionRotator.setVisibility(View.VISIBLE);

        // The text must be set before the snapshot below, or bm would not contain it.
        storyDescription.setText(spannable);

        // loadBitmapFromView also measures and lays out mainStoryLay at the display size before
        // drawing it, so this snapshot becomes what Next sends.
        bm = loadBitmapFromView(getApplicationContext(), mainStoryLay);




        }else {


        storyFontPicker.setVisibility(View.GONE);
        descriptionRotator.setVisibility(View.GONE);
        storyDescriptionVideo.setText(spannable);


       // Cancelling the previous animator stops two animators from writing translationX at once.
       if (animator != null) {
           animator.cancel();
       }
       // Animates from 1 to 0 linearly over 6 s and repeats forever. With a caption 600 px wide,
       // translationX goes from 600 through 300 to 0, then jumps back to 600.
       animator = ValueAnimator.ofFloat(1.0f, 0f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(6000L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float progress = (float) animation.getAnimatedValue();
                final float width = storyDescriptionVideo.getWidth();
                final float translationX = width * progress;
                storyDescriptionVideo.setTranslationX(translationX);

            }
        });

        animator.start();
        // Playback starts together with the animation, so the preview scrolls while the video
        // plays.
        videoPostView.start();


        // When the video ends the animator stops, leaving the caption where it was.
        videoPostView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                animator.cancel();
            }
        });






        }





}
                        // After an update the story moves to Next, which carries the caption
                        // onward, and Done is hidden.
                        done.setVisibility(View.INVISIBLE);

                        next.setVisibility(View.VISIBLE);


                    }
                });
        popDialog.setNegativeButton(CurrentDesEditCancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Cancel leaves both captions and all buttons as they were.
                        dialog.cancel();
                    }
                });

        // Clear empties both caption views and hides Next. When media is chosen, Done comes back
        // so the media can still be posted without a caption.
        popDialog.setNeutralButton(CurrentDesEditClear,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        descriptionTextUnZoom.setVisibility(View.GONE);
                        storyFontPicker.setVisibility(View.GONE);
                        storyDescription.setText("");
                        storyDescriptionVideo.setText("");


                        dialog.cancel();
                        if(contentUri == null) {
                            next.setVisibility(View.INVISIBLE);

                        }else {
                            next.setVisibility(View.INVISIBLE);
                            done.setVisibility(View.VISIBLE);

                        }


                    }
                });

        final AlertDialog dialog = popDialog.create();
        dialog.show();
        //change the dialog background to white
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
        // getButton only returns the dialog's buttons once it is shown, so the positive button is
        // disabled after show(). It stays disabled until the watcher accepts the text.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        // Checks the text after every edit: 5000 or more characters opens a warning dialog and
        // keeps Update disabled, empty text keeps it disabled, and anything else enables it.
        Rename.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int EditTextTitlePOstID = getResources().getIdentifier(Lang + "_click_post_description_limit_title", "string", getPackageName());
                String EditTextTitlePOst = getResources().getString(EditTextTitlePOstID);

                int EditTextMessagePOstID = getResources().getIdentifier(Lang + "_click_post_description_limit_message", "string", getPackageName());
                String EditTextMessagePOst = getResources().getString(EditTextMessagePOstID);

                int EditTextPositivePOstID = getResources().getIdentifier(Lang + "_click_post_description_limit_positive", "string", getPackageName());
                String EditTextPositivePOst = getResources().getString(EditTextPositivePOstID);
                // More than 4999 means 5000 characters or more, and each further edit in that
                // range opens another warning.
                if (editable.length() > 4999) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PrivateStoryActivity.this);

                    // Chain together various setter methods to set the dialog characteristics

                    builder.setTitle(EditTextTitlePOst).setMessage(EditTextMessagePOst)
                            .setPositiveButton(EditTextPositivePOst, null);
                    // Create and show the AlertDialog
                    builder.show();

                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);


                } else
                if (TextUtils.isEmpty(Rename.getText()) ){
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

                } else
                {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        });

    }



    /**
     * Called by the bottom sheet. Gallery goes through the storage permission. Photo and video
     * first store which capture was asked for in requestOnCamera, so the permission callback can
     * start the right one.
     */
    @Override
    public void onButtonClicked(String text) {
        if(text=="gallery"){

            askStoragePermission();

        }
        else if(text == "photo") {
            requestOnCamera = REQUEST_Image_CAPTURE;
            askCameraPermission();
        } else if(text == "video") {
            requestOnCamera = REQUEST_VIDEO_CAPTURE;
            askCameraPermission();
        }

    }
    //Ask runtime Storage permission
    private void askStoragePermission() {

        // If READ_EXTERNAL_STORAGE is already granted, the picker opens at once. Otherwise, the
        // picker is opened later from onRequestPermissionsResult under GALLERY_REQUEST_CODE.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, GALLERY_REQUEST_CODE);
        } else {
            // The picker's result is handled by resultLauncher5.
            Intent MediaPicker = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            MediaPicker.setType("image/* video/*");
            resultLauncher5.launch(MediaPicker);

        }
    }
    /**
     * Registered as a field initializer, so it exists before the activity is started, which
     * registerForActivityResult needs. On RESULT_OK it sorts the pick into image or video, first
     * by URI text and then by MIME type.
     */
    ActivityResultLauncher<Intent> resultLauncher5 = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {

                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // There are no request codes
                        if(result.getData() != null) {
                            Intent data = result.getData();
                            contentUri = data.getData();
                            // The MIME type covers picks whose URI text holds none of the words
                            // tested below.
                            String mimeType = FileUtil2.getMimeType(getApplicationContext(), contentUri);
                            // Image picks switch the screen to image mode, then copy, compress and
                            // crop the file. The cropped result comes back in onActivityResult.
                            if(contentUri.toString().contains("images") || contentUri.toString().contains("IMG") || mimeType.contains("image")) {




                                storyBackgroundPicker.setVisibility(View.GONE);
                                addStoryButton.setVisibility(View.GONE);
                                deleteStoryButton.setVisibility(View.VISIBLE);

                                textStoryButton.setVisibility(View.VISIBLE);
                                next.setVisibility(View.INVISIBLE);
                                done.setVisibility(View.VISIBLE);
                                videoViewLay.setVisibility(View.INVISIBLE);
                                imagePostView.setVisibility(View.VISIBLE);


                                // copy the picked media into app storage, unless a copy already exists
                                if (imagePath != null) return;
                                // The picked content is copied into the app's data directory so
                                // that Compressor gets a real file. A failed copy returns null and
                                // stops here, after the visibility changes above.
                                imagePath = createCopyAndReturnRealPath(PrivateStoryActivity.this, contentUri);
                                if (imagePath == null) return;

                                File actualImage = new File(imagePath);
                                File compressedImage = Compressor.getDefault(PrivateStoryActivity.this).compressToFile(actualImage);
                                // From here contentUri points at the compressed file, and cropping
                                // works on that file.
                                contentUri = Uri.fromFile(compressedImage);
                                imagePostView.setImageURI(contentUri);
                                // Glide loads asynchronously; contentUriType becomes "image" only
                                // when its callback runs.
                                ImageSizeDetermination();
                                startCrop(contentUri);

                            }
                            else if(contentUri.toString().contains("video") || contentUri.toString().contains("VID") || mimeType.contains("video")) {
                                imagePostView.setVisibility(View.GONE);
                                videoViewLay.setVisibility(View.VISIBLE);
                                startTrim(contentUri);


                                    contentUri = null;

                            }
                        }



                    }

                }
            }
    );

    /**
     * Path of the first copied pick; the gallery handler checks it before copying.
     */
    private String imagePath = null;
    /**
     * Handles both permission requests by their request codes. An empty grantResults, which
     * happens when the request is interrupted, counts as a denial and shows the localized notice.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //to check if the storage permission granted from the user for selecting media gallery
        if(requestCode==GALLERY_REQUEST_CODE) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Same picker launch as in askStoragePermission, now that the permission is
                // granted.
                Intent MediaPicker = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                MediaPicker.setType("image/* video/*");
                resultLauncher5.launch(MediaPicker);

            } else {
                int CurrentCameraPermitionID = getResources().getIdentifier(Lang + "_main_post_storage_permission", "string", getPackageName());
                String CurrentCameraPermition = getResources().getString(CurrentCameraPermitionID);
                Toast.makeText(PrivateStoryActivity.this, CurrentCameraPermition, Toast.LENGTH_SHORT).show();


            }
        }
        // requestOnCamera, set in onButtonClicked, decides which capture starts. It is reset to 0
        // afterwards so a later grant does not repeat the capture.
        if(requestCode == CAMERA_PERM_CODE){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                if(requestOnCamera == REQUEST_Image_CAPTURE) {
                    dispatchTakePictureIntent();
                    requestOnCamera = 0;
                }
                else if (requestOnCamera == REQUEST_VIDEO_CAPTURE) {
                    dispatchTakeVideoIntent();
                    requestOnCamera = 0;
                }
            }
            else{
                int CurrentCameraPermitionID = getResources().getIdentifier(Lang + "_main_post_camera_permission", "string", getPackageName());
                String CurrentCameraPermition = getResources().getString(CurrentCameraPermitionID);
                Toast.makeText(PrivateStoryActivity.this, CurrentCameraPermition, Toast.LENGTH_SHORT).show();
            }
        }

    }


    //Ask to photo and video ( camera) permission
    private void askCameraPermission() {
        // Asks for CAMERA if needed. When it is already granted, the capture kind saved in
        // requestOnCamera starts at once.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERM_CODE);
        }

        else{
            if(requestOnCamera == REQUEST_Image_CAPTURE) {
                dispatchTakePictureIntent();
            }

            else if(requestOnCamera == REQUEST_VIDEO_CAPTURE) {
                dispatchTakeVideoIntent();
            }


        }

    }


    /**
     * Path of the file created for the camera, set by createImageFile. resultLauncher6 reads it
     * back, because the capture writes to EXTRA_OUTPUT and the file is found by this path.
     */
    String currentPhotoPath;
    /**
     * These are request codes and only need to be distinct. 102 and 103 are also the values
     * requestOnCamera takes.
     */
    static final int REQUEST_Image_CAPTURE = 102;
    static final int REQUEST_VIDEO_CAPTURE = 103;
    static final int GALLERY_REQUEST_CODE = 105;
    public static final int CAMERA_PERM_CODE = 101;
    /**
     * 0 means no capture is pending.
     */
    int requestOnCamera = 0 ;


    /**
     * Starts a full-size photo capture into a new app-owned file. Nothing happens if no camera app
     * resolves the intent or if the file cannot be created.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // createImageFile also stores the path in currentPhotoPath for the result handler.
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The camera app writes through a FileProvider content URI for this app's
                // authority, because it cannot write to a plain file path that this app owns.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.dralara.android.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                resultLauncher6.launch(takePictureIntent);
            }
        }
    }

    /**
     * On RESULT_OK the photo is in the file at currentPhotoPath. It is compressed, shown,
     * announced to the media scanner and sent to the crop screen, whose output returns in
     * onActivityResult.
     */
    ActivityResultLauncher<Intent> resultLauncher6 = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {

                    if (result.getResultCode() == Activity.RESULT_OK) {

                        storyBackgroundPicker.setVisibility(View.GONE);
                        videoViewLay.setVisibility(View.INVISIBLE);
                        imagePostView.setVisibility(View.VISIBLE);
                        next.setVisibility(View.INVISIBLE);
                        done.setVisibility(View.VISIBLE);



                        File actualImage = new File(currentPhotoPath);
                        File compressedImage = Compressor.getDefault(PrivateStoryActivity.this).compressToFile(actualImage);
                        // Later steps, including the crop, use the compressed copy; the original
                        // capture stays at currentPhotoPath.
                        contentUri = Uri.fromFile(compressedImage);
                        imagePostView.setImageURI(contentUri);
                        ImageSizeDetermination();
                        Uri co = Uri.fromFile(actualImage);
                        Log.d("tag", "Absolute Url of Image is" + co);


                        // Sends the compressed file's URI to the media scanner broadcast.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        mediaScanIntent.setData(contentUri);
                        sendBroadcast(mediaScanIntent);

                        startCrop(contentUri);
                    }


                }
            }
    );

    /**
     * Records a high-quality video, with EXTRA_VIDEO_QUALITY set to 1, capped at 30 s by
     * EXTRA_DURATION_LIMIT. It only starts when a camera app resolves the intent.
     */
    private void dispatchTakeVideoIntent() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT,30);
        if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
            resultLauncher7.launch(takeVideoIntent);
        }
    }


    /**
     * A recorded video goes straight to the trimmer, as gallery videos do. contentUri is cleared
     * until the trimmed path comes back in onActivityResult.
     */
    ActivityResultLauncher<Intent> resultLauncher7 = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {

                    if (result.getResultCode() == Activity.RESULT_OK) {
                        if (result.getData() != null) {
                            imagePostView.setVisibility(View.INVISIBLE);
                            videoViewLay.setVisibility(View.VISIBLE);
                            if (result.getResultCode() == RESULT_OK) {
                                if(result.getData() != null) {
                                    Intent data = result.getData();
                                    contentUri = data.getData();
                                    startTrim(contentUri);

                                    contentUri = null;

                                }
                            }



                        }

                    }


                }
            }
    );

    /**
     * The crop and trim screens report back here by request code, not through the launchers.
     * Results other than RESULT_OK, and results with no data, are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable  Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled crop or trim changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            //UCROP
            if(requestCode == UCrop.REQUEST_CROP && data != null) {
                storyBackgroundPicker.setVisibility(View.GONE);
                addStoryButton.setVisibility(View.GONE);
                deleteStoryButton.setVisibility(View.VISIBLE);
                textStoryButton.setVisibility(View.VISIBLE);
                next.setVisibility(View.INVISIBLE);
                done.setVisibility(View.VISIBLE);
                // From here contentUri points at the crop output file in the cache directory.
                contentUri = UCrop.getOutput(data);
                // The generated name only appears in the log line below.
                String filename = "JPEG_" +new SimpleDateFormat("yyyyMMdd_HHmmss",Locale.ENGLISH).format(new Date())+"."+getFileExt(contentUri);
                Log.d("tag", "onActivityResult: Gallery Image Uri:  " + filename);



                imagePostView.setImageURI(contentUri);
                // Sets contentUriType to "image" once Glide has loaded the cropped file.
                ImageSizeDetermination();
            }
            //TRIMMER
            if (requestCode == TrimVideo.VIDEO_TRIMMER_REQ_CODE && data != null) {
                addStoryButton.setVisibility(View.GONE);
                deleteStoryButton.setVisibility(View.VISIBLE);
                textStoryButton.setVisibility(View.VISIBLE);
                storyBackgroundPicker.setVisibility(View.GONE);
                next.setVisibility(View.INVISIBLE);
                done.setVisibility(View.VISIBLE);
                // The trimmed file becomes the story's media. Setting it on the view starts
                // preparation, and onPrepared then fits the view and sets the type to "video".
                Uri uri = Uri.parse(TrimVideo.getTrimmedVideoPath(data));
                contentUri = uri;
                videoPostView.setVideoURI(uri);
                videoPostView.setZOrderOnTop(false);
                // Seeking 500 ms in shows a frame instead of a blank view before playback.
                videoPostView.seekTo(500);



                // Adds the standard playback controls, anchored to the video view.
                MediaController mediaController = new MediaController(this);
                mediaController.setAnchorView(videoPostView);
                videoPostView.setMediaController(mediaController);
                mediaController.setPadding(0,0,0,0);






            }


        }

    }

    /**
     * Loads contentUri as a bitmap only to know when it is ready; the bitmap itself is not used.
     * The callback stores the image view's laid-out size, marks the story as an image and enables
     * Next with a green label.
     */
    private void ImageSizeDetermination() {



        Glide.with(this)
                .asBitmap().load(contentUri)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        //record the size of the shown image
                        imageWidth = imagePostView.getWidth();
                        // These are view dimensions, so two images of different resolution shown
                        // in the same view store the same size.
                        imageHeight = imagePostView.getHeight();

                        contentUriType = "image";
                        next.setEnabled(true);
                        next.setTextColor(Color.parseColor("#218C19"));

                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });




    }

    //The user clicked the post button(done button): show the progress dialog and upload the story
    private void ValidatePostInfo() {
                //show loading dialog
                ShowPostingDialog();
                //start sending to firebase
                StoringStoryToFirebaseStorage();


    }

    //progress dialog shown while the story is uploaded
    private void ShowPostingDialog() {
        // textLoadingBar1 is taken from this dialog's layout, and the upload progress listeners
        // write to it. That is why the dialog must be shown before StoringStoryToFirebaseStorage
        // starts.
        LayoutInflater inflater = LayoutInflater.from(this);
        View InternershipView = inflater.inflate(R.layout.progress_dialog_for_sending_story, null);
        textLoadingBar1 = (TextView)InternershipView.findViewById(R.id.private_story_text_progress);
        TextView progressTitle = (TextView)InternershipView.findViewById(R.id.private_story_making_title);
        int CurrentProgressTitle = getResources().getIdentifier(Lang + "_private_story_making_title", "string", getPackageName() );
        String progressTitleText = getResources().getString(CurrentProgressTitle);
        progressTitle.setText(progressTitleText);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(InternershipView);
        storyLoadingDialog = builder.create();
        // A transparent window background lets the inflated layout supply the dialog's whole look.
        storyLoadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        storyLoadingDialog.show();


        //change size of progress dialog
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The size is set after show(), at 45% of the screen width and 50% of its height; a
        // 1080x2400 screen gives 486 by 1200.
        int dialogWindowWidth = (int) (displayMetrics.widthPixels * 0.45);
        int dialogWindowHeight = (int) (displayMetrics.heightPixels * 0.5);
        storyLoadingDialog.getWindow().setLayout(dialogWindowWidth, dialogWindowHeight);
    }

    //upload the story image or video to Firebase Storage
    private void StoringStoryToFirebaseStorage() {



        // The time strings come from separate calls to the clock and are taken together here, just
        // before the key is formed. The UTC date with an English month abbreviation is the one
        // saved as the story's date.
        order = getUTCDate();
        saveCurrentTime = getUTCTimeOnly();
        saveCurrentDate = getUTCDateOnly();
        saveCurrentDateMMM = getUTCDateOnlyMMM();
        Calendar calFordDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        milliseconds = calFordDate.getTimeInMillis();


        // The key is the 14-digit UTC timestamp, three underscores and the user id. It names the
        // storage object and, rebuilt the same way, the database child.
        postRandomName = order + "___" + currentUserId ;

        //if the user Have been selected the content of post from Gallery or take video from camera:
        if(contentUriType.equals("video")) {
            // Uploads the file at contentUri's path. The local file is deleted once the story is
            // saved.
            uri = Uri.fromFile(new File(contentUri.getPath()));
            StorageReference filePath_post = PostAllReference.child("Private Story All(IVA)").child("Video").child(postRandomName);
            UploadTask uploadTask = filePath_post.putFile(uri);
            uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    // A finished upload yields a storage reference, and a second request fetches
                    // its download URL. Only then is the record written.
                    taskSnapshot.getStorage().getDownloadUrl() .addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            downloadUrlVideo = uri.toString();
                            // Zeroing the image size keeps a video record from carrying an image
                            // size.
                            imageWidth = 0;
                            imageHeight = 0;
                            type = "video";
                            SavingPostInformationToFirebaseDatabase();

                        }
                    }).addOnFailureListener(postingFailed);

                }
            }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot snapshot) {

                    // Integer percentage: 512 of 2048 bytes gives 25, shown as "25%".
                    long progress = (100 * snapshot.getBytesTransferred()) / snapshot.getTotalByteCount();
                    textLoadingBar1.setText(progress + "%");
                }
            }).addOnFailureListener(postingFailed);


        } else {
            // Image stories, including background-only ones, are decoded from contentUri,
            // re-encoded as JPEG and uploaded from memory.
            StorageReference filePath_post = PostAllReference.child("Private Story All(IVA)").child("Images").child(postRandomName);


            //small change for the latest version of android


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // ImageDecoder is used from Android 10 (API 29) on; older releases use
                // MediaStore.Images.Media.getBitmap. A decode failure is only logged.
                ImageDecoder.Source source = ImageDecoder.createSource(getApplicationContext().getContentResolver(), contentUri);
                try {
                    //Bitmap
                    bmp = ImageDecoder.decodeBitmap(source);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    //Bitmap

                    bmp = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), contentUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // JPEG at quality 80 is encoded into a byte array, and putBytes sends it without a
            // temporary file.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
            byte[] fileInBytes = outputStream.toByteArray();


            UploadTask uploadTask = filePath_post.putBytes((fileInBytes));
            uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    taskSnapshot.getStorage().getDownloadUrl() .addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            downloadUrlImage = uri.toString();
                            // Zeroing the video size keeps an image record from carrying a video
                            // size.
                            videoWidth = 0;
                            videoHeight = 0;
                            type = "image";
                            SavingPostInformationToFirebaseDatabase();

                        }
                    }).addOnFailureListener(postingFailed);


                }
            }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot snapshot) {

                    long progress = (100 * snapshot.getBytesTransferred()) / snapshot.getTotalByteCount();
                    textLoadingBar1.setText(progress + "%");
                }
            }).addOnFailureListener(postingFailed);



        }






    }

    /**
     * Reads the user's profile once, copies four fields from it, and writes one map under
     * Story/<uid>/<key>. Each of the four fields must exist, since toString is called on each
     * value. Nothing is written when the user's node does not exist.
     */
    private void SavingPostInformationToFirebaseDatabase() {
        //read the user's profile and save the story info to the database
        UserRef.child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(snapshot.exists()) {
                   String fullname = snapshot.child("fullname").getValue().toString();
                   String usrname = snapshot.child("usrname").getValue().toString();
                   String profileimage = snapshot.child("profileimage").getValue().toString();
                   String countryname = snapshot.child("countryname").getValue().toString();


                        // Both URL fields are put in the map, and the one for the other media type
                        // is whatever that field holds. A null value in updateChildren writes no
                        // child, as Firebase treats null as removal.
                        HashMap postMap = new HashMap();
                        postMap.put("uid", currentUserId);
                        postMap.put("date", saveCurrentDateMMM);
                        postMap.put("time", saveCurrentTime);
                        postMap.put("milliseconds", milliseconds);
                        postMap.put("postimage", downloadUrlImage);
                        postMap.put("postvideo", downloadUrlVideo);
                        postMap.put("profileimage", profileimage);
                        postMap.put("fullname", fullname);
                        postMap.put("usrname", usrname);
                        postMap.put("countryname", countryname);
                        postMap.put("order", order);
                        postMap.put("type", type);
                        postMap.put("storykey", order+"___"+currentUserId);
                        postMap.put("videoDuration", videoDuration);
                        postMap.put("videoHeight", videoHeight);
                        postMap.put("videoWidth", videoWidth);
                        postMap.put("imageHeight", imageHeight);
                        postMap.put("imageWidth", imageWidth);


                        // The key is rebuilt exactly as postRandomName, so the storage object and
                        // the database child share one name.
                        StoryRef.child(currentUserId).child(order+"___"+currentUserId)
                                .updateChildren(postMap)
                                .addOnCompleteListener(new OnCompleteListener() {
                                    @Override
                                    public void onComplete(@NonNull Task task) {
                                        if (task.isSuccessful()) {
                                            if (type.equals("video")) {
                                                // After a successful write of a video story, the
                                                // local file it was uploaded from is deleted.
                                                new File(uri.getPath()).delete();
                                            }
                                            textLoadingBar1.setText("100%");
                                            storyLoadingDialog.dismiss();
                                            int CurrentSendMessageID = getResources().getIdentifier(Lang + "_main_post_successful_posting", "string", getPackageName() );
                                            String SendMessage = getResources().getString(CurrentSendMessageID);
                                            Toast.makeText(PrivateStoryActivity.this, SendMessage, Toast.LENGTH_SHORT).show();
                                            // Success shows the localized notice and moves to the
                                            // profile screen, which replaces the whole task.
                                            SendUserToProfileActivity();
                                        } else {

                                            // On a failed write, the dialog closes and Done comes
                                            // back, enabled and relabelled, so the user can tap it
                                            // to run the whole upload again.
                                            storyLoadingDialog.dismiss();
                                            int CurrentSendMessageID = getResources().getIdentifier(Lang + "_private_story_successful_making", "string", getPackageName() );
                                            String SendMessage = getResources().getString(CurrentSendMessageID);
                                            Toast.makeText(PrivateStoryActivity.this, SendMessage, Toast.LENGTH_SHORT).show();

                                            int editDialogCancelTextID = getResources().getIdentifier(Lang + "_private_story_fail_making", "string", getPackageName());
                                            String editDialogCancelText = getResources().getString(editDialogCancelTextID);
                                            done.setText(editDialogCancelText);
                                            done.setVisibility(View.VISIBLE);
                                            done.setEnabled(true);
                                        }
                                    }
                                });

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // A cancelled profile read closes the dialog and enables Done again, showing the
                // database error.
                storyLoadingDialog.dismiss();
                done.setEnabled(true);
                Toast.makeText(PrivateStoryActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // A failed upload or download-URL request closes the dialog and lets Done be tapped again.
    private final OnFailureListener postingFailed = new OnFailureListener() {
        // Attached to both uploads and both download-URL requests, so a failure at any of these
        // four steps ends the attempt the same way.
        @Override
        public void onFailure(@NonNull Exception e) {
            storyLoadingDialog.dismiss();
            done.setEnabled(true);
            Toast.makeText(PrivateStoryActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    };


    //copy the content of a uri into the app data directory


    /**
     * Copies the content of the uri into the app's data dir and returns the copy's path
     */
    public static String createCopyAndReturnRealPath(
            @NonNull Context context, @NonNull Uri uri) {
        // Copies a content URI into the app's data directory and returns the new file's path, or
        // null when there is no resolver, no stream or an I/O error.
        final ContentResolver contentResolver = context.getContentResolver();


        if (contentResolver == null)
            return null;

        // Create file path inside app's data dir
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        long milliSeconds= cal.getTimeInMillis();


        // The file name is the current UTC time in milliseconds, so copies made in different
        // milliseconds get different names.
        String filePath = context.getApplicationInfo().dataDir + File.separator
                + milliSeconds;
        File file = new File(filePath);


        // Both streams close automatically. The data is copied in 1024-byte chunks until read
        // returns no more bytes.
        try (InputStream inputStream = contentResolver.openInputStream(uri)) {
            if (inputStream == null)
                return null;
            try (OutputStream outputStream = new FileOutputStream(file)) {
                byte[] buf = new byte[1024];
                int len;
                while ((len = inputStream.read(buf)) > 0)
                    outputStream.write(buf, 0, len);
            }
        } catch (IOException ignore) {
            return null;
        }
        return file.getAbsolutePath();

    }

    //get the file extension from the uri's mime type
    private String getFileExt(Uri contentUri) {
        // Maps the resolver's MIME type to an extension, for example image/jpeg to jpg.
        ContentResolver c =getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        return mime.getExtensionFromMimeType(c.getType(contentUri));

    }

    private File createImageFile() throws IOException {


            // Create an image file name
           String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
            String imageFileName = "JPEG_" + timestamp + "_";
            File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

            // createTempFile adds random characters between the prefix and ".jpg", so each capture
            // gets its own file in the app's Pictures directory.
            File image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );

            // Save a file: path for use with ACTION_VIEW intents
            currentPhotoPath = image.getAbsolutePath();
            return image;
        }

    private void startCrop(Uri uri) {

        // The crop always writes to the same file in the cache directory, overwriting the previous
        // crop. Starting from the activity sends the result to onActivityResult with
        // UCrop.REQUEST_CROP.
        UCrop crop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(),".jpg")));
        // The crop starts at the source's aspect ratio, and getCropOptions also turns on
        // free-style cropping.
        crop.useSourceImageAspectRatio();
        crop.withOptions(getCropOptions());

        crop.start(PrivateStoryActivity.this);

    }

    private void startTrim(Uri uri) {
        // The trimmed path returns in onActivityResult under TrimVideo.VIDEO_TRIMMER_REQ_CODE.
        TrimVideo.activity(String.valueOf(uri), "noneeded").start(this);
    }





    /**
     * Styles the crop screen: bottom controls shown, free-style crop frame, non-circular dimming,
     * app colours and a localized title.
     */
    private UCrop.Options getCropOptions() {

        UCrop.Options options = new UCrop.Options();

        options.setHideBottomControls(false); //show bottom controls
        options.setFreeStyleCropEnabled(true);
        options.setCircleDimmedLayer(false);

        options.setCropFrameColor(getResources().getColor(R.color.white));
        // The image takes 2000 ms to animate back inside the crop bounds.
        options.setImageToCropBoundsAnimDuration(2000);
        options.setToolbarWidgetColor(getResources().getColor(R.color.black));
        options.setLogoColor(getResources().getColor(R.color.green2));
        options.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        options.setToolbarColor(getResources().getColor(R.color.white));




        int cropImageStringID = getResources().getIdentifier(Lang + "_main_post_image_edit", "string", getPackageName());
        String cropImageString = getResources().getString(cropImageStringID);
        options.setToolbarTitle(cropImageString);

        return options;
    }


    //**************************************************************Convert current local date and time to Universal date and time (UTC+0)*****************************************************************************************
    //***************************************************************************************************************************

    //Get the Time in UTC format
    public static String getUTCTimeOnly(){
            // Time of day in UTC, such as "13:05:09", saved as the story's time.
            SimpleDateFormat dateFormatForMonth = new SimpleDateFormat("HH:mm:ss",Locale.ENGLISH);
            dateFormatForMonth.setTimeZone(TimeZone.getTimeZone("UTC"));
            String DateInUTc = dateFormatForMonth.format(new Date()) ;
            return  DateInUTc;
        }
        //Get the Date in UTC format
    public static String getUTCDateOnly(){
            // Numeric UTC date in yyyy-MM-dd form.
            SimpleDateFormat dateFormatForMonth = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
            dateFormatForMonth.setTimeZone(TimeZone.getTimeZone("UTC"));
            String DateInUTc = dateFormatForMonth.format(new Date()) ;
            return  DateInUTc;
        }
    public static String getUTCDateOnlyMMM() {
        // UTC date with a three-letter English month, independent of device locale; this is the
        // form saved as the story's date.
        SimpleDateFormat dateFormatForMonth = new SimpleDateFormat("yyyy-MMM-dd",Locale.ENGLISH);
        dateFormatForMonth.setTimeZone(TimeZone.getTimeZone("UTC"));
        String DateInUTc = dateFormatForMonth.format(new Date()) ;
        return  DateInUTc;
    }
        //Get the date and time in UTC format(yyyyMMddHHmmss)
    public static String getUTCDate(){
            // Fourteen digits in UTC, year first, so the strings sort in time order and serve as
            // the story key.
            SimpleDateFormat dateFormatForMonth = new SimpleDateFormat("yyyyMMddHHmmss",Locale.ENGLISH);
            dateFormatForMonth.setTimeZone(TimeZone.getTimeZone("UTC"));
            String DateAndTimeInUTc = dateFormatForMonth.format(new Date()) ;
            return  DateAndTimeInUTc;
        }
    //**********************Determine the total duration of video in String type and hours############################
    static String milisecondsToTimer(long milliseconds){

        // Formats a duration as h:m:ss, or m:ss under an hour. Minutes are not zero-padded:
        // 3,725,000 ms gives 1 h, 125,000 ms left, then 2 min and 5 s, so "1:2:05", and 95,000 ms
        // gives "1:35".
        String timerString = "";

        String minuteString ;
        String secondString = "";

        // Convert total duration into time (hrs , min , sec)
        int hours = (int) (milliseconds / 3600000);
        // The cast happens before the division, which gives the same whole number of minutes.
        int minutes = (int) (milliseconds % 3600000) / 60000;
        int seconds = (int) ((milliseconds % 3600000) % 60000 / 1000);


        // Add hours if there - Only for String not integer
        if(hours > 0) {
            timerString = hours + ":";
        }
        minuteString = "" + minutes;
        // Prepending 0 to seconds if it is one digit
        if (seconds<10){
            secondString = "0" + seconds ;
        }
        else {
            secondString = "" + seconds;
        }


        timerString += minuteString + ":" + secondString;

        // return timer String
        return timerString;
    }

    //**********************Determine the total duration of video in Only second in the range of 60 seoconds############################
    private String milisecondsToTimerOnlySecond(long milliseconds){

        String secondString = "";


        // Convert total duration into seconds
        int seconds = (int) ((milliseconds % 3600000) % 60000 / 1000);


        secondString = "" + seconds;


        // return seconds String
        return secondString;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Returning false leaves the touch unconsumed.
        return false;
    }
    //This function is used to send user to profile Activity when user post the post succefully
    private void SendUserToProfileActivity() {
        // CLEAR_TASK together with NEW_TASK makes the profile screen the only one in the task, so
        // Back does not return to this screen.
        Intent profileIntent = new Intent(PrivateStoryActivity.this, ProfileActivity.class);
        profileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        profileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(profileIntent);
        finish();
    }





       //------------------------------------------------------------------ Start Touch Event Part -----------------------------------------------------------------------------
    @SuppressLint("ClickableViewAccessibility")
    View.OnTouchListener mOnTouchListener2 = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Like the root-bounded listener below, but the drag limits are the fitted video size
            // from onPrepared instead of the root layout.
            storyColorPickerLay.setVisibility(View.GONE);
            storyFontPickerLay.setVisibility(View.GONE);
            final int X2 = (int) event.getRawX();
            final int Y2 = (int) event.getRawY();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN:
                    //detect the Xdelta on where the user start touching the view (When user start scrolling the view )
                    ConstraintLayout.LayoutParams lParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                    // Stores the finger's offset from the view's margins. With the finger at raw x
                    // 500 and leftMargin 120, mXDelta is 380, so a later move to 700 sets the
                    // margin to 320.
                    mXDelta = X2 - lParams.leftMargin;
                    mYDelta = Y2 - lParams.topMargin;
                    break;
                // Extra fingers are ignored, so adding a second finger does not move the view.
                case MotionEvent.ACTION_POINTER_DOWN:



                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                case MotionEvent.ACTION_MOVE:


                    //Move the view with the finger, kept inside the scaled video area
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                    // The margins are clamped between 0 and the fitted video size minus the view
                    // size. When the view is larger than that area, the minimum goes negative and
                    // the maximum pins the margin at 0.
                    layoutParams.leftMargin = (int) Math.max(0.0f, Math.min(scaledWidth - view.getWidth(), X2 - mXDelta));
                    layoutParams.topMargin = (int) Math.max(0.0f, Math.min(scaledHeight - view.getHeight(), Y2 - mYDelta));
                    view.setLayoutParams(layoutParams);

                    break;
            }

            // Consuming every event keeps the drag going to this view, so these touches do not
            // reach the activity's pinch handling.
            return true;
        }


    };




    @SuppressLint("ClickableViewAccessibility")
    View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Attached to the image caption when the caption dialog opens. Any touch on it closes
            // both picker rows.
            storyColorPickerLay.setVisibility(View.GONE);
            storyFontPickerLay.setVisibility(View.GONE);
            final int X2 = (int) event.getRawX();
            final int Y2 = (int) event.getRawY();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN:
                    //detect the Xdelta on where the user start touching the view (When user start scrolling the view )
                    ConstraintLayout.LayoutParams lParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                    // The same offset capture as in the video listener, shared through mXDelta and
                    // mYDelta.
                    mXDelta = X2 - lParams.leftMargin;
                    mYDelta = Y2 - lParams.topMargin;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:



                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                case MotionEvent.ACTION_MOVE:


                    //Move the view with the finger, kept inside the root layout
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                    // Keeps the view inside the root layout. With a root 1080 px wide and a
                    // caption 400 px wide, leftMargin stays between 0 and 680. Before the first
                    // layout pass the bounds are 0, which pins the view at the top-left.
                    layoutParams.leftMargin = Math.max(0, Math.min(mRootWidth - view.getWidth(), X2 - mXDelta));
                    layoutParams.topMargin = Math.max(0, Math.min(mRootHeight - view.getHeight(), Y2 - mYDelta));
                    view.setLayoutParams(layoutParams);

                    break;
            }

            // Returns true for every action, so the caption keeps receiving the whole gesture.
            return true;
        }


    };
    //------------------------------------------------------------------ End Touch Event Part -----------------------------------------------------------------------------

}
