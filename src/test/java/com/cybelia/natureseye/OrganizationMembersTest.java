/*
 * Drives the Organization tab of MainActivity under Robolectric against WithServer's test server,
 * reading the members list back as plain strings and comparing them with expected rows. openTab or
 * openHuntClub must run first, because they set the activity and list fields that rows, row,
 * search, items and scrolledToTheEnd all read. The first test covers the members list, a search,
 * an invite and a member's page. The other two seed an organization of 20 members, so the
 * paginated list needs more than one load: once with the server up, and once with it taken down in
 * the middle of a scroll.
 */
package com.cybelia.natureseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybelia.natureseye.data.model.User;
import com.cybelia.natureseye.view.CamerasFragment;
import com.cybelia.natureseye.view.OrganizationUserFragment;
import com.cybelia.natureseye.view.OrganizationUsersFragment;
import com.cybelia.natureseye.view.adapter.PaginationAdapter;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cameraserver.CameraServer;

/** The Organization tab's members, the search for users to invite, and a member's page. */
public class OrganizationMembersTest extends WithServer {

    /**
     * Null until openTab or openHuntClub runs; every helper below dereferences activity and list
     * without checking.
     */
    private MainActivity activity;
    private RecyclerView list;

    /**
     * The recycler is looked up only after the members fragment is shown, so the lookup finds that
     * fragment's list.
     */
    private void openTab() throws InterruptedException {
        activity = openMain();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.bottombaritem_organization);
        waitFor("the members tab", () -> shown(activity) instanceof OrganizationUsersFragment);
        list = activity.findViewById(R.id.organization_users_recycler);
    }

    /** Each row's name and, for a member, its role; for a found user, "Invite". */
    private List<String> rows() {
        // Only rows with a user_name view count, so rows of any other layout are left out. A row
        // reads as its name and a space, then Invite when the invite button is visible, otherwise
        // the user_info text.
        List<String> rows = new ArrayList<>();
        // Only children attached to the RecyclerView are read, so rows scrolled away or not yet
        // bound never appear in the result.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.user_name);
            if (name != null) {
                View invite = row.findViewById(R.id.invite_button);
                rows.add(name.getText() + " " + (invite.getVisibility() == View.VISIBLE
                        ? "Invite" : ((TextView) row.findViewById(R.id.user_info)).getText()));
            }
        }
        return rows;
    }

    /**
     * Returns the first attached child whose user_name equals name exactly; on no match the error
     * lists the rows that were on screen.
     */
    private View row(String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.user_name);
            if (text != null && text.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not in " + rows());
    }

    /**
     * Setting the text is what starts the search; waitFor polls until the rows equal expected, so
     * an empty expected list passes only once no named row is left.
     */
    private void search(String text, List<String> expected) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.user_search)).setText(text);
        waitFor(expected + " for \"" + text + "\"", () -> rows().equals(expected));
    }

    /**
     * The members in display order; the third user has no first or last name, so its row reads
     * null null.
     */
    private static final List<String> MEMBERS = List.of("Dana Fields Role: owner", "Sam Rivera Role: admin", "null null Role: member");

    @Test
    public void membersSearchInviteAndMemberPage() throws Exception {
        openTab();
        waitFor("the members of Ridge Farm", () -> rows().equals(MEMBERS));

        // A search matches a non-member, whose row shows Invite instead of a role.
        search("kim", List.of("Kim Novak Invite"));
        row("Kim Novak").findViewById(R.id.invite_button).performClick();
        // After the invite, the screen must return to the members and the search field must be
        // empty.
        waitFor("the members again", () -> rows().equals(MEMBERS));
        assertEquals("", ((EditText) activity.findViewById(R.id.user_search)).getText().toString());
        // The invite is checked on the server: the first organization's invited array must hold
        // the invited user's id.
        assertTrue(server.collection("organizations").get(0).getAsJsonObject().get("invited").toString()
                .contains("us-east-1:5"));

        // The page's e-mail is polled for, while the name and role are read at once.
        row("Sam Rivera").performClick();
        waitFor("the member's page", () -> shown(activity) instanceof OrganizationUserFragment);
        waitFor("Sam's e-mail", () -> ((TextView) activity.findViewById(R.id.organization_user_email)).getText()
                .toString().equals("sam@example.com"));
        assertEquals("Sam Rivera", ((TextView) activity.findViewById(R.id.organization_user_name)).getText().toString());
        assertEquals("Role: admin", ((TextView) activity.findViewById(R.id.organization_user_role)).getText().toString());
        // Back must return to the members fragment and put the action bar title back to
        // Organization.
        activity.onBackPressed();
        waitFor("the members", () -> shown(activity) instanceof OrganizationUsersFragment);
        assertEquals("Organization", ((TextView) activity.getSupportActionBar().getCustomView()
                .findViewById(R.id.action_bar_title)).getText().toString());
    }

    /** Puts the Hunt Club (5) on the server: Dana and 19 hunters, the first of whom signs in. */
    private static void huntClub() {
        // For i = 1 the format gives id us-east-1:101, first name H01 and an e-mail starting h01,
        // so the loop makes ids 101 to 119 with last name Hunter and current organization 5, each
        // also entered as a member.
        JsonArray members = new JsonArray();
        for (int i = 1; i <= 19; i++) {
            server.add("users", JsonParser.parseString(String.format("{\"id\": \"us-east-1:%d\", \"email\": \"h%02d@example.com\","
                    + " \"first_name\": \"H%02d\", \"last_name\": \"Hunter\", \"current_organization_id\": \"5\"}", 100 + i, i, i)).getAsJsonObject());
            members.add(JsonParser.parseString("{\"id\": \"us-east-1:" + (100 + i) + "\", \"role\": \"member\"}"));
        }
        // The owner is appended last, bringing the organization to 20 members.
        members.add(JsonParser.parseString("{\"id\": \"us-east-1:1\", \"role\": \"owner\"}"));
        JsonObject club = JsonParser.parseString("{\"id\": \"5\", \"name\": \"Hunt Club\", \"camera_ids\": [],"
                + " \"requested\": [], \"invited\": []}").getAsJsonObject();
        club.add("members", members);
        server.add("organizations", club);
        // The signed-in user is a member of organization 5, and that is its current organization.
        signIn("us-east-1:101");
    }

    /**
     * Seeds the data, then builds MainActivity directly and waits for the cameras fragment before
     * switching to the Organization tab.
     */
    private void openHuntClub() throws InterruptedException {
        huntClub();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the first tab", () -> shown(activity) instanceof CamerasFragment);
        ((BottomNavigationView) activity.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.bottombaritem_organization);
        waitFor("the members tab", () -> shown(activity) instanceof OrganizationUsersFragment);
        list = activity.findViewById(R.id.organization_users_recycler);
    }

    /**
     * Members and search hits of more than one page, or of one full page, each come once, with no
     * loading row left; a search without a match shows none.
     */
    @Test
    public void moreThanAPagePagesToItsEndAndNoMatchShowsNone() throws Exception {
        // The 20 members are paged to the end; the search for hunter then matches the 19 hunters,
        // each shown with Invite.
        openHuntClub();
        scrolledToTheEnd(20, "");
        ((EditText) activity.findViewById(R.id.user_search)).setText("hunter");
        scrolledToTheEnd(19, "Hunter Invite");
        ((EditText) activity.findViewById(R.id.user_search)).setText("h1");
        // h1 matches H10 to H19, so 10 hits; waiting for H10 at the head ensures the h1 results
        // have replaced the previous hits before scrolledToTheEnd captures the list.
        waitFor("the hits of h1", () -> !items().isEmpty() && "H10".equals(items().get(0).getFirstName()));
        scrolledToTheEnd(10, "Hunter Invite");
        // A search with no match must leave no named rows.
        search("nobody-matches", List.of());
    }

    /** A page that failed is asked for again on the next scroll to the end. */
    @Test
    public void aFailedPageIsAskedForAgain() throws Exception {
        openHuntClub();
        // Waits for the first load before the server goes away, so only the next page's request
        // can fail.
        waitFor("the first page", () -> items().size() == 11);
        // The port is read before the server goes down, so a new server can be started on the same
        // one.
        int port = Uri.parse(activity.getString(R.string.api_base_url)).getPort();
        takeServerDown();
        // This scroll asks for the next page while nothing answers; the sleep and the idle let
        // that failure reach the main thread.
        list.scrollBy(0, 5000);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        server = CameraServer.start(port);
        // The new server is seeded and signed into again before the retry.
        huntClub();
        // Back up, so that the scroll to the end is a new one.
        list.scrollBy(0, -5000);
        scrolledToTheEnd(20, "");
    }

    private List<User> items() {
        // The adapter's live list; scrolledToTheEnd keeps this reference and reads it after later
        // loads have added to it.
        return ((PaginationAdapter<User, ?>) list.getAdapter()).getItems();
    }

    /**
     * Scrolls until the list holds the given number of users whose rows end with the text, each
     * once, and no loading row.
     */
    private void scrolledToTheEnd(int users, String rowEnd) throws InterruptedException {
        List<User> items = items();
        // Each poll scrolls 5000 px down to ask for the next page. It passes once at least users
        // items exist, the last one has an id, and every visible row ends with rowEnd; an empty
        // rowEnd matches any row.
        waitFor(users + " users", () -> {
            list.scrollBy(0, 5000);
            return items.size() >= users && items.get(items.size() - 1).getId() != null
                    && rows().stream().allMatch(row -> row.endsWith(rowEnd));
        });
        // One more scroll after a pause gives any extra page request the chance to add duplicates,
        // which the two counts below then catch: for 20 users, both the list size and the number
        // of distinct ids must be 20.
        Thread.sleep(300);
        list.scrollBy(0, 5000);
        shadowOf(Looper.getMainLooper()).idle();
        Set<String> ids = new HashSet<>();
        for (User user : items) {
            ids.add(user.getId());
        }
        assertEquals(users, items.size());
        assertEquals(users, ids.size());
    }
}
