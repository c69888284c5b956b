/*
 * Collects an in-app issue report in a bottom sheet and stores it in Firebase. The user picks a
 * subject from a single-choice dialog, types a description and may attach a gallery image. An
 * attached image is copied into the app data directory, compressed and previewed. Sending shows a
 * progress dialog and stamps the report with UTC times. If there is an image, it is re-encoded as
 * JPEG and uploaded to Storage, and its download URL is fetched. Then the record is written to the
 * Realtime Database under the key stamp___uid, and on success the host activity is replaced by
 * SettingsHelpActivity. These steps share state through instance fields, which each step must set
 * before the next one reads them.
 */
package com.dralara.android;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_OK;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.dralara.android.Utils.Compressor;
import com.dralara.android.Utils.FileUtil2;
import com.dralara.android.Utils.LocateUtils;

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
 * The host activity must implement BottomSheetListener, because onAttach casts the context to it
 * and throws otherwise.
 */
public class ExampleBottomSheetDialogForReportIssue extends BottomSheetDialogFragment {
    private BottomSheetListener mListener;
    private ImageView attachedImageView, reportIssueAttachBtn, reportIssueSendBtn;
    private TextInputLayout reportIssueSubjectsLay;
    private TextView reportIssueSubjects, topTitle, textLoadingBar1;
    private EditText reportIssueDescription;
    private AlertDialog reportIssueLoadingDialog;
    private Uri contentUri;
    /**
     * imageHeight and imageWidth stay 0 unless ImageSizeDetermination runs, and they are saved
     * with the report either way.
     */
    long imageHeight, imageWidth, videoHeight, videoWidth;
    /**
     * Request code passed to requestPermissions when READ_EXTERNAL_STORAGE is missing.
     */
    static final int GALLERY_REQUEST_CODE = 105;
    /**
     * UTC epoch milliseconds, captured when the submission starts and stored with the report.
     */
    private Long milliseconds;

    /**
     * Localized subject labels loaded from the Lang-prefixed array resource. A tapped index maps
     * straight into this array.
     */
    private String[] reportIssueSubjectsItems;

    /**
     * Device language code. onCreateView may replace it with "en", and every later resource lookup
     * uses the result.
     */
    private String Lang= LocateUtils.getDeviceLanguage();

    /**
     * Copies the content behind uri into a file in the app's data directory, named by the current
     * UTC epoch milliseconds with no extension. It returns the absolute path, or null if the
     * resolver is missing, the stream cannot be opened or any IOException occurs. Two calls in the
     * same millisecond write to the same file.
     */
    public static String createCopyAndReturnRealPath(@NonNull Context context, @NonNull Uri uri) {
        final ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null)
            return null;

