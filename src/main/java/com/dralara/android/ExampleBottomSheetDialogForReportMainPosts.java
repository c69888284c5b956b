/*
 * Shows a bottom sheet of report reasons for one post and writes the chosen reason to Firebase
 * under Reports/Posts/Main_Posts. onCreateView settles the UI language, reads the post key from
 * shared preferences and starts loading the post's owner and type. It then fills the localized
 * labels and list. A tap on any row but index 6 closes the sheet and sends that row's English
 * title. Index 6 toggles a free-text field whose send button is gated by a TextWatcher. Each send
 * first counts the existing reports for the post, then merges one record keyed by post and
 * reporter.
 */
package com.dralara.android;

import android.content.Context;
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

public class ExampleBottomSheetDialogForReportMainPosts extends BottomSheetDialogFragment {

    /**
     * Titles shown in the list, in the resolved UI language. The entry at index 6 is overwritten
     * in place when the free-text panel opens or closes.
     */
    private String[] arrayList;
    /**
     * English titles, aligned index for index with arrayList, so the saved reportTitle is English
     * whatever language the list shows. Both arrays need the same order and length.
     */
    private String[] arrayListEnglish;
    private ArrayAdapter adapter;

    private BottomSheetBehavior mBottomSheetBehavior;
    private ListView reportTitlesList;
    private TextView topTitle;
    private TextView messageTitle;

    private TextView messageDetails;

    private TextInputLayout textInputLayout;
    private TextInputEditText otherText;
    private TextView sendOthersReportBtn;

    private FirebaseAuth mAuth;
    private String currentUserId;
    private DatabaseReference UsersRef, PostsRef, ReportMainPostRef;
    private String saveCurrentTime,saveCurrentDate, saveCurrentDateMMM, reportedPostType, reportedUID, reportLanguage;
    /**
     * Key of the post being reported, read from default shared preferences under "key". The
     * fallback passed to that read is this field itself, which is still null at that point.
     */
    private String PostKey;

    /**
     * Prefix for resource names such as Lang + "_send_others_report". onCreateView resets it to
     * "en" when no matching resource exists.
     */
    private String Lang = LocateUtils.getDeviceLanguage();
    private ScrollView scrollView;
    private int scrollY = 0;
    private long milliseconds;
    /**
     * Application context for Toasts raised in database callbacks, which run after dismiss() has
     * already closed the sheet.
     */
    private Context appContext;



