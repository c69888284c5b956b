/*
 * Shows a bottom sheet that lists localized reasons for reporting a user account, and writes the
 * chosen reason to Firebase Realtime Database under Reports/Accounts. onCreateView picks a
 * language prefix, loads resources named with that prefix and wires up the list. A tap on any row
 * other than position 7 closes the sheet and reports the English title at the same index. Position
 * 7 instead toggles a free-text field whose send button reports the typed text. Reporting takes
 * two steps: CountReportOnThePost reads the existing reports for the reported id once to get a
 * count, then ReportFirebaseSaving stores a record stamped in UTC.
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

public class ExampleBottomSheetDialogForReportPersonAccount  extends BottomSheetDialogFragment {

    private BottomSheetBehavior mBottomSheetBehavior;


    private ListView reportTitlesList;
    /**
     * Localized titles shown in the list; the adapter displays this array, so writing into it
     * changes the visible rows.
     */
    private String[] arrayList;
    /**
     * English titles read by position; it must list the same reasons in the same order as
     * arrayList, or a tap saves the wrong reason.
     */
    private String[] arrayListEnglish;
    private ArrayAdapter adapter;


    private String saveCurrentTime, saveCurrentDateMMM;
    private String saveCurrentDate;
    private long milliseconds;
    private String reportedUID;
    private String reportedType;

    private DatabaseReference ReportAccountsRef, UsersRef;
    private String currentUserId;
    private FirebaseAuth mAuth;

    private TextView topTitle, messageTitle, messageDetails, sendOthersReportBtn;
    private TextInputLayout textInputLayout;
    private TextInputEditText otherText;
    /**
     * Prefix for every resource lookup below; onCreateView may replace it with "en".
     */
    private String Lang = LocateUtils.getDeviceLanguage();
    private String reportLanguage;

    private ScrollView scrollView;
    private int scrollY0 = 0;
    /**
     * Application context for toasts raised in database callbacks, which can run after the sheet
     * has been dismissed.
     */
    private Context appContext;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bottom_sheet_layout_for_report_person_account,
                container, false);


        // fall back to English if the device language has no strings
        String languageToLoad  = Lang;
        // Looks up a string resource named exactly after the language code, for example "fr". A
        // result of 0 or an empty string means there are no resources for that prefix.
        int getId = getResources().getIdentifier(languageToLoad, "string", getContext().getPackageName());
        if(getId == 0 || TextUtils.isEmpty(getResources().getString(getId))) {
            Lang = "en";
        }


        appContext = getContext().getApplicationContext();
        mAuth = FirebaseAuth.getInstance();
        // Requires a signed-in user, because getCurrentUser returns null when nobody is signed in
        // and the call is made on it directly.
        currentUserId = mAuth.getCurrentUser().getUid();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The account being reported is whatever id is stored under "visit_user_id"; if that key
        // is absent, the literal "receiverUserId" is used as the id.
        reportedUID = settings.getString("visit_user_id", "receiverUserId");

        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        ReportAccountsRef = FirebaseDatabase.getInstance().getReference().child("Reports").child("Accounts");



        mBottomSheetBehavior = BottomSheetBehavior.from(v.findViewById(R.id.report_person_main_lay));
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);


        reportTitlesList = (ListView) v.findViewById(R.id.person_report_titles_list);
        topTitle = (TextView) v.findViewById(R.id.person_report_titles_list_top_title);
        messageTitle = (TextView) v.findViewById(R.id.person_report_report_titles_list_top_message_title);
        messageDetails = (TextView) v.findViewById(R.id.person_report_report_titles_list_top_message_detail);
        sendOthersReportBtn = (TextView) v.findViewById(R.id.send_others_person_report);
        textInputLayout = (TextInputLayout) v.findViewById(R.id.person_report_titles_other_lay);
        otherText = (TextInputEditText) v.findViewById(R.id.person_report_titles_other);
        sendOthersReportBtn.setEnabled(false);




        // Each name is Lang plus a suffix. getIdentifier returns 0 for a missing name and
        // getString(0) throws Resources.NotFoundException, so every suffix must exist for the
        // chosen prefix.
        topTitle.setText(  getResources().getString( getResources().getIdentifier(Lang+ "_person_report_titles_list_top_title", "string", getContext().getPackageName()) ) );
        messageTitle.setText(  getResources().getString( getResources().getIdentifier(Lang+ "_person_report_titles_list_top_message_title", "string", getContext().getPackageName()) ) );
        messageDetails.setText(  getResources().getString( getResources().getIdentifier(Lang+ "_person_report_titles_list_top_message_detail", "string", getContext().getPackageName()) ) );
        sendOthersReportBtn.setText(  getResources().getString( getResources().getIdentifier(Lang+ "_person_send_others_report", "string", getContext().getPackageName()) ) );




        arrayList = getResources().getStringArray(
                getResources().getIdentifier(Lang+ "_person_report_titles_list_all_titles", "array", getContext().getPackageName()));

        // English titles are the ones saved with the report, whatever the display language
        arrayListEnglish = getResources().getStringArray(
                getResources().getIdentifier("en" + "_person_report_titles_list_all_titles", "array", getContext().getPackageName()));


        // ArrayAdapter wraps the array with Arrays.asList, so the label swaps on row 7 only need
        // notifyDataSetChanged to show.
        adapter = new ArrayAdapter<String>(
                getContext(),
                R.layout.report_titles_layout,
                arrayList
        );

        reportTitlesList.setAdapter(adapter);


        scrollView = v.findViewById(R.id.person_report_main_scrollbar);
        // Keeps the scrollbar visible instead of letting it fade after scrolling.
        scrollView.setScrollbarFadingEnabled(false);

        // Installed before any tap, so the list scrolls inside the ScrollView from the start.
        SmoothScroolingMethod();


        reportTitlesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // report language = default locale
                reportLanguage= Locale.getDefault().toString()  ;


                // Every position except 7 is reported at once with its English title; for example,
                // tapping row 2 saves arrayListEnglish[2].
                if( i != 7) {

                    textInputLayout.setVisibility(View.GONE);
                    String reportTitle = arrayListEnglish[i];

                    // Dismissing before the query is safe here because both callbacks show toasts
                    // through appContext rather than the fragment.
                    dismiss();

                    CountReportOnThePost(reportTitle);


                }
                else{

                    // A second tap on row 7 while the field is open closes it: the row label
                    // returns to the "Others" text and the button is hidden again.
                    if (textInputLayout.getVisibility() == View.VISIBLE) {


                        String mString =  getResources().getString( getResources().getIdentifier(Lang  + "_person_report_Others", "string", getContext().getPackageName()) );
                        arrayList[i] = String.valueOf(mString);
                        adapter.notifyDataSetChanged();


                        textInputLayout.setVisibility(View.GONE);


                        // restore the list's touch handling
                        SmoothScroolingMethod();
                        sendOthersReportBtn.setVisibility(View.GONE);

                    }
                    else{


                        // On the first tap the row label becomes the cancel text, so the same row
                        // closes the field on the next tap.
                        String mString =  getResources().getString( getResources().getIdentifier(Lang   + "_person_report_Others_cancel", "string", getContext().getPackageName()) );
                        arrayList[i] = String.valueOf(mString);
                        adapter.notifyDataSetChanged();


                        textInputLayout.setVisibility(View.VISIBLE);

                        // stop the list from intercepting touches while the text field is shown
                        reportTitlesList.setOnTouchListener(null);


                        // The watcher enables the send button only while the field holds non-blank
                        // text, starting from the disabled state set in onCreateView.
                        otherText.addTextChangedListener(otherTextWatcher);




                        sendOthersReportBtn.setVisibility(View.VISIBLE);
                        sendOthersReportBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {


                                // The text is saved as typed, surrounding spaces included; the
                                // trim in the watcher only decides whether sending is allowed.
                                String reportTitle = otherText.getText().toString();

                                dismiss();

                                CountReportOnThePost(reportTitle);


                            }
                        });



                    }



                }

            }
        });

        return v;
    }

         /**
          * Keeps ancestors from stealing the list's vertical drags. On ACTION_DOWN it asks the
          * parent to stop intercepting, and that request passes up every ancestor, including the
          * ScrollView. On ACTION_UP interception is allowed again.
          */
         private void SmoothScroolingMethod(){

                reportTitlesList.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getAction();
                        switch (action) {
                            case MotionEvent.ACTION_DOWN:
                                v.getParent().requestDisallowInterceptTouchEvent(true);
                                break;
                            case MotionEvent.ACTION_UP:
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                                break;
                        }
                        // Returning true consumes the event, so it is passed to the list's own
                        // handler by hand; without this the list would neither scroll nor report
                        // item clicks.
                        v.onTouchEvent(event);
                        return true;
                    }
                });

         }


    /**
     * Counts the reports already stored for reportedUID with a one-time read, then saves the new
     * one with that count plus one. For example, three matching children give "4", and no match
     * gives "1".
     */
    private void CountReportOnThePost(String reportTitle) {
        ReportAccountsRef
                .orderByChild("reportedUID")
                .equalTo(reportedUID)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if(dataSnapshot.exists()){
                            // getChildrenCount returns a long; it is narrowed to int and stored as
                            // a string.
                            int countPosts = (int) (dataSnapshot.getChildrenCount() +1);
                            String countReports = Integer.toString(countPosts);
                            ReportFirebaseSaving(reportTitle, countReports);
                        }
                        else {

                            ReportFirebaseSaving(reportTitle, "1");
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // On a read failure nothing is saved; only the error message is shown.
                        Toast.makeText(appContext, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }


    /**
     * Builds the record and merges it into the node keyed by uniqueCode. With time m, reported id
     * A and reporter B, the key is m___A___B and uniqueCode2 is A___B. uniqueCode2 is the same for
     * every report B makes about A, while the key changes each millisecond.
     */
    private void ReportFirebaseSaving(String reportTitle, String countReports) {
        saveCurrentTime = getUTCTimeOnly();
        saveCurrentDate = getUTCDateOnly();
        saveCurrentDateMMM = getUTCDateOnlyMMM();


            reportedType = "account";

            // Epoch milliseconds do not depend on the Calendar's time zone; the UTC zone here has
            // no effect on the value.
            milliseconds = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();


        String uniqueCode = milliseconds +"___"+reportedUID+"___"+currentUserId;
        String uniqueCode2 = reportedUID+"___"+currentUserId;


        HashMap<String, Object> ReportMap = new HashMap<>();
        ReportMap.put("reporterUID", currentUserId);
        ReportMap.put("reportTitle", reportTitle);
        // Only the form with the three-letter English month is stored; saveCurrentDate is computed
        // but not put in the map.
        ReportMap.put("date", saveCurrentDateMMM);
        ReportMap.put("time", saveCurrentTime);
        ReportMap.put("milliseconds", milliseconds);
        ReportMap.put("reportedType", reportedType);
        ReportMap.put("reportedUID", reportedUID);
        ReportMap.put("uniqueCode", uniqueCode);
        ReportMap.put("uniqueCode2", uniqueCode2);
        ReportMap.put("countReports", countReports);
        ReportMap.put("reportLanguage", reportLanguage);




        // updateChildren merges these fields into any existing data at the key rather than
        // replacing the node.
        ReportAccountsRef.child(uniqueCode).updateChildren(ReportMap)
                .addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(@NonNull Task task) {
                        // A successful write shows nothing; only a failure shows its exception
                        // text.
                        if (!task.isSuccessful()) {
                            Toast.makeText(appContext, String.valueOf(task.getException()), Toast.LENGTH_LONG).show();
                        }
                    }
                });

    }


    /**
     * Each helper creates its own SimpleDateFormat, because instances are not thread-safe.
     * Locale.ENGLISH and UTC give the same digits and month names on every device, whatever its
     * locale or zone.
     */
    public static String getUTCTimeOnly() {

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String times = sdf.format(new Date());

        return times;
    }
    public static String getUTCDateOnly() {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = sdf.format(new Date());

        return date;
    }

    public static String getUTCDateOnlyMMM() {

        // MMM writes the month as a three-letter English abbreviation between the year and the
        // day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = sdf.format(new Date());

        return date;
    }




    /**
     * Both callbacks apply the same rule. beforeTextChanged still sees the old text, so the state
     * after each edit is decided by onTextChanged, which sees the new text. Text that is empty
     * after trimming disables the send button and sets its grey color; any other text enables it
     * and sets the green color.
     */
    private final TextWatcher otherTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (!otherText.getText().toString().trim().isEmpty()) {
                sendOthersReportBtn.setEnabled(true);
                sendOthersReportBtn.setTextColor(Color.parseColor("#218C19"));
            } else {
                sendOthersReportBtn.setEnabled(false);
                sendOthersReportBtn.setTextColor(Color.parseColor("#bfbfbf"));
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (!otherText.getText().toString().trim().isEmpty()) {
                sendOthersReportBtn.setEnabled(true);
                sendOthersReportBtn.setTextColor(Color.parseColor("#218C19"));
            } else {
                sendOthersReportBtn.setEnabled(false);
                sendOthersReportBtn.setTextColor(Color.parseColor("#bfbfbf"));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };



}
