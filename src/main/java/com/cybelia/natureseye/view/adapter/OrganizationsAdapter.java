/*
 * Lists the user's organizations, with a radio button in each row marking the one the user has
 * selected. Tapping a row or its radio button switches the selection: the new organization id is
 * written into a user object shared with the hosting fragment, the whole user is sent to the
 * server, and every row is bound again. A long press asks for confirmation and then sends a
 * request to leave that organization. The user object is read from the fragment once, in the
 * constructor, and every holder compares against and changes that same instance.
 */
package com.cybelia.natureseye.view.adapter;

import static android.content.ContentValues.TAG;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Toast;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cybelia.natureseye.R;
import com.cybelia.natureseye.data.model.Organization;
import com.cybelia.natureseye.data.model.User;
import com.cybelia.natureseye.data.remote.APIService;
import com.cybelia.natureseye.data.remote.ApiUtils;
import com.cybelia.natureseye.view.OrganizationUsersFragment;
import com.cybelia.natureseye.view.OrganizationsFragment;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrganizationsAdapter extends PaginationAdapter<Organization, OrganizationsAdapter.OrganizationVH> {
    private OrganizationsFragment mParent;
    private Fragment parentFragment;
    private APIService mAPIService;
    private Context context;
    /**
     * The object the fragment returned at construction; onClick changes it in place.
     */
    private User currentUser;

    public OrganizationsAdapter(OrganizationsFragment parent, Context context) {
        this.mParent = parent;
        this.context = context;
        this.mAPIService = ApiUtils.getAPIService();
        this.currentUser = parent.getCurrentUser();
    }

    protected class OrganizationVH extends PaginationAdapter<Organization, OrganizationVH>.ItemVH implements View.OnClickListener, View.OnLongClickListener {
        private TextView mOrganizationId;
        private TextView mOrganizationName;
        private OrganizationsAdapter mParent;
        private RadioButton mCheckbox;

        public OrganizationVH(OrganizationsAdapter parent, View itemView) {
            super(itemView);
            this.mParent = parent;

            // The layout's organization_list_item view is the radio button, which shows both the
            // name and the checked state.
            this.mCheckbox = itemView.findViewById(R.id.organization_list_item);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            // The radio button gets the same listener as the row, so a tap on either goes through
            // the same selection logic.
            this.mCheckbox.setOnClickListener(this);
        }

        public void setItem(final Organization item) {
            super.setItem(item);
            // currentUser and its current organization id must be non-null, since both are
            // dereferenced for every row. A row is checked only when the ids match, so a rebind
            // after a switch clears the old row and checks the new one.
            if (currentUser.getCurrentOrganizationId().equals(item.getId().toString())) {
                this.mCheckbox.setChecked(true);
            } else {
                this.mCheckbox.setChecked(false);
            }
            this.mCheckbox.setText(item.getName());
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns false so that a long press on a row with no position is not treated as
            // handled.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return false;
            }
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(v.getRootView().getContext());
            dialogBuilder.setMessage("Do you want to leave this organization?");
            // the organization name is shown by the radio button
            dialogBuilder.setTitle(mCheckbox.getText().toString());
            dialogBuilder.setIcon(R.drawable.ne_logo_no_txt);
            dialogBuilder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The organization is read from getItem when Yes is pressed, not when
                            // the dialog opened.
                            String organizationId = String.valueOf(getItem().getId());
                            // Success only logs, and the row stays in the list until the list is
                            // loaded again.
                            mAPIService.leaveOrganization(organizationId)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Subscriber<Organization>() {
                                        @Override
                                        public void onCompleted() {
                                            Log.i(TAG, "Leave organization request completed");


                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            e.printStackTrace();
                                        }

                                        @Override
                                        public void onNext(Organization organization) {

                                        }
                                    });
                        }});
            dialogBuilder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        // An empty handler, because the dialog closes on its own when a button is
                        // pressed.
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            dialogBuilder.show();
            // Consumed, so lifting the finger does not also click the row.
            return true;
        }

        @Override
        public void onClick(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The API is called only when the selection changes. The user object is changed
            // locally before the request is sent, and put back if the request fails.
            if (!currentUser.getCurrentOrganizationId().equals(getItem().getId())) {
                final String previousOrganizationId = currentUser.getCurrentOrganizationId();
                // For example, switching from organization "1" to "2" sets the id to "2" at once,
                // and onError sets it back to "1".
                currentUser.setCurrentOrganizationId(getItem().getId());
                // The full user object, now carrying the new organization id, is sent as the
                // update body.
                mAPIService
                        .updateUser(currentUser.getId(), currentUser)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<User>() {
                            @Override
                            public void onCompleted() {
                                Log.i(TAG, "Update user completed");
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                currentUser.setCurrentOrganizationId(previousOrganizationId);
                                // Binding again with the restored id unchecks the radio button the
                                // user tapped and checks the previous one again.
                                notifyDataSetChanged();
                                Toast.makeText(context, "The organization could not be switched, please try again.", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onNext(User updatedUser) {
                                // Every row is bound again because two rows change: the old
                                // selection is unchecked and the new one checked.
                                notifyDataSetChanged();
                            }
                        });
            }
        }
    }


    /**
     * The view's context must be an AppCompatActivity, or the cast throws. Puts a new users
     * fragment holding the given user into the fragment holder and adds it to the back stack.
     */
    public void viewOrganization(Organization item, View view, User currentUser) {
        AppCompatActivity activity = (AppCompatActivity) view.getContext();
        OrganizationUsersFragment usersFragment = new OrganizationUsersFragment();
        usersFragment.setCurrentUser(currentUser);
        activity.getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.frame_fragmentholder,
                usersFragment, usersFragment.getTag())
        .addToBackStack(null)
        .commit();
    }


    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        // Inflated without attaching, because the RecyclerView attaches the row itself.
        View v = inflater.inflate(R.layout.organizations_list, parent, false);

        return new OrganizationVH(this, v);
    }

    @Override
    public Organization createItem() {
        return new Organization();
    }
}
