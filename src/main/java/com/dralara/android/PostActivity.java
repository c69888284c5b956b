/*
 * Runs the screen where the signed-in user builds and publishes one post made of a single image or
 * video plus a description. Media comes from the gallery picker opened in onStart, from the camera
 * or video capture intents, or from "type" and "path" launch extras. Images are copied, compressed
 * and sent to the image editor, and videos go to the trimmer. Both results end up in contentUri,
 * with contentUriType set once the preview is built. Publishing uploads the media to Firebase
 * Storage, reads the user's post count and profile, writes the post under Posts and a companion
 * record under PostsMore_CommentsMain, then returns to MainActivity.
 */
package com.dralara.android;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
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
import com.dralara.android.Utils.LocateUtils;
import com.dralara.android.adapter.GridImageAdapter;
import com.dralara.android.lib3.broadcast.BroadcastManager;
import com.dralara.android.lib3.config.PictureMimeType;
import com.dralara.android.lib3.decoration.GridSpacingItemDecoration;
import com.dralara.android.lib3.entity.LocalMedia;
import com.dralara.android.lib3.instagram.InsGallery;
import com.dralara.android.lib3.instagram.PictureSelectorInstagramStyleActivity;
import com.dralara.android.lib3.listener.OnResultCallbackListener;
import com.dralara.android.lib3.permissions.PermissionChecker;
import com.dralara.android.lib3.tools.PictureFileUtils;
import com.dralara.android.lib3.tools.ScreenUtils;
import com.dralara.android.lib3.tools.ToastUtils;
import com.dralara.android.listener.DragListener;
import com.dralara.android.utils.CompressOption;
import com.dralara.android.utils.TrimVideo;
import com.vanniktech.emoji.EmojiPopup;
import com.yalantis.ucrop.UCrop;

import syrevex.github.io.ananas.editimage.EditImageActivity;
import syrevex.github.io.ananas.editimage.ImageEditorIntentBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Receives bottom-sheet choices through onButtonClicked. Most state lives in fields that the
 * asynchronous callbacks below read and write, so the order in which those callbacks fire decides
 * what gets posted.
 */
public class PostActivity extends AppCompatActivity implements ExampleBottomSheetDialog.BottomSheetListener {

    private CoordinatorLayout PostMainLay;
    private ImageButton UpdatePostButton;
    private EditText PostDescription;
    private ImageView attachedImage, videoThumbnail, imagePostView, left_back,  minus, plus;
    private TextView mainPostTopName, tvDeleteText, tv_select_num, PostKeyword;
    private VideoView videoPostView;
    private RelativeLayout textLay;
    private RadioGroup rgb_style;

    private AlertDialog postLoadingDialog;
    /**
     * Description is the text snapshot taken in ValidatePostInfo. The save step reads this field
     * rather than the live EditText, so text typed during the upload is not posted.
     */
    private String Description, currentUserId;
    /**
     * Per-post values filled at upload start, in the upload callbacks and in the video's
     * onPrepared, then read together when the database record is built; order is also the time
     * part of the post key.
     */
    private  String postRandomName, saveCurrentDate, saveCurrentDateMMM, saveCurrentTime,  downloadUrlImage,downloadUrlVideo,
            videoDuration, order;
    /**
     * UTC epoch milliseconds taken once when the upload starts.
     */
    private Long milliseconds;
    /**
     * The one media item the post will use. It is set by the camera launcher, the onStart extras,
     * the editor result and the trimmer result, and cleared by the renew button and right after a
     * trim starts. A null value means nothing is ready to post.
     */
    private Uri contentUri;
    /**
     * Either "image" or "video", and it picks the upload branch. It is set only when a preview is
     * built (ImageSizeDetermination, the trim result and the noNeedForVideoCompression methods),
     * not when contentUri is first assigned.
     */
    private String contentUriType;
    /**
     * Media dimensions sent with the post; each upload branch zeroes the pair that belongs to the
     * other media type.
     */
    long videoWidth, videoHeight, imageWidth, imageHeight;

    private static final String TAG = PostActivity.class.getSimpleName();
    private static  final int CERTIFICATES = 1;
    private static final int VIDEO_TRIM = 106;
    private TextView commentSwitchTxt;
    private SwitchCompat commentOnPostSwitch;
    /**
     * Stored as the post's commentstatus. It starts as "ON" and follows the comment switch.
     */
    private String switchStatus = "ON";
    private LinearLayout commentOnPostSwitchLay;

    private ImageButton publicPostButton, publicPostRenewButton;
    public static final int CAMERA_PERM_CODE = 101;

    static final int REQUEST_VIDEO_CAPTURE = 103, REQUEST_Image_CAPTURE = 102, GALLERY_REQUEST_CODE = 105;

    private final int PHOTO_EDITOR_REQUEST_CODE =231;
    /**
     * Records which capture, REQUEST_Image_CAPTURE or REQUEST_VIDEO_CAPTURE, to start once camera
     * permission is granted; 0 means none is pending.
     */
    int requestOnCamera = 0;
    private DragListener mDragListener;
    String type;

    /**
     * Set true when an upload starts and back to false only in onPostUploadFailed; the click
     * handler disables the send button while it is true.
     */
    private Boolean updateSendPostIsClicked = false;

    private Bitmap bmp = null;

    private FirebaseAuth mAuth;
    private DatabaseReference PostsRef,  PostsMoreRef, UserRef;


    private long countUserPosts = 0;
    private StorageReference PostAllReference;


    /**
     * imagePath holds the private copy made in Editing. While it is non-null, Editing skips the
     * copy, compress and edit steps, and the renew button resets it. currentPhotoPath records the
     * last camera temp file.
     */
    private String imagePath = null; String currentPhotoPath; private byte[] fileInBytes;

    private ItemTouchHelper mItemTouchHelper;

    private RecyclerView mRecyclerView;
    private GridImageAdapter mAdapter;
    private int maxSelectNum = 9;
    private boolean needScaleBig = true;
    private boolean needScaleSmall = true;
    private DatabaseReference UserTemporaryKeywordRef;
    private ValueEventListener userTemporaryKeywordListener;
    /**
     * OnlyOnceGetIntent stops onStart from acting on the same launch extras again. onStart runs
     * every time the activity comes back to the foreground, for example after the picker, camera
     * or editor closes.
     */
    private boolean isUpward, OnlyOnceGetIntent;
    private TextView textLoadingBar1;
    private ImageButton emojiBtn, keyboardBtn;

    /**
     * Device language code used as the prefix of every UI string resource name; onCreate replaces
     * it with "en" when no matching resource exists.
     */
    private String Lang = LocateUtils.getDeviceLanguage();

    /**
     * Set before every trim; when true, the local video file is deleted after a successful upload.
     */
    private boolean deleteVideoFile = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // A non-null bundle means the activity is being recreated, so the picker cache is kept for
        // the restored selection; only a fresh start clears it.
        if (savedInstanceState == null) {
            clearCache();
        }

        setContentView(R.layout.activity_post);

        // Falls back to "en" when no string resource is named after the language code, or when
        // that resource is empty, and every later lookup then uses the en_ keys. The ||
        // short-circuits, so getString is never called with identifier 0, which would throw
        // Resources.NotFoundException.
        if (getResources().getIdentifier(Lang, "string", getPackageName()) == 0 || TextUtils.isEmpty(getResources().getString(getResources().getIdentifier(Lang, "string", getPackageName())))){
            Lang = "en";
        }

        mAuth = FirebaseAuth.getInstance();
        // The uid read here keys the keyword listener, the post key and the post count query.
        currentUserId = mAuth.getCurrentUser().getUid();
        PostAllReference = FirebaseStorage.getInstance().getReference();
        UserRef = FirebaseDatabase.getInstance().getReference().child("Users");
        PostsRef = FirebaseDatabase.getInstance().getReference().child("Posts");
        PostsMoreRef = FirebaseDatabase.getInstance().getReference().child("PostsMore_CommentsMain");