    public ExampleBottomSheetDialogForReportMainPosts() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_layout_for_report_main_posts_list, container, false);

        // Checks for a string resource named exactly after the device language. With "fr" and no
        // non-empty resource named "fr", Lang becomes "en", so later lookups use names like
        // "en_report_titles_list_top_title".
        int langResId = getResources().getIdentifier(Lang, "string", getContext().getPackageName());
        String resourceId = langResId == 0 ? "" : getResources().getString(langResId);

        if (TextUtils.isEmpty(resourceId)) {
            Lang = "en";
        }

        appContext = getContext().getApplicationContext();
        mAuth = FirebaseAuth.getInstance();
        // getCurrentUser() is dereferenced directly, so the sheet needs a signed-in user.
        currentUserId = mAuth.getCurrentUser().getUid();


         UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");
         PostsRef = FirebaseDatabase.getInstance().getReference().child("Posts");
         ReportMainPostRef = FirebaseDatabase.getInstance().getReference().child("Reports").child("Posts").child("Main_Posts");

        // PostKey must be set here, before postDetails, which uses it as a child path.
        PostKey = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("key", PostKey);

        // Starts an asynchronous read. reportedUID and reportedPostType are only set once it
        // returns, so a report saved sooner carries whatever those fields hold at that moment.
        postDetails();



        mBottomSheetBehavior = BottomSheetBehavior.from(view.findViewById(R.id.report_main_lay));
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        reportTitlesList = (ListView) view.findViewById(R.id.report_titles_list);
        topTitle = (TextView) view.findViewById(R.id.report_titles_list_top_title);
        messageTitle = (TextView) view.findViewById(R.id.report_report_titles_list_top_message_title);
        messageDetails = (TextView) view.findViewById(R.id.report_report_titles_list_top_message_detail);



        sendOthersReportBtn = (TextView) view.findViewById(R.id.send_others_report);
        textInputLayout = (TextInputLayout) view.findViewById(R.id.report_titles_other_lay);
        otherText = (TextInputEditText) view.findViewById(R.id.report_titles_other);



        //Disable button in case of empty input field
        sendOthersReportBtn.setEnabled(false);



        // Each label id comes from Lang plus a fixed suffix. Resources.getString throws for id 0,
        // so these names must exist for every language that passes the check above.
        topTitle.setText(getResources().getString(getResources().getIdentifier(Lang +"_report_titles_list_top_title", "string", getContext().getPackageName())));
        messageTitle.setText(getResources().getString(getResources().getIdentifier(Lang +"_report_titles_list_top_message_title", "string", getContext().getPackageName())));
        messageDetails.setText(getResources().getString(getResources().getIdentifier(Lang +"_report_titles_list_top_message_detail", "string", getContext().getPackageName())));


        sendOthersReportBtn.setText(getResources().getString(getResources().getIdentifier(Lang +"_send_others_report", "string", getContext().getPackageName())));

        arrayList = getResources().getStringArray(getResources().getIdentifier(Lang + "_report_titles_list_all_titles", "array", getContext().getPackageName()));
        arrayListEnglish = getResources().getStringArray(getResources().getIdentifier("en_report_titles_list_all_titles", "array", getContext().getPackageName()));

        // The adapter is built on the same array object, so writing arrayList[6] and calling
        // notifyDataSetChanged relabels that row.
        adapter = new ArrayAdapter(getContext(), R.layout.report_titles_layout, arrayList);

        reportTitlesList.setAdapter(adapter);

        scrollView = (ScrollView) view.findViewById(R.id.report_main_scrollbar);
        scrollView.setScrollbarFadingEnabled(false);

        // Lets the list scroll inside the ScrollView while this touch listener is installed.
        SmoothScroolingMethod();


        reportTitlesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                reportLanguage = Locale.getDefault().toString();


                    // Index 6 toggles the free-text panel. Any other row submits at once using the
                    // English title at the same index.
                    if(position != 6){

                        textInputLayout.setVisibility(View.GONE);

                        String reportTitle =  arrayListEnglish[position];

                        // The sheet closes before the count query runs. The callbacks therefore
                        // use appContext, not the fragment's context.
                        dismiss();
                        CountReportOnThePost(reportTitle);


                    } else if(textInputLayout.getVisibility() == View.VISIBLE){

                        // The panel is open, so this tap closes it. It restores the row label,
                        // hides the input and send button, and reinstalls the list's touch
                        // handling.
                        String resourceId = getResources().getString(getResources().getIdentifier(Lang +"_report_Others2", "string", getContext().getPackageName()));
                        arrayList[position] = String.valueOf(resourceId);
                        adapter.notifyDataSetChanged();

                        textInputLayout.setVisibility(View.GONE);

                        SmoothScroolingMethod();

                        sendOthersReportBtn.setVisibility(View.GONE);

                    } else {

                        // The panel is closed, so this tap opens it and relabels the row with the
                        // cancel text.
                        String resourceId = getResources().getString(getResources().getIdentifier(Lang +"_report_Others_cancel", "string", getContext().getPackageName()));
                        arrayList[position] = String.valueOf(resourceId);
                        adapter.notifyDataSetChanged();

                        textInputLayout.setVisibility(View.VISIBLE);

                        // With the list's touch listener removed, the enclosing ScrollView
                        // receives drags while the text field is shown.
                        reportTitlesList.setOnTouchListener(null);

                        otherText.addTextChangedListener(textWatcher0);


                        sendOthersReportBtn.setVisibility(View.VISIBLE);

                        // Each opening sets a fresh click listener, which replaces the previous
                        // one. It sends the typed text as entered, without trimming.
                        sendOthersReportBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String reportTitle =  otherText.getText().toString();

                                dismiss();
                                CountReportOnThePost(reportTitle);
                            }
                        });



                    }

            }
        });

        return view;
    }

    private void postDetails() {

        // One-time read. If the post is missing, the two fields keep their earlier values. If it
        // exists, both "uid" and "type" must be present, since getValue() is dereferenced.
        PostsRef.child(PostKey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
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
     * Installs a touch listener on the report list. It stops the parent ScrollView from stealing
     * gestures from the nested ListView.
     */
    private void SmoothScroolingMethod() {

        reportTitlesList.setOnTouchListener(new View.OnTouchListener() {
            // Setting on Touch Listener for handling the touch inside ScrollView
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // On finger down, the parent is asked not to intercept, so vertical drags
                        // scroll the list, not the sheet.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // On finger up, interception is allowed again for later gestures outside
                        // the list.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // The event goes to the list's own handler, and returning true marks it consumed.
                // Other actions such as ACTION_MOVE fall through to here as well.
                v.onTouchEvent(event); return true;

            }

        });

    }

    /**
     * Counts the existing report records for this post, then saves one more record carrying that
     * count plus one.
     */
    private void CountReportOnThePost(String reportTitle) {

        ReportMainPostRef.orderByChild("reportedKey").equalTo(PostKey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if(dataSnapshot.exists()){

                    // For example, 3 matching records give countReports "4". A record already
                    // written by this user for the post is among those counted.
                    int CountReports = (int) dataSnapshot.getChildrenCount();
                    int myInt = CountReports + 1;
                    String countReports = Integer.toString(myInt);


                    ReportFirebaseSaving(reportTitle, countReports);

                }else{

                    // No matching records, so this report is the first.
                    String countReports = "1";

                    ReportFirebaseSaving(reportTitle, countReports);

                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

                // A failed query shows the error and saves nothing.
                Toast.makeText(appContext, databaseError.getMessage(), Toast.LENGTH_LONG).show();

            }
        });
    }


    /**
     * Builds the report record and merges it into the child named by uniqueCode.
     */
    private void ReportFirebaseSaving(String reportTitle, String countReports) {

        saveCurrentTime = getUTCTimeOnly();

        saveCurrentDate = getUTCDateOnly();

        saveCurrentDateMMM = getUTCDateOnlyMMM();


        // With PostKey "abc" and user "u1", this gives "abc___u1". The result is one record per
        // reporter per post.
        String uniqueCode = PostKey +"___"+currentUserId;


        // getTimeInMillis is epoch milliseconds, so the time zone given here does not change the
        // value.
        milliseconds = Calendar.getInstance(TimeZone.getTimeZone("GMT+0")).getTimeInMillis();



        HashMap reportingMap = new HashMap();

        reportingMap.put("reporterUID", currentUserId);
        reportingMap.put("reportTitle", reportTitle);
        reportingMap.put("date", saveCurrentDateMMM);
        reportingMap.put("time", saveCurrentTime);
        reportingMap.put("milliseconds", milliseconds);
        reportingMap.put("reportedType", reportedPostType);
        reportingMap.put("reportedKey", PostKey);
        reportingMap.put("reportedUID", reportedUID);
        reportingMap.put("uniqueCode", uniqueCode);
        reportingMap.put("countReports", countReports);
        reportingMap.put("reportLanguage", reportLanguage);



        // updateChildren merges into any existing record, so a second report by the same user
        // overwrites the fields of the first. Only failures are surfaced, as a Toast.
        ReportMainPostRef.child(uniqueCode).updateChildren(reportingMap).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {

                if (!task.isSuccessful()) {
                    Toast.makeText(appContext, String.valueOf(task.getException()), Toast.LENGTH_LONG).show();
                }

            }

        });
    }

    /**
     * Enables the send button and switches its colour according to whether the free-text field
     * holds non-blank text.
     */
    private final TextWatcher textWatcher0 = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            // This reads the field, not the callback arguments. In beforeTextChanged that is the
            // text before the edit, so the check in onTextChanged, which sees the new text,
            // decides the final state.
            String photo =  (otherText.getText().toString().trim());

            if(!photo.isEmpty()){

                sendOthersReportBtn.setEnabled(true);
                sendOthersReportBtn.setTextColor(Color.parseColor("#218C19"));

            } else {

                sendOthersReportBtn.setEnabled(false);
                sendOthersReportBtn.setTextColor(Color.parseColor("#bfbfbf"));

            }
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Whitespace-only input counts as empty, so the button stays disabled until a visible
            // character is typed.
            String photo =  (otherText.getText().toString().trim());

            if(!photo.isEmpty()){

                sendOthersReportBtn.setEnabled(true);
                sendOthersReportBtn.setTextColor(Color.parseColor("#218C19"));

            } else {

                sendOthersReportBtn.setEnabled(false);
                sendOthersReportBtn.setTextColor(Color.parseColor("#bfbfbf"));

            }
        }

        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * Current time of day as a 24-hour clock in UTC, for example "14:05:09". A new formatter is
     * built on each call.
     */
    public static String getUTCTimeOnly(){

        SimpleDateFormat destFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        destFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return destFormat.format(new Date());

    }

    /**
     * Current UTC date with a numeric month, as year-month-day.
     */
    public static String getUTCDateOnly(){

        SimpleDateFormat destFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        destFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return destFormat.format(new Date());

    }

    /**
     * Current UTC date with the month as a three-letter English abbreviation. Locale.ENGLISH fixes
     * that abbreviation whatever the device locale. This form is the one stored as "date".
     */
    public static String getUTCDateOnlyMMM(){

        SimpleDateFormat destFormat = new SimpleDateFormat("yyyy-MMM-dd", Locale.ENGLISH);
        destFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return destFormat.format(new Date());

    }


}
