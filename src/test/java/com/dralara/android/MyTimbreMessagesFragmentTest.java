/*
 * Robolectric tests of MyTimbreActivity's messages tab, run against the app's database through
 * AppDriver. Before each test, two accounts are signed up. The tests then check three things: the
 * inbox lists a chat, showing that tab deletes the NotificationMessages "UnseenMessageList"
 * previews, and tapping a row opens ChatActivity. openMyTimbre chooses the starting tab with the
 * "setCurrentItem" extra.
 */
package com.dralara.android;

import static com.dralara.android.AppDriver.at;
import static com.dralara.android.AppDriver.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The messages inbox: MyTimbreActivity's tab 4 (MyTimbreMessagesFragment). */
@RunWith(RobolectricTestRunner.class)
public class MyTimbreMessagesFragmentTest {
    private final AppDriver app = new AppDriver();
    /**
     * User ids returned by signUpAndSetUp, used to build the NotificationMessages paths, which are
     * keyed by the inbox owner and then the other person.
     */
    private String bob, ann;

    @Before
    public void twoUsers() throws Exception {
        Device.forChat();
        // Bob is signed up first and Ann last; the first test signs in as Bob explicitly before
        // opening his inbox.
        bob = AppDriver.signUpAndSetUp("bob@example.com", "Bob Smith", "bob");
        ann = AppDriver.signUpAndSetUp("ann@example.com", "Ann Lee", "ann");
    }

    @Test
    public void theInboxListsEachChatClearsItsPreviewsAndOpensTheChat() throws Exception {
        app.sendMessage(app.openChat(bob), "see you at noon");
        // The preview must exist before Bob opens his inbox, so the null check below proves the
        // inbox cleared it rather than it never being written.
        assertNotNull(value(at("NotificationMessages", bob, ann, "UnseenMessageList")));
        // The inbox must be Bob's, because the preview path above sits under bob, then ann.
        AppDriver.signIn("bob@example.com");

        Activity inbox = openMyTimbre(4);
        RecyclerView list = inbox.findViewById(R.id.my_timbre_messages_list);
        // One chat partner gives exactly one row.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The row's first visible text is the full name and the second is the username with an "@"
        // in front.
        assertEquals("Ann Lee", AppDriver.visibleTexts(row).get(0));
        assertEquals("@ann", AppDriver.visibleTexts(row).get(1));
        assertNull(value(at("NotificationMessages", bob, ann, "UnseenMessageList")));

        row.performClick();
        Activity opened = app.follow();
        assertTrue(opened instanceof ChatActivity);
        // The chat is chosen by the "visit_user_id" extra, which must carry the partner's uid.
        assertEquals(ann, opened.getIntent().getStringExtra("visit_user_id"));
        assertTrue(AppDriver.visibleTexts(opened.findViewById(R.id.messages_list_users)).contains("see you at noon"));
    }

    @Test
    public void previewsStayUntilTheMessagesTabIsShown() throws Exception {
        // Writes a preview straight into Ann's inbox under the key "-k1"; idle lets listeners see
        // it before the activity opens.
        at("NotificationMessages", ann, bob, "UnseenMessageList", "-k1").setValue("hello");
        AppDriver.idle();

        // Starting on tab 0 keeps the messages fragment hidden, so the preview must survive until
        // tab 4 is selected.
        Activity myTimbre = openMyTimbre(0);
        assertNotNull(value(at("NotificationMessages", ann, bob, "UnseenMessageList")));
        TabLayout tabs = myTimbre.findViewById(R.id.tabs_my_timbre);
        tabs.getTabAt(4).select();
        app.settle();

        assertNull(value(at("NotificationMessages", ann, bob, "UnseenMessageList")));
        // No chat exists here, only the preview, so the list is empty and the "no messages" memo
        // shows with text.
        assertEquals(View.VISIBLE, myTimbre.findViewById(R.id.no_messages_memo).getVisibility());
        assertFalse(AppDriver.visibleTexts(myTimbre.findViewById(R.id.no_messages_memo)).isEmpty());
    }

    /**
     * Opens MyTimbreActivity on the given tab index; 4 is the messages tab.
     */
    private Activity openMyTimbre(int tab) throws Exception {
        Intent myTimbre = new Intent(RuntimeEnvironment.getApplication(), MyTimbreActivity.class);
        myTimbre.putExtra("setCurrentItem", tab);
        return app.open(myTimbre);
    }
}
