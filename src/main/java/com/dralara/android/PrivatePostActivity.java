/*
 * Runs the screen where a user builds a private post from a camera capture, a file passed in the
 * intent, or the picker. Images are copied, compressed and edited, and videos are trimmed, then
 * previewed beside a description box and a comment switch. Posting validates the input, shows a
 * progress dialog and uploads the media to Firebase Storage. After the download URL returns, it
 * writes the post under XPosts/<uid> and a zero comment counter under XPostsMore_CommentsMain.
 * Fields such as contentUri, contentUriType, type, order and the size fields carry state between
 * these asynchronous callbacks.
 */
package com.dralara.android;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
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
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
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
 * Acts as the listener of the private-post bottom sheet, whose button text reaches onButtonClicked
 * and picks gallery, photo capture or video capture.
 */
public class PrivatePostActivity extends AppCompatActivity implements ExampleBottomSheetDialogForPrivatePost.BottomSheetListener {
    /**
     * Index of the bottom navigation item that setupBottomNavigationView marks as checked; index 2
     * is the third entry.
     */
    private static final int ACTIVITY_NUM = 2;
    private BottomNavigationView bottomNavigationView;
    private static final String TAG = "PrivatePostActivity";
    /**
     * Language code put in front of string resource names, so with "en" a lookup of
     * "_pr_post_fail_posting" asks for "en_pr_post_fail_posting". onCreate replaces it with "en"
     * when no usable string is named after the device language.
     */
    private String Lang = LocateUtils.getDeviceLanguage();

    private FirebaseAuth mAuth;
    /**
     * Database nodes resolved in onCreate: Users holds profile fields, XPosts holds posts per
     * user, and XPostsMore_CommentsMain holds comment counters. The two Reports branches hold
     * deletion notes and their acknowledgements.
     */
    private DatabaseReference UserRef, XPostsRef, XPostsMoreRef, ReportNotesToUserPrivatePostRef, UidGotNoticed, UserTemporaryKeywordRef;
    /**
     * Storage root; uploads go under "Private Post All(IVA)"/<uid>/Video or /Images.
     */
    private StorageReference PostAllReference;
    private String currentUserId;

    private ImageButton UpdatePostButton, keyboardBtn, emojiBtn;
    private VideoView videoPostView;
    private ImageView imagePostView, videoThumbnail, renewPrivatePost;

    private RelativeLayout textLay;

    private EditText PostDescription;
    private SwitchCompat commentOnPostSwitch;

    private LinearLayout commentOnPostSwitchLay;

    private ImageView left_back, minus, plus;
    private RadioGroup rgb_style;

    /**
     * Per-post values that StoringPostToFirebaseStorage fills before the upload and
     * SavingPostInformationToFirebaseDatabase reads later. order is a 14-digit UTC stamp, and
     * postRandomName is order + "___" + uid, the name shared by the storage file and the post key.
     */
    private String Description, saveCurrentDate, saveCurrentDateMMM, saveCurrentTime, postRandomName, downloadUrlImage, downloadUrlVideo, order;
    /**
     * Post kind, "image" or "video". It is set from the camera result, the intent extras or the
     * upload success callback, tested with contains() in Editing, and written as the post's type.
     */
    String type;
    private Long milliseconds;
    /**
     * Media chosen for the post; null means nothing is ready to upload, and it is also null while
     * a video waits for the trimmer.
     */
    private Uri contentUri;
    /**
     * contentUriType "video" sends the upload down the file branch, and any other value sends it
     * down the image branch. switchStatus is stored as commentstatus and starts at "ON".
     */
    private String contentUriType, switchStatus = "ON";

    private final Context mcontext = PrivatePostActivity.this;

    /**
     * CAMERA_PERM_CODE and GALLERY_REQUEST_CODE are permission request codes.
     * REQUEST_Image_CAPTURE and REQUEST_VIDEO_CAPTURE serve here as values of requestOnCamera,
     * since captures are started through result launchers.
     */
    public static final int CAMERA_PERM_CODE = 101;
    static final int REQUEST_Image_CAPTURE = 102;
    static final int REQUEST_VIDEO_CAPTURE = 103;
    static final int GALLERY_REQUEST_CODE = 105;
    private static final int VIDEO_TRIM = 106;

    private RecyclerView mRecyclerView;
    private GridImageAdapter mAdapter;
    private ItemTouchHelper mItemTouchHelper;
    private DragListener mDragListener;
    private TextView tv_select_num;
    private TextView tvDeleteText;

    private byte[] fileInBytes;


    private boolean isUpward;
    /**
     * The capture to start once camera permission is known: REQUEST_Image_CAPTURE,
     * REQUEST_VIDEO_CAPTURE, or 0 for none. onButtonClicked and onStartConditions set it before
     * calling askCameraPermission.
     */
    int requestOnCamera = 0;


    /**
     * imagePath holds the app-storage copy made in Editing and also serves as the editor's output
     * path. videoDuration is the "m:ss" or "h:m:ss" text from milisecondsToTimer.
     */
    private String imagePath, videoDuration;

    /**
     * Media sizes sent with the post. Video sizes come from the prepared MediaPlayer and image
     * sizes from ImageSizeDetermination; the upload callbacks zero the pair that does not match
     * the uploaded type.
     */
    long videoWidth, videoHeight, imageWidth, imageHeight;

    private TextView textLoadingBar1, commentOnPostSwitchTxt, postTopTitleTxt;

    /**
     * True once ValidatePostInfo accepts the post, which makes the click handler disable the
     * button; uploadFailed sets it back to false.
     */
    private Boolean updateSendPostIsClicked = false;
    /**
     * Becomes true the first time the XPosts node shows fewer than ten posts, or no node at all in
     * the onStart check. From then on, neither post-limit check shows its dialog again in this
     * activity.
     */
    private Boolean isFirstCheck = false;
    String currentPhotoPath;

    /**
     * Bitmap decoded from contentUri just before an image upload, then re-encoded as JPEG.
     */
    private Bitmap bmp = null;

    /**
     * Value written as Mycounter, computed right before the post record is saved.
     */
    private long countUserPosts = 0;

    private int rotationInDegreesForImageURI;

    /**
     * postLoadingDialog shows upload progress and is dismissed on failure or in onDestroy.
     * postReportedDialog holds the current deletion-note dialog so that a second one is not
     * stacked on top of it.
     */
    private AlertDialog postLoadingDialog, postReportedDialog;

    private int maxSelectNum = 9;


    /**
     * Launcher for the image editor, registered in setupActivityResultLaunchers during onCreate.
     */
    ActivityResultLauncher<Intent> editResultLauncher;

    private boolean  needScaleBig = true, needScaleSmall = true;

    /**
     * Guards onStartConditions so that the intent's type/path, photo or video request is acted on
     * once, even though onStart runs each time the activity comes back into view.
     */
    private boolean  OnlyOnceGetIntent = false;

    /**
     * When true, the local video file is deleted after its upload succeeds; both video paths set
     * it before trimming.
     */
    private boolean deleteVideoFile = false;

    /**
     * Kept so that onDestroy can detach the live post-count listener registered in onCreate.
     */
    private ValueEventListener postsLimitListener;


