/*
 * Runs the public feed in MainActivity against seeded accounts, posts, index counts, reports,
 * blocks and TopKeywords. The post helper seeds a post through Seed and adds its index data. The
 * grid and list helpers wait until the All grid, or the shared Favorite and #keyword list, holds a
 * given number of posts. The tests check post order and which tiles show the index button. They
 * also check the favorite that opening a post records, the hiding of reported and blocked content,
 * loading by inserted rows, and the English fallback for a locale without texts. The Top posts
 * sheet is checked for its contents, its tap-through and how it handles a deletion record.
 */
package com.dralara.android;

import static com.dralara.android.AppDriver.filled;
import static com.dralara.android.AppDriver.text;
import static com.dralara.android.AppDriver.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The public feed (MainActivity): All grid, Favorite list, #keyword list, and the Top posts sheet. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final AppDriver app = new AppDriver();

    @Test
    public void browseAllThenFavoriteThenAKeyword() throws Exception {
        String bob = AppDriver.signUpAndSetUp("bob@example.com", "Bob Brown", "bob");
        String carol = AppDriver.signUpAndSetUp("carol@example.com", "Carol Cole", "carol");
        String alice = AppDriver.signUpAndSetUp("alice@example.com", "Alice Smith", "alice");
        String cats = post("20240101100000", bob, "CATS", 0);
        String dogs = post("20240102100000", bob, "DOGS", 0);
        String birds = post("20240103100000", carol, "BIRDS", 0);
        AppDriver.db().child("TopKeywords").setValue(Arrays.asList("DOGS"));
        MainActivity main = (MainActivity) app.start();

        RecyclerView grid = grid(main, 3);
        // The grid lists posts newest first by order key: BIRDS, then DOGS, then CATS.
        assertEquals(Arrays.asList(birds, dogs, cats), keys(((MainActivityAdapter0) grid.getAdapter()).PostsList));
        assertEquals("#DOGS", text(grid.findViewHolderForAdapterPosition(1).itemView, R.id.main_post_keyword_txt0));
        // Position 1 is the DOGS tile, whose keyword is the one seeded into TopKeywords; it shows
        // index_button0, while the BIRDS tile at position 0 keeps the button invisible.
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.index_button0).getVisibility());
        assertEquals(View.INVISIBLE, grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.index_button0).getVisibility());

        // Opening a post makes its author and keyword a favorite.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.post_image0).performClick();
        // The click yields a ClickPostActivity intent carrying the tapped post's key.
        Intent opened = app.settle();
        assertEquals(ClickPostActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(dogs, opened.getStringExtra("PostKey"));
        // The favorite entry is the author's full name, username and keyword joined by spaces,
        // stored under the viewing account's uid.
        assertEquals(Arrays.asList("Bob Brown bob DOGS"), new ArrayList<>(((Map<?, ?>) value("PostsMore_MyFavorite/" + alice)).values()));

        main.findViewById(R.id.data_archive).performClick();
        main.findViewById(R.id.data_archive_options_favorite).performClick();
        // The favorite list holds both posts by the favorited author, CATS included, so it is not
        // limited to the keyword in the favorite entry.
        RecyclerView list = list(main, 2);
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(Arrays.asList(dogs, cats), keys(((MainActivityAdapter) list.getAdapter()).PostsList));

        // Position 1 of the favorite list is the CATS post; tapping its keyword narrows the list
        // to that keyword and shows it in the header.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.main_post_keyword_txt).performClick();
        AppDriver.sleep(50);
        list = list(main, 1);
        assertEquals(Arrays.asList(cats), keys(((MainActivityAdapter) list.getAdapter()).PostsList));
        assertEquals("#CATS", text(main.getWindow().getDecorView(), R.id.data_archive_options_keyword));
    }

    @Test
    public void favoritePickedTwiceShowsEachPostOnce() throws Exception {
        String bob = AppDriver.signUpAndSetUp("bob@example.com", "Bob Brown", "bob");
        String alice = AppDriver.signUpAndSetUp("alice@example.com", "Alice Smith", "alice");
        // Twelve posts by one author, two more than the ten the favorite list shows at first.
        for (int day = 1; day <= 12; day++) {
            post(String.format("202401%02d100000", day), bob, "CATS", 0);
        }
        // The favorite is written straight into the database, under an order key later than every
        // post's.
        AppDriver.db().child("PostsMore_MyFavorite").child(alice).child("20240201100000").setValue("Bob Brown bob CATS");
        Activity main = app.start();
        grid(main, 12);

        // Picking Favorite twice in a row is the case under test; the second pick must not add the
        // posts again.
        for (int i = 0; i < 2; i++) {
            main.findViewById(R.id.data_archive).performClick();
            main.findViewById(R.id.data_archive_options_favorite).performClick();
        }
        // The list starts with the first ten of the twelve posts.
        RecyclerView list = AppDriver.layOut(list(main, 10));
        List<String> inserted = AppDriver.insertions(list.getAdapter());
        // At the bottom of the first ten, the rest load, as rows inserted after them.
        list.scrollBy(0, 100000);
        AppDriver.run();
        assertEquals(12, list.getAdapter().getItemCount());
        // One record of two rows at position 10, together with a total of 12, shows the double
        // pick loaded no duplicates.
        assertEquals(Arrays.asList("10+2"), inserted);
    }

    @Test
    public void theGridInsertsTheNextPostsAfterItsFirst21() throws Exception {
        String bob = AppDriver.signUpAndSetUp("bob@example.com", "Bob Brown", "bob");
        AppDriver.signUpAndSetUp("alice@example.com", "Alice Smith", "alice");
        // Twenty-three posts, two more than the 21 tiles the grid first shows.
        for (int day = 1; day <= 23; day++) {
            post(String.format("202401%02d100000", day), bob, "CATS", 0);
        }
        RecyclerView grid = grid(app.start(), 21);
        // On a screen shorter than the 21 tiles, the bottom of the grid loads the next posts after a
        // pause.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1000);
        List<String> inserted = AppDriver.insertions(grid.getAdapter());
        // A scroll far past the end brings the grid to its bottom.
        grid.scrollBy(0, 100000);
        // The sleep covers the pause the grid takes before it loads the next posts.
        AppDriver.sleep(2300);
        assertEquals(23, grid.getAdapter().getItemCount());
        // The two extra posts arrive as one insertion at position 21.
        assertEquals(Arrays.asList("21+2"), inserted);
    }

    @Test
    public void onANewDatabaseWithoutTopKeywordsTheFeedShowsTheFirstPost() throws Exception {
        String alice = AppDriver.signUpAndSetUp("alice@example.com", "Alice Smith", "alice");
        // No TopKeywords node is seeded here, and the grid must still list the only post.
        String first = post("20240101100000", alice, "CATS", 0);

        RecyclerView grid = grid(app.start(), 1);
        assertEquals(Arrays.asList(first), keys(((MainActivityAdapter0) grid.getAdapter()).PostsList));
    }

    @Test
    public void aDeviceLanguageWithoutTextsShowsTheFeedInEnglish() throws Exception {
        String alice = AppDriver.signUpAndSetUp("alice@example.com", "Alice Smith", "alice");
        String first = post("20240101100000", alice, "CATS", 0);
        // The default locale is saved and restored in finally so that later tests keep it.
        Locale before = Locale.getDefault();
        // With the default locale set to German, the assertions expect the feed and the English
        // menu title, so the app falls back to its English texts.
        Locale.setDefault(Locale.GERMAN);
        try {
            MainActivity main = (MainActivity) app.start();
            assertEquals(Arrays.asList(first), keys(((MainActivityAdapter0) grid(main, 1).getAdapter()).PostsList));
            assertEquals("New post", ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.nav_post).getTitle().toString());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void postsTheUserReportedAndAccountsTheUserBlockedAreHidden() throws Exception {
        String bob = AppDriver.signUpAndSetUp("bob@example.com", "Bob Brown", "bob");
        String carol = AppDriver.signUpAndSetUp("carol@example.com", "Carol Cole", "carol");
        String alice = AppDriver.signUpAndSetUp("alice@example.com", "Alice Smith", "alice");
        String cats = post("20240101100000", bob, "CATS", 0);
        String dogs = post("20240102100000", bob, "DOGS", 0);
        post("20240103100000", carol, "BIRDS", 0);
        String own = post("20240104100000", alice, "FISH", 0);
        AppDriver.db().child("TopKeywords").setValue(Arrays.asList("DOGS"));
        // What the report sheet and the person's block write.
        Map<String, Object> report = new HashMap<>();
        report.put("reporterUID", alice);
        report.put("reportedKey", dogs);
        report.put("reportedUID", bob);
        // Each report is keyed by the post key, three underscores and the reporter's uid, the same
        // value as its uniqueCode field.
        report.put("uniqueCode", dogs + "___" + alice);
        AppDriver.db().child("Reports/Posts/Main_Posts").child(dogs + "___" + alice).updateChildren(report);
        Map<String, Object> othersReport = new HashMap<>(report);
        othersReport.put("reporterUID", carol);
        othersReport.put("reportedKey", cats);
        AppDriver.db().child("Reports/Posts/Main_Posts").child(cats + "___" + carol).updateChildren(othersReport);
        AppDriver.db().child("ReportsBlocks/Accounts").child(alice).child(carol).setValue(true);

        RecyclerView grid = grid(app.start(), 2);
        // Newest first, FISH and then CATS: DOGS is reported by the viewer, and BIRDS belongs to
        // the blocked account.
        assertEquals(Arrays.asList(own, cats), keys(((MainActivityAdapter0) grid.getAdapter()).PostsList));
    }

    @Test
    public void topPostsSheetListsTheTenMostIndexedAndOpensOne() throws Exception {
        String bob = AppDriver.signUpAndSetUp("bob@example.com", "Bob Brown", "bob");
        AppDriver.signUpAndSetUp("alice@example.com", "Alice Smith", "alice");
        // Eleven posts; the one of 2024-01-05 has the fewest indexes.
        int[] indexes = {4, 9, 7, 11, 1, 3, 10, 2, 8, 6, 5};
        List<String> expected = new ArrayList<>();
        for (int day = 1; day <= 11; day++) {
            String key = post(String.format("202401%02d100000", day), bob, "CATS", indexes[day - 1]);
            // Every post except the one with count 1 is expected, each put at the front, so the
            // list runs from the eleventh post down to the sixth, then from the fourth down to the
            // first.
            if (indexes[day - 1] > 1) {
                expected.add(0, key);
            }
        }
        AppDriver.db().child("TopKeywords").setValue(Arrays.asList("CATS"));
        Activity main = app.start();
        grid(main, 11);

        main.findViewById(R.id.top_post_btn).performClick();
        AppDriver.idle();
        // The sheet is the fragment added under the tag exampleBottomSheet.
        Fragment sheet = ((AppCompatActivity) main).getSupportFragmentManager().findFragmentByTag("exampleBottomSheet");
        RecyclerView top = sheet.getView().findViewById(R.id.all_users_top_post_list);
        ExampleBottomSheetDialogForTopPostsInMainActivityAdapter adapter = (ExampleBottomSheetDialogForTopPostsInMainActivityAdapter) top.getAdapter();
        List<String> listed = new ArrayList<>();
        for (TopPosts post : adapter.TopPostsList) {
            listed.add(post.getTopPostKey());
        }
        // The sheet keeps the ten posts with the most indexes, yet lists them by age, newest
        // first, not by count.
        assertEquals(expected, listed);

        top.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity shown = app.follow();
        assertTrue(shown instanceof ClickPostActivity);
        // The first row, the newest of the ten, opens that post.
        assertEquals(expected.get(0), shown.getIntent().getStringExtra("PostKey"));
    }

    @Test
    public void aDeletedTopPostLeavesTheSheetAloneAfterAFling() throws Exception {
        String bob = AppDriver.signUpAndSetUp("bob@example.com", "Bob Brown", "bob");
        AppDriver.signUpAndSetUp("alice@example.com", "Alice Smith", "alice");
        // Three posts by one author with index counts 4, 9 and 7.
        String cats = post("20240101100000", bob, "CATS", 4);
        String dogs = post("20240102100000", bob, "CATS", 9);
        String birds = post("20240103100000", bob, "CATS", 7);
        AppDriver.db().child("TopKeywords").setValue(Arrays.asList("CATS"));
        Activity main = app.start();
        grid(main, 3);
        // Bob deleted his newest post, as his posts' menu records it.
        Map<String, Object> deleted = new HashMap<>();
        deleted.put("uid", bob);
        deleted.put("postkey", birds);
        // The entry names the BIRDS post under an order key later than all three posts.
        AppDriver.db().child("Positioning2").child("20240104100000").updateChildren(deleted);

        main.findViewById(R.id.top_post_btn).performClick();
        AppDriver.idle();
        Fragment sheet = ((AppCompatActivity) main).getSupportFragmentManager().findFragmentByTag("exampleBottomSheet");
        // The sheet first shows all three posts, before the deletion record has any effect.
        RecyclerView top = filled(sheet.getView().findViewById(R.id.all_users_top_post_list), 3);
        // One fling: the list settles, then stops.
        top.smoothScrollBy(10, 0);
        top.stopScroll();
        AppDriver.run();

        List<String> listed = new ArrayList<>();
        for (TopPosts post : ((ExampleBottomSheetDialogForTopPostsInMainActivityAdapter) top.getAdapter()).TopPostsList) {
            listed.add(post.getTopPostKey());
        }
        // DOGS, the newer post, stays before CATS; BIRDS is dropped and nothing else is removed.
        assertEquals(Arrays.asList(dogs, cats), listed);
    }

    /** A post as PostActivity saves it, with count users' indexes as ClickPostActivity keeps them. */
    private static String post(String order, String uid, String keyword, int count) {
        // Seed.post writes the post and returns its key; the lines after it add the index data.
        String key = Seed.post(order, uid, keyword);
        Map<String, Object> indexes = new HashMap<>();
        // A count of 0 leaves the indexes map empty while indexesNumbers is still written as 0.
        for (int i = 0; i < count; i++) {
            indexes.put("user" + i, true);
        }
        Map<String, Object> more = new HashMap<>();
        more.put("indexes", indexes);
        // Stored as a long, the type the database gives back for whole numbers, so later reads
        // compare equal.
        more.put("indexesNumbers", (long) count);
        AppDriver.db().child("PostsMore_CommentsMain").child(key).updateChildren(more);
        // Lets the writes run before the next post is seeded or the app starts.
        AppDriver.idle();
        return key;
    }

    private static List<String> keys(List<Posts> posts) {
        List<String> keys = new ArrayList<>();
        for (Posts post : posts) {
            keys.add(post.getPostkey());
        }
        return keys;
    }

    /** The All grid once it holds count posts. */
    private static RecyclerView grid(Activity main, int count) {
        // Waits on all_users_post_list0, the grid, whereas list waits on all_users_post_list, the
        // view shared by the Favorite and #keyword lists.
        return filled(main.findViewById(R.id.all_users_post_list0), count);
    }

    /** The Favorite or #keyword list once it holds count posts. */
    private static RecyclerView list(Activity main, int count) {
        return filled(main.findViewById(R.id.all_users_post_list), count);
    }
}