        UpdatePostButton = (ImageButton) findViewById(R.id.update_post_button);
        textLay = (RelativeLayout) findViewById(R.id.post_text_lay);
        PostMainLay = (CoordinatorLayout) findViewById(R.id.scale);
        videoPostView = (VideoView) findViewById(R.id.video_Post_View);
        imagePostView = (ImageView) findViewById(R.id.image_Post_View);
        videoThumbnail = (ImageView) findViewById(R.id.video_Post_View_thumbnail);
        attachedImage = (ImageView) findViewById(R.id.attached_image);
        mainPostTopName = (TextView) findViewById(R.id.main_post_top_name);
        PostDescription = (EditText) findViewById(R.id.post_description);

        mainPostTopName.setText(getResources().getString(getResources().getIdentifier(Lang + "_main_post_top_name", "string", getPackageName())));
        PostDescription.setHint(getResources().getString(getResources().getIdentifier(Lang + "_main_post_description_hint", "string", getPackageName())));


        emojiBtn = findViewById(R.id.main_post_emoji_button);
        keyboardBtn = findViewById(R.id.main_post_keyboard_button);

        // The emoji popup is attached to the description field. The emoji and keyboard buttons
        // swap visibility so that only one of them is shown at a time.
        EmojiPopup popup = EmojiPopup.Builder.fromRootView(findViewById(R.id.main_post_root_view)).build(PostDescription);

        emojiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                emojiBtn.setVisibility(View.INVISIBLE);
                keyboardBtn.setVisibility(View.VISIBLE);

