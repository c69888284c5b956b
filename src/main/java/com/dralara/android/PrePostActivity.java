/*
 * Lets a signed-in user choose or type a keyword for a new post, saves it under the user's
 * temporary keyword node and then opens PostActivity. On start it picks a display language and
 * fills every label from string resources named language_key. It also looks up moderation notes
 * about the user's deleted posts and shows them one dialog at a time. When a country is given, it
 * recounts the most frequent global and per-country keywords from arrays passed in the intent,
 * writes them to the database and turns on live filtering of a suggestion list. A popup reads
 * those stored lists back and offers them in choice dialogs; the Firebase reads are asynchronous
 * and fill shared fields that later clicks use.
 */
package com.dralara.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dralara.android.Utils.LocateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every database reference is built in onCreate from the current user's id, so the other methods
 * assume onCreate has already run and a user is signed in.
 */
public class PrePostActivity extends AppCompatActivity {
    private FirebaseAuth mAuth;
    /**
     * Database paths set once in onCreate; UserRef and UserTemporaryKeywordRef already point under
     * the current user's id, while UidGotNoticed gets the user id added at each write.
     */
    private DatabaseReference UserRef, PostsRef, PostsMoreRef, TopKeywordsRef, TopKeywordsRef2, UserTemporaryKeywordRef, ReportNotesToUserMainPostRef, UidGotNoticed;
    private EditText Userkeyword = null;
    private TextView next, titleOfNotification, messageOfNotification, prePostTopName;
    private ProgressBar loadingBar;
    /**
     * Full suggestion list from the intent extra strArray_keyboards; the filter watcher scans it
     * on every keystroke, so it must be non-null once typing starts with a country set.
     */
    private String[] keywordsList;
    /**
     * Top keywords read back from TopKeywords (global) and TopKeywords2/country (local) each time
     * the keywords popup opens; the choice dialogs show whatever these hold when a menu item is
     * clicked.
     */
    String[] gKeywordsList;
    String[] lKeywordsList;
    private ListView searchListView;
    String currentUserId, countryName;
    private TextInputLayout keywordEditLay;
    private List<String> keywordsList0;
    public AlertDialog mDialog, mDialog2;
    private ImageView topKeywords, arrowback;
    private List myCountryKeywordsList = new ArrayList<>();
    /**
     * Filled as a side effect of the two top-k methods; onCreate writes these fields to the
     * database instead of using the return values.
     */
    String[] mostTopKeywordsGlobal;
    String[] mostTopKeywordsLocal;
    /**
     * k_global is both the number of global keywords kept and the post-count threshold, so the
     * global list is rebuilt only when PostsMore_CommentsMain has more than 10 children; both
     * values must be at least 1 for the PriorityQueue constructor.
     */
    int k_global = 10;
    int k_local = 3;
    /**
     * Child count of PostsMore_CommentsMain from the read in onCreate.
     */
    int n = 0;
    private AlertDialog postReportedDialog;
    String order;
    /**
     * UTC epoch milliseconds set by DTO just before a note acknowledgement is written; stays null
     * until DTO runs.
     */
    private Long milliseconds;
    /**
     * Starts as the device language code; onCreate replaces it with en when no non-empty string
     * resource has that code as its name, and every label lookup then uses names of the form
     * Lang_key.
     */
    private String Lang = LocateUtils.getDeviceLanguage();