        // Create file path inside app's data dir
        String filePath = context.getApplicationInfo().dataDir + File.separator
                + Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
        File file = new File(filePath);
        // Try-with-resources closes both streams on success and on error, before the path is
        // returned.
        try (InputStream inputStream = contentResolver.openInputStream(uri)) {
            if (inputStream == null)
                return null;
            try (OutputStream outputStream = new FileOutputStream(file)) {
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop. Each chunk is at most
                // 1024 bytes, and only the filled part is written.
                while ((len = inputStream.read(buf)) > 0)
                    outputStream.write(buf, 0, len);
            }
        } catch (IOException ignore) {
            return null;
        }
        return file.getAbsolutePath();
    }


    /**
     * Runs the setup in a fixed order: language fallback, Firebase handles, view binding,
     * localized texts, then listeners. The listeners read the fields set before them.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bottom_sheet_layout_for_report_issue, container, false);
        String l=Lang;
        // Every text below is looked up as Lang + suffix. If no resource is named just by the
        // language code, or it is empty, the whole sheet falls back to "en". Each key has to
        // exist for every language that passes this check.
        if (getResources().getIdentifier(l, "string", getContext().getPackageName()) == 0 || TextUtils.isEmpty(getResources().getString(getResources().getIdentifier(l, "string", getContext().getPackageName())))){
          Lang="en";
        }

        mAuth = FirebaseAuth.getInstance();
        // Requires a signed-in user. If getCurrentUser returns null, this line throws
        // NullPointerException and the sheet never appears.
        currentUserId = mAuth.getCurrentUser().getUid();
        PostAllReference = FirebaseStorage.getInstance().getReference();
        UserRef = FirebaseDatabase.getInstance().getReference().child("Users");
        ReviewRef= FirebaseDatabase.getInstance().getReference().child("Reviews");

        attachedImageView=v.findViewById(R.id.report_issue_attached_image_View);
        reportIssueSendBtn=v.findViewById(R.id.report_issue_send_button);
        reportIssueSubjectsLay=v.findViewById(R.id.report_issue_subjects_lay);
        reportIssueSubjects=v.findViewById(R.id.report_issue_subjects);
        topTitle=v.findViewById(R.id.bottom_sheet_report_issue_title_txt);
        reportIssueDescription =v.findViewById(R.id.report_issue_description);

        // getIdentifier returns 0 for a missing name, and getString(0) then throws
        // Resources.NotFoundException. So each key below must exist for the chosen language.
        topTitle.setText(getResources().getString(getResources().getIdentifier(Lang
                +"_report_problem_item_txt", "string", getContext().getPackageName())));
        reportIssueSubjectsLay.setHelperText(getResources().getString(getResources().getIdentifier(Lang
                +"_report_issue_subjects_lay", "string", getContext().getPackageName())));
        reportIssueDescription.setHint(getResources().getString(getResources().getIdentifier(Lang
                +"_report_issue_description_hint", "string", getContext().getPackageName())));

        String subjectsTitle =getResources().getString(getResources().getIdentifier(Lang
                + "_issue_subjects_list_title", "string", getContext().getPackageName()));
        reportIssueSubjectsItems = getResources().getStringArray(getResources().getIdentifier(Lang
                +"_issue_subjects_item_list_SingleChoiceDialog", "array", getContext().getPackageName()));

        // The picker opens with no preselection (-1). A choice writes the label into the subject
        // field, which fires the subject TextWatcher below.
        reportIssueSubjects.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder mBuilder= new AlertDialog.Builder(view.getContext());
                mBuilder.setTitle(subjectsTitle);
                mBuilder.setSingleChoiceItems(reportIssueSubjectsItems, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        reportIssueSubjects.setText(reportIssueSubjectsItems[i]);
                        dialog.dismiss();
                    }
                });

                AlertDialog mDialog= mBuilder.create();
                mDialog.show();
            }
        });

        reportIssueAttachBtn=v.findViewById(R.id.report_issue_attach_button);
        // Attaching always goes through the permission check first, so the picker only opens once
        // storage access is granted.
        reportIssueAttachBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               askStoragePermission();
            }
        });

        // The send button is hidden before each change and shown again only if subject and
        // description are both non-empty afterwards. It is therefore visible only while both
        // fields hold text.
        reportIssueSubjects.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                reportIssueSendBtn.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The non-short-circuit & evaluates both checks, and the result is the same as
                // with &&.
                if(!TextUtils.isEmpty(reportIssueDescription.getText()) & !TextUtils.isEmpty(reportIssueSubjects.getText())
                        ) {
                    reportIssueSendBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Applies the same show/hide rule for the send button as the subject watcher, and adds a
        // length warning.
        reportIssueDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String title = getResources().getString(getResources().getIdentifier(
                        Lang+"_main_post_description_limit_title", "string", getContext().getPackageName()));
                String message = getResources().getString(getResources().getIdentifier(
                        Lang+"_main_post_description_limit_message", "string", getContext().getPackageName()));
                String positive = getResources().getString(getResources().getIdentifier(
                        Lang+"_main_post_description_limit_positive", "string", getContext().getPackageName()));

                // The check runs before the edit is applied and does not block input. The warning
                // appears on each edit once the text already has 5000 or more characters, for
                // example once per keystroke at 5001 characters.
                if(reportIssueDescription.length() > 4999){
                  AlertDialog  messageLimitAlertDialog = new AlertDialog.Builder(getContext()).setTitle(title).setMessage(
                            message).setPositiveButton(positive, null).show();
                }

                reportIssueSendBtn.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(!TextUtils.isEmpty(reportIssueDescription.getText()) & !TextUtils.isEmpty(reportIssueSubjects.getText())) {
                    reportIssueSendBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        reportIssueSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ValidatePostInfo();
            }
        });

        return v;
    }

    /**
     * If the permission is not granted, the request goes through the host activity and this call
     * returns without opening the picker. Once granted, the next tap on attach opens the gallery.
     */
    private void askStoragePermission() {
        if (ContextCompat.checkSelfPermission(getContext(),READ_EXTERNAL_STORAGE)  !=  PackageManager.PERMISSION_GRANTED )
        {
            ActivityCompat.requestPermissions(getActivity(), new String[]{READ_EXTERNAL_STORAGE}, GALLERY_REQUEST_CODE);
        }
        else
        {
            Intent picImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media. EXTERNAL_CONTENT_URI);
            picImage.setType("image/*");
            resultLauncher1.launch(picImage);
        }
    }
    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is created.
     */
    ActivityResultLauncher<Intent> resultLauncher1=registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // A cancelled pick or a null result changes nothing, so any earlier attachment stays
            // in place.
            if(result.getResultCode()== RESULT_OK && result.getData()!=null) {
                contentUri= result.getData().getData();
                String mimeType = FileUtil2.getMimeType(getContext(), contentUri);
                // A pick counts as an image if its Uri text contains "images" or "IMG", or if its
                // MIME type contains "image".
                if (contentUri.toString().contains("images") || contentUri.toString().contains("IMG") || mimeType.contains("image") ) {
                    String path = createCopyAndReturnRealPath(getContext(), contentUri);
                    // If the copy fails, the attachment and the preview are cleared, so a later
                    // send saves a text-only report.
                    if (path == null) {
                        contentUri = null;
                        attachedImageView.setImageURI(null);
                        return;
                    }
                    File file = new File(path);
                    // If the compressor returns a different file, the uncompressed copy is
                    // deleted. If it returns the same file, that file is kept and used.
                    File compressedImageFile = Compressor.getDefault(getContext()).compressToFile(file);
                    if (!file.equals(compressedImageFile)) {
                        file.delete();
                    }
                    // From here contentUri names the compressed local file.
                    // StoringPostToFirebaseStorage decodes it again at send time.
                    contentUri = Uri.fromFile(compressedImageFile);

                    // The Glide load is asynchronous, so the size fields are filled some time
                    // after setImageURI below.
                    ImageSizeDetermination();

                    attachedImageView.setImageURI(contentUri);
                }
            }
        }
    });

    /**
     * When Glide finishes loading the bitmap, this records the pixel width and height of
     * attachedImageView, not of the bitmap, and then discards the bitmap. Nothing runs if the
     * fragment has no activity, and the size fields then keep their previous values.
     */
    private void ImageSizeDetermination() {
        if(getActivity()!=null){
            Glide.with(getActivity()).asBitmap().load(contentUri).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    imageWidth=attachedImageView.getWidth();
                    imageHeight=attachedImageView.getHeight();
                }
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
        }
    }

    /**
     * Subject and Description are captured at send time and read later by
     * SavingReportToFirebaseDatabase, after the upload.
     */
    private String Subject;
    private String Description;
  /**
   * Trims both inputs and starts the submission. Emptiness is already gated by the send button's
   * visibility, which the text watchers control.
   */
  private void ValidatePostInfo() {
      Description = reportIssueDescription.getText().toString().trim();
      Subject = reportIssueSubjects.getText().toString().trim();

        // The dialog must be created first, because it creates textLoadingBar1, which the upload
        // progress callback writes to.
        ShowPostingDialog();
        StoringPostToFirebaseStorage();
    }

    /**
     * Inflates the progress layout and sets its localized title. The transparent background leaves
     * only the layout visible. The size is set after show() to 45% of screen width and 50% of
     * height, so a 1080x2400 screen gives 486x1200.
     */
    private void ShowPostingDialog() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View subView = inflater.inflate(R.layout.progress_dialog_for_report_issue_submission, null);

        textLoadingBar1 =subView.findViewById(R.id.report_issue_submission_text_progress);
        TextView reportIssueSubmissionTitle =subView.findViewById(R.id.report_issue_submission_title);
        reportIssueSubmissionTitle.setText(getResources().getString(getResources().getIdentifier(Lang
              +"_report_issue_submission_title", "string", getContext().getPackageName())));

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(subView);

        reportIssueLoadingDialog = builder.create();
        reportIssueLoadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        reportIssueLoadingDialog.show();
        int sw = (int)(getResources().getDisplayMetrics().widthPixels*0.45);
        int sh = (int)(getResources().getDisplayMetrics().heightPixels*0.5);
        reportIssueLoadingDialog.getWindow().setLayout(sw, sh);
    }

    /**
     * Null unless an upload finished and its download URL was fetched. It is saved as postimage.
     */
    private String downloadUrlImage;
    private DatabaseReference UserRef, ReviewRef;
    private FirebaseAuth mAuth;
    private String currentUserId;

    private StorageReference PostAllReference;
    /**
     * order is a 14-digit UTC stamp, yyyyMMddHHmmss, so keys sort by time as plain strings.
     */
    private String saveCurrentTime, saveCurrentDate,saveCurrentDateMMM, order;

    /**
     * postRandomName is order___uid, which names both the Storage object and the database node.
     * type becomes "image" only after an image upload.
     */
    private String postRandomName, type;
    /**
     * Every time helper reads new Date() on its own call, so at a second boundary the stored
     * fields can differ by one second. Two reports from the same user in the same second share a
     * key and write to the same object and node.
     */
    private void StoringPostToFirebaseStorage() {
        order=getUTCDate();
        saveCurrentTime=getUTCTimeOnly();
        saveCurrentDate=getUTCDateOnly();
        saveCurrentDateMMM=getUTCDateOnlyMMM();
        milliseconds=Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
        postRandomName=order+"___"+ currentUserId;
        final StorageReference filePath = PostAllReference.child("Reviews").child("AppReportIssues").child("Images")
                .child( postRandomName);
        if(contentUri != null){
            bmp = null;
            // API 29 and higher decode through ImageDecoder, and older versions through
            // MediaStore.getBitmap. On either path an IOException leaves bmp null.
            if (Build.VERSION.SDK_INT >= 29) {
                ImageDecoder.Source source = ImageDecoder.createSource(getContext().getContentResolver(), contentUri);
                try {
                    bmp = ImageDecoder.decodeBitmap(source);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    bmp = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), contentUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // A decode failure shows the failure toast and stops, so no database record is
            // written.
            if (bmp == null) {
                showSubmissionFailure();
                return;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The already compressed image is encoded again as JPEG at quality 25, so any source
            // format is uploaded as JPEG bytes.
            bmp.compress(Bitmap.CompressFormat.JPEG,25,baos);
            final byte[] finalimage=baos.toByteArray();
            final UploadTask uploadTask = filePath.putBytes(finalimage);
            // The chain is: upload succeeds, then the download URL is fetched, then the record is
            // saved. A failure at the upload or URL step only shows showSubmissionFailure.
            uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    final Task<Uri> urlTask = taskSnapshot.getStorage().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(@NonNull Uri uri) {
                            downloadUrlImage = uri.toString();
                            type="image";
                            SavingReportToFirebaseDatabase();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            showSubmissionFailure();
                        }
                    });
                }

            }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(@NonNull UploadTask.TaskSnapshot snapshot) {
                    // Integer percent, rounded down. For example, 30000 of 120000 bytes gives 25,
                    // shown as "25%".
                    long progress = snapshot.getBytesTransferred() * 100L / snapshot.getTotalByteCount();
                    String loadingText = progress + "%";
                    textLoadingBar1.setText(loadingText);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    showSubmissionFailure();
                }
            });

        }else{
            // Without an image, postimage and type keep their current values, which are null
            // unless an earlier upload in this instance set them.
            SavingReportToFirebaseDatabase();
        }

    }

    /**
     * updateChildren writes only these keys under Reviews/AppIssuesReports/<order>___<uid> and
     * leaves other children of that node as they are. Firebase treats a null value as a delete, so
     * a missing image URL leaves no postimage child.
     */
    private void SavingReportToFirebaseDatabase(){
            HashMap postMap = new HashMap();
            postMap.put("uid", currentUserId);
            postMap.put("date", saveCurrentDateMMM);
            postMap.put("time", saveCurrentTime);
            postMap.put("milliseconds", milliseconds);
            postMap.put("subject", Subject);
            postMap.put("description", Description);
            postMap.put("postimage", downloadUrlImage);
            postMap.put("order", order);
            postMap.put("type", type);
            // Repeats the node key inside the record so that a read record carries its own id.
            postMap.put("reportissuekey", order+ "___" + currentUserId);
            postMap.put("imageHeight", imageHeight);
            postMap.put("imageWidth", imageWidth);

            ReviewRef.child("AppIssuesReports")
                    .child(order+ "___" + currentUserId).updateChildren(postMap)
                    .addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(@NonNull Task task) {
                            // On success the progress text is forced to 100%, the activity is
                            // swapped, and a localized toast confirms the submission. Any failure
                            // goes through showSubmissionFailure.
                            if (task.isSuccessful()) {
                                String TaskComplete = "100%";
                                textLoadingBar1.setText(TaskComplete);
                                SendUserToSettingsHelpActivity();
                                String message = getResources().getString(getResources().getIdentifier(Lang
                                        +"_report_issue_successful_submission", "string", getContext().getPackageName()));
                                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                            } else {
                                showSubmissionFailure();
                            }
                        }
                    });


    }
    /**
     * Dismisses the progress dialog if there is one, and shows a localized toast only while the
     * fragment is attached. The entered subject, description and attachment are left as they are.
     */
    private void showSubmissionFailure() {
        if (reportIssueLoadingDialog != null) {
            reportIssueLoadingDialog.dismiss();
        }
        if (getContext() != null) {
            String error = getResources().getString(getResources().getIdentifier(Lang
                    +"_report_issue_fail_submission", "string", getContext().getPackageName()));
            Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Current UTC time as HH:mm:ss. Locale.ENGLISH keeps the digits independent of the device
     * locale.
     */
    public static String getUTCTimeOnly()
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String utcTime = simpleDateFormat.format(new Date());
        return utcTime;
    }
    /**
     * Current UTC date as yyyy-MM-dd, stored only in saveCurrentDate.
     */
    public static String getUTCDateOnly()
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String utcTime = simpleDateFormat.format(new Date());
        return utcTime;
    }
    /**
     * The MMM pattern with Locale.ENGLISH gives an English three-letter month, such as
     * yyyy-Jan-dd. The result is saved as the report's date.
     */
    public static String getUTCDateOnlyMMM()
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MMM-dd", Locale.ENGLISH);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String utcTime = simpleDateFormat.format(new Date());
        return utcTime;
    }
    /**
     * A 14-digit UTC stamp, yyyyMMddHHmmss, used as order and as the first half of every report
     * key.
     */
    public static String getUTCDate()
        {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String utcTime = simpleDateFormat.format(new Date());
            return utcTime;
        }
    /**
     * Finishes the host activity and starts SettingsHelpActivity. overridePendingTransition(0, 0)
     * after finish and again after startActivity turns off both the exit and enter animations.
     * Nothing happens if the fragment has no activity.
     */
    private void SendUserToSettingsHelpActivity() {
        if(getActivity()!=null){
            Intent loginIntent= new Intent(getContext(), SettingsHelpActivity.class);
            requireActivity().finish();
            requireActivity().overridePendingTransition(0, 0);
            startActivity(loginIntent);
            requireActivity().overridePendingTransition(0, 0);
        }
    }

    /**
     * Bitmap decoded for the upload. It is reset to null at the start of each image submission.
     */
    private Bitmap bmp=null;

    /**
     * Dismisses a progress dialog that is still showing, so its window does not outlive the
     * fragment. After the field is nulled, showSubmissionFailure skips the dismiss.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (reportIssueLoadingDialog != null && reportIssueLoadingDialog.isShowing()) {
            reportIssueLoadingDialog.dismiss();
        }
        reportIssueLoadingDialog = null;
    }

    /**
     * The contract the host activity must fulfil. onAttach enforces it.
     */
    public interface BottomSheetListener {
        void onButtonClicked(String text);
    }

    /**
     * Casts the host context. A host that does not implement the interface fails at attach time
     * with a ClassCastException that names the context.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            mListener = (BottomSheetListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement BottomSheetListener");
        }
    }
}