                popup.toggle();
            }
        });

        keyboardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                emojiBtn.setVisibility(View.VISIBLE);
                keyboardBtn.setVisibility(View.INVISIBLE);
                popup.dismiss();

                showKeyboard(PostActivity.this);
            }
        });

        PostDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // These resource lookups run before every single change to the text.
                final String DESCRIPTION_MAX_LIMIT_SIZE_TITLE = getResources().getString(getResources().getIdentifier(Lang + "_main_post_description_limit_title", "string", getPackageName()));
                final String  DESCRIPTION_MAX_LIMIT_SIZE_MESSAGE = getResources().getString(getResources().getIdentifier(Lang + "_main_post_description_limit_message", "string", getPackageName()));
                final String  DESCRIPTION_MAX_LIMIT_SIZE_CONFIRMATION = getResources().getString(getResources().getIdentifier(Lang + "_main_post_description_limit_positive", "string", getPackageName()));

                emojiBtn.setVisibility(View.VISIBLE);

                // The alert appears when the text already holds 5000 or more characters before a
                // change. It only warns; it neither blocks input nor trims the text.
                if (PostDescription.length()>4999){
                    AlertDialog.Builder dlgAlert=new AlertDialog.Builder(PostActivity.this);
                    dlgAlert.setTitle(DESCRIPTION_MAX_LIMIT_SIZE_TITLE);
                    dlgAlert.setMessage(DESCRIPTION_MAX_LIMIT_SIZE_MESSAGE);
                    dlgAlert.setPositiveButton(DESCRIPTION_MAX_LIMIT_SIZE_CONFIRMATION,null);
                    dlgAlert.show();

                }

                // Hidden before every edit and shown again in onTextChanged only when media is
                // chosen and the text is non-empty. Clearing the text, or having no media,
                // therefore leaves the send button hidden.
                UpdatePostButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (contentUri != null && !TextUtils.isEmpty(PostDescription.getText())){
                    attachedImage.setVisibility(View.VISIBLE);
                    UpdatePostButton.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        commentOnPostSwitchLay = (LinearLayout)  findViewById(R.id.comment_on_post_switch_lay);
        commentSwitchTxt = (TextView) findViewById(R.id.comment_on_main_post_switch_txt);
        commentOnPostSwitch = (SwitchCompat) findViewById(R.id.comment_on_post_switch);

        commentSwitchTxt.setText(getResources().getString(getResources().getIdentifier(Lang + "_comment_on_main_post_switch_txt", "string", getPackageName())));

        // Both toast texts are looked up once here and captured by the listener below.
        final String ON_toast = getResources().getString(getResources().getIdentifier(Lang + "_comment_on_main_post_switch_On_toast", "string", getPackageName()));
        final String OFF_toast = getResources().getString(getResources().getIdentifier(Lang + "_comment_on_main_post_switch_OFF_toast", "string", getPackageName()));


        commentOnPostSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Reads the switch's current state, so the stored status always matches what the
                // user sees.
                if (commentOnPostSwitch.isChecked()){

                    Toast.makeText(PostActivity.this, ON_toast, Toast.LENGTH_LONG).show();
                    switchStatus = "ON";
                } else {
                    Toast.makeText(PostActivity.this, OFF_toast, Toast.LENGTH_LONG).show();
                    switchStatus = "OFF";
                }

            }
        });

        publicPostButton = (ImageButton) findViewById(R.id.public_post_Btn);
        publicPostRenewButton = (ImageButton) findViewById(R.id.renew_post_Btn);


        publicPostRenewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing contentUri and imagePath lets the next chosen image go through the
                // copy, compress and edit steps in Editing again, because Editing skips them while
                // imagePath is set.
                if (contentUri != null){
                    contentUri = null;
                }
                imagePath = null;
                publicPostRenewButton.setVisibility(View.GONE);
                attachedImage.setVisibility(View.GONE);
                publicPostButton.setVisibility(View.VISIBLE);
            }
        });

        publicPostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The two buttons trade places, so after a source is picked from the bottom sheet
                // the renew button is how the choice is discarded.
                publicPostButton.setVisibility(View.GONE);
                publicPostRenewButton.setVisibility(View.VISIBLE);
                ExampleBottomSheetDialog bottomSheet = new ExampleBottomSheetDialog();
                bottomSheet.show(getSupportFragmentManager(), "exampleBottomSheet");
            }
        });

        ImageView backArrow = findViewById(R.id.backArrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                unsavedPostDialog();

            }
        });


        UpdatePostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ValidatePostInfo();
                // The button is disabled after the tap that starts the upload, so repeated taps
                // cannot start a second upload for the same post.

                if (updateSendPostIsClicked){
                    UpdatePostButton.setEnabled(false);
                }

            }
        });




        PostKeyword = (TextView)findViewById(R.id.post_keyword);
        UserTemporaryKeywordRef = FirebaseDatabase.getInstance().getReference().child("UserTemporaryKeyword").child(currentUserId);

        // Live listener on this user's temporary keyword; it fires now and on every change until
        // onDestroy removes it. Runs of whitespace become underscores and the result is
        // uppercased, so "new york" shows as "#NEW_YORK". The save step strips the leading '#'.
        userTemporaryKeywordListener = UserTemporaryKeywordRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if (snapshot.exists()){
                    String usertemporarykeyword = snapshot.getValue().toString().replaceAll("\\s+", "_").toUpperCase();
                    PostKeyword.setText("#"+usertemporarykeyword);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Four-column grid with 8 dp spacing for the adapter's selected media. A saved selection
        // is restored from the "selectorList" key written in onSaveInstanceState.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(4,
                ScreenUtils.dip2px(this, 8), false));
        mAdapter = new GridImageAdapter(this);
        if (savedInstanceState != null && savedInstanceState.getParcelableArrayList("selectorList") != null) {
            mAdapter.setList(savedInstanceState.getParcelableArrayList("selectorList"));
        }

        // The editor launcher must be registered here, before the activity reaches STARTED;
        // registering later throws IllegalStateException.
        setupActivityResultLaunchers();
    }


    /**
     * Asks whether to throw away the draft, for both the back arrow and the system back button.
     * Discarding reopens the picker and finishes this activity, so the current text and media are
     * lost; cancelling only closes the dialog.
     */
    private void unsavedPostDialog() {

        // Inflate the dialog layout
        View dialogView = LayoutInflater.from(this).inflate(R.layout.post_activity_unsaved_post_draft_dialog, null);

        TextView title = dialogView.findViewById(R.id.unsaved_post_draft_dialog_title);
        TextView message = dialogView.findViewById(R.id.unsaved_post_draft_dialog_message);
        TextView confirmDiscard = dialogView.findViewById(R.id.unsaved_post_draft_confirm_accept_request);
        TextView cancelDecision = dialogView.findViewById(R.id.unsaved_post_draft_cancel_the_decision_on_request);

        title.setText(getResources().getString(getResources().getIdentifier(Lang + "_unsaved_post_draft_dialog_title", "string", getPackageName())));
        message.setText(getResources().getString(getResources().getIdentifier(Lang + "_unsaved_post_draft_dialog_message", "string", getPackageName())));
        confirmDiscard.setText(getResources().getString(getResources().getIdentifier(Lang + "_unsaved_post_draft_confirm_discard_request", "string", getPackageName())));
        cancelDecision.setText(getResources().getString(getResources().getIdentifier(Lang + "_unsaved_post_draft_back_the_decision_on_request", "string", getPackageName())));

        // Create the AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        final AlertDialog alert = builder.create();
        // The transparent window background lets the inflated layout's own shape show instead of
        // the default dialog frame.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.show();

        // Calculate the dimensions for the dialog relative to the screen size
        int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.6); // 60% of screen width
        int dialogHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.35); // 35% of screen height

        // Set the dimensions programmatically
        alert.getWindow().setLayout(dialogWidth, dialogHeight);

        // Handle the Confirm button click
        confirmDiscard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alert.dismiss();
                InsGallery.openGallery(PostActivity.this, GlideEngine.createGlideEngine(), GlideCacheEngine.createCacheEngine(), mAdapter.getData());
                SentIntentToInstaGallery();
                finish();
            }
        });

        // Handle the Cancel button click
        cancelDecision.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
    }

    /**
     * Clears the picture library's cache directory, but only when storage write permission is
     * already held; otherwise the cache is left alone.
     */
    private void clearCache() {
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PictureFileUtils.deleteAllCacheDirFile(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-empty selection is saved. An empty list leaves the key out, and onCreate then
        // restores nothing.
        if (mAdapter != null && mAdapter.getData() != null && mAdapter.getData().size() > 0) {
            outState.putParcelableArrayList("selectorList",
                    (ArrayList<? extends Parcelable>) mAdapter.getData());
        }
    }

    public Context getContext() {
        return this;
    }

    /**
     * Removes a media item when the picture preview reports a delete. The bounds check ignores a
     * stale position at or past the end, such as position 3 when only 3 items remain.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {
                case "com.luck.picture.lib.action.delete_preview_position":
                    int position = intent.getExtras().getInt("position");
                    ToastUtils.s(PostActivity.this, "delete image index:" + position);
                    if (position < mAdapter.getData().size()) {
                        mAdapter.remove(position);
                        mAdapter.notifyItemRemoved(position);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops delete broadcasts for the preview action from reaching an adapter whose activity
        // is gone.
        if (broadcastReceiver != null) {
            BroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver,
                    "com.luck.picture.lib.action.delete_preview_position");
        }
        // Dismissing the progress dialog here stops it from outliving its window when the activity
        // is destroyed mid-upload; the field is then nulled.
        if (postLoadingDialog != null && postLoadingDialog.isShowing()){
            postLoadingDialog.dismiss();
        }
        postLoadingDialog = null;
        // Removing the listener stops keyword updates from reaching views of a destroyed activity.
        if (UserTemporaryKeywordRef != null && userTemporaryKeywordListener != null) {
            UserTemporaryKeywordRef.removeEventListener(userTemporaryKeywordListener);
        }
    }

    /**
     * Handles the bottom-sheet choice. "gallery" asks for storage access. "photo" and "video"
     * store the pending capture in requestOnCamera before asking for camera access, because the
     * permission callback reads it to decide which intent to start. Any other text does nothing.
     */
    @Override
    public void onButtonClicked(String text) {
        if (text == "gallery"){
            askStoragePermission();
        } else if (text == "photo"){
            requestOnCamera = REQUEST_Image_CAPTURE;
            askCameraPermission();
        } else if (text == "video"){
            requestOnCamera = REQUEST_VIDEO_CAPTURE;
            askCameraPermission();
        }
    }

    /**
     * Opens the picker with the current selection when read access is already granted. Otherwise
     * the answer arrives in onRequestPermissionsResult under GALLERY_REQUEST_CODE.
     */
    private void askStoragePermission(){

        if (ContextCompat.checkSelfPermission(PostActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(PostActivity.this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    GALLERY_REQUEST_CODE);
        } else{

            // OnResultCallbackListenerImpl copies the picker's result into mAdapter, and
            // SentIntentToInstaGallery then starts the picker screen itself.
            InsGallery.openGallery(PostActivity.this, GlideEngine.createGlideEngine(), GlideCacheEngine.createCacheEngine(), mAdapter.getData(), new OnResultCallbackListenerImpl(mAdapter));

            SentIntentToInstaGallery();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        // Each request code is checked on its own. An empty grantResults array, which happens when
        // the request is cancelled, is treated as a denial.
        if (requestCode == GALLERY_REQUEST_CODE){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                InsGallery.openGallery(PostActivity.this, GlideEngine.createGlideEngine(), GlideCacheEngine.createCacheEngine(), mAdapter.getData(), new OnResultCallbackListenerImpl(mAdapter));

                SentIntentToInstaGallery();

            }else {
                final String storage_message = getResources().getString(getResources().getIdentifier(Lang + "_main_post_storage_permission", "string", getPackageName()));

                Toast.makeText(PostActivity.this, storage_message, Toast.LENGTH_SHORT).show();
            }
        }



        if (requestCode == CAMERA_PERM_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            // The pending capture is reset to 0 after it starts, so a later grant with nothing
            // pending starts nothing.
            if (requestOnCamera == REQUEST_Image_CAPTURE){
                    dispatchTakePictureIntent();
                    requestOnCamera = 0;
                } else if (requestOnCamera == REQUEST_VIDEO_CAPTURE) {
                    dispatchTakeVideoIntent();
                    requestOnCamera = 0;
                }
            } else {
                // On denial the picker opens instead, and the main layout, hidden by
                // askCameraPermission while the system prompt was up, is made visible again.
                final String camera_message = getResources().getString(getResources().getIdentifier(Lang + "_main_post_camera_permission", "string", getPackageName()));

                InsGallery.openGallery(PostActivity.this, GlideEngine.createGlideEngine(), GlideCacheEngine.createCacheEngine(), mAdapter.getData());

                SentIntentToInstaGallery();

                PostMainLay.setVisibility(View.VISIBLE);

                Toast.makeText(PostActivity.this, camera_message, Toast.LENGTH_SHORT).show();
            }
        }
        // Each CERTIFICATES result is checked separately: a grant clears the library's image
        // cache, and a denial shows a toast, so two denials show two toasts.
        if (requestCode == CERTIFICATES) {
            for (int i = 0, len = grantResults.length; i < len; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    PictureFileUtils.deleteCacheDirFile(this, PictureMimeType.ofImage());
                } else {
                    Toast.makeText(this, getString(R.string.picture_jurisdiction),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * PostMainLay is hidden while the system permission prompt is on screen. When permission is
     * already held, the pending capture starts at once.
     */
    private void askCameraPermission() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            PostMainLay.setVisibility(View.GONE);

            ActivityCompat.requestPermissions(PostActivity.this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERM_CODE);

        }
        else {
            if (requestOnCamera == REQUEST_Image_CAPTURE){
                dispatchTakePictureIntent();
            } else if (requestOnCamera == REQUEST_VIDEO_CAPTURE) {
                dispatchTakeVideoIntent();
            }
        }
    }

    /**
     * Result of the photo capture. contentUri already points at the output file from before
     * launch, so on RESULT_OK Editing can read the photo from it; a cancelled capture reopens the
     * picker. As a field initialiser it is registered before the activity starts.
     */
    ActivityResultLauncher<Intent> resultLauncher6
            = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {

                        type = "image";
                        Editing();
                    } else {
                        InsGallery.openGallery(PostActivity.this, GlideEngine.createGlideEngine(), GlideCacheEngine.createCacheEngine(), mAdapter.getData());
                        SentIntentToInstaGallery();
                    }
                }
            });

    private void dispatchTakePictureIntent() {

        // With a URI passed in EXTRA_OUTPUT, the camera app writes the full-size image to that
        // file instead of returning a thumbnail in the result intent.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        takePictureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);

        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go

            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                Toast.makeText(PostActivity.this, "Could not prepare the photo file ...", Toast.LENGTH_SHORT).show();
            }
            // Continue only if the File was successfully created

            if (photoFile != null) {
                // The authority must match a FileProvider declared for this app. getUriForFile
                // throws IllegalArgumentException when it does not, or when the file lies outside
                // the provider's configured paths.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.dralara.android.fileprovider",
                        photoFile);

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                contentUri = photoURI;
                resultLauncher6.launch(takePictureIntent);
            }
        }

    }

    /**
     * Result of the video capture. The size check divides the file length by 1024*1024 and
     * truncates. So 3.7 MiB gives 3 and the trimmer gets "noneeded", while 5.2 MiB gives 5 and a
     * file under 1 MiB gives 0, and both of those are sent as "needed". contentUri is cleared and
     * set again from the trimmer's result.
     */
    ActivityResultLauncher<Intent> resultLauncher7
            = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {

                    if (result.getResultCode() == RESULT_OK
                            && result.getData() != null) {

                        contentUri = result.getData().getData();
                        String path = getRealPathFromURI(contentUri);
                        long minutes = new File(path).length() / (1024 * 1024);

                        if (minutes <= 4 && minutes != 0){
                            deleteVideoFile = true;
                            startTrim(contentUri, "noneeded");
                            contentUri = null;
                        } else {
                            deleteVideoFile = true;
                            startTrim(contentUri, "needed");
                            contentUri = null;
                        }
                    } else {
                        InsGallery.openGallery(PostActivity.this, GlideEngine.createGlideEngine(), GlideCacheEngine.createCacheEngine(), mAdapter.getData());
                        SentIntentToInstaGallery();
                    }
                }
            });

    /**
     * Asks the camera app for high quality (EXTRA_VIDEO_QUALITY 1) and a 30-second limit. When no
     * app can handle the intent, nothing happens and no picker opens.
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
     * Queries the media store's DATA column for the URI and returns the path from the first row;
     * the cursor is closed in finally whether or not the read succeeds.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        try {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            cursor.close();
        }
    }

    /**
     * Only the trimmer's result is handled here; other request codes and cancelled trims change
     * nothing. The trimmed file's path becomes contentUri and the video preview is built the same
     * way as in noNeedForVideoCompression2.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);


        if (resultCode == RESULT_OK && requestCode == TrimVideo.VIDEO_TRIMMER_REQ_CODE && data != null) {

            textLay.setVisibility(View.VISIBLE);
            commentOnPostSwitchLay.setVisibility(View.VISIBLE);

                Uri uri = Uri.parse(TrimVideo.getTrimmedVideoPath(data));

                contentUri = uri;

                imagePostView.setVisibility(View.GONE);

                videoThumbnail.setVisibility(View.VISIBLE);
                videoPostView.setVisibility(View.VISIBLE);

                contentUriType = "video";

                // Glide's frame option is in microseconds, so 1000000 takes the thumbnail at the 1
                // s mark, matching the seekTo(1000) milliseconds done when rendering starts.
                RequestOptions options = new RequestOptions().frame(1000000);
                Glide.with(getApplicationContext()).asBitmap()
                        .load(TrimVideo.getTrimmedVideoPath(data))
                        .apply(options)
                        .into(videoThumbnail);

                MediaController mediaController = new MediaController(this);
                mediaController.setAnchorView(videoPostView);
                videoPostView.setMediaController(mediaController);

                mediaController.setPadding(0, 0, 0, 0);
                videoPostView.setVideoPath(TrimVideo.getTrimmedVideoPath(data));
                videoPostView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(final MediaPlayer mp) {

                        // The duration is turned into m:ss text, or h:m:ss past an hour, by
                        // milisecondsToTimer.
                        videoDuration = milisecondsToTimer((long) mp.getDuration());

                        videoWidth = mp.getVideoWidth();
                        videoHeight = mp.getVideoHeight();

                        float screenWidth = videoPostView.getWidth();
                        float screenHeight = videoPostView.getHeight();
                        ViewGroup.LayoutParams lp = videoPostView.getLayoutParams();

                        // Fits the video inside the view's current size while keeping its aspect
                        // ratio. A 1920x1080 video in a 1080x1920 view gives ratios of 0.5625 and
                        // about 1.78; the minimum, 0.5625, makes the view 1080x607.
                        float min = Math.min(screenWidth / videoWidth, screenHeight / videoHeight);
                        float ScaleWidth = min * videoWidth;
                        float ScaleHeight = min * videoHeight;

                        lp.width = (int) (ScaleWidth);
                        lp.height = (int) (ScaleHeight);

                        videoPostView.setLayoutParams(lp);

                        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                            @Override
                            public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                                Log.d(TAG, "onInfo, what = " + i);
                                switch (i){
                                    // When the first frame renders, playback jumps to 1 s and the
                                    // Glide thumbnail is hidden, so the still image only covers
                                    // the wait before video output begins. Returning true reports
                                    // the event as handled.
                                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                        videoPostView.seekTo(1000);
                                        videoThumbnail.setVisibility(View.GONE);
                                        videoPostView.setVisibility(View.VISIBLE);
                                        videoPostView.requestFocus();
                                        return true;
                                }
                                return false;
                            }
                        });
                    }
                });
            }
    }


    /**
     * Runs on every send tap. Runs of line breaks collapse to one, so three breaks between two
     * lines become a single break. The upload starts only when media and text are both present;
     * each missing part shows its own toast and leaves the button enabled.
     */
    private void ValidatePostInfo() {

        Description = PostDescription.getText().toString();

        Description = Description.replaceAll("\n+","\n");

        if (contentUri == null) {
            Toast.makeText(PostActivity.this, "Please select a Post ...", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(Description)) {
            Toast.makeText(PostActivity.this, "Please make your comment on your Post...", Toast.LENGTH_SHORT).show();
        } else {
            hideKeyboard(PostActivity.this);
            updateSendPostIsClicked = true;
            ShowPostingDialog();
            StoringPostToFirebaseStorage();
        }
    }

    /**
     * Builds the progress dialog and keeps its percentage TextView in textLoadingBar1, which the
     * upload progress listeners and the final save write to. It has to run before
     * StoringPostToFirebaseStorage attaches those listeners.
     */
    private void ShowPostingDialog() {
        // Inflate the dialog layout
        View dialogView = LayoutInflater.from(this).inflate(R.layout.progress_dialog_for_post, null);

        textLoadingBar1 = (TextView) dialogView.findViewById(R.id.text_progress);
        TextView title = dialogView.findViewById(R.id.main_post_posting_title);

        title.setText(getResources().getString(getResources().getIdentifier(Lang + "_main_post_posting_title", "string", getPackageName())));

        // Create the AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);


        postLoadingDialog = builder.create();
        postLoadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        postLoadingDialog.show();

        // Calculate the dimensions for the dialog relative to the screen size
        int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.45); // 45% of screen width
        int dialogHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.5); // 50% of screen height

        // Set the dimensions programmatically
        postLoadingDialog.getWindow().setLayout(dialogWidth, dialogHeight);
    }

    /**
     * Shared failure path for the uploads and the count query. It closes the progress dialog,
     * clears the in-progress flag and re-enables the send button, so the user can retry with the
     * same media and text.
     */
    private void onPostUploadFailed() {
        if (postLoadingDialog != null) {
            postLoadingDialog.dismiss();
        }
        updateSendPostIsClicked = false;
        UpdatePostButton.setEnabled(true);
        final String POST_FAILED  = getResources().getString(getResources().getIdentifier(Lang + "_main_post_fail_posting", "string", getPackageName()));
        Toast.makeText(PostActivity.this, POST_FAILED, Toast.LENGTH_SHORT).show();
    }

    /**
     * Takes the time values once and builds the storage name from the 14-digit UTC order stamp,
     * then "___", then the uid. The same string later becomes the database key, so the storage
     * file and the post record share a name.
     */
    private void StoringPostToFirebaseStorage() {

        order = getUTCDate();
        saveCurrentTime = getUTCTimeOnly();
        saveCurrentDate = getUTCDateOnly();
        saveCurrentDateMMM  = getUTCDateOnlyMMM();
        Calendar calendarMilisecondsFormat = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        milliseconds = calendarMilisecondsFormat.getTimeInMillis();

        postRandomName = order + "___" +  currentUserId;


        // The branch follows contentUriType, and any value other than "video" is handled as an
        // image.
        if (contentUriType.equals("video")){

            Uri file = Uri.fromFile(new File (contentUri.getPath()));

            StorageReference filePathV = PostAllReference.child("Post All(IVA)").child("Video").child(postRandomName);


            filePathV.putFile(file).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                    // The local video is deleted only after the upload succeeds, so a failed
                    // upload keeps the file for a retry.
                    if (deleteVideoFile){
                        File fileToDelete = new File(file.getPath());
                        fileToDelete.delete();
                    }

                    // Getting the download URL is a second asynchronous call; the database save
                    // starts only after it returns.
                    Task<Uri> result = taskSnapshot.getStorage().getDownloadUrl();
                    result.addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            downloadUrlVideo = uri.toString();

                            // Video posts zero the image size; the video size came from
                            // onPrepared.
                            imageHeight = 0L;
                            imageWidth = 0L;

                            type = "video";

                            SavingPostInformationToFirebaseDatabase();
                        }
                    });
                }
            }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(@NonNull UploadTask.TaskSnapshot snapshot) {

                    // Percentage of bytes sent, using integer division: 250000 of 1000000 bytes
                    // shows 25%.
                    long progressLong = 100 * (snapshot.getBytesTransferred())/(snapshot.getTotalByteCount());

                    textLoadingBar1 .setText(progressLong + "%");


                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    onPostUploadFailed();
                }
            });

        } else {

            StorageReference filePath = PostAllReference.child("Post All(IVA)").child("Images").child(postRandomName);



            // From Android 10 (Q) the bitmap comes from ImageDecoder, and on older versions from
            // MediaStore.Images.Media.getBitmap. A decode exception is only logged, and the null
            // check below ends the attempt when bmp is still null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ImageDecoder.Source source = ImageDecoder.createSource(getApplicationContext().getContentResolver(), contentUri);
                try {
                    bmp = ImageDecoder.decodeBitmap(source);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    bmp = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), contentUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (bmp == null) {
                onPostUploadFailed();
                return;
            }

            ByteArrayOutputStream outstr = new ByteArrayOutputStream();

            // The full decoded image is re-encoded in memory as JPEG at quality 50 and sent with
            // putBytes, so the stored copy is this re-encode rather than the file on disk.
            bmp.compress(Bitmap.CompressFormat.JPEG, 50, outstr);
            byte[] data = outstr.toByteArray();


            filePath.putBytes(data).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                    Task<Uri> result = taskSnapshot.getStorage().getDownloadUrl();
                    result.addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            downloadUrlImage = uri.toString();
                            // Image posts zero the video size; the image size came from
                            // ImageSizeDetermination.
                            videoHeight = 0L;
                            videoWidth = 0L;
                            type = "image";

                            SavingPostInformationToFirebaseDatabase();

                        }
                    });
                }
            }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(@NonNull UploadTask.TaskSnapshot snapshot) {

                    long progressLong = 100 * (snapshot.getBytesTransferred())/(snapshot.getTotalByteCount());

                    textLoadingBar1 .setText(progressLong + "%");

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    onPostUploadFailed();
                }
            });
          }

    }

    /**
     * Chains three steps, each started inside the previous callback: the uid query that counts
     * this user's posts, the profile read, then the Posts write followed by the
     * PostsMore_CommentsMain write. A cancelled count query ends in onPostUploadFailed.
     */
    private void SavingPostInformationToFirebaseDatabase() {


        // This read fills countUserPosts, and the user lookup below starts only once it has
        // arrived, so the map holds the current count. The +1 counts the post being saved: three
        // existing posts give 4.
        PostsRef.orderByChild("uid").equalTo(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {

                    countUserPosts = snapshot.getChildrenCount() + 1;

                } else {

                    countUserPosts = 1;
                }

        // Get user details
        UserRef.child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {

                    // Profile values are read from the Users record as strings and copied into the
                    // post record under the same field names.
                    final String userName = snapshot.child("fullname").getValue().toString();
                    final String userProfileImage = snapshot.child("usrname").getValue().toString();
                    final String userprofileimage = snapshot.child("profileimage").getValue().toString();
                    final String countryName = snapshot.child("countryname").getValue().toString();

                    // substring(1) drops the '#' added by the keyword listener, so "#NEW_YORK"
                    // becomes "NEW_YORK".
                    String userpostkeyword = PostKeyword.getText().toString().substring(1);

                    // Both media URL fields and both size pairs are written for every post. The
                    // upload branch has zeroed the size of the other media type, and type tells
                    // readers which URL applies.
                    HashMap postsMap = new HashMap();
                    postsMap.put("uid", currentUserId);
                    postsMap.put("date", saveCurrentDateMMM);
                    postsMap.put("time", saveCurrentTime);
                    postsMap.put("milliseconds", milliseconds);
                    postsMap.put("description", Description);
                    postsMap.put("postimage", downloadUrlImage);
                    postsMap.put("postvideo", downloadUrlVideo);
                    postsMap.put("profileimage", userprofileimage);
                    postsMap.put("fullname", userName);
                    postsMap.put("usrname", userProfileImage);
                    postsMap.put("userpostkeyword", userpostkeyword);
                    postsMap.put("countryname", countryName);
                    // The count from the first query, already including this post.
                    postsMap.put("Mycounter", countUserPosts);
                    postsMap.put("order", order);
                    postsMap.put("type", type);
                    // postkey repeats the child key used in the write below, so the record carries
                    // its own key.
                    postsMap.put("postkey", order + "___" + currentUserId);
                    postsMap.put("commentstatus", switchStatus);
                    postsMap.put("videoDuration", videoDuration);
                    postsMap.put("videoHeight",videoHeight);
                    postsMap.put("videoWidth", videoWidth);
                    postsMap.put("imageHeight",imageHeight);
                    postsMap.put("imageWidth", imageWidth);
                    // searchID joins full name, usrname and keyword, separated by spaces, into one
                    // string.
                    postsMap.put("searchID", userName + " " + userProfileImage+ " " + userpostkeyword);


                    // updateChildren merges these fields into the child rather than replacing the
                    // whole node.
                    PostsRef.child(order + "___" + currentUserId).updateChildren(postsMap)
                            .addOnCompleteListener(new OnCompleteListener() {
                                @Override
                                public void onComplete(@NonNull Task task) {
                                    if (task.isSuccessful()) {

                                        textLoadingBar1.setText("100%");

                                        // The companion record starts with commentsNumber 0 under
                                        // the same key. Its completion moves to MainActivity
                                        // whether or not this second write succeeded.
                                        HashMap postsMap = new HashMap();
                                        postsMap.put("uid", currentUserId);
                                        postsMap.put("userpostkeyword", userpostkeyword);
                                        postsMap.put("commentsNumber", 0);

                                        PostsMoreRef.child(order + "___" + currentUserId).updateChildren(postsMap).addOnCompleteListener(new OnCompleteListener() {
                                            @Override
                                            public void onComplete(@NonNull Task task) {

                                                final String POST_SUCCESSFUL  = getResources().getString(getResources().getIdentifier(Lang + "_main_post_successful_posting", "string", getPackageName()));

                                                Toast.makeText(PostActivity.this, POST_SUCCESSFUL, Toast.LENGTH_SHORT).show();

                                                SendUserToMainActivity();
                                            }
                                        });

                                    } else {
                                        // When the Posts write fails, the dialog is closed and the
                                        // user is sent to MainActivity; onPostUploadFailed, by
                                        // contrast, keeps them on this screen to retry.
                                        postLoadingDialog.dismiss();

                                        final String POST_FAILED  = getResources().getString(getResources().getIdentifier(Lang + "_main_post_fail_posting", "string", getPackageName()));

                                        Toast.makeText(PostActivity.this, POST_FAILED, Toast.LENGTH_SHORT).show();
                                        SendUserToMainActivity();
                                    }
                                }
                            });
               }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                onPostUploadFailed();
            }
        });
    }


    /**
     * Copies the URI's content into the app's data directory under a name made from the current
     * UTC milliseconds, reading 1 KiB at a time, and returns the absolute path. Returns null when
     * there is no resolver, when the stream cannot be opened, or when any read or write throws;
     * try-with-resources closes both streams.
     */
    public static String createCopyAndReturnRealPath(@NonNull Context context, @NonNull Uri uri) {
        final ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null)
            return null;

        Calendar calendarMilisecondsFormat = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        long milliseconds = calendarMilisecondsFormat.getTimeInMillis();

        // Create file path inside app's data dir
        String filePath = context.getApplicationInfo().dataDir + File.separator
                + milliseconds;
        File file = new File(filePath);
        try (InputStream inputStream = contentResolver.openInputStream(uri)) {
            if (inputStream == null)
                return null;
            try (OutputStream outputStream = new FileOutputStream(file)) {
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((length = inputStream.read(buffer)) > 0)
                    outputStream.write(buffer, 0, length);
            }
        }

        catch (IOException ignore) {
            return null;
        }

        return file.getAbsolutePath();
    }

