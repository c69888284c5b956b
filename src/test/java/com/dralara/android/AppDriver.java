package com.dralara.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import syrevex.github.io.ananas.editimage.EditImageActivity;

/**
 * Runs the app under Robolectric as Android would: the Application from the manifest, its
 * providers, then the launcher, following each activity that the shown one starts. Also the
 * steps, view lookups and database reads that the tests share.
 */
public final class AppDriver {
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    public Activity current;

    /** Installs the manifest's providers and starts the launcher activity. */
    public Activity start() throws Exception {
        installProviders();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return open(launch);
    }

    /** Installs the manifest's providers, as the app's start does. */
    public static void installProviders() throws Exception {
        // FileProvider keeps the roots of the first app that it served in a static cache, but each
        // test has its own app directories: it starts from an empty cache, as on a device.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        if (providers != null) {
            for (ProviderInfo p : providers) {
                Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
            }
        }
    }

    /** Opens the activity that the intent names, then follows whatever it starts. */
    public Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (current != null && !current.isFinishing()) {
            controllers.get(controllers.size() - 1).pause().stop();
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        current = c.get();
        return follow();
    }

    /** The user leaves the shown screen for good: it finishes and is destroyed. */
    public void close() {
        current.finish();
        controllers.get(controllers.size() - 1).pause().stop().destroy();
    }

    /** The shown screen has finished: the waiting screen of that class comes back to the front. */
    public Activity backTo(Class<? extends Activity> cls) throws Exception {
        ActivityController<? extends Activity> waiting = waiting(cls);
        waiting.restart().resume();
        current = waiting.get();
        return follow();
    }

    /** The shown screen has finished with a result: the waiting screen of that class gets it and comes back. */
    public Activity returnResultTo(Class<? extends Activity> cls) throws Exception {
        Activity finished = current;
        shadowOf(waiting(cls).get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        return backTo(cls);
    }

    private ActivityController<? extends Activity> waiting(Class<? extends Activity> cls) {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            Activity a = controllers.get(i).get();
            if (cls.isInstance(a) && !a.isFinishing()) return controllers.get(i);
        }
        throw new AssertionError("no " + cls.getSimpleName() + " waits");
    }

    /** Lets the app run (main looper and background work) and follows each started activity. */
    public Activity follow() throws Exception {
        Intent next = settle();
        while (next != null) {
            open(next);
            next = settle();
        }
        return current;
    }

    /** Runs the main looper until it is idle and no started activity waits; returns one if any. */
    public Intent settle() {
        for (int i = 0; i < 50; i++) {
            idle();
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) return next;
            sleep(20);
        }
        return null;
    }

    /** Taps that item of the shown screen's drawer (MainActivity's) and follows what it opens. */
    public Activity drawer(int item) throws Exception {
        ((NavigationView) current.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        return follow();
    }

    /** Opens a person's profile (PersonProfileActivity), as the app's lists of people do. */
    public Activity visit(String uid) throws Exception {
        return open(new Intent(RuntimeEnvironment.getApplication(), PersonProfileActivity.class).putExtra("visit_user_id", uid));
    }

    /** Opens a public post as the feed does: its key in the preferences, then ClickPostActivity. */
    public Activity openPost(String key, String uid) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("key", key).commit();
        return open(new Intent(RuntimeEnvironment.getApplication(), ClickPostActivity.class)
                .putExtra("PostKey", key).putExtra("UID", uid));
    }

    /** Opens the chat with that user (ChatActivity). */
    public ChatActivity openChat(String with) throws Exception {
        return (ChatActivity) open(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("visit_user_id", with));
    }

    /** Writes the text into the chat's input and sends it. */
    public void sendMessage(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.input_message)).setText(text);
        chat.findViewById(R.id.send_message_button).performClick();
        settle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Real time for background threads, then the main looper's posted work. */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Lets database callbacks and layout passes run: five short rounds of background time and main looper. */
    public static void run() {
        for (int i = 0; i < 5; i++) sleep(10);
    }

    /** Writes the text into the input of that id, taps the button, then run(). */
    public static void send(Activity a, int input, int button, String text) {
        ((EditText) a.findViewById(input)).setText(text);
        a.findViewById(button).performClick();
        run();
    }

    /** Lets the app run until the condition holds (5 s at most); whether it holds. */
    public static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) sleep(20);
        return condition.getAsBoolean();
    }

    /** The list once its adapter holds count items (the database fills it in the background). */
    public static RecyclerView filled(RecyclerView list, int count) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        assertEquals(count, list.getAdapter().getItemCount());
        sleep(50);
        return list;
    }

    /** A slow 40 px drag upward on the list, ending idle, as a finger that pulls at the end of the list. */
    public static void dragUp(RecyclerView list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 1000, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 4000, MotionEvent.ACTION_MOVE, 500, 960, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 4000, MotionEvent.ACTION_UP, 500, 960, 0));
    }

    /** The ranges that the adapter reports as inserted from now on, each as "start+count". */
    public static List<String> insertions(RecyclerView.Adapter<?> adapter) {
        List<String> out = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                out.add(start + "+" + count);
            }
        });
        return out;
    }

    /** The texts of the shown TextViews under a view, in tree order. */
    public static List<String> visibleTexts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** Lays the list out on a 1080x1920 screen, so that its rows exist. */
    public static RecyclerView layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The shown row of the list that shows that text, once the list has had time to lay out. */
    public static View row(RecyclerView list, String text) {
        sleep(50);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row \"" + text + "\" in " + visibleTexts(list));
    }

    /** The text of the TextView of that id in each shown row of the list, top to bottom. */
    public static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(text(list.getChildAt(i), id));
        return out;
    }

    /** The text of the TextView of that id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the TextView of that id on the screen. */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The first EditText under the view (a dialog's input), or null. */
    public static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = editText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Picks the item of that text in the shown list dialog. */
    public static void pick(String item) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    /** Taps the view of that id in the shown dialog. */
    public static void dialogClick(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    /** The sheet (or other fragment) of that class that the screen shows. */
    public static Fragment sheet(FragmentActivity a, Class<? extends Fragment> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.getView() != null) return f;
        }
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    /** The screen that the activity opened for a result, taken so that the driver doesn't open it; null if none. */
    public static ShadowActivity.IntentForResult takeStartedForResult(Activity a) {
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        if (started != null) shadowOf(a).getNextStartedActivity();
        return started;
    }

    /** A camera app is installed. */
    public static void cameraApp() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** The image editor that the screen started (EditImageActivity) saves the picture; its result goes back. */
    public static Activity editorSaves(Activity caller, Intent editorIntent) {
        Activity editor = Robolectric.buildActivity(EditImageActivity.class, editorIntent).setup().get();
        editor.findViewById(R.id.save_btn).performClick();
        waitFor(editor::isFinishing);
        shadowOf(caller).receiveResult(editorIntent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        return editor;
    }

    /** The database root of the stand-in. */
    public static DatabaseReference db() {
        return FirebaseDatabase.getInstance().getReference();
    }

    /** The database node at that path: its children in turn (each may hold slashes). */
    public static DatabaseReference at(String... path) {
        DatabaseReference ref = db();
        for (String child : path) ref = ref.child(child);
        return ref;
    }

    /** What the database holds there now, read as the app reads it: one single-value event. */
    public static DataSnapshot snapshot(Query query) {
        final DataSnapshot[] out = new DataSnapshot[1];
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return out[0];
    }

    /** The value there now (a Map for a node with children), or null. */
    public static Object value(Query query) {
        return snapshot(query).getValue();
    }

    /** The value at that path (children separated by slashes), or null. */
    public static Object value(String path) {
        return value(db().child(path));
    }

    /** The key of the node's only child. */
    public static String onlyKey(Query query) {
        DataSnapshot node = snapshot(query);
        assertEquals(1, node.getChildrenCount());
        return node.getChildren().iterator().next().getKey();
    }

    /** The value of the node's only child. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> onlyChild(Query query) {
        Map<String, Object> children = (Map<String, Object>) value(query);
        assertEquals(1, children.size());
        return (Map<String, Object>) children.values().iterator().next();
    }

    /** The key of the child whose field holds that value, or null. */
    public static String keyWhere(Query query, String field, Object value) {
        for (DataSnapshot child : snapshot(query).getChildren()) {
            if (value.equals(child.child(field).getValue())) return child.getKey();
        }
        return null;
    }

    /** The download URL of the file at that path of the stand-in storage. */
    public static String storageUrl(String path) {
        return FirebaseStorage.getInstance().getReference().child(path).getDownloadUrl().getResult().toString();
    }

    /**
     * A verified account, signed in and set up as SetupActivity leaves it: Users/<uid>, the
     * notification settings and the RanBefore flag. Returns the uid.
     */
    public static String signUpAndSetUp(String email, String fullname, String usrname) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.signOut();
        auth.createUserWithEmailAndPassword(email, PASSWORD);
        auth.getCurrentUser().sendEmailVerification();
        String uid = auth.getCurrentUser().getUid();
        Map<String, Object> user = new HashMap<>();
        user.put("usrname", usrname);
        user.put("fullname", fullname);
        user.put("countryname", "France");
        user.put("userEmailAddress", email);
        user.put("profileimage", "none");
        user.put("status", "none");
        user.put("gender", "none");
        user.put("DOB", "none");
        user.put("relationship", "none");
        user.put("uid", uid);
        user.put("accountDate", System.currentTimeMillis());
        db().child("Users").child(uid).updateChildren(user);
        Map<String, Object> notification = new HashMap<>();
        notification.put("comment", "Sound");
        notification.put("following", "Sound");
        notification.put("message", "Sound");
        db().child("UsersSettings").child(uid).child("notification").updateChildren(notification);
        RuntimeEnvironment.getApplication().getSharedPreferences("RanBefore", 0).edit().putBoolean("RanBefore", true).commit();
        idle();
        return uid;
    }

    public static final String PASSWORD = "Secret-123";

    /** Signs the account of that address in (after signing out whoever is signed in). */
    public static void signIn(String email) {
        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, PASSWORD);
        idle();
    }
}