    /**
     * Binds views and listeners, resolves the database references, and registers the editor
     * launcher. It also starts the report-note query, the live post-limit listener and a cleanup
     * of comment counters. It needs a signed-in user, because getCurrentUser() is dereferenced
     * directly. No media is chosen here; onStart does that after its own post-count check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_post);

        // If no string resource is named exactly after the device language code, or that string
        // is empty, every Lang-prefixed lookup falls back to "en".
        int Cs = getResources().getIdentifier(Lang, "string", getPackageName());
        // getString(0) would throw, so a missing resource id is turned into an empty string before
        // the emptiness test.
        String checkString = Cs == 0 ? "" : getResources().getString(Cs);
        if(TextUtils.isEmpty(checkString)) {
            Lang = "en";
        }

        setupBottomNavigationView();

        mAuth = FirebaseAuth.getInstance();
        currentUserId = mAuth.getCurrentUser().getUid();

        PostAllReference = FirebaseStorage.getInstance().getReference();

        UserRef = FirebaseDatabase.getInstance().getReference().child("Users");
        XPostsRef = FirebaseDatabase.getInstance().getReference().child("XPosts");
        XPostsMoreRef = FirebaseDatabase.getInstance().getReference().child("XPostsMore_CommentsMain");
        ReportNotesToUserPrivatePostRef = FirebaseDatabase.getInstance().getReference().child("Reports").child("Notes").child("Private_Posts");
        UidGotNoticed = FirebaseDatabase.getInstance().getReference().child("Reports").child("UidGotNoticed");

        textLay = findViewById(R.id.rellllayout4_description);

        UpdatePostButton = findViewById(R.id.update_post_button_pr);
        videoPostView = findViewById(R.id.video_Post_View_pr);
        imagePostView = findViewById(R.id.image_Post_View_pr);
        videoThumbnail = findViewById(R.id.video_Post_View_thumbnail_pr);

        PostDescription = findViewById(R.id.post_description_pr);
        postTopTitleTxt = findViewById(R.id.top_pr_post_title_txt);
        // Each Lang-prefixed name must exist for every language code that passes the check above.
        // getIdentifier returns 0 for a missing name, and getResources().getString then throws
        // Resources.NotFoundException.
        PostDescription.setHint(getResources().getString(getResources().getIdentifier(Lang + "_post_description_pr_hint", "string", getPackageName())));
        postTopTitleTxt.setText(getResources().getString(getResources().getIdentifier(Lang + "_top_pr_post_title_txt", "string", getPackageName())));

        // Runs the one-shot query for deletion notes addressed to this user; any notes found are
        // shown in a blocking dialog.
        MethodA();

        emojiBtn = findViewById(R.id.private_post_emoji_button);
        keyboardBtn = findViewById(R.id.private_post_keyboard_button);
        // The popup is bound to PostDescription, so emoji picked in it go into the description.
        // The two buttons below swap visibility so that one of them is visible at a time.
        EmojiPopup popup = EmojiPopup.Builder.fromRootView(findViewById(R.id.private_post_root_view)).build(PostDescription);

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
                showKeyboard(PrivatePostActivity.this);
            }
        });

        // Together the three callbacks keep the post button visible only while media is selected
        // and the description has text.
        PostDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // The dialog strings are resolved from their Lang-prefixed names on each
                // keystroke.
                int ss = getResources().getIdentifier(Lang + "_pr_post_description_limit_title", "string", getPackageName());
                String PostDescriptionLimitTitle = getResources().getString(ss);

                int dd = getResources().getIdentifier(Lang + "_pr_post_description_limit_message", "string", getPackageName());
                String PostDescriptionLimitMessage = getResources().getString(dd);

                int fff = getResources().getIdentifier(Lang + "_pr_post_description_limit_positive", "string", getPackageName());
                String PostDescriptionLimitPositive = getResources().getString(fff);


                // length() is read before the pending change is applied, so with 5000 characters
                // the next edit shows the dialog. At 4999 characters nothing appears, and typing
                // continues either way because no input is rejected.
                int description_Length_Limit = 4999;

                if(PostDescription.length() > description_Length_Limit) {
                    new AlertDialog.Builder(PrivatePostActivity.this)
                            .setTitle(PostDescriptionLimitTitle)
                            .setMessage(PostDescriptionLimitMessage)
                            .setPositiveButton(PostDescriptionLimitPositive, null)
                            .show();
                }

                // Hidden on every edit; onTextChanged, which runs after this callback, decides
                // whether the button reappears.
                UpdatePostButton.setVisibility(View.INVISIBLE);

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Shows the button again only when both media and text exist, so deleting all the
                // text leaves it hidden.
                if (contentUri!=null && !TextUtils.isEmpty(PostDescription.getText())) {
                    UpdatePostButton.setVisibility(View.VISIBLE);
                }



            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        commentOnPostSwitchTxt = findViewById(R.id.comment_on_pr_post_switch_txt);
        commentOnPostSwitchLay = findViewById(R.id.comment_on_pr_post_switch_lay);
        commentOnPostSwitch = findViewById(R.id.comment_on_pr_post_switch);

        commentOnPostSwitchTxt.setText(getResources().getString(getResources().getIdentifier(Lang + "_comment_on_pr_post_switch_txt", "string", getPackageName())));

        // The two toast strings are resolved once here and captured by the switch listener.
        int ss = getResources().getIdentifier(Lang + "_comment_on_pr_post_switch_On_toast", "string", getPackageName());
        String ON_toast = getResources().getString(ss);
        int dd = getResources().getIdentifier(Lang + "_comment_on_pr_post_switch_OFF_toast", "string", getPackageName());
        String OFF_toast = getResources().getString(dd);

        commentOnPostSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // switchStatus mirrors the switch as "ON" or "OFF"; it is the value the saved post
                // stores as commentstatus.
                if (commentOnPostSwitch.isChecked()) {
                    Toast.makeText(PrivatePostActivity.this, ON_toast, Toast.LENGTH_LONG).show();
                    switchStatus = "ON";
                } else {
                    Toast.makeText(PrivatePostActivity.this, OFF_toast, Toast.LENGTH_LONG).show();
                    switchStatus = "OFF";
                }


            }
        });

        renewPrivatePost = findViewById(R.id.renew_private_post_Btn);

        renewPrivatePost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clears the selection without touching the preview. ValidatePostInfo then refuses
                // to post until new media arrives through a capture, trim or editor path.
                if(contentUri!=null) {
                    contentUri = null;
                }

            }
        });


        // Live listener that fires once with the current data and again on each change under
        // XPosts/<uid>. At ten or more children, while isFirstCheck is false, it hides the renew
        // button and shows a dialog whose button opens the profile. Below ten it sets
        // isFirstCheck, which silences the dialog afterwards. A missing node changes nothing here.
        XPostsRef.child(currentUserId).addValueEventListener(postsLimitListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(snapshot.exists()) {

                    long PostsNumber = snapshot.getChildrenCount();

                    // For example, 10 children trigger the dialog, while 9 set isFirstCheck
                    // instead.
                    if(((int) PostsNumber) >= 10) {

                        if(!isFirstCheck) {

                            renewPrivatePost.setVisibility(View.INVISIBLE);

                            int ss = getResources().getIdentifier(Lang + "_pr_post_off_limit_title", "string", getPackageName());
                            String PostOffLimitTitle = getResources().getString(ss);

                            int dd = getResources().getIdentifier(Lang + "_pr_post_off_limit_message", "string", getPackageName());
                            String PostOffLimitMessage = getResources().getString(dd);

                            int fff = getResources().getIdentifier(Lang + "_pr_post_off_limit_positive", "string", getPackageName());
                            String PostOffLimitPositive = getResources().getString(fff);

                            new AlertDialog.Builder(PrivatePostActivity.this)
                                    .setTitle(PostOffLimitTitle)
                                    .setMessage(PostOffLimitMessage)
                                    .setPositiveButton(PostOffLimitPositive, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            SendUserToProfileActivity();

                                        }
                                    })
                                    .create().show();

                        }


                    } else {

                        isFirstCheck = true;

                    }


                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


        left_back = (ImageView)findViewById(R.id.backArrow_pr);
        left_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unsavedPostDialog();
            }
        });

        UpdatePostButton = findViewById(R.id.update_post_button_pr);
        // The button is disabled after the tap that starts the upload, so a second tap cannot start
        // a second upload.
        UpdatePostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ValidatePostInfo runs synchronously and sets updateSendPostIsClicked only when
                // the post passes validation, so a rejected tap leaves the button enabled.
                ValidatePostInfo();

                if(updateSendPostIsClicked) {

                    UpdatePostButton.setEnabled(false);

                }


            }
        });


        // One-shot cleanup of this user's comment-counter entries. Any child without a "uid" field
        // is removed, while entries written by SavingPostInformationToFirebaseDatabase carry uid
        // and are kept.
        XPostsMoreRef.child(currentUserId).orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(snapshot.exists()) {
                    for(DataSnapshot MsgKeySnap : snapshot.getChildren()) {
                        try {

                            String messageKey = MsgKeySnap.getKey();
                            if(!MsgKeySnap.hasChild("uid")) {
                                XPostsMoreRef.child(currentUserId).child(messageKey).removeValue();
                            }
                        } catch (Exception e) {
                            // A failure on one child is logged, and the loop goes on with the
                            // remaining children.
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


        mRecyclerView = findViewById(R.id.recycler);
        // Four-column grid whose 8 dp gaps are converted to pixels for the decoration.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this,
                4, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(4, ScreenUtils.dip2px(this, 8), false));
        mAdapter = new GridImageAdapter(this);
        // Restores the picker selections saved by onSaveInstanceState after the activity is
        // recreated.
        if (savedInstanceState != null
                && savedInstanceState.getParcelableArrayList("selectorList") != null) {
            mAdapter.setList(savedInstanceState.getParcelableArrayList("selectorList"));
        }



        // registerForActivityResult must be called before the activity reaches STARTED, so the
        // editor launcher is registered here in onCreate.
        setupActivityResultLaunchers();



    }

    /**
     * Confirms discarding the draft. Confirming opens the picker and finishes this activity, which
     * drops the current media and text; cancelling only closes the dialog.
     */
    private void unsavedPostDialog() {

        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogLayout = inflater.inflate(R.layout.post_activity_unsaved_post_draft_dialog, null);
        TextView title = dialogLayout.findViewById(R.id.unsaved_post_draft_dialog_title);
        TextView message = dialogLayout.findViewById(R.id.unsaved_post_draft_dialog_message);
        TextView confirmDisApproveRequest = dialogLayout.findViewById(R.id.unsaved_post_draft_confirm_accept_request);
        TextView cancelDecisionForRequest = dialogLayout.findViewById(R.id.unsaved_post_draft_cancel_the_decision_on_request);

        title.setText(getResources().getString(getResources().getIdentifier(Lang + "_unsaved_post_draft_dialog_title", "string", getPackageName())));
        message.setText(getResources().getString(getResources().getIdentifier(Lang + "_unsaved_post_draft_dialog_message", "string", getPackageName())));
        confirmDisApproveRequest.setText(getResources().getString(getResources().getIdentifier(Lang + "_unsaved_post_draft_confirm_discard_request", "string", getPackageName())));
        cancelDecisionForRequest.setText(getResources().getString(getResources().getIdentifier(Lang + "_unsaved_post_draft_back_the_decision_on_request", "string", getPackageName())));


        AlertDialog.Builder builder = new AlertDialog.Builder(PrivatePostActivity.this);
        builder.setView(dialogLayout);
        final AlertDialog alert = builder.create();

        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.show();

        // Width is 60% and height 35% of the screen in pixels; for example, a 1080 x 2340 screen
        // gives 648 x 819. The size is applied after show(), once the window exists.
        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.60);
        int height = (int)(getResources().getDisplayMetrics().heightPixels*0.35);
        alert.getWindow().setLayout(width, height);


        confirmDisApproveRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alert.dismiss();

                // Opens the picker with the current selections; finish() then removes this
                // activity from the back stack.
                InsGallery.openGallery(PrivatePostActivity.this, GlideEngine.createGlideEngine(),
                        GlideCacheEngine.createCacheEngine(), mAdapter.getData());
                SentIntentToInstaGallery();

                finish();

            }
        });


        cancelDecisionForRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });


    }

    private void clearCache() {
        // Only clear the picture cache when storage permission is already granted
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PictureFileUtils.deleteAllCacheDirFile(this);
        }
    }

    /**
     * Saves the picker selections under "selectorList" only when there are any. The cast expects
     * the adapter's list to be an ArrayList.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mAdapter != null && mAdapter.getData() != null && mAdapter.getData().size() > 0) {
            outState.putParcelableArrayList("selectorList", (ArrayList<? extends Parcelable>) mAdapter.getData());
        }
    }

    /**
     * Detaches the XPosts listener and unregisters the delete-preview receiver. It also dismisses
     * a still-visible progress dialog, so its window is not left attached to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (postsLimitListener != null) {
            XPostsRef.child(currentUserId).removeEventListener(postsLimitListener);
        }
        if (broadcastReceiver != null) {
            BroadcastManager.getInstance(this).unregisterReceiver(
                    broadcastReceiver, "com.luck.picture.lib.action.delete_preview_position");
        }
        if (postLoadingDialog != null && postLoadingDialog.isShowing()) {
            postLoadingDialog.dismiss();
        }
        postLoadingDialog = null;
    }

    /**
     * Handles the delete-preview broadcast by removing the item at the given position when that
     * position is inside the list. For example, with 3 items position 1 is removed and position 3
     * is ignored. The adapter is then notified of that single removal.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.luck.picture.lib.action.delete_preview_position":
                    int position = intent.getExtras().getInt("position");
                    ToastUtils.s(PrivatePostActivity.this, "delete image index:" + position);
                    if (position < mAdapter.getData().size()) {
                        mAdapter.remove(position);
                        mAdapter.notifyItemRemoved(position);
                    }
                    break;
            }
        }
    };

    /**
     * Configures the shared bottom bar and marks item ACTIVITY_NUM as the current one.
     */
    private void setupBottomNavigationView(){
        bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottomNavViewBar);
        BottomNavigationViewHelper.setupBottomNavigationView(bottomNavigationView);
        BottomNavigationViewHelper.enableNavigation(mcontext, bottomNavigationView);
        Menu menu = bottomNavigationView.getMenu();
        MenuItem menuItem = menu.getItem(ACTIVITY_NUM);
        menuItem.setChecked(true);
    }

    /**
     * Routes the bottom sheet's choice. "gallery2" goes through the storage permission to the
     * picker. "photo2" and "video2" first record the capture kind in requestOnCamera, so the
     * camera permission path knows what to launch.
     */
    @Override
    public void onButtonClicked(String text) {
        if(text=="gallery2") {
            askStoragePermission();
        }
        if (text=="photo2") {
            requestOnCamera = REQUEST_Image_CAPTURE;;
            askCameraPermission();
        }
        if (text=="video2") {
            requestOnCamera = REQUEST_VIDEO_CAPTURE;
            askCameraPermission();
        }
    }

    /**
     * With permission already granted, the picker opens at once with a callback that fills the
     * adapter. Otherwise the request is sent, and onRequestPermissionsResult repeats the same
     * opening on approval.
     */
    private void askStoragePermission() {
        if(ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    GALLERY_REQUEST_CODE);
        } else {

            InsGallery.openGallery(PrivatePostActivity.this, GlideEngine.createGlideEngine(),
                    GlideCacheEngine.createCacheEngine(), mAdapter.getData(), new OnResultCallbackListenerImpl(mAdapter));

            SentIntentToInstaGallery();
        }
    }

    /**
     * Handles three request codes. For the gallery code, approval opens the picker and refusal
     * shows a toast. For the camera code, approval launches the capture recorded in
     * requestOnCamera and resets it to 0, while refusal falls back to the picker plus a toast. For
     * code 1, each granted entry clears cached images and each refused one shows a toast. The
     * length checks cover an interrupted request, which delivers empty arrays.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == GALLERY_REQUEST_CODE) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                InsGallery.openGallery(PrivatePostActivity.this, GlideEngine.createGlideEngine(),
                        GlideCacheEngine.createCacheEngine(), mAdapter.getData(), new OnResultCallbackListenerImpl(mAdapter));

                SentIntentToInstaGallery();

            } else {

                int adf1 = getResources().getIdentifier(Lang + "_private_post_storage_permission", "string", getPackageName());
                String GalleryPermissionStr = getResources().getString(adf1);

                Toast.makeText(this, GalleryPermissionStr, Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == CAMERA_PERM_CODE) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if(requestOnCamera == REQUEST_Image_CAPTURE ) {
                    dispatchTakePictureIntent();
                    requestOnCamera = 0;
                } else if  (requestOnCamera == REQUEST_VIDEO_CAPTURE ) {
                    dispatchTakeVideoIntent();
                    requestOnCamera = 0;
                }
            } else {

                int adf = getResources().getIdentifier(Lang + "_main_post_camera_permission", "string", getPackageName());
                String CameraPermissionStr = getResources().getString(adf);

                InsGallery.openGallery(PrivatePostActivity.this, GlideEngine.createGlideEngine(),
                        GlideCacheEngine.createCacheEngine(), mAdapter.getData());
                SentIntentToInstaGallery();

                Toast.makeText(this, CameraPermissionStr, Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == 1) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    PictureFileUtils.deleteCacheDirFile(this, PictureMimeType.ofImage());
                } else {
                    Toast.makeText(this,
                            getString(R.string.picture_jurisdiction), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Static, and holds the adapter through a WeakReference, so a pending picker callback does not
     * keep the adapter reachable. If the adapter has been collected, the result is dropped.
     */
    private static class OnResultCallbackListenerImpl implements OnResultCallbackListener<LocalMedia> {
        private WeakReference<GridImageAdapter> mAdapter;

        public OnResultCallbackListenerImpl(GridImageAdapter mAdapter) {
            super();
            this.mAdapter = new WeakReference<>(mAdapter);
        }

        @Override
        public void onResult(List<LocalMedia> result) {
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
                // Replaces the whole list with the picker result and redraws the grid.
                adapter.setList(result);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onCancel() {
            Log.i(TAG, "PictureSelector Cancel");
        }
    }

    /**
     * Expects the caller to have set requestOnCamera. With permission granted it launches straight
     * away; otherwise the launch waits for onRequestPermissionsResult.
     */
    private void askCameraPermission() {
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    CAMERA_PERM_CODE);
        } else {

            if(requestOnCamera == REQUEST_Image_CAPTURE ) {
                dispatchTakePictureIntent();
            } else if (requestOnCamera == REQUEST_VIDEO_CAPTURE ) {
                dispatchTakeVideoIntent();
            }
        }
    }

    /**
     * Creates a file for the photo, passes its FileProvider URI as EXTRA_OUTPUT, and stores that
     * URI in contentUri before launching. This is needed because the camera writes into that file
     * and resultLauncher12 reads contentUri on return. Nothing happens when no app handles
     * ACTION_IMAGE_CAPTURE.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        // Ensure that there's a camera activity to handle the intent


        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
            // Error occurred while creating the File
                Toast.makeText(PrivatePostActivity.this, "Could not prepare the photo file ...", Toast.LENGTH_SHORT).show();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority string has to match the provider declared in the manifest for
                // getUriForFile to resolve the file.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.dralara.android.fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                contentUri = photoURI;
                resultLauncher12.launch(takePictureIntent);
            }
        }


    }

    /**
     * Registered in a field initializer, which runs during construction and therefore before
     * STARTED. On success, the photo in contentUri goes to Editing as an image; on cancel or
     * failure, the picker opens instead.
     */
    ActivityResultLauncher<Intent> resultLauncher12 = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == Activity.RESULT_OK) {


                    type = "image";


                    Editing();

                } else{

                    InsGallery.openGallery(PrivatePostActivity.this, GlideEngine.createGlideEngine(),
                            GlideCacheEngine.createCacheEngine(), mAdapter.getData());
                    SentIntentToInstaGallery();

                }
            }
        });


    /**
     * Asks for high quality (1) and a 30-second limit; if no app handles ACTION_VIDEO_CAPTURE,
     * nothing is launched.
     */
    private void dispatchTakeVideoIntent() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
        if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
            resultLauncher13.launch(takeVideoIntent);
        }
    }


    /**
     * On success, takes the recorded video's URI, resolves it to a file path and hands it to the
     * trimmer. On cancel or missing data, the picker opens.
     */
    ActivityResultLauncher<Intent> resultLauncher13 = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {

                    Intent data = result.getData();

                    contentUri = data.getData();

                    String selectedVideoPath = getRealPathFromURI(contentUri);

                    // Integer division by 1048576 happens before widening to double, so the size
                    // is in whole megabytes. 3500000 bytes gives 3 and goes to "noneeded", and
                    // 5300000 bytes gives 5 and goes to "needed". Anything under 1 MB gives 0,
                    // which this path also sends to "needed".
                    double aaa = (new File(selectedVideoPath).length() / (1024 * 1024));
                    if(aaa > 4  || aaa  == 0) {
                        // Both branches flag the file for deletion after upload and clear
                        // contentUri. onActivityResult sets contentUri again from the trimmed
                        // path, so posting is refused in between.
                        deleteVideoFile = true;
                        startTrim(contentUri, "needed");
                        contentUri = null;
                    }else {
                        deleteVideoFile = true;
                        startTrim(contentUri, "noneeded");
                        contentUri = null;
                    }

                } else{

                    InsGallery.openGallery(PrivatePostActivity.this, GlideEngine.createGlideEngine(),
                            GlideCacheEngine.createCacheEngine(), mAdapter.getData());
                    SentIntentToInstaGallery();

                }
            }
        });




    /**
     * Reads the MediaStore DATA column of the first row, and expects the URI to resolve to at
     * least one row that has that column.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        cursor.close();
        return path;
    }

    /**
     * Receives the trimmer's result, which arrives under VIDEO_TRIMMER_REQ_CODE; other codes and
     * unsuccessful results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == Activity.RESULT_OK && requestCode == TrimVideo.VIDEO_TRIMMER_REQ_CODE && data != null) {



            textLay.setVisibility(View.VISIBLE);
            commentOnPostSwitchLay.setVisibility(View.VISIBLE);
            // Uri.parse of a plain path gives a scheme-less URI whose getPath() is that path, for
            // paths without '?' or '#'. StoringPostToFirebaseStorage turns it back into a file
            // URI.
            contentUri = Uri.parse(TrimVideo.getTrimmedVideoPath(data));

            imagePostView.setVisibility(View.GONE);
            videoThumbnail.setVisibility(View.VISIBLE);
            videoPostView.setVisibility(View.VISIBLE);

            contentUriType = "video";

            RequestOptions requestOptions = new RequestOptions();
            // Glide's frame time is in microseconds, so the thumbnail is the frame at 1 second.
            requestOptions.frame(1000000);

            Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(TrimVideo.getTrimmedVideoPath(data))
                    .apply(requestOptions)
                    .into(videoThumbnail);

            MediaController mediaController = new MediaController(this);
            mediaController.setAnchorView(videoPostView);
            videoPostView.setMediaController(mediaController);
            mediaController.setPadding(0, 0, 0, 0);
            videoPostView.setVideoPath(TrimVideo.getTrimmedVideoPath(data));

            videoPostView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The duration text and video sizes are stored here for the saved post.
                    videoDuration = milisecondsToTimer(mp.getDuration());

                    videoWidth = mp.getVideoWidth();
                    videoHeight = mp.getVideoHeight();

                    int maxWidthDHD = videoPostView.getWidth();
                    int maxHeightDHD = videoPostView.getHeight();

                    // Fits the video inside the view's current size while keeping its aspect
                    // ratio. A 720 x 1280 video in a 1080 x 1200 view gives scaleX 1.5 and scaleY
                    // 0.9375, and the smaller scale yields 675 x 1200.
                    float scaleX = (float) maxWidthDHD / videoWidth;
                    float scaleY = (float) maxHeightDHD / videoHeight;
                    float scale = Math.min(scaleX, scaleY);

                    float scaledWidth = scale * videoWidth;
                    float scaledHeight = scale * videoHeight;

                    ViewGroup.LayoutParams layoutParams = videoPostView.getLayoutParams();
                    layoutParams.width = (int) scaledWidth;
                    layoutParams.height = (int) scaledHeight;

                    videoPostView.setLayoutParams(layoutParams);


                    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {

                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            Log.d(TAG, "onInfo, what = " + what);

                            switch (what) {

                                // When the first frame renders, the view jumps to 1000 ms and
                                // replaces the thumbnail. Returning true marks the event as
                                // handled, while other events return false.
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
     * Normalises the description, then checks media before text. Only when both are present does
     * it hide the keyboard, mark the tap as accepted, show the dialog and start the upload. The
     * dialog comes first because the upload's progress callbacks write into its text view.
     */
    private void ValidatePostInfo() {

        Description = PostDescription.getText().toString().trim();

        // Collapses each run of consecutive line breaks into one, so three breaks in a row become
        // a single break; breaks separated by spaces are left as they are.
        Description = Description.replaceAll("\n+", "\n");

        if(contentUri == null) {
            Toast.makeText(this, "Please select a Post ...", Toast.LENGTH_SHORT).show();
        }
        else if(TextUtils.isEmpty(Description)) {
            Toast.makeText(this, "Please make your comment on your Post...", Toast.LENGTH_SHORT).show();
        } else {

            hideKeyboard(PrivatePostActivity.this);
            updateSendPostIsClicked = true;


            ShowPostingDialog();
            StoringPostToFirebaseStorage();

        }
    }


    /**
     * Builds the progress dialog and keeps its percentage TextView in textLoadingBar1 for the
     * upload and save callbacks. It is sized to 45% of the screen width and 50% of its height, for
     * example 486 x 1170 on a 1080 x 2340 screen.
     */
    private void ShowPostingDialog() {

        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogLayout = inflater.inflate(R.layout.progress_dialog_for_post, null);

        textLoadingBar1 = dialogLayout.findViewById(R.id.text_progress);


        TextView title = dialogLayout.findViewById(R.id.main_post_posting_title);
        title.setText(getResources().getString(getResources().getIdentifier(Lang + "_main_post_posting_title", "string", getPackageName())));


        AlertDialog.Builder builder = new AlertDialog.Builder(PrivatePostActivity.this);
        builder.setView(dialogLayout);
        postLoadingDialog = builder.create();

        postLoadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        postLoadingDialog.show();


        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.45);
        int height = (int)(getResources().getDisplayMetrics().heightPixels*0.50);

        postLoadingDialog.getWindow().setLayout(width, height);

    }


    /**
     * Takes the UTC stamps and milliseconds together, just before the upload, so that order, time
     * and date describe the same post, then uploads the media by type. Both branches report
     * failure through uploadFailed. On success, each branch fetches the download URL, sets type,
     * and zeroes the other kind's sizes before SavingPostInformationToFirebaseDatabase runs.
     */
    private void StoringPostToFirebaseStorage() {

        order = getUTCDate();
        saveCurrentTime = getUTCTimeOnly();
        saveCurrentDate = getUTCDateOnly();
        saveCurrentDateMMM = getUTCDateOnlyMMM();

        Calendar calendar1 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        milliseconds = calendar1.getTimeInMillis();

        // The same value names the storage file and the post node written later, so both can be
        // found from the post key.
        postRandomName = order + "___" + currentUserId;


        if("video".equals(contentUriType)) {


            // Rebuilds a file URI from the stored path, since putFile reads the local file through
            // a URI.
            final Uri uri = Uri.fromFile(new File(contentUri.getPath()));

            final StorageReference postRef = PostAllReference.child("Private Post All(IVA)").child(currentUserId).child("Video").child(postRandomName);

            final UploadTask uploadTask = postRef.putFile(uri);

            uploadTask.addOnFailureListener(e -> uploadFailed());

            uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {


                    // The local file is deleted only after the upload has succeeded; after a
                    // failed upload it stays in place for another attempt.
                    if(deleteVideoFile){
                        File fdelete = new File(uri.getPath());
                        fdelete.delete();
                    }


                    // The download URL is requested only after the upload succeeds. Zeroing the
                    // image sizes keeps an earlier image measurement from being saved with a video
                    // post.
                    Task<Uri> urlTask = taskSnapshot.getStorage().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {

                            downloadUrlVideo = uri.toString();

                            imageWidth = 0;
                            imageHeight = 0;

                            type = "video";

                            SavingPostInformationToFirebaseDatabase();

                        }
                    });
                }
            }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    // Percent as a whole number from integer division: 3000000 of 8000000 bytes
                    // gives 300000000 / 8000000 = 37, shown as "37%".
                    long progress = (100 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                    long PROGRESS_CURRENT = progress;
                    textLoadingBar1.setText(PROGRESS_CURRENT+"%");
                }
            });





        } else {


            final StorageReference filepath = PostAllReference.child("Private Post All(IVA)").child(currentUserId).child("Images").child(postRandomName);


            // ImageDecoder exists from API 28; this branch uses it from API 29, and
            // MediaStore.Images.Media.getBitmap below that.
            if (Build.VERSION.SDK_INT >= 29) {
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

            // Without a decoded bitmap, the upload is abandoned and uploadFailed re-enables the
            // button.
            if (bmp == null) {
                uploadFailed();
                return;
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Re-encodes the image as JPEG at quality 50 before upload, whatever the source
            // format.
            bmp.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            byte[] data = baos.toByteArray();


            UploadTask uploadTask = filepath.putBytes(data);

            uploadTask.addOnFailureListener(e -> uploadFailed());

            uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {


                    taskSnapshot.getStorage().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {

                            downloadUrlImage = uri.toString();

                            // Zeroing the video sizes keeps an earlier video measurement from
                            // being saved with an image post.
                            videoWidth = 0;
                            videoHeight = 0;

                            type = "image";

                            SavingPostInformationToFirebaseDatabase();

                        }
                    });
                }
            }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    long progress = (100 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                    long PROGRESS_CURRENT = progress;
                    textLoadingBar1.setText(PROGRESS_CURRENT+"%");
                }
            });


        }


    }



    /**
     * Shared failure path. It closes the progress dialog, clears the accepted-tap flag and
     * re-enables the post button so the user can try again, then shows a localized toast.
     */
    private void uploadFailed() {
        if (postLoadingDialog != null) {
            postLoadingDialog.dismiss();
        }
        updateSendPostIsClicked = false;
        UpdatePostButton.setEnabled(true);
        int ttt = getResources().getIdentifier(Lang + "_pr_post_fail_posting", "string", getPackageName());
        Toast.makeText(PrivatePostActivity.this, getResources().getString(ttt), Toast.LENGTH_SHORT).show();
    }



    /**
     * Writes the post once the media URL is known. It counts the user's posts, reads profile
     * fields from Users/<uid> and writes the post map. It then writes a comment counter at zero
     * under the same key, and finally shows a toast and restarts the profile screen.
     */
    private void SavingPostInformationToFirebaseDatabase() {


        // This one-shot read sets countUserPosts from the current posts under XPosts, and the user
        // read below starts only once it has arrived.
        XPostsRef.child(currentUserId).orderByChild("uid").equalTo(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if (snapshot.exists()) {
                    long postNumber = snapshot.getChildrenCount();
                    countUserPosts = postNumber + 1;

                } else {
                    countUserPosts = 1;
                }


        UserRef.child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {

                    // Each of these four profile children must exist: a missing child makes
                    // getValue() return null, and toString() then throws.
                    String USERFULLNAME = snapshot.child("fullname").getValue().toString();
                    String USERNAME = snapshot.child("usrname").getValue().toString();
                    String USERPROFIMAGE = snapshot.child("profileimage").getValue().toString();
                    String USERCOUNTY = snapshot.child("countryname").getValue().toString();

                    HashMap posMap = new HashMap();
                    posMap.put("uid", currentUserId);
                    posMap.put("date", saveCurrentDateMMM);
                    posMap.put("time", saveCurrentTime);
                    posMap.put("milliseconds",milliseconds);
                    posMap.put("description", Description);
                    // A URL field still null here, or videoDuration when no video was prepared, is
                    // a null value. updateChildren treats a null value as a deletion, so that
                    // child is left out of the post.
                    posMap.put("postimage", downloadUrlImage);
                    posMap.put("postvideo", downloadUrlVideo);
                    posMap.put("profileimage", USERPROFIMAGE);
                    posMap.put("fullname", USERFULLNAME);
                    posMap.put("usrname", USERNAME);
                    posMap.put("countryname", USERCOUNTY);
                    // Mycounter is the number of matching XPosts children plus one, or 1 when none
                    // match.
                    posMap.put("Mycounter", countUserPosts);
                    posMap.put("order", order);
                    posMap.put("type", type);
                    posMap.put("postkey", order + "___" + currentUserId);
                    posMap.put("commentstatus", switchStatus);
                    posMap.put("videoDuration", videoDuration);
                    posMap.put("videoHeight", videoHeight);
                    posMap.put("videoWidth", videoWidth);
                    posMap.put("imageHeight", imageHeight);
                    posMap.put("imageWidth", imageWidth);


                    // updateChildren merges into XPosts/<uid>/<order>___<uid>. The same key is
                    // reused for the comment counter below, so the two nodes pair up by key.
                    XPostsRef.child(currentUserId).child(order + "___" + currentUserId).updateChildren(posMap).addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(@NonNull Task task) {


                            if(task.isSuccessful()) {

                                // Marks completion once the post record has been written.
                                textLoadingBar1.setText("100%");

                                HashMap commentsPostMap = new HashMap();
                                commentsPostMap.put("uid", currentUserId);
                                commentsPostMap.put("commentsNumber", 0);

                                // The counter entry starts at commentsNumber 0 and includes uid,
                                // which the cleanup in onCreate checks for.
                                XPostsMoreRef.child(currentUserId).child(order + "___" + currentUserId).updateChildren(commentsPostMap).addOnCompleteListener(new OnCompleteListener() {
                                    @Override
                                    public void onComplete(@NonNull Task task) {
                                        if(task.isComplete()) {


                                            int adfff = getResources().getIdentifier(Lang + "_pr_post_successful_posting", "string", getPackageName());
                                            String PostSuccessfulPosting = getResources().getString(adfff);
                                            Toast.makeText(PrivatePostActivity.this, PostSuccessfulPosting, Toast.LENGTH_LONG).show();

                                            // Clears the task and opens the profile as its new
                                            // root, so back does not return to this screen.
                                            SendUserToProfileActivity0();

                                        }
                                    }
                                });


                            } else {

                                // A failed post write goes through the same recovery as a failed
                                // upload.
                                uploadFailed();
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
                // A cancelled count query is also treated as a failed post.
                uploadFailed();
            }
        });


    }


    /**
     * Copies the content behind uri into a file, named after the current time in milliseconds,
     * inside the app's data directory, and returns its absolute path. It returns null when there
     * is no resolver, no stream, or an I/O error. Editing uses it to work on a local copy of the
     * picture.
     */
    public static String createCopyAndReturnRealPath(@NonNull Context context, @NonNull Uri uri) {
        final ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null)
            return null;

        // Create file path inside app's data dir
        String filePath = context.getApplicationInfo().dataDir + File.separator
                + System.currentTimeMillis();
        File file = new File(filePath);
        try (InputStream inputStream = contentResolver.openInputStream(uri)) {
            if (inputStream == null)
                return null;
            try (OutputStream outputStream = new FileOutputStream(file)) {
                byte[] buffer = new byte[1024];
                int length;
                // read() returns -1 at the end of the stream, which stops the loop; each write
                // copies only the bytes that the read filled.
                while ((length = inputStream.read(buffer)) > 0)
                    outputStream.write(buffer, 0, length);
            }
        } catch (IOException ignore) {
            return null;
        }

        return file.getAbsolutePath();
    }


    /**
     * Launches the trimmer with the "needed" or "noneeded" flag chosen from the file size. Its
     * result comes back in onActivityResult under VIDEO_TRIMMER_REQ_CODE.
     */
    private void startTrim(@NonNull Uri uri , @NonNull String neededOrNotNeeded) {

        TrimVideo.activity(String.valueOf(uri), neededOrNotNeeded)
                .setCompressOption(new CompressOption()) //empty constructor for default compress option
                .setAccurateCut(false)
                .setHideSeekBar(true)
                .start(this);
    }


    // ----------Image Editing Lib3 Part Start --------------------------//


    private String getFileExt(Uri contentUri) {
        // Maps the URI's MIME type to an extension, for example image/jpeg to jpg; an unknown type
        // yields null.
        ContentResolver c = getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        return mime.getExtensionFromMimeType(c.getType(contentUri));
    }

    /**
     * Files go to the app's own external Pictures directory, which needs no storage permission.
     * createTempFile appends generated digits to the timestamped prefix, so two shots in the same
     * second still get distinct names.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }


    /**
     * The output is the fixed name ".jpg" in the cache directory, so each crop overwrites the
     * previous one.
     */
    private void startCrop(Uri uri) {
        String destinationFileName = ".jpg";

        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), destinationFileName)));
        uCrop.useSourceImageAspectRatio();
        uCrop.withOptions(getCropOptions());
        uCrop.start(this);
    }

    /**
     * Crop screen setup: a free-style frame, visible bottom controls, a 2000 ms animation when the
     * image snaps back to the crop bounds, and toolbar and frame colours taken from resources.
     */
    private UCrop.Options getCropOptions() {
        UCrop.Options options = new UCrop.Options();

        options.setHideBottomControls(false);
        options.setFreeStyleCropEnabled(true);
        options.setCircleDimmedLayer(false);
        options.setCropFrameColor(getResources().getColor(R.color.white));

        options.setImageToCropBoundsAnimDuration(2000);
        options.setToolbarWidgetColor(getResources().getColor(R.color.black));

        options.setLogoColor(getResources().getColor(R.color.green2));


        options.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        options.setToolbarColor(getResources().getColor(R.color.white));
        options.setToolbarTitle("Image Crop");

        return options;
    }


    /**
     * Opens the editor on the compressed file, with imagePath (the uncompressed copy) as the
     * output path, so an edited result overwrites that copy. The sourceactivity extra names this
     * screen for the editor. Any exception while building or starting the editor leads to a toast
     * instead.
     */
    private void startEdit(Uri imageUri) {
        try {
            Intent intent = new ImageEditorIntentBuilder(this, imageUri.getPath(), imagePath)
                    .withAddText() // Add the features you need
                    .withPaintFeature()
                    .withFilterFeature()
                    .withRotateFeature()
                    .withCropFeature()
                    .withBrightnessFeature()
                    .withSaturationFeature()
                    .withBeautyFeature()
                    .withStickerFeature()
                    .forcePortrait(true)  // Force portrait mode
                    .setSupportActionBarVisibility(false) // Hide the action bar
                    .build();


            intent.putExtra("sourceactivity", "privatepostactivity");

            EditImageActivity.start(editResultLauncher, intent, this);

        } catch (Exception e) {
            Toast.makeText(PrivatePostActivity.this, R.string.not_selected_lib2, Toast.LENGTH_SHORT).show();

            Log.e("Demo App", e.getMessage());
        }

    }

    /**
     * Only a successful result with data reaches handleEditorImage; cancelling the editor keeps
     * the compressed image as contentUri.
     */
    private void setupActivityResultLaunchers() {
        editResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK && result.getData() != null) {


                        handleEditorImage(result.getData());

                    }
                });

    }


    /**
     * After an edit, contentUri switches to the editor's output file. Without an edit it stays on
     * the file set in Editing, and only the preview is loaded from source_path. Both branches then
     * measure the image for the post's size fields.
     */
    private void handleEditorImage(Intent data) {


        String newFilePath = data.getStringExtra("output_path");
        String newFilePath2 = data.getStringExtra("source_path");


        boolean isImageEdit = data.getBooleanExtra("is_image_edited", false);
        if (isImageEdit) {



            contentUri = Uri.fromFile(new File(newFilePath));
            ImageSizeDetermination();
            imagePostView.setImageURI(contentUri);


        } else {


            Uri sourceUri = Uri.fromFile(new File(newFilePath2));
            ImageSizeDetermination();

            imagePostView.setImageURI(sourceUri);

        }


    }


    /**
     * Waits for Glide to load contentUri, then takes the preview view's on-screen size as the
     * post's image size. A view that is not yet laid out reports 0, and in that case the file's
     * own pixel size is read instead. Setting contentUriType to "image" here replaces an earlier
     * "video", so the upload uses the image branch.
     */
    private void ImageSizeDetermination() {

        Glide.with(this)
                .asBitmap()
                .load(contentUri)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                        imageWidth = imagePostView.getWidth();
                        imageHeight = imagePostView.getHeight();

                        if(imageWidth==0 || imageHeight==0) {

                            ImageSizeDetermination2();

                        }


                        contentUriType = "image";

                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });


    }

    /**
     * inJustDecodeBounds fills only outWidth and outHeight without allocating pixels, and both are
     * -1 when the file cannot be decoded. contentUri must be a file URI, because its path is read
     * directly.
     */
    private void ImageSizeDetermination2() {


        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(contentUri.getPath()).getAbsolutePath(), options);


        imageHeight = options.outHeight;
        imageWidth = options.outWidth;


    }




    // ----------Image Editing Lib3 Part Finish --------------------------//



    // ----------Report system for Post Start --------------------------//

    private void MethodA() {

        // One-shot query for notes whose postDeletedUid is this user; each note must contain the
        // five fields read below. The dialog method returns early while a note dialog is showing,
        // so one note is shown per pass. Acknowledging it removes the note and re-runs this query
        // to show the next one.
        ReportNotesToUserPrivatePostRef.orderByChild("postDeletedUid").equalTo(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot2) {
                for(DataSnapshot obj1 : snapshot2.getChildren()) {

                    String postDeletionReason = obj1.child("postDeletionReason").getValue().toString();
                    String postPublishedTime = obj1.child("postPublishedTime").getValue().toString();
                    String postPublishedDate = obj1.child("postPublishedDate").getValue().toString();
                    String postPublishedType = obj1.child("postPublishedType").getValue().toString();
                    String noteLanguage = obj1.child("noteLanguage").getValue().toString();

                    String noteIntoHereKey = obj1.getKey();

                    ShowPostingDialog(noteIntoHereKey, postDeletionReason, postPublishedTime, postPublishedDate, postPublishedType);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });



    }


    /**
     * Fills a note dialog that cannot be cancelled, so its button is the only way out. A type
     * other than "image" or "video" leaves the type label as the layout sets it.
     */
    private void ShowPostingDialog(String noteIntoHereKey, String postDeletionReason, String postPublishedTime, String postPublishedDate, String postPublishedType) {


        if(postReportedDialog != null && postReportedDialog.isShowing()) {
            return;
        }


        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogLayout = inflater.inflate(R.layout.activity_pre_post_deleted_reported_note, null);

        ImageView image = dialogLayout.findViewById(R.id.prePost_post_reported_deleted_image);
        TextView title = dialogLayout.findViewById(R.id.prePost_post_reported_deleted_title);
        TextView message = dialogLayout.findViewById(R.id.prePost_post_reported_deleted_message);
        TextView reason = dialogLayout.findViewById(R.id.prePost_post_reported_deleted_reason_details);
        TextView postedAt = dialogLayout.findViewById(R.id.prePost_post_reported_deleted_posted_at);
        TextView postPublishedDateTextView = dialogLayout.findViewById(R.id.prePost_post_reported_deleted_posted_date);
        TextView postPublishedTimeTextView = dialogLayout.findViewById(R.id.prePost_post_reported_deleted_posted_time);
        TextView type = dialogLayout.findViewById(R.id.prePost_post_reported_deleted_type);
        TextView typeDetail = dialogLayout.findViewById(R.id.prePost_post_reported_deleted_type_name);
        TextView message2 = dialogLayout.findViewById(R.id.prePost_post_reported_deleted_message2);
        Button intentoEnviar = dialogLayout.findViewById(R.id.prePost_post_reported_deleted_approve_button);


        title.setText(getResources().getString(getResources().getIdentifier(Lang + "_private_post_reported_deleted_title", "string", getPackageName())));
        message.setText(getResources().getString(getResources().getIdentifier(Lang + "_private_post_reported_deleted_message", "string", getPackageName())));
        reason.setText(postDeletionReason);
        postedAt.setText(getResources().getString(getResources().getIdentifier(Lang + "_private_post_reported_deleted_posted_at", "string", getPackageName())));
        postPublishedDateTextView.setText(postPublishedDate);
        postPublishedTimeTextView.setText(postPublishedTime);
        type.setText(getResources().getString(getResources().getIdentifier(Lang + "_private_post_reported_deleted_type", "string", getPackageName())));
        if(postPublishedType.equals("image")) {
            typeDetail.setText(getResources().getString(getResources().getIdentifier(Lang + "_private_post_reported_deleted_type_image", "string", getPackageName())));

        } else if(postPublishedType.equals("video")) {
            typeDetail.setText(getResources().getString(getResources().getIdentifier(Lang + "_private_post_reported_deleted_type_video", "string", getPackageName())));

        }
        message2.setText(getResources().getString(getResources().getIdentifier(Lang + "_private_post_reported_deleted_message2", "string", getPackageName())));
        intentoEnviar.setText(getResources().getString(getResources().getIdentifier(Lang + "_private_post_reported_deleted_btn", "string", getPackageName())));


        AlertDialog.Builder builder = new AlertDialog.Builder(PrivatePostActivity.this);
        builder.setView(dialogLayout);
        postReportedDialog = builder.create();

        postReportedDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        postReportedDialog.setCancelable(false);
        postReportedDialog.setCanceledOnTouchOutside(false);
        postReportedDialog.show();


        intentoEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // DTO refreshes order and milliseconds so that the acknowledgement stores the
                // current time. StoringPostToFirebaseStorage sets order again before any upload,
                // so this overwrite does not reach a post key.
                DTO();

                // The acknowledgement is written under UidGotNoticed/<uid>/<note key> and the note
                // is then deleted. The dialog closes only when that deletion succeeds.
                UidGotNoticed.child(currentUserId).child(noteIntoHereKey).child("status").setValue("Noted");
                UidGotNoticed.child(currentUserId).child(noteIntoHereKey).child("milliseconds").setValue(milliseconds);

                ReportNotesToUserPrivatePostRef.child(noteIntoHereKey).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if(task.isSuccessful()) {

                            postReportedDialog.dismiss();


                            MethodA();

                        }
                    }
                });
            }
        });

    }


    /**
     * Sets order and milliseconds to the current UTC time for the acknowledgement writes.
     */
    private void DTO() {
        order = getUTCDate();

        Calendar calendar1 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        milliseconds = calendar1.getTimeInMillis();
    }



    // ----------Report system for Post Finish --------------------------//




    public static String getUTCTimeOnly() {
        // All four formatters use UTC and Locale.ENGLISH, so digits and month names do not change
        // with the device's time zone or language.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    public static String getUTCDateOnly() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    public static String getUTCDateOnlyMMM() {
        // MMM gives the three-letter English month abbreviation; this form is the one stored as
        // the post's date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    public static String getUTCDate() {
        // Fourteen zero-padded digits, year first, so string order of these stamps follows time
        // order; the value becomes the post key prefix.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }


    /**
     * Formats a duration given in ms. Hours appear only when nonzero, minutes are not padded, and
     * seconds always have two digits. For example, 95000 gives "1:35", and 3725000 gives hours 1,
     * minutes 2 and seconds 5, so "1:2:05".
     */
    private String milisecondsToTimer(long miliseconds) {

        int hours = (int) (miliseconds / (1000 * 60 * 60));
        int minutes = (int) (miliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds =  (int )((miliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);


        String hoursStr = hours > 0 ?  hours + ":" : "";

        String minutesStr =  minutes  + ":";

        String secondsStr  =  (seconds < 10) ? "0" + seconds: "" + seconds;

        return hoursStr + minutesStr + secondsStr;
    }



        /**
         * Back shows the discard dialog instead of closing the screen.
         */
        @Override
        public void onBackPressed() {

            unsavedPostDialog();
        }



        /**
         * CLEAR_TOP with SINGLE_TOP reuses an existing ProfileActivity in the task and removes the
         * screens above it; this activity then finishes.
         */
        private void SendUserToProfileActivity() {
            Intent mainIntent = new Intent(PrivatePostActivity.this, ProfileActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(mainIntent);
            finish();
        }

        /**
         * Adds NEW_TASK with CLEAR_TASK, so the whole task is cleared and ProfileActivity becomes
         * its only activity; used after a successful post.
         */
        private void SendUserToProfileActivity0() {
            Intent mainIntent = new Intent(PrivatePostActivity.this, ProfileActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mainIntent);
            finish();
        }

        public static void hideKeyboard(Activity activity) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            //Find the currently focused view, so we can grab the correct window token from it.
            View view = activity.getCurrentFocus();
            //If no view currently has focus, create a new one, just so we can grab a window token from it
            if (view == null) {
                view = new View(activity);
            }
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        public static void showKeyboard(Activity activity) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            //Find the currently focused view, so the keyboard can be shown for it.
            View view = activity.getCurrentFocus();
            //If no view currently has focus, create a new one, just so there is a view to pass
            if (view == null) {
                view = new View(activity);
            }
            imm.showSoftInput(view, 0);
        }

        /**
         * Deletes children before their directory, since File.delete() does not remove a directory
         * that still has entries; delete results are not checked.
         */
        void deleteRecursive(File fileOrDirectory) {
            if (fileOrDirectory.isDirectory()) {
                for (File child : fileOrDirectory.listFiles()) {
                    deleteRecursive(child);
                }
            }

            fileOrDirectory.delete();
        }


        /**
         * Sends a non-fatal report: it logs a message, records a new Throwable, then sets the user
         * id to currentUserId.
         */
        private void CrashReporting() {
            FirebaseCrashlytics.getInstance().log("Here comes the exception!");

            Throwable exception = new Throwable();

            FirebaseCrashlytics.getInstance().recordException(exception);

            // Set user identifier.
            FirebaseCrashlytics.getInstance().setUserId(currentUserId);
        }


        /**
         * onStart runs on first show and again whenever the screen returns from the camera,
         * editor, picker or another activity, so each return repeats the post-count check.
         */
        @Override
        protected void onStart() {
            super.onStart();

            CheckUserPostNumberAllowance();


        }


        /**
         * One-shot check of the user's post count. At ten or more, while isFirstCheck is false, a
         * dialog that cannot be cancelled sends the user to the profile, and no media flow starts.
         * Below ten, or with no posts, it sets isFirstCheck and moves on to onStartConditions. At
         * ten or more with isFirstCheck already true, nothing happens.
         */
        private void CheckUserPostNumberAllowance() {
            XPostsRef.child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if(snapshot.exists()) {

                        long PostsNumber = snapshot.getChildrenCount();

                        if(((int) PostsNumber) >= 10) {

                            if(!isFirstCheck) {

                                int ss = getResources().getIdentifier(Lang + "_pr_post_off_limit_title", "string", getPackageName());
                                String PostOffLimitTitle = getResources().getString(ss);

                                int dd = getResources().getIdentifier(Lang + "_pr_post_off_limit_message", "string", getPackageName());
                                String PostOffLimitMessage = getResources().getString(dd);

                                int fff = getResources().getIdentifier(Lang + "_pr_post_off_limit_positive", "string", getPackageName());
                                String PostOffLimitPositive = getResources().getString(fff);

                                new AlertDialog.Builder(PrivatePostActivity.this)
                                        .setTitle(PostOffLimitTitle)
                                        .setMessage(PostOffLimitMessage)
                                        .setCancelable(false)
                                        .setPositiveButton(PostOffLimitPositive, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                SendUserToProfileActivity();

                                            }
                                        })
                                        .create()
                                        .show();



                            }


                        } else {

                            isFirstCheck = true;

                            onStartConditions();

                            }


                        } else {

                        isFirstCheck = true;

                        onStartConditions();

                        }

                    }


                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                 }
            });





        }

        /**
         * Chooses the media source from the launching intent. A type/path pair goes straight to
         * Editing, and "photo" or "video" starts a capture. Otherwise the picker opens when no
         * media is held, and with no extras at all the picker opens on each call.
         * OnlyOnceGetIntent limits the first three branches to one run.
         */
        private void onStartConditions() {

            if(getIntent().getExtras() != null) {


                if(getIntent().getExtras().containsKey("type") && getIntent().getExtras().containsKey("path")) {


                    if(!OnlyOnceGetIntent) {
                        String type1 = getIntent().getExtras().get("type").toString();
                        String path = getIntent().getExtras().get("path").toString();

                        this.type = type1;
                        this.contentUri = Uri.fromFile(new File(path));

                        // Editing removes the "path" extra, so later calls skip this branch even
                        // without the flag.
                        Editing();

                        OnlyOnceGetIntent = true;
                    }


                }  else if(getIntent().getExtras().containsKey("photo")) {

                    if(!OnlyOnceGetIntent) {

                        // The flag is set before asking for permission, so a later onStart cannot
                        // start the camera again.
                        OnlyOnceGetIntent = true;

                        requestOnCamera = REQUEST_Image_CAPTURE;;
                        askCameraPermission();

                    }


                } else if(getIntent().getExtras().containsKey("video")) {

                    if(!OnlyOnceGetIntent) {

                        OnlyOnceGetIntent = true;

                        requestOnCamera = REQUEST_VIDEO_CAPTURE;
                        askCameraPermission();

                    }


                } else if (contentUri == null) {
                    InsGallery.openGallery(PrivatePostActivity.this, GlideEngine.createGlideEngine(),
                            GlideCacheEngine.createCacheEngine(), mAdapter.getData());
                    SentIntentToInstaGallery();
                }


            } else {

                InsGallery.openGallery(PrivatePostActivity.this, GlideEngine.createGlideEngine(),
                        GlideCacheEngine.createCacheEngine(), mAdapter.getData());
                SentIntentToInstaGallery();

            }



        }



        /**
         * Starts the picker screen and tags it with this screen as its source.
         */
        private void SentIntentToInstaGallery() {
            Intent intent = new Intent(PrivatePostActivity.this, PictureSelectorInstagramStyleActivity.class);
            intent.putExtra("sourceactivity", "privatepostactivity");

            startActivity(intent);
        }


        /**
         * Prepares the media for the post by type; type must be set, because contains() is called
         * on it. An image goes through a local copy, a compressed file and the editor, and a video
         * goes to the trimmer.
         */
        private void Editing() {


            // Removing "path" keeps onStartConditions from feeding the same file in again on a
            // later onStart.
            getIntent().removeExtra("path");


            if(type.contains("image")) {

                textLay.setVisibility(View.VISIBLE);
                commentOnPostSwitchLay.setVisibility(View.VISIBLE);
                imagePostView.setVisibility(View.VISIBLE);


                // Copy the picture into app storage once; an already copied picture is not edited again
                // A non-null imagePath means a picture was already copied in this activity.
                // The method returns before compressing or opening the editor again. The copy
                // is tried once, and a failed copy also returns here.
                if(imagePath != null){
                    return;
                }
                if((imagePath = createCopyAndReturnRealPath(PrivatePostActivity.this, contentUri))==null) {
                    return;
                }


                File f = new File(imagePath);


                // Compresses with Compressor's defaults; contentUri then points at the compressed
                // file, which is what gets previewed, edited and uploaded.
                File compressedImageFile = Compressor.getDefault(this).compressToFile(f);

                contentUri = Uri.fromFile(compressedImageFile);


                imagePostView.setImageURI(contentUri);

                startEdit(contentUri);



            } else if (type.contains("video")) {


                // Whole megabytes by integer division: 3145728 bytes gives 3 and "noneeded", while
                // 5300000 gives 5 and "needed". Unlike the camera path, files under 1 MB here get
                // "noneeded".
                double aaa = (new File(contentUri.getPath()).length() / (1024 * 1024));

                if(aaa > 4 ) {
                    deleteVideoFile = true;
                    startTrim(contentUri, "needed");
                    contentUri = null;
                }else {
                    deleteVideoFile = true;
                    startTrim(contentUri, "noneeded");
                    contentUri = null;
                }


            }



        }




    /**
     * Sets up the same preview as the trimmer result in onActivityResult, but from contentUri.
     * That means a thumbnail at 1 second, a controller, the fitted size and duration, and the
     * thumbnail hidden once rendering starts.
     */
    private void noNeedForVideoCompression() {
        textLay.setVisibility(View.VISIBLE);
        commentOnPostSwitchLay.setVisibility(View.VISIBLE);

        imagePostView.setVisibility(View.GONE);
        videoThumbnail.setVisibility(View.VISIBLE);
        videoPostView.setVisibility(View.VISIBLE);

        contentUriType = "video";

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.frame(1000000);

        Glide.with(getApplicationContext())
                .asBitmap()
                .load(contentUri)
                .apply(requestOptions)
                .into(videoThumbnail);

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoPostView);
        videoPostView.setMediaController(mediaController);
        mediaController.setPadding(0, 0, 0, 0);
        videoPostView.setVideoPath(contentUri.getPath());

        videoPostView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                videoDuration = milisecondsToTimer(mp.getDuration());

                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();

                int maxWidthDHD = videoPostView.getWidth();
                int maxHeightDHD = videoPostView.getHeight();

                float scaleX = (float) maxWidthDHD / videoWidth;
                float scaleY = (float) maxHeightDHD / videoHeight;
                float scale = Math.min(scaleX, scaleY);

                float scaledWidth = scale * videoWidth;
                float scaledHeight = scale * videoHeight;

                ViewGroup.LayoutParams layoutParams = videoPostView.getLayoutParams();
                layoutParams.width = (int) scaledWidth;
                layoutParams.height = (int) scaledHeight;

                videoPostView.setLayoutParams(layoutParams);


                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {

                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        Log.d(TAG, "onInfo, what = " + what);

                        switch (what) {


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
     * Same preview setup as noNeedForVideoCompression, but it takes a plain path for the thumbnail
     * and the player and leaves contentUri unchanged.
     */
    private void noNeedForVideoCompression2(String path) {
        textLay.setVisibility(View.VISIBLE);
        commentOnPostSwitchLay.setVisibility(View.VISIBLE);

        imagePostView.setVisibility(View.GONE);
        videoThumbnail.setVisibility(View.VISIBLE);
        videoPostView.setVisibility(View.VISIBLE);

        contentUriType = "video";

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.frame(1000000);

        Glide.with(getApplicationContext())
                .asBitmap()
                .load(path)
                .apply(requestOptions)
                .into(videoThumbnail);

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoPostView);
        videoPostView.setMediaController(mediaController);
        mediaController.setPadding(0, 0, 0, 0);
        videoPostView.setVideoPath(path);

        videoPostView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                videoDuration = milisecondsToTimer(mp.getDuration());

                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();

                int maxWidthDHD = videoPostView.getWidth();
                int maxHeightDHD = videoPostView.getHeight();

                float scaleX = (float) maxWidthDHD / videoWidth;
                float scaleY = (float) maxHeightDHD / videoHeight;
                float scale = Math.min(scaleX, scaleY);

                float scaledWidth = scale * videoWidth;
                float scaledHeight = scale * videoHeight;

                ViewGroup.LayoutParams layoutParams = videoPostView.getLayoutParams();
                layoutParams.width = (int) scaledWidth;
                layoutParams.height = (int) scaledHeight;

                videoPostView.setLayoutParams(layoutParams);


                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {

                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        Log.d(TAG, "onInfo, what = " + what);

                        switch (what) {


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
     * Returns this activity as its Context.
     */
    public Context getContext() {
        return PrivatePostActivity.this;
    }




    }