//    -------------------------------------------------------------
//                        Video Trim Activity
//    -------------------------------------------------------------

    private void startTrim(@NonNull  Uri uri, String neededOrNoNeeded) {

        // Starts the trimmer with the URI string and a "needed" or "noneeded" flag chosen from the
        // file size. Its result comes back to onActivityResult under
        // TrimVideo.VIDEO_TRIMMER_REQ_CODE.
        TrimVideo.activity(String.valueOf(uri),neededOrNoNeeded)
                .setCompressOption(new CompressOption())//empty constructor for default compress option
                .setAccurateCut(false)
                .setHideSeekBar(true)
                .start(this);
    }

    /**
     * Maps the resolver's MIME type to a file extension, e.g. image/jpeg to jpg.
     */
    private String getFileExt(Uri contentUri) {
        ContentResolver c = getContentResolver();
        MimeTypeMap mtm = MimeTypeMap.getSingleton();
        return mtm.getExtensionFromMimeType(c.getType(contentUri));
    }

//    -------------------------------------------------------------
//                        Camera Activity
//    -------------------------------------------------------------

    private File createImageFile() throws IOException {
        // createTempFile adds a unique part between prefix and suffix, so two photos taken in the
        // same second still get distinct files in the app's external Pictures directory.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File image = File.createTempFile(
                imageFileName,
                ".jpg",
                getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        );
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

