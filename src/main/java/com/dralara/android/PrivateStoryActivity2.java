/*
 * Publishes a prepared story. onCreate previews the image or video handed over by the Intent, and
 * the add button starts a chain of asynchronous Firebase calls. The media is uploaded to Storage,
 * then its download URL is fetched, then the user's Users record is read and a story record is
 * written under Story. Each step starts from the previous step's success callback. Values set in
 * earlier steps (timestamps, key, URL, sizes, type) are read by later ones, so the order matters.
 * Each failure callback calls onPostingFailed to undo the posting UI, and a successful write opens
 * the profile and finishes this screen.
 */
package com.dralara.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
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
import com.dralara.android.Utils.LocateUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Story screen that takes its content from the launching Intent: the text story drawn by
 * PrivateStoryActivity ("Content" "image", the bitmap in the file at "bm") or its video with the
 * text rendered in ("Content" "video", the file at "rootPath"). It shows it, and the add button
 * publishes it as PrivateStoryActivity's Done does.
 */
public class PrivateStoryActivity2 extends AppCompatActivity {

    static final int REQUEST_Image_CAPTURE = 102;
    static final int REQUEST_VIDEO_CAPTURE = 103;
    static final int GALLERY_REQUEST_CODE = 105;
    public static final int CAMERA_PERM_CODE = 101;
    private ImageView imagePostView;
    private VideoView videoPostView;

    private String description;
    private String Description;
    private LinearLayout storyPickerLay;

    private ImageView descriptionTextUnZoom;
    private ImageView descriptionRotator;
    // last x and y cordinates
    int X0;
    int Y0;
    // start x and y cordinates
    private int mXDelta;
    private int mYDelta;
    private int mRootWidth;
    private int mRootHeight;

    private TextView storyDescriptionVideo;
    private StorageReference PostAllReference;
    private DatabaseReference StoryRef;
    private DatabaseReference UserRef;
    private Boolean updateSendPostIsClicked = false;

    private FirebaseAuth mAuth;
    /**
     * Percentage label inside the posting dialog. It exists only after ShowPostingDialog has
     * inflated the dialog, which the add button does before the upload starts.
     */
    private TextView textLoadingBar1;
    private ProgressBar loadingBarTop;
    private String videoDurationSecond;

    private TextView titleOfNotification;
    private String currentUserId;
    String fontName = "sans-serif.otf";

    private FrameLayout videoViewLay;
    /**
     * Playback length as formatted by PrivateStoryActivity.milisecondsToTimer, set when the video
     * is prepared. It stays null for image stories, so their record gets no videoDuration child.
     */
    private String videoDuration;
    /**
     * UTC epoch milliseconds taken at the tap. Epoch milliseconds do not depend on the time zone,
     * so the UTC calendar gives the same number any calendar would.
     */
    private Long milliseconds;
    private String saveCurrentDate;
    private String saveCurrentDateMMM;
    private String saveCurrentTime;

    private FloatingActionButton addStoryButton;
    private FloatingActionButton deleteStoryButton;
    private FloatingActionButton textStoryButton;

    private ImageView storyBackgroundPicker;
    private ImageView storyFontPicker;
    private ImageView color1,color2,color3,color4,color5,color6;
    private TextView font1,font2,font3,font4,font5,font6;
    private TextView next,done;
    private LinearLayout storyColorPickerLay;
    private LinearLayout storyFontPickerLay;
    /**
     * Every branch compares this with "video", so any other value takes the image path and needs
     * bm.
     */
    private String Content;
    /**
     * UTC date string from PrivateStoryActivity.getUTCDate. It is stored as the record's order and
     * also starts the story key.
     */
    private String order;
    private Bitmap bmp = null;
    private TextView storyDescription;
    private ConstraintLayout mainStoryLay;
    private long countUserPosts = 0;
    /**
     * Created by ShowPostingDialog and dismissed on success or by onPostingFailed. The upload and
     * write callbacks expect it to exist already.
     */
    private AlertDialog storyLoadingDialog;

