/*
 * Collects an account-deletion request in a bottom sheet and stores it as a record under
 * Reviews/DeleteAccountRequests. The user picks a reason from a single-choice list, types an email
 * and may attach a gallery image. The image is copied into app storage, compressed and previewed.
 * Pressing send shows a progress dialog and, if an image is attached, uploads it as a JPEG to
 * Firebase Storage before the record is written; otherwise the record is written directly. The
 * steps pass data through shared fields (Reason, Email, contentUri, order, downloadUrlImage, type,
 * image sizes), so each later step reads what an earlier one set. On success the host activity is
 * replaced by SettingsHelpActivity.
 */
package com.dralara.android;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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
 * onAttach requires the host context to implement BottomSheetListener, so attaching this sheet to
 * any other context throws.
 */
public class ExampleBottomSheetDialogForDeleteAccount extends BottomSheetDialogFragment {

    private BottomSheetListener mListener;
    /**
     * Used as the prefix of every localised resource name, as in Lang +
     * "_delete_account_item_txt"; onCreateView may reset it to "en".
     */
    private String Lang= LocateUtils.getDeviceLanguage();
    private ImageView deletingRequestSendBtn;
    private TextInputLayout deleteAccountSubjectsLay;
    private TextView deleteAccountSubjects;
    /**
     * Filled from a Lang-prefixed array resource; the index chosen in the subject dialog selects
     * the entry copied into deleteAccountSubjects.
     */
    private String[] deleteAccountSubjectsItems;
    private EditText UserEmail;
    private TextView topTitle;

    private FirebaseAuth mAuth;
    private DatabaseReference UserRef, ReviewRef;
    private String currentUserId;

    /**
     * order is a 14-digit UTC stamp (yyyyMMddHHmmss); joined with the user id by "___" it names
     * both the storage object and the database node. downloadUrlImage and type are set only after
     * a successful image upload, so a record without an image carries null for them.
     */
    private String saveCurrentDate, saveCurrentDateMMM, saveCurrentTime,order,postRandomName,downloadUrlImage,type;
    private String Reason, Email;
    private Long  milliseconds;
    private StorageReference PostAllReference;
    private ImageView attachedImageView,reportIssueAttachBtn;
    private TextView textLoadingBar1;

    private AlertDialog reportIssueLoadingDialog;
    /**
     * Holds the picked image, then the file URI of its compressed copy; null means no attachment,
     * and the upload step is skipped.
     */
    private Uri contentUri;
    /**
     * imageWidth and imageHeight are filled asynchronously by ImageSizeDetermination and stay 0 if
     * that has not finished before the record is saved.
     */
    long imageWidth,imageHeight,videoWidth,videoHeight;
    private Bitmap bmp = null;
    /**
     * Mirrors the send button's visibility as set by the two text watchers.
     */
    private Boolean isUserEmailFilled=false;

    /**
     * Passed with the permission request to the host activity; nothing in this class reacts to the
     * grant, so the picker opens only on a later tap once permission is held.
     */
    static final int GALLERY_REQUEST_CODE = 105;