//    -------------------------------------------------------------
//                        UCrop Activity
//    -------------------------------------------------------------

    private void startCrop(@NonNull Uri uri) {
        // The crop output always goes to the same cache file named ".jpg", so each crop overwrites
        // the previous one.
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), ".jpg")));

        uCrop.useSourceImageAspectRatio();


        uCrop.withOptions(getCropOptions());

        uCrop.start(PostActivity.this);
    }

    private UCrop.Options getCropOptions() {
        UCrop.Options options = new UCrop.Options();
        options.setHideBottomControls(false);
        options.setFreeStyleCropEnabled(true);
        options.setCircleDimmedLayer(false);
        options.setCropFrameColor(getResources().getColor(R.color.white));


        // Takes 2000 ms for the image to animate back inside the crop bounds.
        options.setImageToCropBoundsAnimDuration(2000);

        options.setToolbarWidgetColor(getResources().getColor(R.color.black));
        options.setLogoColor(getResources().getColor(R.color.green2));
        options.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        options.setToolbarColor(getResources().getColor(R.color.white));
        options.setToolbarTitle(getResources().getString(getResources().getIdentifier(Lang + "_main_post_image_edit", "string", getPackageName())));


        return options;
    }

//    -------------------------------------------------------------
//                        Photo Editing Activity
//    -------------------------------------------------------------

    private void startEdit(Uri photoUri) {
        try {
            // The editor receives the photo's file path and imagePath as its two path arguments,
            // and its result returns to editResultLauncher. Any exception while building or
            // starting it shows a toast and is logged.
            Intent newIntent = new ImageEditorIntentBuilder(this, photoUri.getPath(), imagePath)
                    .withAddText()
                    .withPaintFeature()
                    .withFilterFeature()
                    .withRotateFeature()
                    .withCropFeature()
                    .withBrightnessFeature()
                    .withSaturationFeature()
                    .withBeautyFeature()
                    .withStickerFeature()
                    .forcePortrait(true)
                    .setSupportActionBarVisibility(false)
                    .build();
            // The same sourceactivity marker that SentIntentToInstaGallery sends.
            newIntent.putExtra("sourceactivity", "postactivity");
            EditImageActivity.start(editResultLauncher, newIntent, this);
        } catch (Exception e) {
            Toast.makeText(this, R.string.not_selected_lib2, Toast.LENGTH_SHORT).show();
            Log.e("Demo App", e.getMessage());
        }
    }


    /**
     * Assigned in setupActivityResultLaunchers from onCreate, and null until then.
     */
    ActivityResultLauncher<Intent> editResultLauncher;

        private void setupActivityResultLaunchers() {
            editResultLauncher = registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                            handleEditorImage(result.getData());
                        }
                    }
            );

        }


    /**
     * When the editor reports an edit, contentUri moves to its output file. Otherwise contentUri
     * stays on the compressed file and only the preview shows the source_path file. Either way
     * ImageSizeDetermination sets contentUriType to "image", which the upload needs.
     */
    private void handleEditorImage(Intent data) {
        String newFilePath = data.getStringExtra("output_path");
        String isImageEdit = data.getStringExtra("source_path");

        if (data.getBooleanExtra("is_image_edited", false)) {
            contentUri = Uri.fromFile(new File(newFilePath));
            ImageSizeDetermination();
            imagePostView.setImageURI(contentUri);
        } else {
            Uri fileUri = Uri.fromFile(new File(isImageEdit));
            ImageSizeDetermination();
            imagePostView.setImageURI(fileUri);
        }
    }

    /**
     * The bitmap Glide loads is not itself used; the size is taken from imagePostView. If the view
     * is not laid out yet, so its width or height is 0, the size is read from the file header
     * instead. Setting contentUriType here is what marks an image as ready to upload.
     */
    private void ImageSizeDetermination() {

        Glide.with(this).asBitmap().load(contentUri)

                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource,
                                                @Nullable Transition<? super Bitmap> transition) {

                        imageWidth = imagePostView.getWidth();
                        imageHeight = imagePostView.getHeight();

                        if (imageWidth == 0 || imageHeight == 0){
                            ImageSizeDetermination2();
                        }
                        contentUriType = "image";

                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        // this is called when imageView is cleared on lifecycle call or for
                        // some other reason.
                        // if you are referencing the bitmap somewhere else too other than this imageView
                        // clear it here as you can no longer have the bitmap
                    }
                });
    }

    /**
     * inJustDecodeBounds makes decodeFile fill only outWidth and outHeight without allocating
     * pixels; both are -1 when decoding fails. contentUri must be a file URI here, because its
     * path is read as a file path.
     */
    private void ImageSizeDetermination2() {
//        Read only the image bounds from the file
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File (contentUri.getPath()).getAbsolutePath(),options);
        imageHeight = options.outHeight;
        imageWidth = options.outWidth;
    }

