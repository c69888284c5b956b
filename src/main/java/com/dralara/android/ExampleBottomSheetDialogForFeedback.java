/*
 * Shows a bottom sheet where a signed-in user picks a rating from one to five and writes a text,
 * then stores both with UTC timestamps under Reviews/Feedback in the Firebase Realtime Database.
 * onCreateView wires everything: the star images update the shared rank field, a text watcher
 * shows the send button only when text and a rank are both present, and the emoji and keyboard
 * buttons swap the input mode. Pressing send runs ValidatePostInfo, which shows a progress dialog
 * and then writes the record. The write's completion either moves the host to SettingsHelpActivity
 * or dismisses the dialog, and toasts the outcome in both cases. Every localized text is looked up
 * by a resource name built from the Lang prefix.
 */
package com.dralara.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.dralara.android.Utils.LocateUtils;
import com.vanniktech.emoji.EmojiPopup;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The host context must implement BottomSheetListener, which onAttach checks before any view is
 * created.
 */
public class ExampleBottomSheetDialogForFeedback extends BottomSheetDialogFragment {
    Context context;
    private BottomSheetListener mListener;
    /**
     * Each rating position has an On and an Off image; the listeners change only the visibility of
     * the On images, so those alone show how many positions are lit.
     */
    private ImageView feedbackRank1On,feedbackRank1Off,
            feedbackRank2On, feedbackRank2Off,
            feedbackRank3On, feedbackRank3Off,
            feedbackRank4On, feedbackRank4Off,
            feedbackRank5On, feedbackRank5Off,
            feedbackSendBtn;
    private EditText feedbackDescription;
    // Firebase
    private FirebaseAuth mAuth;
    private DatabaseReference UserRef, ReviewRef;
    private String currentUserId;
    /**
     * The chosen rating as a string from "0" to "5", stored as text in the record; "0" means none
     * is chosen and keeps the send button from being revealed.
     */
    private String rank="0";
    private String saveCurrentDate;
    private String saveCurrentDateMMM;
    private String saveCurrentTime;
    private String postRandomName;
    /**
     * Fourteen-digit UTC stamp of the form yyyyMMddHHmmss, so sorting it as text sorts it by time;
     * it is also the first half of the record key.
     */
    private String order;
    /**
     * Epoch milliseconds; the UTC calendar does not change this count, only how it would be split
     * into fields.
     */
    private Long milliseconds;
    private String Description;
    private ImageButton emojiBtn,keyboardBtn;
    /**
     * Kept in a field so the failure path and onDestroy can dismiss it after ShowPostingDialog
     * returns.
     */
    private AlertDialog feedbackLoadingDialog;
    /**
     * Initialised from the device language when the fragment is built, then possibly replaced with
     * "en" in onCreateView before any text lookup.
     */
    private String Lang = LocateUtils.getDeviceLanguage();
    /**
     * Set by ShowPostingDialog and written by the save callback, so the callback relies on the
     * dialog being built first, which ValidatePostInfo ensures by calling ShowPostingDialog before
     * saving.
     */
    private TextView topTitle,subTitle1,textLoadingBar1;