    /**
     * Narrows the suggestion list to entries that contain the typed text, ignoring case; for
     * example typing Ca keeps cat and Scar. It is only attached when a country is set.
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String inputText = s.toString();
            // Cleared input gives an empty list, not the full one, so suggestions appear only
            // after something is typed.
            if (inputText.isEmpty()) {
                keywordsList0 = new ArrayList<>();
            } else {
                List<String> filteredList = new ArrayList<>();
                for (String item : keywordsList) {
                    if (item.toLowerCase().contains(inputText.toLowerCase())) {
                        filteredList.add(item);
                    }
                }
                keywordsList0 = filteredList;
            }
            // A new adapter is built on each change instead of filtering the old one, so the list
            // always shows exactly keywordsList0.
            searchListView.setAdapter(new ArrayAdapter<>(PrePostActivity.this, android.R.layout.simple_spinner_dropdown_item, keywordsList0));
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    // to track for changes in the keyword EditText
    private final TextWatcher loginTextWatcher = new TextWatcher() {
        // Runs before every edit, so the colour drops to grey and onTextChanged turns it green
        // again only if the trimmed text is still non-empty.
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            next.setTextColor(getResources().getColor(R.color.grey));
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // show the keyword suggestions list again
            searchListView.setVisibility(View.VISIBLE);
            // the next button is enabled only when a keyword is entered
            final String keyword = Userkeyword .getText().toString().trim();
            // The trimmed text decides, so input made only of spaces leaves the button disabled.
            next.setEnabled(!keyword.isEmpty());

            // change the next button text color to green
            if (!keyword.isEmpty()) {
                next.setTextColor(Color.parseColor("#218C19"));
            }

        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_post);

        // use dark status bar icons
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // getIdentifier returns 0 when no resource has that name; in that case, or when the
        // resource is empty, Lang falls back to en so the later Lang_key lookups can resolve.
        if (getResources().getIdentifier(Lang , "string", getPackageName()) == 0 || TextUtils.isEmpty(getResources().getString(getResources().getIdentifier(Lang , "string", getPackageName())))) {Lang = "en";}

        mAuth = FirebaseAuth.getInstance();
        // getCurrentUser() is null when nobody is signed in, so this activity must only be opened
        // after sign-in.
        currentUserId = mAuth.getCurrentUser().getUid();
        UserRef = FirebaseDatabase.getInstance().getReference().child("Users").child(currentUserId);
        PostsRef = FirebaseDatabase.getInstance().getReference().child("Posts");
        PostsMoreRef = FirebaseDatabase.getInstance().getReference().child("PostsMore_CommentsMain");
        TopKeywordsRef = FirebaseDatabase.getInstance().getReference().child("TopKeywords");
        TopKeywordsRef2 = FirebaseDatabase.getInstance().getReference().child("TopKeywords2");
        UserTemporaryKeywordRef = FirebaseDatabase.getInstance().getReference().child("UserTemporaryKeyword").child(currentUserId);
        ReportNotesToUserMainPostRef = FirebaseDatabase.getInstance().getReference().child("Reports").child("Notes").child("Main_Posts");
        UidGotNoticed = FirebaseDatabase.getInstance().getReference().child("Reports").child("UidGotNoticed");

        // This extra must be present because countryName.equals is called below and in the popup;
        // the value none means no country was chosen.
        countryName = getIntent().getStringExtra("countryName");
        topKeywords = (ImageView) findViewById(R.id.keywords_drawer);
        prePostTopName = (TextView) findViewById(R.id.pre_post_top_name);
        next = (TextView) findViewById(R.id.next_to_post_activity);
        loadingBar = (ProgressBar) findViewById(R.id.next_to_post_loading_circular_bar);
        titleOfNotification=(TextView)findViewById(R.id.pre_post_title_notification_txt);
        messageOfNotification=(TextView)findViewById(R.id.pre_post_message_notification_txt);
        keywordEditLay=(TextInputLayout)findViewById(R.id.keyword_edit_lay);
        keywordsList = getIntent().getStringArrayExtra("strArray_keyboards");
        Userkeyword = (EditText) findViewById(R.id.keyword_edit_text);
        searchListView = findViewById(R.id.pre_post_keywords_list);

        // Each lookup builds a name such as en_pre_post_top_name; if no such resource exists
        // getIdentifier gives 0 and getString throws, so every language must define all of these
        // keys.
        prePostTopName.setText(getResources().getString(getResources().getIdentifier(Lang +"_"+"pre_post_top_name", "string", getPackageName())));
        next.setText(getResources().getString(getResources().getIdentifier(Lang +"_"+"next_to_post_activity", "string", getPackageName())));
        titleOfNotification.setText(getResources().getString(getResources().getIdentifier(Lang +"_"+"pre_post_title_notification_txt", "string", getPackageName())));
        messageOfNotification.setText(getResources().getString(getResources().getIdentifier(Lang +"_"+"pre_post_message_notification_txt", "string", getPackageName())));
        keywordEditLay.setHint(getResources().getString(getResources().getIdentifier(Lang +"_" + "keyword_edit_lay","string",getPackageName())));

        // Started before the other reads so pending moderation notes appear as soon as the screen
        // opens.
        MethodA();

        // if user picks a country then Userkeyword could be taken from 'topKeywords'
        if (!countryName.equals("none")) {

            // using global keywords
            PostsMoreRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        n = (int) snapshot.getChildrenCount();
                        // With k_global at 10, eleven or more children are needed; with ten or
                        // fewer nothing is written and the stored top lists stay as they were.
                        if (n > k_global) {
                            // get the top k_global keywords from the global keywords and save them
                            String strArray[] = getIntent().getStringArrayExtra("strArray_global");
                            // The keywords come from the intent, not from this snapshot; the
                            // snapshot only supplies the count used as the threshold.
                            mostTopKUsersPostsKeywords(strArray, k_global);
                            ArrayList<String> g_KeyList = new ArrayList<>(Arrays.asList(mostTopKeywordsGlobal));
                            // Overwrites the whole TopKeywords node with the new list, which is
                            // ordered from least to most frequent.
                            TopKeywordsRef.setValue(g_KeyList);

                            // using local keywords
                            PostsRef.orderByChild("countryname").equalTo(countryName).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                    // only when the country has more than 3 posts
                                    if (snapshot.exists()) {
                                        // Counts the posts whose countryname child equals the
                                        // chosen country.
                                        int nc = (int) snapshot.getChildrenCount();
                                        // The literal 3 equals k_local, so a country needs at
                                        // least four posts before its top three keywords are
                                        // recomputed.
                                        if (nc > 3) {
                                            String strArray2[] = getIntent().getStringArrayExtra("strArray_local");
                                            mostTopKUsersPostsKeywords2(strArray2, k_local);
                                            ArrayList<String> l_KeyList = new ArrayList<>(Arrays.asList(mostTopKeywordsLocal));
                                            // Stored per country under TopKeywords2, where the
                                            // popup later reads it with the same countryName.
                                            TopKeywordsRef2.child(countryName).setValue(l_KeyList);
                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {
                                }
                            });
                        }
                    }
                }
                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });

            // Tapping the field brings back the suggestion list after a pick has hidden it.
            Userkeyword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchListView.setVisibility(View.VISIBLE);
                }
            });

            // apply the TextWatcher to the EditText
            Userkeyword.addTextChangedListener(filterTextWatcher);

            // set an onItemClickListener on the ListView
            searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // get the item at the clicked position
                    String selectedItem = (String) adapterView.getItemAtPosition(position);
                    // set the text of the EditText to the selected item
                    Userkeyword.setText(selectedItem);
                    // setText fires both watchers, and loginTextWatcher makes the list visible
                    // during that call, so hiding it has to come after setText.
                    searchListView.setVisibility(View.GONE);
                    }
            });
        }

        // popup menu for global and local top keywords; without a country a notice dialog is shown instead
        topKeywords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the suggestion list so it is not left under the popup.
                searchListView.setVisibility(View.GONE);
                PopupMenu popupKeyMenu = new PopupMenu(PrePostActivity.this,view);
                popupKeyMenu.getMenuInflater().inflate(R.menu.prepost_menu_for_keyword_types,popupKeyMenu.getMenu());
                Menu menu = popupKeyMenu.getMenu();
                MenuItem Global = menu.findItem(R.id.global_keywords);
                MenuItem Local = menu.findItem(R.id.local_keywords);
                Global.setTitle(getResources().getString(getResources().getIdentifier(Lang + "_global_keywords","string",getPackageName())));
                Local.setTitle(getResources().getString(getResources().getIdentifier(Lang + "_local_keywords","string",getPackageName())));
                // Both reads are asynchronous; an item is made visible and its array filled only
                // if its node exists. orderByValue returns the strings in lexicographic order, not
                // by frequency.
                TopKeywordsRef.orderByValue().addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            Global.setVisible(true);
                            List<String> keywordsList = new ArrayList<>();
                            for (DataSnapshot keywordsSnapShot : snapshot.getChildren()) {
                                // Each list entry's value is converted to a string in the order
                                // the query returns.
                                String keywords = keywordsSnapShot.getValue().toString();
                                keywordsList.add(keywords);
                            }
                            gKeywordsList = keywordsList.toArray(new String[keywordsList.size()]);
                        }
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                    }
                });
                // Reads the node under the same countryName that onCreate writes to; with none it
                // reads the child named none.
                TopKeywordsRef2.child(countryName).orderByValue().addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            Local.setVisible(true);
                            List<String> keywordsList2 = new ArrayList<>();
                            for (DataSnapshot keywordsSnapShot : snapshot.getChildren()) {
                                String keywords = keywordsSnapShot.getValue().toString();
                                keywordsList2.add(keywords);
                            }
                            lKeywordsList = keywordsList2.toArray(new String[keywordsList2.size()]);
                        }
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                    }
                });
                // Both items follow the same pattern: pause the icon, then show either the keyword
                // dialog or the no-country notice.
                popupKeyMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()){
                            case R.id.global_keywords:
                                // Disables the keywords icon for 1500 ms, so no new popup or pair
                                // of reads can start in that time.
                                setButton();
                                // Without a country, a notice dialog from its own layout is shown
                                // instead of the keyword list.
                                if (!countryName.equals("none")) {
                                    String globalTitle = getResources().getString(getResources().getIdentifier(Lang +"_"+"topKeywords_title_global", "string", getPackageName()));
                                    isShowingDialog(globalTitle);
                                }else {
                                    popupKeyMenu.dismiss();
                                    nonVerifiedCountryGlobalDialogShow();
                                }
                                return true;
                            case R.id.local_keywords:
                                setButton();
                                if (!countryName.equals("none")) {
                                    String localTitle = getResources().getString(getResources().getIdentifier(Lang +"_"+"topKeywords_title_local", "string", getPackageName()));
                                    isShowingDialog2(localTitle);
                                }else {
                                    popupKeyMenu.dismiss();
                                    nonVerifiedCountryLocalDialogShow();
                                }
                                return true;
                        }
                        // Returning false leaves any other menu item to default handling.
                        return false;
                    }
                });
                // show() runs before either database read returns; visibility and array updates
                // land on the menu after it is already open.
                popupKeyMenu.show();
            }
        });

        arrowback = findViewById(R.id.backArrow3);
        arrowback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendUserToMainActivity();
            }
        });

        // enable the next button and change its color while typing a keyword
        Userkeyword.addTextChangedListener(loginTextWatcher);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays hidden and the progress bar shown until onRestart restores them
                // when the user comes back.
                next.setVisibility(View.INVISIBLE);
                loadingBar.setVisibility(View.VISIBLE);
                SavingKeywordEditText();
            }
        });
    }

    // to show Dialog using Global Keywords
    private void isShowingDialog(String title) {
        // Returns early while this dialog is on screen, so a second tap does not open another
        // copy.
        if (mDialog != null && mDialog.isShowing()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView titleTxt = new TextView(this);
        titleTxt.setText(title);
        titleTxt.setMaxLines(3);
        titleTxt.setTextSize(14);
        titleTxt.setPadding(30, 45, 30, 30);
        builder.setCustomTitle(titleTxt);
        builder.setTitle(title);

        // Checked item -1 means nothing is preselected; picking a row copies that keyword into the
        // field, which fires both text watchers, and then closes the dialog.
        builder.setSingleChoiceItems(gKeywordsList, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Userkeyword.setText(gKeywordsList[which]);
                dialog.dismiss();
            }
        });

        mDialog = builder.create();
        mDialog.show();

        // Keeps the scrollbar from fading out; only the global dialog sets this.
        mDialog.getListView().setScrollbarFadingEnabled(false);
        int pixelw = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        int pixelh = getApplicationContext().getResources().getDisplayMetrics().heightPixels;
        // Sized from the screen in pixels after show(); on a 1080 x 2340 display this gives 918 x
        // 889.
        int width = (int) (pixelw * 0.85);
        int height = (int) (pixelh * 0.38);
        mDialog.getWindow().setLayout(width, height);
        mDialog.getWindow().setBackgroundDrawableResource(R.drawable.input_3);
    }

    // to show Dialog using Local Keywords
    private void isShowingDialog2(String title) {
        if (mDialog2 != null && mDialog2.isShowing()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView titleTxt = new TextView(this);
        titleTxt.setText(title);
        titleTxt.setMaxLines(3);
        titleTxt.setTextSize(14);
        titleTxt.setPadding(30, 45, 30, 30);
        builder.setCustomTitle(titleTxt);
        builder.setTitle(title);

        // Same flow as the global dialog but backed by lKeywordsList and mDialog2, so each dialog
        // has its own already-showing guard.
        builder.setSingleChoiceItems(lKeywordsList, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Userkeyword.setText(lKeywordsList[which]);
                dialog.dismiss();
            }
        });

        mDialog2 = builder.create();
        mDialog2.show();

        int pixelw = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        int pixelh = getApplicationContext().getResources().getDisplayMetrics().heightPixels;
        int width = (int) (pixelw * 0.85);
        int height = (int) (pixelh * 0.38);
        mDialog2.getWindow().setLayout(width, height);
        mDialog2.getWindow().setBackgroundDrawableResource(R.drawable.input_3);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // remove the TextWatcher when the activity is destroyed
        Userkeyword.removeTextChangedListener(filterTextWatcher);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // show the next button again when the user comes back to this screen
        next.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * Shown from the global menu item when no country is set; all three texts come from
     * Lang-prefixed resources.
     */
    private void nonVerifiedCountryGlobalDialogShow(){
        // Inflate the layout for the dialog box
        View dialogView = LayoutInflater.from(this).inflate(R.layout.activity_pre_post_nonverified_country_global_dialog, null);
        final TextView title = dialogView.findViewById(R.id.nonverified_country_global_dialog_title);
        final TextView message = dialogView.findViewById(R.id.nonverified_country_global_dialog_message);
        final TextView message2 = dialogView.findViewById(R.id.nonverified_country_global_dialog_message2);
        title.setText(getResources().getString(getResources().getIdentifier(Lang +"_"+"nonverified_country_global_dialog_title_txt", "string", getPackageName())));
        message.setText(getResources().getString(getResources().getIdentifier(Lang +"_"+"nonverified_country_global_dialog_message_txt", "string", getPackageName())));
        message2.setText(getResources().getString(getResources().getIdentifier(Lang +"_"+"nonverified_country_global_dialog_message2_txt", "string", getPackageName())));

        // Create the alert dialog box
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        // Make the background of the dialog box transparent
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Show the dialog box
        dialog.show();
        // adjust the dialog box width & height
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.60);
        // 60% of the screen width and 45% of its height, e.g. 648 x 1053 on a 1080 x 2340 screen.
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.45);
        dialog.getWindow().setLayout(width, height);
    }

    /**
     * Local counterpart of the global notice; only the layout and resource names differ.
     */
    private void nonVerifiedCountryLocalDialogShow(){
        // Inflate the layout for the dialog box
        View dialogView = LayoutInflater.from(this).inflate(R.layout.activity_pre_post_nonverified_country_local_dialog, null);
        final TextView title = dialogView.findViewById(R.id.nonverified_country_local_dialog_title);
        final TextView message = dialogView.findViewById(R.id.nonverified_country_local_dialog_message);
        final TextView message2 = dialogView.findViewById(R.id.nonverified_country_local_dialog_message2);
        title.setText(getResources().getString(getResources().getIdentifier(Lang +"_"+"nonverified_country_local_dialog_title_txt", "string", getPackageName())));
        message.setText(getResources().getString(getResources().getIdentifier(Lang +"_"+"nonverified_country_local_dialog_message_txt", "string", getPackageName())));
        message2.setText(getResources().getString(getResources().getIdentifier(Lang +"_"+"nonverified_country_local_dialog_message2_txt", "string", getPackageName())));
        // Create the alert dialog box
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        // Make the background of the dialog box transparent
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Show the dialog box
        dialog.show();
        // adjust the dialog box width & height
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.60);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.45);
        dialog.getWindow().setLayout(width, height);
    }

    // disable the top keywords button for a short time
    private void setButton(){
        // Disabling blocks new popups until the task below turns the icon back on 1500 ms later.
        topKeywords.setEnabled(false);
        // Each call creates a Timer with its own background thread, so re-enabling is posted back
        // through runOnUiThread because views may only be changed on the UI thread.
        Timer buttonTimer = new Timer();
        buttonTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        topKeywords.setEnabled(true);
                    }
                });
            }
        }, 1500);
    }

    // get the mostTopKUsersPostsKeywords from using keywordsList for Global keywords
    private String[] mostTopKUsersPostsKeywords(String[] keywords, int k) {
        // Create a hash map to store the frequency of each keyword
        Map<String, Integer> keywordFrequencies = new HashMap<>();
        // Iterate through the array of keywords
        for (String keyword : keywords) {
            // If the keyword is already in the hash map, increment its frequency
            if (keywordFrequencies.containsKey(keyword)) {
                // Counting pass: afterwards each distinct keyword maps to its count, e.g.
                // a,a,a,b,b,c,d gives a=3, b=2, c=1, d=1; the heap below then keeps the k largest
                // counts.
                keywordFrequencies.put(keyword, keywordFrequencies.get(keyword) + 1);
            } else {
                // Otherwise, add the keyword to the hash map with frequency 1
                keywordFrequencies.put(keyword, 1);
            }
        }
        // Create a priority queue to store the top k keywords
        PriorityQueue<WordFreq> topKeyboards = new PriorityQueue<>(k);
        // Iterate through the hash map
        for (Map.Entry<String, Integer> entry : keywordFrequencies.entrySet()) {
            // If the priority queue is not full, add the current entry to the queue
            if (topKeyboards.size() < k) {
                // The queue is a min-heap on frequency, so peek() is always the least frequent
                // entry kept; while fewer than k are kept, every entry goes in.
                topKeyboards.add(new WordFreq(entry.getKey(), entry.getValue()));
            }
            // Otherwise, if the current entry has a higher frequency than the top entry in the queue,
            // remove the top entry and add the current entry to the queue
            else if (entry.getValue() > topKeyboards.peek().freq) {
                // An entry replaces the weakest only when it is strictly more frequent, so on ties
                // whichever came first in HashMap order stays; with k = 3 in the example,
                // whichever of c and d comes first is kept.
                topKeyboards.remove();
                topKeyboards.add(new WordFreq(entry.getKey(), entry.getValue()));
            }
        }
        // Create an array to store the top k keywords
        String[] result = new String[k];
        // Draining the min-heap returns entries in ascending frequency, so result[0] is the least
        // frequent keyword kept and the most frequent is last, e.g. [c, b, a]; slots beyond the
        // number of distinct keywords stay null.
        int i = 0;
        while (topKeyboards.size() > 0) {
            WordFreq wf = topKeyboards.remove();
            result[i] = wf.word;
            i++;
        }
        // Stored in the field because onCreate reads mostTopKeywordsGlobal instead of this return
        // value.
        mostTopKeywordsGlobal = result ;
        return result;
    }
    // Helper class to store a word and its frequency
    final class WordFreq implements Comparable<WordFreq> {
        /**
         * Order depends only on freq, so two words with equal counts compare as equal and the
         * queue may return them in either order.
         */
        final String word;
        final int freq;
        public WordFreq(String word, int freq) {
            this.word = word;
            this.freq = freq;
        }
        // Compare based on frequency
        @Override
        public int compareTo(WordFreq other) {
            // Ascending comparison turns PriorityQueue into a min-heap on frequency, which the
            // top-k pass depends on.
            return Integer.compare(this.freq, other.freq);
        }
    }

    // get the mostTopKUsersPostsKeywords from using keywordsList for Local keywords
    private String[] mostTopKUsersPostsKeywords2(String[] keywords, int k) {
        // Create a hash map to store the frequency of each keyword
        Map<String, Integer> keywordFrequencies = new HashMap<>();
        // Iterate through the array of keywords
        for (String keyword : keywords) {
            // If the keyword is already in the hash map, increment its frequency
            if (keywordFrequencies.containsKey(keyword)) {
                // Same algorithm as the global version, using WordFreq2 and keeping the result in
                // mostTopKeywordsLocal; with k_local = 3 it keeps the three most frequent local
                // keywords.
                keywordFrequencies.put(keyword, keywordFrequencies.get(keyword) + 1);
            } else {
                // Otherwise, add the keyword to the hash map with frequency 1
                keywordFrequencies.put(keyword, 1);
            }
        }
        // Create a priority queue to store the top k keywords
        PriorityQueue<WordFreq2> topKeyboards = new PriorityQueue<>(k);
        // Iterate through the hash map
        for (Map.Entry<String, Integer> entry : keywordFrequencies.entrySet()) {
            // If the priority queue is not full, add the current entry to the queue
            if (topKeyboards.size() < k) {
                topKeyboards.add(new WordFreq2(entry.getKey(), entry.getValue()));
            }
            // Otherwise, if the current entry has a higher frequency than the top entry in the queue,
            // remove the top entry and add the current entry to the queue
            else if (entry.getValue() > topKeyboards.peek().freq) {
                topKeyboards.remove();
                topKeyboards.add(new WordFreq2(entry.getKey(), entry.getValue()));
            }
        }
        // Create an array to store the top k keywords
        String[] result = new String[k];
        int i = 0;
        while (topKeyboards.size() > 0) {
            WordFreq2 wf = topKeyboards.remove();
            result[i] = wf.word;
            i++;
        }
        // onCreate writes this field to TopKeywords2 for the country.
        mostTopKeywordsLocal = result ;
        return result;
    }
    // Helper class to store a word and its frequency
    final class WordFreq2 implements Comparable<WordFreq2> {
        final String word;
        final int freq;
        public WordFreq2(String word, int freq) {
            this.word = word;
            this.freq = freq;
        }
        // Compare based on frequency
        @Override
        public int compareTo(PrePostActivity.WordFreq2 other) {
            // Same frequency-only order as WordFreq.
            return Integer.compare(this.freq, other.freq);
        }
    }

    private void SavingAllLocalKeywords(){
        TopKeywordsRef2.orderByChild("0").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                for (DataSnapshot snapshot2 : snapshot.getChildren()){
                    snapshot2.getValue().toString().contains("none");
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    private void SavingKeywordEditText() {
        // The trimmed text is what gets stored, so leading and trailing spaces never reach the
        // database.
        String k = Userkeyword.getText().toString().trim();
        if (TextUtils.isEmpty(k)) {
            Toast.makeText(this, "Please enter relevant keyword to your post...", Toast.LENGTH_SHORT).show();
        }else {
            // setValue returns without waiting for the server, and PostActivity is started
            // straight after it.
            UserTemporaryKeywordRef.setValue(k);
            Intent PostIntent = new Intent(getApplicationContext(), com.dralara.android.PostActivity.class);
            // With CLEAR_TOP and SINGLE_TOP, an existing PostActivity in the task is reused and
            // the activities above it are finished, so no second copy is stacked.
            PostIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(PostIntent);
        }
    }

    // check whether one of the user's posts was deleted after a report and show a note dialog for each one
    private void MethodA() {
        // Finds the notes whose postDeletedUid is the current user; each must have reason, time,
        // date, type and noteLanguage children, since getValue() is null for a missing child and
        // toString() on it throws.
        ReportNotesToUserMainPostRef.orderByChild("postDeletedUid").equalTo(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                for (DataSnapshot noteSnapshot : snapshot.getChildren()) {
                    String postDeletionReason = noteSnapshot.child("postDeletionReason").getValue().toString();
                    String postPublishedTime = noteSnapshot.child("postPublishedTime").getValue().toString();
                    String postPublishedDate = noteSnapshot.child("postPublishedDate").getValue().toString();
                    String postPublishedType = noteSnapshot.child("postPublishedType").getValue().toString();
                    noteSnapshot.child("noteLanguage").getValue().toString();
                    String uniqueNoteKey = noteSnapshot.getKey();
                    // Called for every note, but ShowPostingDialog returns while a dialog is
                    // showing, so only the first note appears; the next one is shown when its
                    // acknowledgement runs this query again.
                    ShowPostingDialog(uniqueNoteKey, postDeletionReason, postPublishedTime, postPublishedDate, postPublishedType);
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }
    private void ShowPostingDialog(String key, String postDeletionReason, String postPublishedTime, String postPublishedDate, String postPublishedType) {
        // This guard is what makes notes appear one at a time; the query after removal below shows
        // the next one.
        if (postReportedDialog != null && postReportedDialog.isShowing()) return;
        View dialogView = LayoutInflater.from(this).inflate(R.layout.activity_pre_post_deleted_reported_note, null);
        final ImageView image2 = (ImageView) dialogView.findViewById(R.id.prePost_post_reported_deleted_image);
        final TextView title = dialogView.findViewById(R.id.prePost_post_reported_deleted_title);
        final TextView message = dialogView.findViewById(R.id.prePost_post_reported_deleted_message);
        final TextView reasonDetailsTxt = dialogView.findViewById(R.id.prePost_post_reported_deleted_reason_details);
        final TextView postedAt = dialogView.findViewById(R.id.prePost_post_reported_deleted_posted_at);
        final TextView postedDate = dialogView.findViewById(R.id.prePost_post_reported_deleted_posted_date);
        final TextView postedTime = dialogView.findViewById(R.id.prePost_post_reported_deleted_posted_time);
        final TextView postedType = dialogView.findViewById(R.id.prePost_post_reported_deleted_type);
        final TextView postedTypeName = dialogView.findViewById(R.id.prePost_post_reported_deleted_type_name);
        final TextView message2 = dialogView.findViewById(R.id.prePost_post_reported_deleted_message2);
        final Button btn = (Button) dialogView.findViewById(R.id.prePost_post_reported_deleted_approve_button);

        title.setText(getResources().getString(getResources().getIdentifier(Lang + "_" + "prePost_post_reported_deleted_title", "string", getPackageName())));
        message.setText(getResources().getString(getResources().getIdentifier(Lang + "_" + "prePost_post_reported_deleted_message", "string", getPackageName())));
        reasonDetailsTxt.setText(postDeletionReason);
        postedAt.setText(getResources().getString(getResources().getIdentifier(Lang + "_" + "prePost_post_reported_deleted_posted_at", "string", getPackageName())));
        postedDate.setText(postPublishedDate);
        postedTime.setText(postPublishedTime);
        postedType.setText(getResources().getString(getResources().getIdentifier(Lang + "_" + "prePost_post_reported_deleted_type", "string", getPackageName())));
        // Only image and video map to a translated type name; any other value leaves the layout's
        // default text.
        if (postPublishedType.equals("image")){postedTypeName.setText(getResources().getString(getResources().getIdentifier(Lang + "_" + "prePost_post_reported_deleted_type_image", "string", getPackageName())));}
        else if (postPublishedType.equals("video")){postedTypeName.setText(getResources().getString(getResources().getIdentifier(Lang + "_" + "prePost_post_reported_deleted_type_video", "string", getPackageName())));}
        message2.setText(getResources().getString(getResources().getIdentifier(Lang + "_" + "prePost_post_reported_deleted_message2", "string", getPackageName())));
        btn.setText(getResources().getString(getResources().getIdentifier(Lang + "_" + "prePost_post_reported_deleted_btn", "string", getPackageName())));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        postReportedDialog = builder.create();
        // Make the background of the dialog box transparent
        postReportedDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back and outside taps cannot close it, so the button is the only way out and each note
        // is acknowledged before it is removed.
        postReportedDialog.setCancelable(false);
        postReportedDialog.setCanceledOnTouchOutside(false);
        postReportedDialog.show();
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DTO must run first because it sets milliseconds, which stays null until then and
                // is written two lines below.
                DTO();
                // The acknowledgement is stored under the user's id and the note key before the
                // note itself is deleted.
                UidGotNoticed.child(currentUserId).child(key).child("status").setValue("Noted");
                UidGotNoticed.child(currentUserId).child(key).child("milliseconds").setValue(milliseconds);
                // The dialog is closed and the query repeated only when removal succeeds; the
                // deleted note no longer matches, so the next remaining one is shown. On failure
                // the dialog stays open.
                ReportNotesToUserMainPostRef.child(key).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            postReportedDialog.dismiss();
                            MethodA();
                        }
                    }
                });
            }
        });
    }

    private void DTO() {
        // order gets the UTC time as yyyyMMddHHmmss and milliseconds the epoch time; epoch
        // milliseconds do not depend on the calendar's time zone.
        order = getUTCDate();
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        milliseconds = calendar.getTimeInMillis();
    }

    public static String getUTCDate(){
        // Locale.ENGLISH keeps ASCII digits whatever the device locale, and the UTC zone makes the
        // result independent of the device zone; 14:05:09 UTC gives a 14-character string ending
        // in 140509.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date();
        return simpleDateFormat.format(date);
    }

    @Override
    public void onBackPressed() {
        // The back key and the on-screen arrow both go through SendUserToMainActivity.
        SendUserToMainActivity();
    }

    private void SendUserToMainActivity() {
        // Calls the superclass directly, which skips the override above and so does not loop back
        // into it; the default back behaviour runs.
        super.onBackPressed();
    }


    private void CrashReporting (){
        FirebaseCrashlytics.getInstance().log("Here comes the exception!");
        Throwable err = new Throwable();
        // record the exception.
        FirebaseCrashlytics.getInstance().recordException(err);
        // set the user ID
        FirebaseCrashlytics.getInstance().setUserId(currentUserId);
    }

}