//    -------------------------------------------------------------
//                       Date and Time Activity
//    -------------------------------------------------------------

    public static String getUTCTimeOnly() {
        // Each helper builds its own SimpleDateFormat, because that class is not thread-safe, and
        // formats the current moment in UTC with English month names.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(new Date());
    }
    public static String getUTCDateOnly() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(new Date());
    }
    /**
     * MMM with Locale.ENGLISH gives a three-letter English month name in the middle; this is the
     * form stored as the post's date.
     */
    public static String getUTCDateOnlyMMM() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MMM-dd", Locale.ENGLISH);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(new Date());
    }

    /**
     * Fixed-width yyyyMMddHHmmss digits, so sorting these strings as text matches time order. Used
     * as order and as the first part of the post key.
     */
    public static String getUTCDate() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(new Date());
    }

    /**
     * Splits milliseconds into hours, minutes and seconds. Only the seconds are zero-padded and
     * hours appear only when above 0. So 65000 gives "1:05", and 3725000 gives 1 h, 2 min, 5 s,
     * which is "1:2:05".
     */
    private String milisecondsToTimer(long milliseconds){
        String finalTimerString = "";
        String secondsString = "";

        // Convert total duration into time
        int hours = (int)(milliseconds / (1000*60*60));
        int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
        int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
        // Add hours if there
        if(hours > 0){
            finalTimerString = hours + ":";
        }

        // Prepending 0 to seconds if it is one digit
        if(seconds < 10){
            secondsString = "0" + seconds;
        }else{
            secondsString = "" + seconds;
        }
        finalTimerString = finalTimerString + minutes + ":" + secondsString;
        // return timer string
        return finalTimerString;
    }