    /**
     * Inflates the sheet, settles the language, reads the signed-in user and attaches all
     * listeners; nothing is sent until the send button is pressed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bottom_sheet_layout_for_feedback, container, false);

        //Set the language, falling back to English
        String localeNameResource = Lang;
        // Every later text lookup builds its resource name as Lang plus a suffix, so Lang must be
        // a prefix for which all those keys exist. When the entry named after the device language
        // is missing or empty, the English set is used instead.
        if (getResources().getIdentifier(localeNameResource, "string", getContext().getPackageName()) == 0 || TextUtils.isEmpty(getResources().getString(getResources().getIdentifier(localeNameResource, "string", getContext().getPackageName())))) {
            Lang = "en";
        }

        // The send's completion can arrive after the sheet is dismissed, so it shows its texts
        // through the application.
        context = getContext().getApplicationContext();
        mAuth = FirebaseAuth.getInstance();
        // A signed-in user is a precondition here, since the uid is read from getCurrentUser()
        // without a check.
        currentUserId = mAuth.getCurrentUser().getUid();
        UserRef = FirebaseDatabase.getInstance().getReference().child("Users");
        // Feedback records are written below this node, under its Feedback child.
        ReviewRef = FirebaseDatabase.getInstance().getReference().child("Reviews");


        feedbackDescription=(EditText)v.findViewById(R.id.feedback_description);
        feedbackSendBtn=(ImageView)v.findViewById(R.id.feedback_send_button);
        topTitle = (TextView) v.findViewById(R.id.bottom_sheet_feedback_title_txt);
        subTitle1 = (TextView) v.findViewById(R.id.bottom_sheet_feedback_sub_title_txt1);

        // Both titles use the Lang prefix settled above, for example "en_feedback_top_name" after
        // the English fallback.
        topTitle.setText(getResources().getString(getResources().getIdentifier(Lang + "_feedback_top_name", "string", getContext().getPackageName())));
        subTitle1.setText(getResources().getString(getResources().getIdentifier(Lang + "_bottom_sheet_feedback_sub_title_txt1", "string", getContext().getPackageName())));

        emojiBtn=(ImageButton) v.findViewById(R.id.feedback_emoji_button);
        keyboardBtn=(ImageButton) v.findViewById(R.id.feedback_keyboard_button);


        //Emoji Settings
        final EmojiPopup popup = EmojiPopup.Builder.fromRootView(v.findViewById(R.id.feedback_root_view)).build(feedbackDescription);
       //------------------------------------------------------
        emojiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the emoji button for the keyboard button so one of the two is visible, and
                // opens the emoji popup over the root view, typing into feedbackDescription.
                emojiBtn.setVisibility(View.INVISIBLE);
                keyboardBtn.setVisibility(View.VISIBLE);
                popup.toggle(); // Toggles visibility of the Popup.
            }
        });

        keyboardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reverses the swap, closes the popup and asks for the soft keyboard for the
                // focused view of the host activity.
                emojiBtn.setVisibility(View.VISIBLE);
                keyboardBtn.setVisibility(View.INVISIBLE);
                popup.dismiss(); // Dismisses the Popup.
                showKeyboard(getActivity());
            }
        });

       //------------------------------------------------------


        //------------------------------------------------------
        feedbackRank1On=(ImageView)v.findViewById(R.id.feedback_first_rank_on);
        feedbackRank1Off=(ImageView)v.findViewById(R.id.feedback_first_rank_off);

        feedbackRank2On=(ImageView)v.findViewById(R.id.feedback_second_rank_on);
        feedbackRank2Off=(ImageView)v.findViewById(R.id.feedback_second_rank_off);

        feedbackRank3On=(ImageView)v.findViewById(R.id.feedback_third_rank_on);
        feedbackRank3Off=(ImageView)v.findViewById(R.id.feedback_third_rank_off);

        feedbackRank4On=(ImageView)v.findViewById(R.id.feedback_fourth_rank_on);
        feedbackRank4Off=(ImageView)v.findViewById(R.id.feedback_fourth_rank_off);

        feedbackRank5On=(ImageView)v.findViewById(R.id.feedback_fifth_rank_on);
        feedbackRank5Off=(ImageView)v.findViewById(R.id.feedback_fifth_rank_off);

        //------------------------------------------------------

        feedbackRank1Off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rank="1";
                feedbackRank1On.setVisibility(View.VISIBLE);
                feedbackRank2On.setVisibility(View.INVISIBLE);
                feedbackRank3On.setVisibility(View.INVISIBLE);
                feedbackRank4On.setVisibility(View.INVISIBLE);
                feedbackRank5On.setVisibility(View.INVISIBLE);
            }
        });
        feedbackRank1On.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the first lit image clears the rating to "0" and also hides the send
                // button, as a send needs a rank.
                rank="0";
                feedbackSendBtn.setVisibility(View.INVISIBLE);
                feedbackRank1On.setVisibility(View.INVISIBLE);
                feedbackRank2On.setVisibility(View.INVISIBLE);
                feedbackRank3On.setVisibility(View.INVISIBLE);
                feedbackRank4On.setVisibility(View.INVISIBLE);
                feedbackRank5On.setVisibility(View.INVISIBLE);

            }
        });


        feedbackRank2Off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rank="2";
                feedbackRank1On.setVisibility(View.VISIBLE);
                feedbackRank2On.setVisibility(View.VISIBLE);
                feedbackRank3On.setVisibility(View.INVISIBLE);
                feedbackRank4On.setVisibility(View.INVISIBLE);
                feedbackRank5On.setVisibility(View.INVISIBLE);
            }
        });
        feedbackRank2On.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rank="1";
                feedbackRank1On.setVisibility(View.VISIBLE);
                feedbackRank2On.setVisibility(View.INVISIBLE);
                feedbackRank3On.setVisibility(View.INVISIBLE);
                feedbackRank4On.setVisibility(View.INVISIBLE);
                feedbackRank5On.setVisibility(View.INVISIBLE);
            }
        });


        feedbackRank3Off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rank="3";
                feedbackRank1On.setVisibility(View.VISIBLE);
                feedbackRank2On.setVisibility(View.VISIBLE);
                feedbackRank3On.setVisibility(View.VISIBLE);
                feedbackRank4On.setVisibility(View.INVISIBLE);
                feedbackRank5On.setVisibility(View.INVISIBLE);
            }
        });
        feedbackRank3On.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rank="2";
                feedbackRank1On.setVisibility(View.VISIBLE);
                feedbackRank2On.setVisibility(View.VISIBLE);
                feedbackRank3On.setVisibility(View.INVISIBLE);
                feedbackRank4On.setVisibility(View.INVISIBLE);
                feedbackRank5On.setVisibility(View.INVISIBLE);
            }
        });


        feedbackRank4Off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rank="4";
                feedbackRank1On.setVisibility(View.VISIBLE);
                feedbackRank2On.setVisibility(View.VISIBLE);
                feedbackRank3On.setVisibility(View.VISIBLE);
                feedbackRank4On.setVisibility(View.VISIBLE);
                feedbackRank5On.setVisibility(View.INVISIBLE);
            }
        });
        feedbackRank4On.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rank="3";
                feedbackRank1On.setVisibility(View.VISIBLE);
                feedbackRank2On.setVisibility(View.VISIBLE);
                feedbackRank3On.setVisibility(View.VISIBLE);
                feedbackRank4On.setVisibility(View.INVISIBLE);
                feedbackRank5On.setVisibility(View.INVISIBLE);
            }
        });


        feedbackRank5Off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rank="5";
                feedbackRank1On.setVisibility(View.VISIBLE);
                feedbackRank2On.setVisibility(View.VISIBLE);
                feedbackRank3On.setVisibility(View.VISIBLE);
                feedbackRank4On.setVisibility(View.VISIBLE);
                feedbackRank5On.setVisibility(View.VISIBLE);
            }
        });
        feedbackRank5On.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rank="4";
                feedbackRank1On.setVisibility(View.VISIBLE);
                feedbackRank2On.setVisibility(View.VISIBLE);
                feedbackRank3On.setVisibility(View.VISIBLE);
                feedbackRank4On.setVisibility(View.VISIBLE);
                feedbackRank5On.setVisibility(View.INVISIBLE);
            }
        });
        //------------------------------------------------------


        //Watching text changes while writing description-----
        feedbackDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // The three texts are resolved on every keystroke, before the length check, from
                // the Lang-prefixed names.
                String limitTitle = getResources().getString(getResources().getIdentifier(Lang + "_main_post_description_limit_title", "string", getContext().getPackageName()));
                String limitMessage = getResources().getString(getResources().getIdentifier(Lang + "_main_post_description_limit_message", "string", getContext().getPackageName()));
                String positiveText = getResources().getString(getResources().getIdentifier(Lang + "_main_post_description_limit_positive", "string", getContext().getPackageName()));

                // Fires while the text already holds 5000 or more characters before the change;
                // the dialog only informs, and this watcher does not block the edit.
                if (feedbackDescription.length() > 4999) {
                    new AlertDialog.Builder(getContext())
                            .setTitle(limitTitle)
                            .setMessage(limitMessage)
                            .setPositiveButton(positiveText, null)
                            .show();
                }
                // Every edit first hides the send button, and onTextChanged reveals it again only
                // if its conditions hold, so the button reflects the latest text. Choosing a rank
                // alone does not reveal it; it appears on the next text change.
                feedbackSendBtn.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: text "ok" with rank "4" shows the button; after deleting all text, or
                // with rank "0", it stays hidden after the hide above.
                if(!TextUtils.isEmpty(feedbackDescription.getText()) && !rank.equals("0")) {
                    feedbackSendBtn.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        //---------------------------------------------------------------------

        feedbackSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ValidatePostInfo();
            }
        });


        return v;
    }

    /**
     * The description is trimmed before saving, so leading and trailing spaces are not stored; the
     * dialog is shown before the write so the callback can update its text.
     */
    private void ValidatePostInfo() {
        Description = feedbackDescription.getText().toString().trim();
                    ShowPostingDialog();
                    SavingReportToFirebaseDatabase();

    }

