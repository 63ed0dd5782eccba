package com.cybelia.natureseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybelia.natureseye.view.OrganizationUserFragment;
import com.cybelia.natureseye.view.OrganizationUsersFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** J14: the Organization tab's members, the search for users to invite, and a member's page. */
public class OrganizationMembersTest extends WithServer {

    private MainActivity activity;
    private RecyclerView list;

    private void openTab() throws InterruptedException {
        activity = openMain();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.bottombaritem_organization);
        waitFor("the members tab", () -> shown(activity) instanceof OrganizationUsersFragment);
        list = activity.findViewById(R.id.organization_users_recycler);
    }

    /** Each row's name and, for a member, its role; for a found user, "Invite". */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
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

    private View row(String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.user_name);
            if (text != null && text.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not in " + rows());
    }

    private void search(String text, List<String> expected) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.user_search)).setText(text);
        waitFor(expected + " for \"" + text + "\"", () -> rows().equals(expected));
    }

    private static final List<String> MEMBERS = List.of("Dana Fields Role: owner", "Sam Rivera Role: admin", "null null Role: member");

    @Test
    public void membersSearchInviteAndMemberPage() throws Exception {
        openTab();
        waitFor("the members of Ridge Farm", () -> rows().equals(MEMBERS));

        search("kim", List.of("Kim Novak Invite"));
        row("Kim Novak").findViewById(R.id.invite_button).performClick();
        waitFor("the members again", () -> rows().equals(MEMBERS));
        assertEquals("", ((EditText) activity.findViewById(R.id.user_search)).getText().toString());
        assertTrue(server.collection("organizations").get(0).getAsJsonObject().get("invited").toString()
                .contains("us-east-1:5"));

        row("Sam Rivera").performClick();
        waitFor("the member's page", () -> shown(activity) instanceof OrganizationUserFragment);
        waitFor("Sam's e-mail", () -> ((TextView) activity.findViewById(R.id.organization_user_email)).getText()
                .toString().equals("sam@example.com"));
        assertEquals("Sam Rivera", ((TextView) activity.findViewById(R.id.organization_user_name)).getText().toString());
        assertEquals("Role: admin", ((TextView) activity.findViewById(R.id.organization_user_role)).getText().toString());
    }

    @Test
    public void searchShowsOnlyMatchesAndEmptyingItBringsTheMembersBack() throws Exception {
        openTab();
        waitFor("the members of Ridge Farm", () -> rows().equals(MEMBERS));
        search("lee@", List.of("Lee Morgan Invite"));
        search("nobody-matches", List.of());
        search("", MEMBERS);
    }
}