//    -------------------------------------------------------------
//                            Menu Activity
//    -------------------------------------------------------------

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button goes to MainActivity, then the event is still passed on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            SendUserToMainActivity();
        }
        return super.onOptionsItemSelected(item);
    }

//    -------------------------------------------------------------
//                            Navigation
//    -------------------------------------------------------------

    private void SendUserToMainActivity0() {
        // Calls the inherited back handling directly, skipping the unsaved-draft dialog that this
        // class's onBackPressed shows.
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
            // Back always asks first; the screen closes only through the dialog's discard choice.
            unsavedPostDialog();
    }

    /**
     * NEW_TASK together with CLEAR_TASK starts MainActivity as the only activity in a fresh task,
     * so back from there does not return here; finish() closes this screen as well.
     */
    private void SendUserToMainActivity() {
        Intent loginIntent = new Intent(PostActivity.this, MainActivity.class);
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(loginIntent);
        finish();
    }

    /**
     * Opens PrePostActivity on top of this one without finishing it.
     */
    private void SendUserToPrePostActivity() {
        Intent loginIntent = new Intent(PostActivity.this, PrePostActivity.class);
        startActivity(loginIntent);
    }

//    -------------------------------------------------------------
//                            Show/Hide Keyboard
//    -------------------------------------------------------------

    public static void hideKeyboard(Activity activity) {
        InputMethodManager  imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Requests the soft keyboard for the focused view; with no focus it passes a new, unattached
     * View, just as hideKeyboard does.
     */
    public static void showKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.showSoftInput(view, 0);
    }

//    -------------------------------------------------------------
//                         Delete Image Permanently
//    -------------------------------------------------------------

    void deleteRecursive(File fileOrDirectory) {
        // Depth-first: children are removed before their directory because File.delete only
        // removes an empty directory. Delete failures are not reported.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        fileOrDirectory.delete();
    }

//    -------------------------------------------------------------
//                        Crash Reporting
//    -------------------------------------------------------------

    private void CrashReporting() {
        // Records a freshly made Throwable together with a log line and tags the report with the
        // current uid; no real exception is captured.
        FirebaseCrashlytics.getInstance().log("Here comes the exception!");
        Throwable t = new Throwable();
        FirebaseCrashlytics.getInstance().recordException(t);
        FirebaseCrashlytics.getInstance().setUserId(currentUserId);
    }

