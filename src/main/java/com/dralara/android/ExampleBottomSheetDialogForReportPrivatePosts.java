/*
 * Shows a bottom sheet that lists localized reasons for reporting a private post, then writes the
 * chosen reason as a report record to Firebase Realtime Database. onCreateView reads the post key
 * and owner id from default shared preferences and starts an asynchronous read of the post's uid
 * and type. It also fills the texts from resources whose names start with a language prefix, and
 * wires up the list. A fixed reason dismisses the sheet and saves its English title, while entry 6
 * opens a free-text field whose button saves the typed text. Saving first counts the stored
 * reports for the post, then merges a record keyed by post key and reporter id.
 */
package com.dralara.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import androidx.annotation.Nullable;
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

public class ExampleBottomSheetDialogForReportPrivatePosts extends BottomSheetDialogFragment {

    private BottomSheetBehavior mBottomSheetBehavior;

    /**
     * Language prefix for resource names, reset to "en" in onCreateView when no usable resource
     * exists for the device language.
     */
    private String Lang = LocateUtils.getDeviceLanguage();
    private ListView reportTitlesList;
    private ArrayAdapter adapter;
    /**
     * Titles shown in the list, in the display language; index 6 is rewritten when the free-text
     * entry is toggled.
     */
    private String[] arrayList;
    /**
     * English titles at the same indexes as arrayList, so a fixed reason is stored in English
     * whatever language is shown.
     */
    private String[] arrayListEnglish;
    private ScrollView scrollView;
    private TextView topTitle;
    private TextView messageTitle;
    private TextView messageDetails;
    private TextView sendOthersReportBtn;
    private TextInputLayout textInputLayout;
    private TextInputEditText otherText;

    /**
     * Post key and owner id are read from shared preferences; they stay null when the keys are
     * absent, because the defaults are the still-unset fields.
     */
    private String PostKey;
    private String reportedPostType;
    /**
     * Filled only when postDetails' read returns, so a report saved before then carries whatever
     * these hold at that moment.
     */
    private String reportedUID;
    /**
     * Set on each list tap from the default locale's toString form, for example "en_US".
     */
    private String reportLanguage;
    private DatabaseReference XPostsRef;

    private String receiverUserId;
    private String currentUserId;
    private DatabaseReference UsersRef;
    private FirebaseAuth mAuth;
    private DatabaseReference ReportPrivatePostRef;

