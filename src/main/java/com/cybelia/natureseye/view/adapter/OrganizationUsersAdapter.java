/*
 * Shows the users of an organization as a paged list that works in one of two modes. In normal
 * mode each row shows the user's name and role. In invite mode the role is hidden and an invite
 * button sends an invitation request for that user. Holders read the mode flag from the adapter at
 * bind time, so a change of mode reaches a row only when it is bound again. The user passed to
 * setCurrentUser is handed to the detail fragment, while invitations take their organization from
 * the hosting fragment's current user.
 */
package com.cybelia.natureseye.view.adapter;

import static android.content.ContentValues.TAG;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.cybelia.natureseye.R;
import com.cybelia.natureseye.data.model.Organization;
import com.cybelia.natureseye.data.model.User;
import com.cybelia.natureseye.data.remote.APIService;
import com.cybelia.natureseye.data.remote.ApiUtils;
import com.cybelia.natureseye.view.OrganizationUserFragment;
import com.cybelia.natureseye.view.OrganizationUsersFragment;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrganizationUsersAdapter extends PaginationAdapter<User, OrganizationUsersAdapter.UserVH> {
    private OrganizationUsersFragment mParent;
    private APIService mAPIService;
    private Context context;
    /**
     * A boxed flag that is unboxed on every bind. It starts false and must not be set to null, or
     * binding throws.
     */
    private Boolean mInviteMode;
    /**
     * Null until setCurrentUser is called, and passed as it is to each user detail fragment that
     * gets opened.
     */
    private User currentUser;

    public OrganizationUsersAdapter(OrganizationUsersFragment parent, Context context) {
        this.mParent = parent;
        this.mInviteMode = false;
        this.mAPIService = ApiUtils.getAPIService();
        this.context = context;
    }

    public void setCurrentUser(User user) {
        this.currentUser = user;
    }

    protected class UserVH extends PaginationAdapter<User, UserVH>.ItemVH implements View.OnClickListener {
        private TextView mUserName;
        private TextView mUserInfo;
        private ImageView mThumbnail;
        private ProgressBar mProgress;
        private Button mInviteButton;
        /**
         * Shadows the adapter field: here it is the adapter itself, whose mInviteMode, context and
         * actions the row uses.
         */
        private OrganizationUsersAdapter mParent;

        public UserVH(OrganizationUsersAdapter parent, View itemView) {
            super(itemView);

            this.mParent = parent;
            this.mUserName = itemView.findViewById(R.id.user_name);
            this.mUserInfo = itemView.findViewById(R.id.user_info);
            this.mThumbnail = itemView.findViewById(R.id.thumbnail);
            this.mProgress = itemView.findViewById(R.id.user_progress);
            this.mInviteButton = itemView.findViewById(R.id.invite_button);

            itemView.setOnClickListener(this);
        }

        public void setItem(final User item) {
            super.setItem(item);
            // A null name is joined in as the text null, so a first name A with no last name shows
            // as "A null".
            mUserName.setText(item.getFirstName() + " " + item.getLastName());
            if (mParent.mInviteMode) {
                // INVISIBLE rather than GONE keeps the space of both views, so a row has the same
                // layout in either mode.
                mUserInfo.setVisibility(View.INVISIBLE);
                mInviteButton.setVisibility(View.VISIBLE);
                // Replaced on each bind so that the button invites the user now shown, not the one
                // a recycled row held before.
                mInviteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mParent.inviteUser(item);
                    }
                });
            }
            else {
                mUserInfo.setText("Role: " + item.getRole());
                mUserInfo.setVisibility(View.VISIBLE);
                mInviteButton.setVisibility(View.INVISIBLE);
            }
            DrawableCrossFadeFactory factory = new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
            // The spinner is hidden from both listener callbacks, so it goes away whatever the
            // outcome. Returning false leaves setting the placeholder, error or result to Glide.
            Glide.with(mParent.context)
                    .load("")
                    .placeholder(R.drawable.ic_account_circle)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            mProgress.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            mProgress.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .transition(DrawableTransitionOptions.withCrossFade(factory))
                    .into(mThumbnail);
        }

        @Override
        public void onClick(View v) {
            // Taps on a row without an adapter position, such as one being removed, are dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            Log.i(TAG, "Selected user " + mUserName.getText().toString());
            // In both modes a tap on the row itself opens the detail view; only the invite button
            // sends an invitation.
            this.mParent.viewUser(getItem());
        }
    }

    /**
     * Replaces the fragment holder's contents with the user detail fragment and adds the swap to
     * the back stack so that Back returns here.
     */
    public void viewUser(User item) {
        mParent.getFragmentManager()
        .beginTransaction()
        .replace(R.id.frame_fragmentholder,
                OrganizationUserFragment.newInstance(item, currentUser), "tag_frag_user")
        .addToBackStack(null)
        .commit();
    }

    /**
     * Invites the user into the organization that the fragment's current user has selected. On a
     * successful response the fragment clears its search; errors are only printed.
     */
    public void inviteUser(User item) {
        mAPIService
                .inviteToOrganization(mParent.getCurrentUser().getCurrentOrganizationId(), item.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Organization>() {
                    @Override
                    public void onCompleted() {
                        Log.i(TAG, "Invite to organization request completed");
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Organization org) {
                        mParent.clearSearch();
                    }
                });
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        // Not attached to parent here, because the RecyclerView adds the row itself.
        View v = inflater.inflate(R.layout.organization_users_list, parent, false);

        return new UserVH(this, v);
    }

    @Override
    public User createItem() {
        return new User();
    }

    /**
     * Rows that are already bound keep their old mode until they are bound again.
     */
    public void setInviteMode(Boolean inviteMode) {
        this.mInviteMode = inviteMode;
    }
}
