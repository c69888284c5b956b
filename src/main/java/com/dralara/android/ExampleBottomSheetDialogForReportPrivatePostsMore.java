/*
 * Lets the signed-in user report a private post from a bottom sheet, keeping one report record per
 * post and reporter under Reports/Posts/Private_Posts. onCreateView reads the post key and the
 * owner's uid from the default SharedPreferences, starts an asynchronous read of the post's owner
 * and type, and fills a list of localized report reasons. Choosing a reason, or typing one after
 * opening the free-text entry at position 6, dismisses the sheet and calls CountReportOnThePost.
 * That method counts existing reports for the post and passes the count to ReportFirebaseSaving
 * for the write. The report fields are shared through instance fields set at different times, so
 * the saved record holds whatever they contain when the count query returns.
 */
package com.dralara.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dralara.android.Utils.LocateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class ExampleBottomSheetDialogForReportPrivatePostsMore extends BottomSheetDialogFragment {

    private long milliseconds;
    private FirebaseAuth mAuth;
    private BottomSheetBehavior mBottomSheetBehavior;
    /**
     * PostKeyCurrent and uid locate the post; reportedUID and reportedPostType stay null until the
     * read in postDetails succeeds; reportLanguage is set on each list click; the saveCurrent
     * strings are refreshed on every save.
     */
    private String currentUserId,  PostKeyCurrent, reportedUID, reportedPostType, saveCurrentTime, saveCurrentDate,  reportLanguage, saveCurrentDateMMM, uid;
    /**
     * Device language code, replaced by "en" in onCreateView when no matching marker string
     * exists; it is the prefix of every localized resource name looked up here.
     */
    private String Lang = LocateUtils.getDeviceLanguage();
    private ListView reportTitlesList;
    private DatabaseReference UsersRef, ReportPrivatePostRef, XPostsRef;
    private TextView topTitle, messageTitle, messageDetails, sendOthersReportBtn;
    private TextInputLayout textInputLayout;
    private TextInputEditText otherText;
    private ArrayAdapter adapter;
    /**
     * arrayList is shown in the list, and its entry at position 6 is rewritten in place to toggle
     * the free-text label. arrayListEnglish holds the same titles in English and supplies the
     * stored title, so both arrays must keep the same order and length.
     */
    private String[] arrayList, arrayListEnglish;
    private int scrollY = 0;
    private ScrollView scrollView;
    /**
     * Used for toasts raised from database callbacks, which can run after dismiss() has detached
     * this fragment.
     */
    private Context appContext;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_layout_for_report_private_posts_list, container, false);

        // The resource named by the bare language code acts as a marker. If it is missing or
        // empty, every lookup below uses the "en" prefix instead.
        int resId = getResources().getIdentifier(Lang, "string", getContext().getPackageName());
        if (resId == 0 || TextUtils.isEmpty(getResources().getString(resId))) {
            Lang = "en";
        }

        appContext = getContext().getApplicationContext();
        mAuth = FirebaseAuth.getInstance();
        // Requires a signed-in user, because getCurrentUser() returns null when nobody is signed
        // in.
        currentUserId = mAuth.getCurrentUser().getUid();
        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        XPostsRef = FirebaseDatabase.getInstance().getReference().child("XPosts");
        ReportPrivatePostRef = FirebaseDatabase.getInstance().getReference().child("Reports").child("Posts").child("Private_Posts");

        SharedPreferences sharedPreferencesPost = PreferenceManager.getDefaultSharedPreferences(getContext());
        // For both reads the default is the field's own value, which is null on a fresh instance,
        // so a missing preference leaves the key or uid null.
        PostKeyCurrent = sharedPreferencesPost.getString("morePostKey", PostKeyCurrent);
        uid = sharedPreferencesPost.getString("UID", uid);

        // Started before the views are set up; its reply arrives later and only fills reportedUID
        // and reportedPostType.
        postDetails();

        mBottomSheetBehavior = BottomSheetBehavior.from(view.findViewById(R.id.report_main_lay_pr));
        // Opens the sheet fully expanded so the reasons list is visible without dragging it up.
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        reportTitlesList = view.findViewById(R.id.report_titles_list_pr);
        topTitle = view.findViewById(R.id.report_titles_list_top_title_pr);
        messageTitle = view.findViewById(R.id.report_report_titles_list_top_message_title_pr);
        messageDetails = view.findViewById(R.id.report_report_titles_list_top_message_detail_pr);
        sendOthersReportBtn = view.findViewById(R.id.send_others_report_pr);
        textInputLayout = view.findViewById(R.id.report_titles_other_lay_pr);
        otherText = view.findViewById(R.id.report_titles_other_pr);

        // Stays disabled until the text watcher sees non-blank text in the free-text field.
        sendOthersReportBtn.setEnabled(false);

        // Labels are looked up by name as Lang plus a fixed suffix, so with Lang "en" the title
        // comes from "en_report_titles_list_top_title".
        topTitle.setText(getResources().getString(getResources().getIdentifier((Lang + "_report_titles_list_top_title"), "string", getContext().getPackageName())));
        messageTitle.setText(getResources().getString(getResources().getIdentifier((Lang + "_report_titles_list_top_message_title"), "string", getContext().getPackageName())));
        messageDetails.setText(getResources().getString(getResources().getIdentifier((Lang + "_report_titles_list_top_message_detail"), "string", getContext().getPackageName())));
        sendOthersReportBtn.setText(getResources().getString(getResources().getIdentifier((Lang + "_send_others_report"), "string", getContext().getPackageName())));

        arrayList = getResources().getStringArray(getResources().getIdentifier(Lang + "_report_titles_list_all_titles", "array", getContext().getPackageName()));
        // Always the English array, whatever Lang is, so stored titles do not depend on the
        // reporter's language.
        arrayListEnglish = getResources().getStringArray(getResources().getIdentifier("en" + "_report_titles_list_all_titles", "array", getContext().getPackageName()));

        adapter= new ArrayAdapter<String>(getContext(), R.layout.report_titles_layout, arrayList);
        reportTitlesList.setAdapter(adapter);

        scrollView = view.findViewById(R.id.report_main_scrollbar_pr);
        scrollView.setScrollbarFadingEnabled(false);
        
        // Installs the touch listener that lets the list scroll inside the outer ScrollView.
        SmoothScroolingMethod();
        
        reportTitlesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored with the report as the device locale's string form, such as "en_US".
                reportLanguage = Locale.getDefault().toString();

                // Position 6 is the free-text entry: each click toggles the input open or closed
                // instead of sending a report.
                if (position == 6) {

                    // Closing: restore the entry's label, hide the input and send button, and
                    // reinstall the scrolling touch listener.
                    if (textInputLayout.getVisibility() == View.VISIBLE) {
                        int resId = getResources().getIdentifier((Lang + "_report_Others2"), "string", getContext().getPackageName());
                        String others = getResources().getString(resId);

                        arrayList[position] = String.valueOf(others);
                        adapter.notifyDataSetChanged();
                        textInputLayout.setVisibility(View.GONE);

                        SmoothScroolingMethod();

                        sendOthersReportBtn.setVisibility(View.GONE);
                    }
                    else {
                        // Opening: relabel the entry with the cancel text, show the input and send
                        // button, and drop the custom touch listener until the input is closed
                        // again.
                        int resId = getResources().getIdentifier((Lang + "_report_Others_cancel"), "string", getContext().getPackageName());
                        String others = getResources().getString(resId);

                        arrayList[position] = String.valueOf(others);
                        adapter.notifyDataSetChanged();
                        textInputLayout.setVisibility(View.VISIBLE);
                        reportTitlesList.setOnTouchListener(null);
                        // Attaches the watcher that enables the send button once the text is
                        // non-blank.
                        otherText.addTextChangedListener(otherTextWatcher);
                        sendOthersReportBtn.setVisibility(View.VISIBLE);

                        // The click listener is set again each time the input opens; it sends the
                        // typed text as typed, without trimming, as the report title.
                        sendOthersReportBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String TypedText = otherText.getText().toString();
                                // dismiss() runs before the database work, so the callbacks in
                                // CountReportOnThePost and ReportFirebaseSaving use appContext
                                // rather than this fragment's context.
                                dismiss();
                                CountReportOnThePost(TypedText);
                            }
                        });
                    }
                }
                else {
                    textInputLayout.setVisibility(View.GONE);
                    // Any other position takes the English title at the same index, so position 2
                    // stores arrayListEnglish[2] even when the list shows another language.
                    String EnglishTitle = arrayListEnglish[position];

                    dismiss();
                    CountReportOnThePost(EnglishTitle);
                }
            }
        });

        return view;
    }
    
    private void postDetails() {

        // Reads the post once at XPosts/uid/PostKeyCurrent; if it does not exist, reportedUID and
        // reportedPostType stay null and are saved that way.
        XPostsRef.child(uid).child(PostKeyCurrent).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(snapshot.exists()) {
                    reportedUID = snapshot.child("uid").getValue().toString();
                    reportedPostType = snapshot.child("type").getValue().toString();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.w("ReportPrivatePost", "Post details read cancelled", error.toException());
            }
        });
    }
    
    /**
     * While a finger is down, the list asks its parent not to intercept, so a drag scrolls the
     * list rather than the enclosing ScrollView; lifting the finger hands interception back.
     */
    private void SmoothScroolingMethod() {
        reportTitlesList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        // Disallow the parent to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:

                        // Allow the parent to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // Handle ListView touch events.
                v.onTouchEvent(event);
                // Returning true marks the event handled, so the explicit onTouchEvent call above
                // is what lets the list itself react to the touch.
                return true;
            }
        });
    }

    /**
     * Counts the reports whose reportedKey equals this post's key and saves the new report with
     * that count plus one. Three matching records give countReports "4", and none gives "1". An
     * earlier report by the same user is among the matches, even though the save then overwrites
     * that same node.
     */
    private void CountReportOnThePost(String title) {

        ReportPrivatePostRef.orderByChild("reportedKey").equalTo(PostKeyCurrent).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                // Number of total reports (countReports)
                if(snapshot.exists()) {
                    long exist = snapshot.getChildrenCount() + 1;
                    // Stored as a decimal string; the int cast keeps the value only while the
                    // count stays below 2^31.
                    String reportCount = Integer.toString((int) exist);

                    ReportFirebaseSaving(title, reportCount);
                }
                else {
                    String count = "1";
                    ReportFirebaseSaving(title, count);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(appContext, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
    
    /**
     * Builds the report record and merges it into Reports/Posts/Private_Posts/uniqueCode with
     * updateChildren, so a repeat report by the same user on the same post updates one node rather
     * than adding another.
     */
    private void ReportFirebaseSaving(String reportTitle, String reports) {

        saveCurrentTime = getUTCTimeOnly();
        saveCurrentDate = getUTCDateOnly();
        saveCurrentDateMMM = getUTCDateOnlyMMM();

        // Post key, three underscores, then the reporter's uid; it is both the node key and the
        // stored uniqueCode field.
        final String uniqueCode = PostKeyCurrent + "___" + currentUserId;
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Epoch milliseconds, which are the same whatever zone the calendar uses.
        milliseconds = calendar.getTimeInMillis();

        HashMap reportMap = new HashMap();
        reportMap.put("reporterUID", currentUserId);
        reportMap.put("reportTitle", reportTitle);
        // The stored date uses the abbreviated-month form, and the stored time is the UTC clock
        // time.
        reportMap.put("date", saveCurrentDateMMM);
        reportMap.put("time", saveCurrentTime);
        reportMap.put("milliseconds", milliseconds);
        reportMap.put("reportedType", reportedPostType);
        reportMap.put("reportedKey", PostKeyCurrent);
        reportMap.put("reportedUID", reportedUID);
        reportMap.put("uniqueCode", uniqueCode);
        reportMap.put("countReports", reports);
        reportMap.put("reportLanguage", reportLanguage);

        ReportPrivatePostRef.child(uniqueCode).updateChildren(reportMap)
                .addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(@NonNull Task task) {

                        // Success needs no action because the sheet is already dismissed; only a
                        // failure is shown, as the exception's text.
                        if(task.isSuccessful()) {
                        }
                        else {
                            Toast.makeText(appContext, String.valueOf(task.getException()), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    // Text Field TextWatcher - beforeTextChanged, onTextChanged, afterTextChanged
    private final TextWatcher otherTextWatcher = new TextWatcher() {
        // Runs before the edit is applied and judges the old text; onTextChanged below judges the
        // new text, so its result sets the final button state.
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Blank or whitespace-only text disables the button and greys it; any other text
            // enables it and turns it green.
            if (!otherText.getText().toString().trim().isEmpty()) {

                sendOthersReportBtn.setEnabled(true);
                int resColor = Color.parseColor("#218C19");
                sendOthersReportBtn.setTextColor(resColor);

            }
            else {
                sendOthersReportBtn.setEnabled(false);
                int resColor = Color.parseColor("#bfbfbf");
                sendOthersReportBtn.setTextColor(resColor);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!otherText.getText().toString().trim().isEmpty()) {

                sendOthersReportBtn.setEnabled(true);
                int resColor = Color.parseColor("#218C19");
                sendOthersReportBtn.setTextColor(resColor);

            }
            else {
                sendOthersReportBtn.setEnabled(false);
                int resColor = Color.parseColor("#bfbfbf");
                sendOthersReportBtn.setTextColor(resColor);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    
    /**
     * Current instant as a 24-hour UTC clock time in the form HH:mm:ss, built with a new
     * English-locale formatter on each call.
     */
    public static String getUTCTimeOnly() {
        SimpleDateFormat utcFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date();
        return utcFormat.format(date);
    }

    /**
     * Current UTC calendar date as yyyy-MM-dd with a numeric month.
     */
    public static String getUTCDateOnly() {
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date();
        return utcFormat.format(date);
    }

    /**
     * Current UTC calendar date with the month written as a three-letter English abbreviation
     * between the year and the day.
     */
    public static String getUTCDateOnlyMMM() {
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MMM-dd", Locale.ENGLISH);
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date();
        return utcFormat.format(date);
    }
    
}
