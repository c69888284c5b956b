package com.dralara.android;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.storage.StorageReference;
import com.dralara.android.Utils.LocateUtils;

/**
 * Story screen that takes its content from the launching Intent. onCreate only reads the extras
 * and wires the back arrow.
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
    private TextView textLoadingBar1;
    private ProgressBar loadingBarTop;
    private String videoDurationSecond;

    private TextView titleOfNotification;
    private String currentUserId;
    String fontName = "sans-serif.otf";

    private FrameLayout videoViewLay;
    private String videoDuration;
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
    private String Content;
    private String order;
    private Bitmap bmp = null;
    private TextView storyDescription;
    private ConstraintLayout mainStoryLay;
    private long countUserPosts = 0;
    private AlertDialog storyLoadingDialog;

    String currentPhotoPath;
    String type;
    String rootPath;
    String[] command;
    int requestOnCamera = 0;
    private String imagePath = null;

    float scale0;
    long imageWidth;
    long imageHeight;
    float scaledWidth;
    float scaledHeight;
    FFmpeg ffmpeg;
    private static final int RETURN_CODE_SUCCESS = 106;
    private static final int RETURN_CODE_CANCEL = 107;
    private int rotationInDegreesForImageURI; // for image
    private Uri uri;
    int storyDescriptionRotate;
    private String postRandomName;
    private byte[] fileInBytes;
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
    long videoWidth;
    long videoHeight;
    /**
     * Set from the device language when the activity is constructed. onCreate may replace it with
     * "en".
     */
    private String Lang = LocateUtils.getDeviceLanguage();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_story2);

        // setSystemUiVisibility replaces the whole flag set, so this leaves only the light status
        // bar (dark icons) and clears every other system UI flag.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // if didnt found the lang string in the resources file(values) then Force the app to ENGLISH
        if (TextUtils.isEmpty(getResources().getString(getResources().getIdentifier(Lang, "string", getPackageName())))) {
            Lang = "en";
        }

        // Callers must put a "Content" extra, or this line fails. Any value type is accepted
        // because toString() turns it into text.
        Content = getIntent().getExtras().get("Content").toString();

        // Stays null when the launching Intent carries no "bm" extra.
        bm = getIntent().getParcelableExtra("bm");

        ImageView backArrowbtn = findViewById(R.id.backArrow_private_story2);
        backArrowbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen without saving anything and returns to the previous activity
                // in the back stack.
                finish();
            }
        });

    }

}