    String currentPhotoPath;
    /**
     * Set to "video" or "image" only once the download URL is known, just before the database
     * write reads it.
     */
    String type;
    /**
     * Path of the local video file. It is set only for video stories, then used for the preview,
     * the upload and the delete after posting.
     */
    String rootPath;
    String[] command;
    int requestOnCamera = 0;
    private String imagePath = null;

    float scale0;
    /**
     * Bitmap size in pixels for image stories. Both values are zeroed for video stories before the
     * record is written.
     */
    long imageWidth;
    long imageHeight;
    float scaledWidth;
    float scaledHeight;
    FFmpeg ffmpeg;
    private static final int RETURN_CODE_SUCCESS = 106;
    private static final int RETURN_CODE_CANCEL = 107;
    private int rotationInDegreesForImageURI; // for image
    /**
     * File Uri of rootPath, kept from the upload so the write callback can delete the same file.
     */
    private Uri uri;
    int storyDescriptionRotate;
    /**
     * Key shared by the Storage object name, the Story child and the storykey field, so the three
     * can be matched.
     */
    private String postRandomName;
    private byte[] fileInBytes;
    /**
     * Only one of the two download URLs is set per post. The other stays null, and a null value in
     * updateChildren writes no child.
     */
    private String downloadUrlImage;
    private String downloadUrlVideo;
    String videoPath;
    private String contentUriType;
    private Uri contentUri;
    private Bitmap bm;