    /**
     * A signed-in user is required: getCurrentUser() is dereferenced directly. The method resolves
     * the language, looks up the Firebase references, fills the localised labels and wires every
     * listener.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_layout_for_delete_account, container, false);


        // Lang is itself a string resource name. If that resource is missing or its text is empty, fall back to
        // "en" so every Lang-prefixed lookup below uses the English set.
        int resourceId1 = getResources().getIdentifier(Lang, "string", getContext().getPackageName());
        String Language1 = resourceId1 == 0 ? "" : getResources().getString(resourceId1);
        if(TextUtils.isEmpty(Language1)){
            Lang="en";
        }


        mAuth=FirebaseAuth.getInstance();
        // The user id is part of both the storage name and the database key of the request.
        currentUserId=mAuth.getCurrentUser().getUid();

        PostAllReference= FirebaseStorage.getInstance().getReference();
        UserRef= FirebaseDatabase.getInstance().getReference().child("Users");
        ReviewRef= FirebaseDatabase.getInstance().getReference().child("Reviews");

        attachedImageView=view.findViewById(R.id.delete_account_attached_image_View);
        deletingRequestSendBtn =view.findViewById(R.id.delete_account_send_button);
        deleteAccountSubjectsLay=view.findViewById(R.id.delete_account_subjects_lay);
        deleteAccountSubjects=view.findViewById(R.id.delete_account_subjects);
        topTitle=view.findViewById(R.id.bottom_sheet_delete_account_txt);
        UserEmail=view.findViewById(R.id.delete_account_user_mail);




        // getIdentifier returns 0 for a missing name and getString(0) throws, so every
        // Lang-prefixed name used here must exist for each language that passed the check above.
        int resourceId2 = getResources().getIdentifier(Lang+"_delete_account_item_txt", "string", getContext().getPackageName());
        String deleteTitle = getResources().getString(resourceId2);
        topTitle.setText(deleteTitle);

        int resourceId3 = getResources().getIdentifier(Lang+"_delete_account_subjects_lay", "string", getContext().getPackageName());
        String deleteSubjectsLay = getResources().getString(resourceId3);
        deleteAccountSubjectsLay.setHelperText(deleteSubjectsLay);

        int resourceId4 = getResources().getIdentifier(Lang+"_delete_account_email_hint", "string", getContext().getPackageName());
        String deleteEmailHint = getResources().getString(resourceId4);
        UserEmail.setHint(deleteEmailHint);

        int resourceId5 = getResources().getIdentifier(Lang+"_delete_account_issue_subjects_list_title", "string", getContext().getPackageName());
        String subjectsTitle = getResources().getString(resourceId5);

        int resourceId6 = getResources().getIdentifier(Lang+"_delete_account_issue_subjects_item_list_SingleChoiceDialog", "array", getContext().getPackageName());
        deleteAccountSubjectsItems = getResources().getStringArray(resourceId6);

        // The dialog opens with no preselected item (-1). Picking one sets the subject text, which
        // fires the subject TextWatcher and may reveal the send button.
        deleteAccountSubjects.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder=new AlertDialog.Builder(v.getContext());
                builder.setTitle(subjectsTitle);
                builder.setSingleChoiceItems(deleteAccountSubjectsItems, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            deleteAccountSubjects.setText(deleteAccountSubjectsItems[which]);
                            dialog.dismiss();
                    }
                });
                AlertDialog deleteAccountSubjectsAlertDialog = builder.create();
                deleteAccountSubjectsAlertDialog.show();
            }
        });


        reportIssueAttachBtn=view.findViewById(R.id.delete_account_attach_button);
        reportIssueAttachBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               askStoragePermission();
            }
        });



        UserEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                deletingRequestSendBtn.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String email = UserEmail.getText().toString().trim();

                //a subject and a valid email are both required
                if(!TextUtils.isEmpty(deleteAccountSubjects.getText()) && isValidEmail(email)){
                    isUserEmailFilled=true;
                    deletingRequestSendBtn.setVisibility(View.VISIBLE);
                }else{
                    isUserEmailFilled =false;
                    deletingRequestSendBtn.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Applies the same check when the subject changes. Without it, choosing a subject after
        // typing a valid email would leave the button hidden until the email was edited again.
        deleteAccountSubjects.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                deletingRequestSendBtn.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String email = UserEmail.getText().toString().trim();

                //a subject and a valid email are both required
                if(!TextUtils.isEmpty(deleteAccountSubjects.getText()) && isValidEmail(email)){
                    isUserEmailFilled=true;
                    deletingRequestSendBtn.setVisibility(View.VISIBLE);
                }else{
                    isUserEmailFilled =false;
                    deletingRequestSendBtn.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        deletingRequestSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No further checks run here; the button is only visible while the subject and
                // email have passed the watchers' test.
                ValidatePostInfo();
            }
        });


        return view;
    }

    private boolean isValidEmail(String email) {
        String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        return email.matches(EMAIL_PATTERN);
    }



    /**
     * This is registered as a field initializer because registerForActivityResult has to be called
     * before the fragment is created. A cancelled pick, or a result with no data, changes nothing.
     */
    ActivityResultLauncher<Intent> resultLauncher1 = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                if (result.getData() == null) {
                    return;
                }
                contentUri = result.getData().getData();