    private String saveCurrentTime;
    private String saveCurrentDate;
    private String saveCurrentDateMMM;
    private long milliseconds;
    private Context appContext;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bottom_sheet_layout_for_report_private_posts_list, container, false);

        // Checks for a string resource named after the language code itself. For example, with
        // Lang "xx" and no such resource, getIdentifier returns 0, myText is "", and Lang becomes
        // "en", so later lookups use names like "en_report_titles_list_top_title".
        int langResId = getResources().getIdentifier(Lang, "string", getContext().getPackageName());
        String myText = langResId != 0 ? getResources().getString(langResId) : "";
        if(TextUtils.isEmpty(myText)){
            Lang = "en";
        }

        // Application context outlives this fragment, so the Toasts in the database callbacks
        // still have a context after dismiss() has run.
        appContext = getContext().getApplicationContext();
        mAuth = FirebaseAuth.getInstance();
        // Needs a signed-in user; getCurrentUser() returns null otherwise.
        currentUserId = mAuth.getCurrentUser().getUid();
        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        XPostsRef = FirebaseDatabase.getInstance().getReference().child("XPosts");

        ReportPrivatePostRef = FirebaseDatabase.getInstance().getReference().child("Reports").child("Posts")
                                                                 .child("Private_Posts");

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        PostKey = sharedPreferences.getString("key", PostKey);
        receiverUserId = sharedPreferences.getString("UID", receiverUserId);

        // Runs before the views are set up and completes later, off the UI setup path.
        postDetails();

        // BottomSheetBehavior.from requires the view to be a child of a CoordinatorLayout with a
        // bottom sheet behavior, or it throws IllegalArgumentException.
        mBottomSheetBehavior = BottomSheetBehavior.from(v.findViewById(R.id.report_main_lay_pr));
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        reportTitlesList = (ListView) v.findViewById(R.id.report_titles_list_pr);
        topTitle = (TextView) v.findViewById(R.id.report_titles_list_top_title_pr);
        messageTitle = (TextView) v.findViewById(R.id.report_report_titles_list_top_message_title_pr);
        messageDetails = (TextView) v.findViewById(R.id.report_report_titles_list_top_message_detail_pr);
        sendOthersReportBtn = (TextView) v.findViewById(R.id.send_others_report_pr);
        textInputLayout = (TextInputLayout) v.findViewById(R.id.report_titles_other_lay_pr);
        otherText = (TextInputEditText) v.findViewById(R.id.report_titles_other_pr);

        // Starts disabled; only textWatcher0 enables it, once the field holds non-blank text.
        sendOthersReportBtn.setEnabled(false);

        // Each lookup builds the resource name from Lang, so every prefix used must define all
        // these names; a missing one makes getIdentifier return 0 and getString throw.
        topTitle.setText(getResources().getString(getResources().getIdentifier
                (Lang + "_report_titles_list_top_title", "string", getContext().getPackageName())));
        messageTitle.setText(getResources().getString(getResources().getIdentifier
                (Lang + "_report_titles_list_top_message_title", "string", getContext().getPackageName())));
        messageDetails.setText(getResources().getString(getResources().getIdentifier
                (Lang + "_report_titles_list_top_message_detail", "string", getContext().getPackageName())));
        sendOthersReportBtn.setText(getResources().getString(getResources().getIdentifier
                (Lang + "_send_others_report", "string", getContext().getPackageName())));

        arrayList = getResources().getStringArray(getResources().getIdentifier
                (Lang + "_report_titles_list_all_titles", "array", getContext().getPackageName()));

        arrayListEnglish = getResources().getStringArray(getResources().getIdentifier
                ("en_report_titles_list_all_titles", "array", getContext().getPackageName()));

        adapter = new ArrayAdapter(getContext(), R.layout.report_titles_layout, arrayList);
        reportTitlesList.setAdapter(adapter);

        scrollView = (ScrollView) v.findViewById(R.id.report_main_scrollbar_pr);
        scrollView.setScrollbarFadingEnabled( false );

        SmoothScroolingMethod();

        reportTitlesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {


                reportLanguage = Locale.getDefault().toString();

                // Every index except 6 is a fixed reason that is sent at once; index 6 toggles the
                // free-text mode.
                if(position != 6) {

                    textInputLayout.setVisibility(View.GONE);

                    // Uses the English list by index, so both arrays must have the same order and
                    // length.
                    String textPositionEn = arrayListEnglish[position];

                    // Dismisses before the asynchronous save, so any failure is shown through
                    // appContext rather than the fragment.
                    dismiss();

                    CountReportOnThePost(textPositionEn);

                } else {

                    // A second tap on entry 6 while the field is open restores the entry's text,
                    // hides the field and button, and reinstalls the touch handler.
                    if (textInputLayout.getVisibility() == View.VISIBLE) {

                        String text23 = getResources().getString(getResources().getIdentifier
                                (Lang + "_report_Others2", "string", getContext().getPackageName()));

                        arrayList[position] = String.valueOf(text23);
                        adapter.notifyDataSetChanged();

                        textInputLayout.setVisibility(View.GONE);
                        SmoothScroolingMethod();

                        sendOthersReportBtn.setVisibility(View.GONE);

                    } else {

                        String text22 = getResources().getString(getResources().getIdentifier
                                (Lang + "_report_Others_cancel", "string", getContext().getPackageName()));

                        arrayList[position] = String.valueOf(text22);
                        adapter.notifyDataSetChanged();

                        textInputLayout.setVisibility(View.VISIBLE);
                        // Clears the nested-scroll touch handler while the text field is shown, so
                        // touches reach the list's default handling.
                        reportTitlesList.setOnTouchListener( null );
                        // Adds the watcher each time the field is opened; the same instance can
                        // end up registered more than once.
                        otherText.addTextChangedListener(textWatcher0);

                        sendOthersReportBtn.setVisibility(View.VISIBLE);

                        sendOthersReportBtn.setOnClickListener( new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Sends the typed text as is, untrimmed, while the button's
                                // enabled state checks the trimmed text.
                                String ReportText = otherText.getText().toString();

                                dismiss();

                                CountReportOnThePost(ReportText);

                            }
                        } );

                    }

                }

            }
        });

        return v;
    }

    private void postDetails() {

        // Single read of XPosts/<owner id>/<post key>; if the node is missing, reportedUID and
        // reportedPostType stay unset.
        XPostsRef.child(receiverUserId).child(PostKey)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        if(dataSnapshot.exists()){

                            // toString() throws if the node exists but has no uid or type child.
                            reportedUID = dataSnapshot.child("uid").getValue().toString();
                            reportedPostType = dataSnapshot.child("type").getValue().toString();

                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

    }

    /**
     * Lets the list scroll inside the outer ScrollView. On ACTION_DOWN the parent may not
     * intercept, so the gesture stays with the list, and ACTION_UP gives interception back.
     * Returning true after forwarding the event to the list marks every event as consumed.
     */
    private void SmoothScroolingMethod() {
        reportTitlesList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // Handle ListView touch events.
                v.onTouchEvent(event);
                return true;
            }
        });
    }

    private int scrollY0 = 0;
    /**
     * Enables the send button only for non-blank text and switches its colour to match.
     * beforeTextChanged sees the text before the edit and onTextChanged sees it after, so both run
     * the same check. For example, typing a space into an empty field leaves the button disabled,
     * because the trimmed text is still empty.
     */
    private final TextWatcher textWatcher0 = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (otherText.getText().toString().trim().isEmpty()) {
                sendOthersReportBtn.setEnabled(false);
                sendOthersReportBtn.setTextColor(Color.parseColor("#bfbfbf"));
            } else {
                sendOthersReportBtn.setEnabled(true);
                sendOthersReportBtn.setTextColor(Color.parseColor("#218C19"));
            }
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (otherText.getText().toString().trim().isEmpty()) {
                sendOthersReportBtn.setEnabled(false);
                sendOthersReportBtn.setTextColor(Color.parseColor("#bfbfbf"));
            } else {
                sendOthersReportBtn.setEnabled(true);
                sendOthersReportBtn.setTextColor(Color.parseColor("#218C19"));
            }
        }
    };

    /**
     * Counts the stored reports whose reportedKey equals this post's key and passes that count
     * plus one as a string. For example, two stored reports give "3", and none gives "1". Needs an
     * index on reportedKey to be filtered server-side.
     */
    private void CountReportOnThePost(String ReportText){

        ReportPrivatePostRef.orderByChild("reportedKey").equalTo(PostKey)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {


                        if(snapshot.exists()){

                            long countReports = snapshot.getChildrenCount();
                            countReports = countReports + 1;

                            // Narrows to int before formatting; counts above Integer.MAX_VALUE
                            // would wrap.
                            String countReportsStr = Integer.toString((int) countReports);

                            ReportFirebaseSaving(ReportText, countReportsStr);

                        } else {

                            String AllReport = "1";

                            ReportFirebaseSaving(ReportText, AllReport);

                        }

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        Toast.makeText(appContext, error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });

    }

    /**
     * Builds the report map and merges it into Reports/Posts/Private_Posts/<post key>___<reporter
     * id>. Because the key is fixed per reporter and post, a repeat report by the same user
     * updates that node instead of adding a new one. Failures are shown as a Toast.
     */
    private void ReportFirebaseSaving(String reportText, String AllReport){


        saveCurrentTime = getUTCTimeOnly();
        saveCurrentDate = getUTCDateOnly();
        saveCurrentDateMMM = getUTCDateOnlyMMM();
        String uniqueCodeS = PostKey + "___" + currentUserId;

        Calendar calForDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Epoch milliseconds, which are the same in any time zone; the UTC calendar does not
        // change this value.
        milliseconds = calForDate.getTimeInMillis();

        HashMap chatMap = new HashMap();
        chatMap.put("reporterUID", currentUserId);
        chatMap.put("reportTitle", reportText);
        chatMap.put("date", saveCurrentDateMMM);
        chatMap.put("time", saveCurrentTime);
        // The date field stores the English three-letter month form from getUTCDateOnlyMMM, not
        // the numeric one.
        chatMap.put("milliseconds", milliseconds);
        chatMap.put("reportedType", reportedPostType);
        chatMap.put("reportedKey", PostKey);
        chatMap.put("reportedUID", reportedUID);
        chatMap.put("uniqueCode", uniqueCodeS);
        chatMap.put("countReports", AllReport);
        chatMap.put("reportLanguage", reportLanguage);

        ReportPrivatePostRef.child(uniqueCodeS).updateChildren(chatMap).addOnCompleteListener( new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull Task task) {

                if (!task.isSuccessful()) {
                    Toast.makeText(appContext, String.valueOf(task.getException()), Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    /**
     * Current time as 24-hour HH:mm:ss in UTC; the English locale keeps the digits independent of
     * the device locale.
     */
    public static String getUTCTimeOnly() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    /**
     * Current UTC date with a numeric month, yyyy-MM-dd.
     */
    public static String getUTCDateOnly() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    /**
     * Current UTC date with the month as an English abbreviation, so the stored text does not
     * depend on the device language.
     */
    public static String getUTCDateOnlyMMM() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

}