    /**
     * Builds a progress dialog with a transparent window background and sizes it relative to the
     * screen.
     */
    private void ShowPostingDialog() {
        int WITDH_SIZE;
        int HEIGHT_SIZE;
        View view2 = LayoutInflater.from(getContext()).inflate(R.layout.progress_dialog_for_feedback_submission,null);

        textLoadingBar1 = (TextView) view2.findViewById(R.id.feedback_submission_text_progress);
        TextView txtTitle = (TextView) view2.findViewById(R.id.feedback_submission_title);

        txtTitle.setText(getResources().getString(getResources().getIdentifier(Lang + "_feedback_submission_title", "string", getContext().getPackageName())));


        final AlertDialog.Builder alertPost = new AlertDialog.Builder(getContext());
        alertPost.setView(view2);

        feedbackLoadingDialog = alertPost.create();
        feedbackLoadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        feedbackLoadingDialog.show();
        // Example: on a 1080 by 2340 pixel screen the dialog window becomes 486 by 1170 pixels.
        WITDH_SIZE = (int) (getResources().getDisplayMetrics().widthPixels * .45);
        HEIGHT_SIZE = (int) (getResources().getDisplayMetrics().heightPixels * .50);

        // The size is applied after show(), once the dialog window is displayed.
        feedbackLoadingDialog.getWindow().setLayout(WITDH_SIZE, HEIGHT_SIZE);
    }