//    -------------------------------------------------------------
//                Get the Path from the intent from the InstaGallery
//    -------------------------------------------------------------

    @Override
    protected void onStart() {
        // Decides on every start where the media comes from: the type/path extras, the photo or
        // video extras, or the picker.
        super.onStart();

        // Switches off the transition animation for this start.
        overridePendingTransition(0, 0);

        if (getIntent().getExtras() != null){
            if (getIntent().getExtras().containsKey("type")
                    && getIntent().getExtras().containsKey("path")) {
                // The flag and the removal of "path" in Editing together keep a later start from
                // processing the same file again.
                if (!OnlyOnceGetIntent){

                    String requestType = getIntent().getExtras().get("type").toString();
                    String path = getIntent().getExtras().get("path").toString();

                    type = requestType;
                    // The path extra is a file path, so it is wrapped as a file URI before Editing
                    // copies or trims it.
                    contentUri = Uri.fromFile(new File(path));

                    Editing();

                    OnlyOnceGetIntent = true;
                }

            } else if (getIntent().getExtras().containsKey("photo")){
                if (!OnlyOnceGetIntent){
                    OnlyOnceGetIntent = true;
                    requestOnCamera = REQUEST_Image_CAPTURE;
                    askCameraPermission();
                }
            } else if (getIntent().getExtras().containsKey("video")){
                if (!OnlyOnceGetIntent){
                    OnlyOnceGetIntent = true;
                    requestOnCamera = REQUEST_VIDEO_CAPTURE;
                    askCameraPermission();
                }
            }else {
                // Reached with extras but none of the recognised keys, which also covers later
                // starts after Editing has removed "path". The picker opens again only while
                // nothing is chosen.
                if (contentUri == null){
                    InsGallery.openGallery(PostActivity.this, GlideEngine.createGlideEngine(), GlideCacheEngine.createCacheEngine(), mAdapter.getData());

                    SentIntentToInstaGallery();
                }
            }

        } else {
            // Without extras the picker opens on every start, including each return from another
            // screen.
            InsGallery.openGallery(PostActivity.this, GlideEngine.createGlideEngine(), GlideCacheEngine.createCacheEngine(), mAdapter.getData());

            SentIntentToInstaGallery();
        }

    }

    /**
     * Starts the picker screen itself, tagged with sourceactivity "postactivity"; it is called
     * right after each InsGallery.openGallery call.
     */
    private void SentIntentToInstaGallery() {

        Intent AIntent = new Intent(this, PictureSelectorInstagramStyleActivity.class);
        AIntent.putExtra("sourceactivity", "postactivity");
        startActivity(AIntent);

    }

    /**
     * Removes the "path" extra first so that onStart cannot pick up the same file again. Images
     * are copied, compressed with the compressor's default settings, shown, and then opened in the
     * editor; when imagePath is already set, nothing happens. For videos, the size in whole MiB
     * picks the trim flag: above 4 gives "needed", and 0 to 4, including a file under 1 MiB, gives
     * "noneeded".
     */
    private void Editing() {
        getIntent().removeExtra("path");
        if (type.contains("image")) {

            textLay.setVisibility(View.VISIBLE);
            commentOnPostSwitchLay.setVisibility(View.VISIBLE);

            imagePostView.setVisibility(View.VISIBLE);

//            1. Create a copy from Gallery
            if (imagePath == null) {
                imagePath = createCopyAndReturnRealPath(PostActivity.this, contentUri);

                // A failed copy stops here, leaving no preview and no editor.
                if (imagePath == null) return;
                File file = new File(imagePath);
//            2. Compress it
                contentUri = Uri.fromFile(Compressor.getDefault(PostActivity.this).compressToFile(file));

                //set compressed image to image view
                imagePostView.setImageURI(contentUri);
//            3. Edit it

                startEdit(contentUri);
            }

        } else if (type.contains("video")){

            String path = contentUri.getPath();
            long minutes = new File(path).length() / (1024 * 1024);

            // deleteVideoFile is set on both paths, and contentUri stays null until the trimmer's
            // result sets it to the trimmed file.
            if (minutes > 4){
                deleteVideoFile = true;
                startTrim(contentUri, "needed");
                contentUri = null;
            } else {
               deleteVideoFile = true;
                startTrim(contentUri, "noneeded");
                contentUri = null;
            }

        }
    }

    /**
     * Shows the current contentUri as the video to post without trimming. It sets contentUriType,
     * a 1 s thumbnail, and the same fit-to-view sizing and duration capture used for the trim
     * result.
     */
    private void noNeedForVideoCompression() {

        textLay.setVisibility(View.VISIBLE);
        commentOnPostSwitchLay.setVisibility(View.VISIBLE);

        imagePostView.setVisibility(View.GONE);

        videoThumbnail.setVisibility(View.VISIBLE);
        videoPostView.setVisibility(View.VISIBLE);

        contentUriType = "video";

        RequestOptions options = new RequestOptions().frame(1000000);
        Glide.with(getApplicationContext()).asBitmap().load(contentUri)
                .apply(options).into(videoThumbnail);

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoPostView);
        videoPostView.setMediaController(mediaController);

        mediaController.setPadding(0, 0, 0, 0);
        // getPath is used as a file path, so contentUri has to be a file URI here.
        videoPostView.setVideoPath(contentUri.getPath());
        videoPostView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(final MediaPlayer mp) {

                videoDuration = milisecondsToTimer((long) mp.getDuration());

                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();

                float screenWidth = videoPostView.getWidth();
                float screenHeight = videoPostView.getHeight();
                ViewGroup.LayoutParams lp = videoPostView.getLayoutParams();

                float min = Math.min(screenWidth / videoWidth, screenHeight / videoHeight);
                float ScaleWidth = min * videoWidth;
                float ScaleHeight = min * videoHeight;

                lp.width = (int) (ScaleWidth);
                lp.height = (int) (ScaleHeight);

                videoPostView.setLayoutParams(lp);

                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                        Log.d(TAG, "onInfo, what = " + i);
                        switch (i){
                            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                videoPostView.seekTo(1000);
                                videoThumbnail.setVisibility(View.GONE);
                                videoPostView.setVisibility(View.VISIBLE);
                                videoPostView.requestFocus();
                                return true;
                        }
                        return false;
                    }
                });
            }
        });
    }

    /**
     * Same as noNeedForVideoCompression, but it takes a plain file path instead of reading
     * contentUri and leaves contentUri unchanged.
     */
    private void noNeedForVideoCompression2(String path) {

        textLay.setVisibility(View.VISIBLE);
        commentOnPostSwitchLay.setVisibility(View.VISIBLE);

        imagePostView.setVisibility(View.GONE);

        videoThumbnail.setVisibility(View.VISIBLE);
        videoPostView.setVisibility(View.VISIBLE);

        contentUriType = "video";

        RequestOptions options = new RequestOptions().frame(1000000);
        Glide.with(getApplicationContext()).asBitmap().load(path)
                .apply(options).into(videoThumbnail);

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoPostView);
        videoPostView.setMediaController(mediaController);

        mediaController.setPadding(0, 0, 0, 0);
        videoPostView.setVideoPath(path);
        videoPostView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(final MediaPlayer mp) {

                videoDuration = milisecondsToTimer((long) mp.getDuration());

                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();

                float screenWidth = videoPostView.getWidth();
                float screenHeight = videoPostView.getHeight();
                ViewGroup.LayoutParams lp = videoPostView.getLayoutParams();

                float min = Math.min(screenWidth / videoWidth, screenHeight / videoHeight);
                float ScaleWidth = min * videoWidth;
                float ScaleHeight = min * videoHeight;

                lp.width = (int) (ScaleWidth);
                lp.height = (int) (ScaleHeight);

                videoPostView.setLayoutParams(lp);

                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                        Log.d(TAG, "onInfo, what = " + i);
                        switch (i){
                            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                videoPostView.seekTo(1000);
                                videoThumbnail.setVisibility(View.GONE);
                                videoPostView.setVisibility(View.VISIBLE);
                                videoPostView.requestFocus();
                                return true;
                        }
                        return false;
                    }
                });
            }
        });

    }

    /**
     * Static, with a weak reference, so the picker's callback does not keep the adapter, and
     * through it the activity, alive after the activity is gone; a cleared reference makes
     * onResult skip the update.
     */
    private static class OnResultCallbackListenerImpl implements OnResultCallbackListener<LocalMedia> {
        private WeakReference<GridImageAdapter> mAdapter;

        public OnResultCallbackListenerImpl(GridImageAdapter adapter) {
            this.mAdapter = new WeakReference<>(adapter);
        }

        @Override
        public void onResult(List<LocalMedia> result) {

            // Logs each returned item's compression, crop and original-file fields, its Android Q
            // path and its size.
            for (LocalMedia media : result) {
                Log.i(TAG, "是否压缩:" + media.isCompressed());
                Log.i(TAG, "压缩:" + media.getCompressPath());
                Log.i(TAG, "原图:" + media.getPath());
                Log.i(TAG, "是否裁剪:" + media.isCut());
                Log.i(TAG, "裁剪:" + media.getCutPath());
                Log.i(TAG, "是否开启原图:" + media.isOriginal());
                Log.i(TAG, "原图路径:" + media.getOriginalPath());
                Log.i(TAG, "Android Q 特有Path:" + media.getAndroidQToPath());
                Log.i(TAG, "Size: " + media.getSize());
            }
            GridImageAdapter adapter = mAdapter.get();
            if (adapter != null) {
                // The picker's list replaces the adapter's data in full, followed by a full
                // refresh.
                adapter.setList(result);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onCancel() {
            Log.i(TAG, "PictureSelector Cancel");
        }
    }

}
