/*
 * Exercises the public post search, reached from the feed's search bar, in account mode and in
 * keyword mode. Each test signs up accounts and seeds posts whose order keys set their age. It
 * opens the search through openSearch, which seeds TopKeywords and follows the tap out of
 * MainActivity. A query set on the SearchView fills the result list, and results waits until that
 * list holds the expected adapter kind and row count. Tapping a row or the all-keywords button is
 * then followed into ClickPostActivity or into a MainActivity filtered by keyword.
 */
package com.dralara.android;

import static com.dralara.android.AppDriver.filled;
import static com.dralara.android.AppDriver.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Searching public posts by account and by keyword (MainActivityPublicPostSearch). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityPublicPostSearchTest {
    private final AppDriver app = new AppDriver();

    @Test
    public void anAccountFoundOpensItsPost() throws Exception {
        String bob = AppDriver.signUpAndSetUp("bob@example.com", "Bob Brown", "bob");
        String carol = AppDriver.signUpAndSetUp("carol@example.com", "Carol Cole", "carol");
        String alice = AppDriver.signUpAndSetUp("alice@example.com", "Alice Smith", "alice");
        // The older of the first account's two posts; the account hit below opens this one, not
        // the newer DOGS post.
        String first = Seed.post("20240101100000", bob, "CATS");
        Seed.post("20240102100000", bob, "DOGS");
        Seed.post("20240103100000", carol, "DOGS");
        Activity search = openSearch();

        ((SearchView) search.findViewById(R.id.Search_public_post_input)).setQuery("brow", false);
        // "brow" is part of only one of the three full names, so the accounts adapter must hold a
        // single row showing that name and the @username.
        RecyclerView results = results(search, MainActivityPublicPostAccountsSearchAdapter.class, 1);
        assertEquals(Arrays.asList("Bob Brown", "@bob"), AppDriver.visibleTexts(results.getChildAt(0)));

        results.getChildAt(0).performClick();
        Activity shown = app.follow();
        assertTrue(shown instanceof ClickPostActivity);
        // Opening the post from search also writes a favorite under the account signed up last:
        // the author's full name, username and keyword joined by spaces.
        assertEquals(first, shown.getIntent().getStringExtra("PostKey"));
        assertEquals(Arrays.asList("Bob Brown bob CATS"), new ArrayList<>(((Map<?, ?>) value("PostsMore_MyFavorite/" + alice)).values()));
    }

    @Test
    public void aKeywordFoundOpensItsPostAndAllKeywordsOpensTheFeedOfThatKeyword() throws Exception {
        String bob = AppDriver.signUpAndSetUp("bob@example.com", "Bob Brown", "bob");
        String carol = AppDriver.signUpAndSetUp("carol@example.com", "Carol Cole", "carol");
        AppDriver.signUpAndSetUp("alice@example.com", "Alice Smith", "alice");
        Seed.post("20240101100000", bob, "CATS");
        String bobsDogs = Seed.post("20240102100000", bob, "DOGS");
        String carolsDogs = Seed.post("20240103100000", carol, "HOTDOGS");
        Activity search = openSearch();

        // keywords_txt1 switches the search to keyword mode before the query is set.
        search.findViewById(R.id.keywords_txt1).performClick();
        ((SearchView) search.findViewById(R.id.Search_public_post_input)).setQuery("dog", false);
        // "dog" is a substring of DOGS and of HOTDOGS but not of CATS, giving two rows with the
        // newer HOTDOGS post first.
        RecyclerView results = results(search, MainActivityPublicPostKeywordSearchAdapter.class, 2);
        assertEquals(Arrays.asList("#HOTDOGS", "@carol"), AppDriver.visibleTexts(results.getChildAt(0)));
        assertEquals(Arrays.asList("#DOGS", "@bob"), AppDriver.visibleTexts(results.getChildAt(1)));
        // A keyword query also shows the button that opens the whole feed for that keyword.
        assertEquals(View.VISIBLE, search.findViewById(R.id.navigate_all_keywords_btn).getVisibility());

        search.findViewById(R.id.navigate_all_keywords_btn).performClick();
        Activity main = app.follow();
        assertTrue(main instanceof MainActivity);
        // The feed receives the query exactly as typed, in lower case, while its keyword header
        // further down shows it upper-cased with a leading #.
        assertEquals("dog", main.getIntent().getStringExtra("hashtagSt"));
        RecyclerView list = filled(main.findViewById(R.id.all_users_post_list), 2);
        List<String> keys = new ArrayList<>();
        for (Posts post : ((MainActivityAdapter) list.getAdapter()).PostsList) {
            keys.add(post.getPostkey());
        }
        // Both matching posts, newest first, in the same order the search listed them.
        assertEquals(Arrays.asList(carolsDogs, bobsDogs), keys);
        assertEquals("#DOG", ((TextView) main.findViewById(R.id.data_archive_options_keyword)).getText().toString());

        // A second search is opened directly, without openSearch, so no new TopKeywords seed and
        // no tap through the feed is involved.
        search = app.open(new android.content.Intent(main, MainActivityPublicPostSearch.class));
        search.findViewById(R.id.keywords_txt1).performClick();
        ((SearchView) search.findViewById(R.id.Search_public_post_input)).setQuery("hot", false);
        // "hot" matches only HOTDOGS, so the single row opens the later account's post.
        results(search, MainActivityPublicPostKeywordSearchAdapter.class, 1).getChildAt(0).performClick();
        Activity shown = app.follow();
        assertTrue(shown instanceof ClickPostActivity);
        assertEquals(carolsDogs, shown.getIntent().getStringExtra("PostKey"));
    }

    /** From the feed's search bar, with the server's TopKeywords there. */
    private Activity openSearch() throws Exception {
        // TopKeywords is written before MainActivity starts, so the node already exists when the
        // feed comes up.
        AppDriver.db().child("TopKeywords").setValue(Arrays.asList("DOGS"));
        Activity main = app.start();
        main.findViewById(R.id.search_public_posts).performClick();
        Activity search = app.follow();
        assertTrue(search instanceof MainActivityPublicPostSearch);
        // Opening the search finishes the feed, so only the search activity is followed from here.
        assertTrue(main.isFinishing());
        return search;
    }

    /** The result list once it shows count rows of that kind. */
    private static RecyclerView results(Activity search, Class<?> kind, int count) {
        RecyclerView results = search.findViewById(R.id.search_result_list_public_post);
        // The laid-out child count must match as well, because callers read rows with getChildAt.
        AppDriver.waitFor(() -> kind.isInstance(results.getAdapter()) && results.getAdapter().getItemCount() == count && results.getChildCount() == count);
        // These repeat the wait's condition so that a mismatch fails with the adapter kind or the
        // count in the message.
        assertTrue(kind.isInstance(results.getAdapter()));
        assertEquals(count, results.getAdapter().getItemCount());
        return results;
    }
}
