/*
 * Covers the people search opened from the drawer after two users sign up and the app starts.
 * search types into the input and waits 50 ms so the results list can update before a test counts
 * its children. Tapping a result opens PersonProfileActivity for someone else, or ProfileActivity
 * for the signed-in user's own row.
 */
package com.dralara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Find people: FindFriendActivity from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class FindFriendActivityTest {
    private final AppDriver app = new AppDriver();
    private String bob;
    private FindFriendActivity find;

    @Before
    public void openFromTheDrawer() throws Exception {
        bob = AppDriver.signUpAndSetUp("bob@example.com", "Bob Brown", "bob");
        AppDriver.signUpAndSetUp("ann@example.com", "Ann Archer", "ann");
        app.start();
        find = (FindFriendActivity) app.drawer(R.id.nav_find_people);
    }

    @Test
    public void aNameFindsThePersonAndOpensTheirProfile() throws Exception {
        search("Bo");
        RecyclerView list = find.findViewById(R.id.find_friend_result_list);
        // A prefix of the full name matches, and only bob's row shows, with his name and handle.
        assertEquals(1, list.getChildCount());
        assertEquals("[Bob Brown, @bob]", AppDriver.visibleTexts(list.getChildAt(0)).toString());

        list.getChildAt(0).performClick();
        Activity profile = app.follow();
        assertTrue(profile instanceof PersonProfileActivity);
        assertEquals(bob, profile.getIntent().getStringExtra("visit_user_id"));
        assertTrue(AppDriver.visibleTexts(profile.getWindow().getDecorView()).contains("@bob"));
    }

    @Test
    public void anEmptySearchShowsNobodyAndOwnRowOpensOwnProfile() throws Exception {
        search("Bob");
        // Blank input empties the list even after a search that matched.
        search("  ");
        RecyclerView list = find.findViewById(R.id.find_friend_result_list);
        assertEquals(0, list.getChildCount());

        // ann signed up last and is the signed-in user, so her own row opens ProfileActivity
        // rather than PersonProfileActivity.
        search("Ann");
        list.getChildAt(0).performClick();
        assertTrue(app.follow() instanceof ProfileActivity);
    }

    private void search(String text) {
        ((EditText) find.findViewById(R.id.find_friend_search_input)).setText(text);
        AppDriver.sleep(50);
    }
}