                String mimeType = FileUtil2.getMimeType(getContext(), contentUri);

                // An image is recognised by "images" or "IMG" in the URI text, or by a MIME type
                // containing "image"; the MIME type is consulted only when neither text test
                // matches.
                if (contentUri.toString().contains("images") ||
                        contentUri.toString().contains("IMG") ||
                        mimeType.contains("image")) {

                    // File copy and compress
                    String pathFromUri = createCopyAndReturnRealPath(getContext(), contentUri);
                    // If copying fails, the attachment and its preview are cleared, so sending
                    // proceeds without an image.
                    if (pathFromUri == null) {
                        contentUri = null;
                        attachedImageView.setImageURI(null);
                        return;
                    }
                    File actualImageFile = new File(pathFromUri);
                    File compressedImageFile = Compressor.getDefault(getContext()).compressToFile(actualImageFile);
                    // Compressor may hand back the very file it was given; the source is deleted
                    // only when a separate compressed file exists, otherwise the result itself
                    // would be lost.
                    if (!actualImageFile.equals(compressedImageFile)) {
                        actualImageFile.delete();
                    }
                    // From here contentUri points at the local compressed copy, which
                    // StoringPostToFirebaseStorage decodes again on send.
                    contentUri = Uri.fromFile(compressedImageFile);

                    ImageSizeDetermination();

                    attachedImageView.setImageURI(contentUri);
                }

            }
        }
    });

    /**
     * If permission is not held, it is only requested and the picker does not open. Otherwise the
     * gallery opens, limited to images.
     */
    private void askStoragePermission() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, GALLERY_REQUEST_CODE);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            resultLauncher1.launch(intent);
        }
    }

    /**
     * Copies the stream behind uri into a file in the app's data directory, named by the current
     * UTC milliseconds, and returns its absolute path. It returns null when there is no resolver,
     * no stream, or an IOException. Two copies made in the same millisecond would share a name.
     */
    public static String createCopyAndReturnRealPath(
            @NonNull Context context, @NonNull Uri uri) {
        final ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null)
            return null;

        // Create file path inside app's data dir
        String filePath = context.getApplicationInfo().dataDir + File.separator
                + Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
        File file = new File(filePath);
        try (InputStream inputStream = contentResolver.openInputStream(uri)) {
            if (inputStream == null)
                return null;
            try (OutputStream outputStream = new FileOutputStream(file)) {
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop; a zero-length read would
                // also stop it.
                while ((len = inputStream.read(buf)) > 0)
                    outputStream.write(buf, 0, len);
            }
        } catch (IOException ignore) {
            return null;
        }
        return file.getAbsolutePath();
    }



    /**
     * Runs only while attached to an activity. Glide loads the image asynchronously, and the
     * callback records the attached view's measured width and height, not the bitmap's own pixel
     * size.
     */
    private void ImageSizeDetermination(){


        if (getActivity() != null){
            // once the bitmap has loaded, record the size of the attached image view
            Glide.with(getActivity())
                    .asBitmap()
                    .load(contentUri)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            imageWidth = attachedImageView.getWidth();
                            imageHeight = attachedImageView.getHeight();
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });


        }
    }


    /**
     * Snapshots the trimmed reason and email into fields that SavingReportToFirebaseDatabase reads
     * later, possibly after an asynchronous upload.
     */
    private void ValidatePostInfo() {
        Reason = deleteAccountSubjects.getText().toString().trim();
        Email = UserEmail.getText().toString().trim();

        ShowPostingDialog();
        StoringPostToFirebaseStorage();
    }


    /**
     * Must run before the upload starts, because textLoadingBar1 is assigned here and is written
     * by the progress and completion callbacks. Size is applied after show(): on a 1080x2340
     * screen the dialog is 486x1170 pixels.
     */
    private void ShowPostingDialog() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View view = layoutInflater.inflate(R.layout.progress_dialog_for_report_issue_submission, null);
        textLoadingBar1 = view.findViewById(R.id.report_issue_submission_text_progress);
        TextView txt2= view.findViewById(R.id.report_issue_submission_title);

        int resourceId2 = getResources().getIdentifier(Lang+"_report_issue_submission_title", "string", getContext().getPackageName());
        String SubmissionTitle = getResources().getString(resourceId2);
        txt2.setText(SubmissionTitle);

        AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
        builder.setView(view);
        reportIssueLoadingDialog=builder.create();
        reportIssueLoadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        reportIssueLoadingDialog.show();

        int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.45);
        int dialogHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.5);

        reportIssueLoadingDialog.getWindow().setLayout(dialogWidth, dialogHeight);
    }


    /**
     * Each time helper creates its own Date, so the stored time, date and order can straddle a
     * second boundary. The image goes to Reviews/AppReportIssues/Images/<order>___<uid>.
     */
    private void StoringPostToFirebaseStorage() {
        order=getUTCDate();
        saveCurrentTime = getUTCTimeOnly();
        saveCurrentDate = getUTCDateOnly();
        saveCurrentDateMMM = getUTCDateOnlyMMM();

        milliseconds = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();

        postRandomName=order+"___"+currentUserId;


        StorageReference filePath= PostAllReference.child("Reviews").child("AppReportIssues").child("Images").child(postRandomName);

        if (contentUri !=null) {
            bmp = null;

            // ImageDecoder exists from Android Q (API 29); older versions fall back to
            // MediaStore.Images.Media.getBitmap. A decode error leaves bmp null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ImageDecoder.Source source = ImageDecoder.createSource(getContext().getContentResolver(), contentUri);
                try {
                    bmp = ImageDecoder.decodeBitmap(source); // 原始Uri被转换为BitMap
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else
            {
                try {
                    bmp = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), contentUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // An attachment that cannot be decoded aborts the submission: the failure toast is
            // shown and no record is written.
            if (bmp == null) {
                showSubmissionFailure();
                return;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Re-encodes as JPEG at quality 25, on top of the earlier compression, before
            // uploading the bytes.
            bmp.compress(Bitmap.CompressFormat.JPEG, 25, baos);
            byte[] data = baos.toByteArray();

            filePath.putBytes(data)
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            // The record is written only after the download URL arrives, so it
                            // never points at an unfinished upload.
                            taskSnapshot.getStorage().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    downloadUrlImage = uri.toString();
                                    type = "image";

                                    //saving to firebase database
                                    SavingReportToFirebaseDatabase();
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    showSubmissionFailure();
                                }
                            });
                        }
                    })
                    .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(@NonNull UploadTask.TaskSnapshot snapshot) {
                            // Multiplying before dividing keeps integer precision: 30,000 of
                            // 120,000 bytes gives 3,000,000 / 120,000 = 25, shown as "25%".
                            long value=(snapshot.getBytesTransferred()*100)/snapshot.getTotalByteCount();
                            textLoadingBar1.setText(value + "%");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            showSubmissionFailure();
                        }
                    });
        } else {

            //saving to firebase database
            SavingReportToFirebaseDatabase();
        }


    }


    /**
     * Builds the request as a raw map and merges it with updateChildren into
     * DeleteAccountRequests/<order>___<uid>. This is the same name used for the storage object and
     * is repeated in deleteaccountrequestkey. Fields not set on this path (postimage, type, image
     * sizes) carry null or 0.
     */
    private void SavingReportToFirebaseDatabase() {
        HashMap postsMap=new HashMap();
        postsMap.put("uid", currentUserId);
        postsMap.put("date", saveCurrentDateMMM);
        postsMap.put("time", saveCurrentTime);
        postsMap.put("milliseconds", milliseconds);
        postsMap.put("reason", Reason);
        postsMap.put("email", Email);
        postsMap.put("postimage", downloadUrlImage);
        postsMap.put("order", order);
        postsMap.put("type", type);
        postsMap.put("deleteaccountrequestkey", order+"___"+currentUserId);
        postsMap.put("imageHeight", imageHeight);
        postsMap.put("imageWidth", imageWidth);


        ReviewRef.child("DeleteAccountRequests").child(order + "___" + currentUserId)
                .updateChildren(postsMap)
                .addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(@NonNull Task task) {

                        // On success the progress text reads "100%". The host is then replaced by
                        // SettingsHelpActivity and a localised success toast is shown; any failure
                        // goes through showSubmissionFailure.
                        if(task.isSuccessful()) {

                            textLoadingBar1.setText("100%");
                            SendUserToSettingsHelpActivity();

                            int resourceId1 = getResources().getIdentifier(Lang+"_report_issue_successful_submission", "string", getContext().getPackageName());
                            String SuccessfulSubmission = getResources().getString(resourceId1);
                            Toast.makeText(getContext(), SuccessfulSubmission, Toast.LENGTH_SHORT).show();



                        } else {
                            showSubmissionFailure();
                        }
                    }

                });

    }

    /**
     * Safe to call from late callbacks: the dialog is dismissed only if it exists, and the toast
     * is skipped once the fragment has no context.
     */
    private void showSubmissionFailure() {
        if (reportIssueLoadingDialog != null) {
            reportIssueLoadingDialog.dismiss();
        }
        if (getContext() != null) {
            int resourceId3 = getResources().getIdentifier(Lang+"_report_issue_fail_submission", "string", getContext().getPackageName());
            String FailSubmission = getResources().getString(resourceId3);
            Toast.makeText(getContext(), FailSubmission, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dismissing a showing dialog keeps it from outliving the fragment. Nulling it makes a later
     * failure callback skip the dismiss.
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
     * Each helper formats the current instant in UTC with Locale.ENGLISH, so digits and month
     * names do not follow the device locale.
     */
    public static String getUTCTimeOnly() {
        SimpleDateFormat getTime = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        getTime.setTimeZone(TimeZone.getTimeZone("UTC"));
        return getTime.format(new Date());

    }

    public static String getUTCDateOnly() {
        SimpleDateFormat getDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        getDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        return getDate.format(new Date());
    }

    /**
     * Month as an English abbreviation, so it has the form yyyy-MMM-dd with a month such as "Mar";
     * this is the value stored as "date".
     */
    public static String getUTCDateOnlyMMM() {
        SimpleDateFormat getDate = new SimpleDateFormat("yyyy-MMM-dd", Locale.ENGLISH);
        getDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        return getDate.format(new Date());
    }

    /**
     * Fixed-width digits from year down to second, so comparing two stamps as strings orders them
     * in time, which suits their use as key prefixes.
     */
    public static String getUTCDate() {
        SimpleDateFormat getDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        getDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        return getDate.format(new Date());
    }


    /**
     * Only runs while attached. The host is finished first and transitions are disabled both for
     * the finish and the start. startActivity is still called on this fragment, which remains
     * attached to the finishing activity.
     */
    private void SendUserToSettingsHelpActivity() {
        if (getActivity() != null) {
            Intent settingsHelpIntent = new Intent(getActivity(), SettingsHelpActivity.class);
            requireActivity().finish();
            requireActivity().overridePendingTransition(0, 0);
            startActivity(settingsHelpIntent);
            requireActivity().overridePendingTransition(0, 0);
        }
    }


    /**
     * Contract the host context must satisfy, enforced by the cast in onAttach.
     */
    public interface BottomSheetListener{
        void onButtonClicked(String text);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The cast is the only check; on failure the exception is rethrown with a message that
        // names the context.
        try{
            mListener =(BottomSheetListener) context;
        } catch (ClassCastException e){
            throw new ClassCastException(context.toString()
                    + " must implement BottomSheetListener");
        }
    }
}