    float ratio = 1;
    float baseratio;
    String rot = "0*PI/180";
    float textSize;
    static final float move = 200;
    int bastDst;
    /**
     * Video size in pixels, read from the MediaPlayer on prepare. Both values are zeroed for image
     * stories.
     */
    long videoWidth;
    long videoHeight;
    /**
     * Device language code, used as the prefix of localized string resource names. onCreate
     * replaces it with "en" when the app has no usable resource for it.
     */
    private String Lang = LocateUtils.getDeviceLanguage();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_story2);

        // Requests dark status bar icons. setSystemUiVisibility replaces the whole flag set with
        // this single flag.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // if didnt found the lang string in the resources file(values) then Force the app to ENGLISH
        int langId = getResources().getIdentifier(Lang, "string", getPackageName());
        // getIdentifier returns 0 for a missing name. For example, with Lang "de" a non-empty
        // resource named "de" must exist; otherwise later lookups use names such as
        // "en_private_story_making_title".
        if (langId == 0 || TextUtils.isEmpty(getResources().getString(langId))) {
            Lang = "en";
        }

        // The Content extra must be present, and its string form selects video or image below.
        Content = getIntent().getExtras().get("Content").toString();

        // "bm" is the path of the snapshot file. bm stays null when the launching Intent carries
        // no "bm" extra.
        bm = BitmapFactory.decodeFile(getIntent().getStringExtra("bm"));

        ImageView backArrowbtn = findViewById(R.id.backArrow_private_story2);
        backArrowbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mAuth = FirebaseAuth.getInstance();
        // Requires a signed-in user. The uid names the Storage object and the Story child, and
        // selects the Users record read later.
        currentUserId = mAuth.getCurrentUser().getUid();
        PostAllReference = FirebaseStorage.getInstance().getReference();
        UserRef = FirebaseDatabase.getInstance().getReference().child("Users");
        StoryRef = FirebaseDatabase.getInstance().getReference().child("Story");
        imagePostView = (ImageView) findViewById(R.id.image_private_story2_View);
        videoPostView = (VideoView) findViewById(R.id.video_private_story2_View);
        addStoryButton = (FloatingActionButton) findViewById(R.id.add_story2_btn);

        // Only the matching view is made visible; the other keeps the visibility set in the
        // layout.
        if (Content.equals("video")) {
            rootPath = getIntent().getStringExtra("rootPath");
            videoPostView.setVisibility(View.VISIBLE);
            videoPostView.setVideoURI(Uri.fromFile(new File(rootPath)));
            // As in PrivateStoryActivity, the duration and the video size go into the story record.
            videoPostView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    videoDuration = PrivateStoryActivity.milisecondsToTimer(mp.getDuration());
                    videoWidth = mp.getVideoWidth();
                    videoHeight = mp.getVideoHeight();
                    // Playback starts only after the duration and size have been saved.
                    videoPostView.start();
                }
            });
        } else {
            imagePostView.setVisibility(View.VISIBLE);
            // Requires a decodable "bm" file. The bitmap is shown, and its pixel size is kept for
            // the record.
            imagePostView.setImageBitmap(bm);
            imageWidth = bm.getWidth();
            imageHeight = bm.getHeight();
        }

        // The button is disabled after the first tap so a second tap cannot start another upload.
        addStoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addStoryButton.setEnabled(false);
                // The dialog must exist before the upload starts, because the progress and failure
                // callbacks use it.
                ShowPostingDialog();
                StoringStoryToFirebaseStorage();
            }
        });
    }

    //progress dialog shown while the story is uploaded
    private void ShowPostingDialog() {
        // The inflated view holds the percentage label, kept in textLoadingBar1, and the title,
        // filled from the "<Lang>_private_story_making_title" string.
        View InternershipView = LayoutInflater.from(this).inflate(R.layout.progress_dialog_for_sending_story, null);
        textLoadingBar1 = (TextView)InternershipView.findViewById(R.id.private_story_text_progress);
        TextView progressTitle = (TextView)InternershipView.findViewById(R.id.private_story_making_title);
        progressTitle.setText(getResources().getString(getResources().getIdentifier(Lang + "_private_story_making_title", "string", getPackageName())));
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(InternershipView);
        storyLoadingDialog = builder.create();
        // A transparent window background lets only the inflated layout show.
        storyLoadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        storyLoadingDialog.show();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Sized after show() to 45% of the screen width and 50% of its height. On a 1080 x 2340
        // screen that is 486 x 1170 pixels.
        storyLoadingDialog.getWindow().setLayout((int) (displayMetrics.widthPixels * 0.45), (int) (displayMetrics.heightPixels * 0.5));
    }

    //upload the story image or video to Firebase Storage, in PrivateStoryActivity's folders
    private void StoringStoryToFirebaseStorage() {
        // All time values are taken together at the tap from PrivateStoryActivity's UTC helpers,
        // so the fields of one story agree.
        order = PrivateStoryActivity.getUTCDate();
        saveCurrentTime = PrivateStoryActivity.getUTCTimeOnly();
        saveCurrentDate = PrivateStoryActivity.getUTCDateOnly();
        saveCurrentDateMMM = PrivateStoryActivity.getUTCDateOnlyMMM();
        milliseconds = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
        // Example: order "A" and uid "U" give the key "A___U".
        postRandomName = order + "___" + currentUserId;

        UploadTask uploadTask;
        if (Content.equals("video")) {
            uri = Uri.fromFile(new File(rootPath));
            // Video stories upload the file itself to Video/<key>. Image stories go to
            // Images/<key> as bytes.
            uploadTask = PostAllReference.child("Private Story All(IVA)").child("Video").child(postRandomName).putFile(uri);
        } else {
            // Re-encoded as JPEG at quality 80, as PrivateStoryActivity does.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
            fileInBytes = outputStream.toByteArray();
            uploadTask = PostAllReference.child("Private Story All(IVA)").child("Images").child(postRandomName).putBytes(fileInBytes);
        }
        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // The download URL is requested from the uploaded object's reference. The database
                // step runs only after the URL arrives.
                taskSnapshot.getStorage().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri downloadUri) {
                        // The other type's size is zeroed, so a record carries only its own.
                        if (Content.equals("video")) {
                            downloadUrlVideo = downloadUri.toString();
                            imageWidth = 0;
                            imageHeight = 0;
                            type = "video";
                        } else {
                            downloadUrlImage = downloadUri.toString();
                            videoWidth = 0;
                            videoHeight = 0;
                            type = "image";
                        }
                        SavingPostInformationToFirebaseDatabase();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        onPostingFailed(e.getMessage());
                    }
                });
            }
        }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot snapshot) {
                // Integer percent of bytes sent. For example, 512 of 2048 bytes gives 100 * 512 /
                // 2048 = 25, shown as "25%". Multiplying before dividing keeps the result from
                // truncating to 0.
                long progress = (100 * snapshot.getBytesTransferred()) / snapshot.getTotalByteCount();
                textLoadingBar1.setText(progress + "%");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                onPostingFailed(e.getMessage());
            }
        });
    }

    /**
     * Undoes the posting UI so the user can tap add again. The dialog is closed, the button is
     * re-enabled and the error text is shown.
     */
    private void onPostingFailed(String message) {
        storyLoadingDialog.dismiss();
        addStoryButton.setEnabled(true);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    //read the user's profile and save the story under Story/<uid>/<storykey>, with PrivateStoryActivity's fields
    private void SavingPostInformationToFirebaseDatabase() {
        // Read once, so the profile fields are copied into the story record as they are at this
        // moment.
        UserRef.child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // With no Users record nothing is written, and the dialog and button stay as they
                // are.
                if (snapshot.exists()) {
                    HashMap postMap = new HashMap();
                    postMap.put("uid", currentUserId);
                    postMap.put("date", saveCurrentDateMMM);
                    postMap.put("time", saveCurrentTime);
                    postMap.put("milliseconds", milliseconds);
                    postMap.put("postimage", downloadUrlImage);
                    postMap.put("postvideo", downloadUrlVideo);
                    // profileimage, fullname, usrname and countryname must exist in the Users
                    // record; each is copied in its string form.
                    postMap.put("profileimage", snapshot.child("profileimage").getValue().toString());
                    postMap.put("fullname", snapshot.child("fullname").getValue().toString());
                    postMap.put("usrname", snapshot.child("usrname").getValue().toString());
                    postMap.put("countryname", snapshot.child("countryname").getValue().toString());
                    postMap.put("order", order);
                    postMap.put("type", type);
                    postMap.put("storykey", postRandomName);
                    postMap.put("videoDuration", videoDuration);
                    postMap.put("videoHeight", videoHeight);
                    postMap.put("videoWidth", videoWidth);
                    postMap.put("imageHeight", imageHeight);
                    postMap.put("imageWidth", imageWidth);

                    // updateChildren writes only the listed children under Story/<uid>/<key>.
                    StoryRef.child(currentUserId).child(postRandomName).updateChildren(postMap)
                            .addOnCompleteListener(new OnCompleteListener() {
                                @Override
                                public void onComplete(@NonNull Task task) {
                                    // Only a successful write counts as posted.
                                    if (!task.isSuccessful()) {
                                        onPostingFailed(task.getException().getMessage());
                                        return;
                                    }
                                    if (Content.equals("video")) {
                                        // Once the video story is saved, the local file at
                                        // rootPath is removed.
                                        new File(uri.getPath()).delete();
                                    }
                                    // The label is set to 100% here because progress callbacks
                                    // come only from the upload, which ends before the database
                                    // write.
                                    textLoadingBar1.setText("100%");
                                    storyLoadingDialog.dismiss();
                                    Toast.makeText(PrivateStoryActivity2.this, getResources().getString(getResources().getIdentifier(Lang + "_main_post_successful_posting", "string", getPackageName())), Toast.LENGTH_SHORT).show();
                                    SendUserToProfileActivity();
                                }
                            });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                onPostingFailed(error.getMessage());
            }
        });
    }

    //the profile becomes the task's root, so Back cannot return to the story screens
    private void SendUserToProfileActivity() {
        Intent profileIntent = new Intent(PrivateStoryActivity2.this, ProfileActivity.class);
        profileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // setFlags and then addFlags, so the Intent carries all four flags.
        profileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(profileIntent);
        finish();
    }

}
