/*
 * Checks that selecting each bottom navigation tab shows the matching fragment and sets the custom
 * action bar title. The tabs are walked in one fixed order on a single activity, so each step
 * starts from the previous tab's screen.
 */
package com.cybelia.natureseye;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.cybelia.natureseye.view.AccountFragment;
import com.cybelia.natureseye.view.CamerasFragment;
import com.cybelia.natureseye.view.NotificationsFragment;
import com.cybelia.natureseye.view.OrganizationUsersFragment;
import com.cybelia.natureseye.view.VideosFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

/** Each bottom tab opens its screen with its title in the custom action bar. */
public class TabsTest extends WithServer {

    @Test
    public void eachTabOpensItsScreenWithItsTitle() throws Exception {
        MainActivity activity = openMain();
        BottomNavigationView tabs = activity.findViewById(R.id.bottom_nav);
        // The title view is looked up once and reused, so the test relies on the custom action bar
        // view staying the same across tab changes.
        TextView title = activity.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_title);
        // items, screens and titles are parallel arrays: index i pairs a tab id with its fragment
        // class and its expected title, so all three must keep the same length and order.
        int[] items = {R.id.bottombaritem_notifications, R.id.bottombaritem_account, R.id.bottombaritem_organization,
                R.id.bottombaritem_videos, R.id.bottombaritem_cameras};
        Class<?>[] screens = {NotificationsFragment.class, AccountFragment.class, OrganizationUsersFragment.class,
                VideosFragment.class, CamerasFragment.class};
        String[] titles = {"Notifications", "Account", "Organization", "Videos", "Cameras"};
        for (int i = 0; i < items.length; i++) {
            tabs.setSelectedItemId(items[i]);
            Class<?> screen = screens[i];
            waitFor(titles[i], () -> screen.isInstance(shown(activity)) && shown(activity).isResumed());
            assertEquals(titles[i], title.getText().toString());
        }
    }
}