    /**
     * Collects the UTC time values, builds the record and merges it into Reviews/Feedback under
     * the key order plus three underscores plus the uid.
     */
    private void SavingReportToFirebaseDatabase() {

        order = getUTCDate();
        saveCurrentTime = getUTCTimeOnly();
        saveCurrentDate = getUTCDateOnly();
        saveCurrentDateMMM = getUTCDateOnlyMMM();

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        milliseconds = calendar.getTimeInMillis();

        // Same key shape as the write below: a second-precision stamp, three underscores, then the
        // uid.
        postRandomName = order + "___" + currentUserId;


        HashMap reviewsMap = new HashMap();
        reviewsMap.put("uid", currentUserId);
        reviewsMap.put("date", saveCurrentDateMMM);
        reviewsMap.put("time", saveCurrentTime);
        // Stored as a number, while every other field in the record is a string.
        reviewsMap.put("milliseconds",milliseconds);
        reviewsMap.put("rank", rank);
        reviewsMap.put("description", Description);
        reviewsMap.put("order", order);
        // Example: the fourteen-digit order with uid "u1" gives the key "<order>___u1", stored
        // both here and as the node name.
        reviewsMap.put("reportissuekey", order + "___" + currentUserId);
        // updateChildren merges these fields into the node, so a second send by the same user
        // within the same UTC second writes to the same key and overwrites these fields.
        ReviewRef.child("Feedback").child(order + "___" + currentUserId).updateChildren(reviewsMap).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {

                if (task.isSuccessful()) {

                    // The progress text jumps straight to 100% here; this is the only place the
                    // code writes it.
                    textLoadingBar1.setText("100%");
                    // Navigation happens before the toast; the toast uses the application context,
                    // so it does not depend on the host activity that was just finished.
                    SendUserToSettingsHelpActivity();

                    String sucessMsg = context.getResources().getString(context.getResources().getIdentifier(Lang + "_feedback_successful_submission", "string", context.getPackageName()));
                    Toast.makeText(context,sucessMsg,Toast.LENGTH_SHORT).show();


                } else {
                    // On failure the dialog is closed and the sheet stays open, so the text and
                    // rank remain for another attempt.
                    if (feedbackLoadingDialog != null) {
                        feedbackLoadingDialog.dismiss();
                    }
                    String failMsg = context.getResources().getString(context.getResources().getIdentifier(Lang + "_feedback_fail_submission", "string", context.getPackageName()));
                    Toast.makeText(context, failMsg , Toast.LENGTH_SHORT).show();


                }
            }
        });

    }


    @Override
    public void onDestroy() {
        // Dismissing here keeps the progress dialog from outliving the fragment; the field is then
        // cleared so later checks see null.
        super.onDestroy();

        if (feedbackLoadingDialog != null && feedbackLoadingDialog.isShowing()) {
            feedbackLoadingDialog.dismiss();
        }
        feedbackLoadingDialog = null;
    }

    /**
     * Each formatter is created per call and pinned to UTC with Locale.ENGLISH, so output does not
     * depend on the device zone or language.
     */
    public static String getUTCTimeOnly(){
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }


    public static String getUTCDateOnly(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    /**
     * MMM gives an English three-letter month, such as Mar, between the dash-separated year and
     * day.
     */
    public static String getUTCDateOnlyMMM(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }


    /**
     * Fourteen digits with no separators; used as both the sort field and the key prefix.
     */
    public static String getUTCDate(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    public static void showKeyboard(Activity activity) { // Shows the soft keyboard again after the emoji popup is closed
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        } // Without a focused view, a fresh one stands in
        // Flag 0 asks for the keyboard with no extra request options.
        imm.showSoftInput(view, 0);
    }


    private void SendUserToSettingsHelpActivity() {
        // The completion can arrive after the fragment is detached, when getActivity() returns
        // null; the navigation is then skipped.
        if (getActivity() != null) {
            Intent SettingsHelpIntent = new Intent(getActivity(), SettingsHelpActivity.class);
            // The host activity is finished and both transitions are set to 0 so the switch shows
            // no animation; the intent is then started through the fragment.
            requireActivity().finish();
            requireActivity().overridePendingTransition(0,0);
            startActivity(SettingsHelpIntent);
            requireActivity().overridePendingTransition(0,0);

        }
    }




    /**
     * Callback contract the host activity must implement; onAttach enforces it.
     */
    public interface BottomSheetListener {
        void onButtonClicked(String text);

    }

    @Override
    public void onAttach (Context context){
        super.onAttach(context);

        // The cast fails fast with a message naming the host, so a host that does not implement
        // the interface cannot show this sheet.
        try {
            mListener = (BottomSheetListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement BottomSheetListener");
        }
    }


}
