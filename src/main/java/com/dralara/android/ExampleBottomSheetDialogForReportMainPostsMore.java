/*
 * Shows a bottom sheet that lists localized reasons for reporting a post, and writes the chosen
 * report to Firebase Realtime Database under Reports/Posts/Main_Posts. onCreateView reads the post
 * key from default shared preferences and starts an asynchronous read of the post's author uid and
 * type. It then builds the list from string resources picked by the device language, falling back
 * to English. Tapping a fixed reason stores its English title, while the seventh row toggles a
 * free-text field whose send button follows the typed text. Each report first counts the existing
 * reports for the same post key, then writes one record keyed by post key and reporter uid.
 */
package com.dralara.android;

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
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.dralara.android.Utils.LocateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class ExampleBottomSheetDialogForReportMainPostsMore extends BottomSheetDialogFragment {

    private BottomSheetBehavior mBottomSheetBehavior;
    private TextView topTitle, messageTitle, messageDetails, sendOthersReportBtn;
    /**
     * reportedUID and reportedPostType are set only by the postDetails callback and stay null
     * until it returns; reportLanguage is reset on every list tap.
     */
    private String saveCurrentTime, saveCurrentDateMMM, saveCurrentDate, reportedUID,currentUserId,PostKeyCurrent,reportedPostType,reportLanguage;
    private DatabaseReference UsersRef, PostsRef,ReportMainPostRef;
    private ListView reportTitlesList;
    private FirebaseAuth mAuth;
    /**
     * arrayList holds the labels shown, and its Others row is rewritten in place; arrayListEnglish
     * is read at the same position, so the stored title is the English one whatever the display
     * language.
     */
    private String[] arrayList,arrayListEnglish;
    private ArrayAdapter adapter;
    /**
     * Replaced by "en" in onCreateView when no usable marker string named after the language
     * exists, because every later resource lookup prefixes this value.
     */
    private String Lang = LocateUtils.getDeviceLanguage();
    private ScrollView scrollView;
    private int scrollY0=0;
    private TextInputEditText otherText;
    private TextInputLayout textInputLayout;
    private long milliseconds;


    @Nullable
    @Override
    public View onCreateView(final @NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.bottom_sheet_layout_for_report_main_posts_list, viewGroup, false);

        // A string resource named exactly after the language code acts as a marker: if it is
        // missing (identifier 0) or empty, for example for "fr", all lookups below use the "en_"
        // resources instead.
        if (getResources().getIdentifier(Lang, "string", getContext().getPackageName()) == 0 || TextUtils.isEmpty(getResources().getString(getResources().getIdentifier(Lang, "string", getContext().getPackageName())))) {
            Lang = "en";
        }

        mAuth = FirebaseAuth.getInstance();
        // Requires a signed-in user; getCurrentUser() is dereferenced directly.
        currentUserId = mAuth.getCurrentUser().getUid();
        UsersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        PostsRef = FirebaseDatabase.getInstance().getReference().child("Posts");
        ReportMainPostRef = FirebaseDatabase.getInstance().getReference().child("Reports").child("Posts").child("Main_Posts");

        // The default passed is the field's current value, which is still null here, so a missing
        // "morePostKey" preference leaves the key null.
        PostKeyCurrent =PreferenceManager.getDefaultSharedPreferences(getContext()).getString("morePostKey",PostKeyCurrent);
        // Asynchronous: the uid and type arrive later through the listener, not before the views
        // below are built.
        postDetails();

        mBottomSheetBehavior = BottomSheetBehavior.from(view.findViewById(R.id.report_main_lay));
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        reportTitlesList = view.findViewById(R.id.report_titles_list);
        topTitle = view.findViewById(R.id.report_titles_list_top_title);
        messageTitle = view.findViewById(R.id.report_report_titles_list_top_message_title);
        messageDetails = view.findViewById(R.id.report_report_titles_list_top_message_detail);
        sendOthersReportBtn = view.findViewById(R.id.send_others_report);
        textInputLayout = view.findViewById(R.id.report_titles_other_lay);
        otherText = view.findViewById(R.id.report_titles_other);
        // Starts disabled; textWatcher0 enables it once the Others field holds non-blank text.
        sendOthersReportBtn.setEnabled(false);

        topTitle.setText(getResources().getString(
                getResources().getIdentifier(Lang + "_report_titles_list_top_title", "string", getContext().getPackageName())
        ));
        messageTitle.setText(getResources().getString(
                getResources().getIdentifier(Lang + "_report_titles_list_top_message_title", "string", getContext().getPackageName())
        ));
        messageDetails.setText(getResources().getString(
                getResources().getIdentifier(Lang + "_report_titles_list_top_message_detail", "string", getContext().getPackageName())
        ));
        sendOthersReportBtn.setText(getResources().getString(
                getResources().getIdentifier(Lang + "_send_others_report", "string", getContext().getPackageName())
        ));

        // Both arrays come from the same resource name pattern, so they are expected to have the
        // same length and order.
        arrayList = getResources().getStringArray(getResources().getIdentifier(
                Lang + "_report_titles_list_all_titles", "array", getContext().getPackageName()));
        arrayListEnglish = getResources().getStringArray(getResources().getIdentifier(
                "en" + "_report_titles_list_all_titles", "array", getContext().getPackageName()));

        // The adapter shows arrayList itself, so assigning into arrayList and then calling
        // notifyDataSetChanged updates the visible row.
        adapter = new ArrayAdapter<>(getContext(), R.layout.report_titles_layout, arrayList);
        reportTitlesList.setAdapter(adapter);

        scrollView = view.findViewById(R.id.report_main_scrollbar);
        scrollView.setScrollbarFadingEnabled(false);
        // Installs the touch listener that lets the list scroll inside the outer ScrollView.
        SmoothScroolingMethod();

          reportTitlesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
              @Override
              public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                  // Stored with the report as the device locale string, for example "en_US",
                  // independent of the UI language chosen above.
                  reportLanguage = Locale.getDefault().toString();

                  // Item 6 is "Others": it toggles a free-text input instead of reporting directly
                  if (position != 6) {

                      textInputLayout.setVisibility(View.GONE);
                      // The English title at the same index is what gets saved, not the localized
                      // label.
                      String reportTitle = arrayListEnglish[position];
                      // The sheet closes before the asynchronous count and write; those still use
                      // this fragment's fields.
                      dismiss();
                      CountReportOnThePost(reportTitle);

                  } else if (textInputLayout.getVisibility() == View.VISIBLE) {
                      // Second tap on Others while the field is open: the label goes back to its
                      // closed text, the field and button are hidden, and the scroll touch
                      // handling is restored.
                      String value = getResources().getString(
                              getResources().getIdentifier(Lang + "_report_Others2", "string", getContext().getPackageName())
                      );
                      arrayList[position] = String.valueOf(value);
                      adapter.notifyDataSetChanged();

                      textInputLayout.setVisibility(View.GONE);
                      SmoothScroolingMethod();
                      sendOthersReportBtn.setVisibility(View.GONE);
                  } else {
                      // First tap on Others: the label changes to its cancel text and the
                      // free-text field and send button appear.
                      String value = getResources().getString(
                              getResources().getIdentifier(Lang + "_report_Others_cancel", "string", getContext().getPackageName())
                      );
                      arrayList[position] = String.valueOf(value);
                      adapter.notifyDataSetChanged();
                      textInputLayout.setVisibility(View.VISIBLE);
                      // While the text field is open, the list falls back to its default touch
                      // handling.
                      reportTitlesList.setOnTouchListener(null);
                      otherText.addTextChangedListener(textWatcher0);
                      sendOthersReportBtn.setVisibility(View.VISIBLE);
                      // Reassigned on each opening, replacing any earlier click listener.
                      sendOthersReportBtn.setOnClickListener(new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                              // The typed text is saved as the title exactly as entered, without
                              // trimming.
                              String reportTitle = otherText.getText().toString();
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
        // One-time read of the post node; when it exists, both "uid" and "type" children must be
        // present, because getValue() is dereferenced without a check.
        PostsRef.child(PostKeyCurrent).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    reportedUID = dataSnapshot.child("uid").getValue().toString();
                    reportedPostType = dataSnapshot.child("type").getValue().toString();
                }
            }

            // On a cancelled read nothing is set, so the report is later saved with null uid and
            // type.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    // Keeps the parent from intercepting touches while the list is being scrolled
    private void SmoothScroolingMethod() {
        // While a finger is down on the list, the parent ScrollView is told not to steal the
        // gesture, and ACTION_UP gives control back.
        reportTitlesList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Passes the event to the list's own handling and returns true, so this listener
                // consumes every touch.
                v.onTouchEvent(event);
                return true;
            }
        });
    }

    private void CountReportOnThePost(String reportTitle) {
        // Matches every stored report whose reportedKey equals this post's key, whoever reported
        // it.
        Query query = ReportMainPostRef.orderByChild("reportedKey").equalTo(PostKeyCurrent);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // The new count is existing matches plus one: three stored reports give "4". A
                    // node earlier written by this same user is included in the count and then
                    // overwritten.
                    long reports = dataSnapshot.getChildrenCount();
                    String countReports = Integer.toString((int) reports + 1);
                    ReportFirebaseSaving(reportTitle,countReports);
                } else {
                    // First report for this post.
                    ReportFirebaseSaving(reportTitle,"1");
                }
            }

            // On failure no report is written.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }

        });
    }

    private void ReportFirebaseSaving(String reportTitle,String countReports) {

        saveCurrentTime = getUTCTimeOnly();
        saveCurrentDate = getUTCDateOnly();
        saveCurrentDateMMM = getUTCDateOnlyMMM();
        // Joins post key and reporter uid, for example "p1___u1", so one user has at most one
        // report node per post.
        String uniqueCode = PostKeyCurrent + "___" + currentUserId;
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Epoch milliseconds; the UTC calendar does not change this value, only field-based reads.
        milliseconds = calendar.getTimeInMillis();

        HashMap<String, Object> postsMap3 = new HashMap<>();
        postsMap3.put("reporterUID", currentUserId);
        postsMap3.put("reportTitle", reportTitle);
        postsMap3.put("date", saveCurrentDateMMM);
        postsMap3.put("time", saveCurrentTime);
        postsMap3.put("milliseconds", milliseconds);
        postsMap3.put("reportedType",reportedPostType);
        postsMap3.put("reportedKey", PostKeyCurrent);
        postsMap3.put("reportedUID",reportedUID);
        postsMap3.put("uniqueCode",uniqueCode);
        postsMap3.put("countReports", countReports);
        postsMap3.put("reportLanguage", reportLanguage);

        // updateChildren merges into any existing node under uniqueCode, so a repeated report
        // replaces the listed fields in place.
        ReportMainPostRef.child(uniqueCode).updateChildren(postsMap3).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull Task task) {
                task.isSuccessful();
            }
        });
    }

    /**
     * Both callbacks apply the same rule: green and enabled for non-blank text, grey and disabled
     * otherwise.
     */
    private final TextWatcher textWatcher0 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Here the field still holds the text from before the edit.
            if (!otherText.getText().toString().trim().isEmpty()) {
                sendOthersReportBtn.setEnabled(true);
                sendOthersReportBtn.setTextColor(Color.parseColor("#218C19"));
            } else {
                sendOthersReportBtn.setEnabled(false);
                sendOthersReportBtn.setTextColor(Color.parseColor("#bfbfbf"));
            }

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs after the change is applied, so this check sets the final button state for each
            // edit.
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

    /**
     * 24-hour UTC clock time with seconds, for example "14:05:09".
     */
    public static String getUTCTimeOnly() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(new Date());
    }

    /**
     * UTC date in numeric year-month-day form; ReportFirebaseSaving computes it but puts only the
     * MMM form in the record.
     */
    public static String getUTCDateOnly() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(new Date());
    }
    /**
     * Same UTC date with the month as an English abbreviation such as "Mar", fixed by
     * Locale.ENGLISH; this is the form stored as "date".
     */
    public static String getUTCDateOnlyMMM() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MMM-dd", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(new Date());
    }
}
