/*
 * Lists user profiles as rows showing a name, @username, badge and avatar, and opens a profile
 * screen when a row is tapped. A tap stores the profile in clickedProfile. Unless the profile
 * belongs to the logged-in user, the tap also syncs a view-profile event to the server; it then
 * starts ViewProfileActivity with the profile as an extra. Binding falls back from full name to
 * username. It also falls back from the remote avatar to a username letter on a random drawable
 * when there is no image URL or loading fails. An EventBus handler redraws all rows when an update
 * arrives for the clicked profile; it receives events only while the adapter is registered with
 * the bus.
 */
package com.elbetra.sweekandroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Callback;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository;
import com.elbetra.sweekandroid.eventbus.UpdateProfileEvent;
import com.elbetra.sweekandroid.events.AppEventType;
import com.elbetra.sweekandroid.events.EventFactory;
import com.elbetra.sweekandroid.ui.activities.profile.ViewProfileActivity;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.imageLoading.ImageManager;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class ProfileListAdapter extends RecyclerView.Adapter<ProfileListAdapter.ViewHolder> {

    private List<Profile> profiles;
    private final Context context;
    private RetrofitRemoteDataRepository retrofitRemoteDataRepository;
    /**
     * The profile last tapped, stored before ViewProfileActivity starts; onEvent matches incoming
     * updates against its server id and device.
     */
    private Profile clickedProfile;


    public ProfileListAdapter(RetrofitRemoteDataRepository retrofitRemoteDataRepository,
                              Context context, List<Profile> profiles) {
        this.profiles = profiles;
        this.context = context;
        this.retrofitRemoteDataRepository = retrofitRemoteDataRepository;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.profile_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);

        // The listener is attached once per holder, and the position is read at tap time so
        // recycled rows open the right profile.
        viewHolder.profileItemParent.setOnClickListener(view -> {
            int position = viewHolder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION || position >= getItemCount()) {
                return;
            }

            Profile profile = profiles.get(position);

            Intent intent = new Intent(context, ViewProfileActivity.class);
            intent.putExtra("PROFILE_KEY", profile);
            clickedProfile = profile;

            // Compares the logged-in user id, as a string, with the profile's user ref. Only
            // profiles of other users produce the event, so viewing one's own profile is not
            // recorded.
            if (!String.valueOf(AuthUtils.Companion.getInstance().getLoggedUserId(context)).equals(profile.getUserRef()))
                new EventFactory(context, AppEventType.VIEW_OTHER_USERS_PROFILE_FROM_STATS, profile.getUserRef()).syncEvent(retrofitRemoteDataRepository);

            context.startActivity(intent);
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int i) {

        // Uses the holder's live position and returns early when it is unset or out of range. The
        // value is kept final because the image callback below reuses it.
        final int position = viewHolder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION || position >= getItemCount()) {
            return;
        }

        Profile profile = profiles.get(position);

        // Shows the full name when it is non-empty; otherwise shows the username.
        if (profile.getFullname() != null && !profile.getFullname().isEmpty()) {
            viewHolder.fullnameTextView.setText(profile.getFullname());
        } else {
            viewHolder.fullnameTextView.setText(profile.getUsername());
        }

        // Verified takes precedence over keeper; with neither, both badges are hidden.
        if (profile.isVerified()) {
            viewHolder.verifiedImageView.setVisibility(View.VISIBLE);
            viewHolder.keeperImageView.setVisibility(View.GONE);
        } else if(profile.isSweekKeeper()) {
            viewHolder.verifiedImageView.setVisibility(View.GONE);
            viewHolder.keeperImageView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.verifiedImageView.setVisibility(View.GONE);
            viewHolder.keeperImageView.setVisibility(View.GONE);
        }

        if (profile.getUsername() != null) {
            // Prefixes an at sign; for example, "reader" shows as "@reader".
            viewHolder.usernameTextView.setText("@" + profile.getUsername());
        }

        // Avatar handling runs only when a username exists, because the fallback letter is taken
        // from it.
        if (profile.getUsername() != null) {
            if (profile.getProfileImageUrl() != null) {

                viewHolder.defaultProfileImage.setVisibility(View.GONE);
                viewHolder.profileImageContainer.setVisibility(View.VISIBLE);

                ImageManager imageManager = ImageManager.newInstance(context);
                // Loads the TINY avatar. If loading fails, the Picasso callback swaps in the
                // letter avatar, using the position captured when this bind ran.
                imageManager.displayImage(ImageManager.ImageType.PROFILE_IMAGE_TYPE, profile.getProfileImageIdRef(), profile.getProfileImageDeviceRef(), ImageManager.ImageSize.TINY, viewHolder.profileImageView, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        displayDefaultProfileImage(position, viewHolder);
                    }
                });

            } else {
                displayDefaultProfileImage(position, viewHolder);
            }
        }
    }

    /**
     * Builds the letter avatar from the first character of the username in upper case; for
     * example, "reader" gives "R". The background is the "my" random drawable when this profile's
     * server id matches the saved user profile's, and a plain random drawable otherwise, including
     * when no profile is saved.
     */
    private void displayDefaultProfileImage(int position, ViewHolder viewHolder) {
        Profile profile = profiles.get(position);

        String usernameLetter = profile.getUsername().charAt(0) + "";
        Drawable drawable = AuthUtils.Companion.getInstance().getSavedUserProfile(context) != null ?
                profile.getServerId().equals(AuthUtils.Companion.getInstance().getSavedUserProfile(context).getServerId()) ? AppUtils.getMyRandomProfileDrawable(context) : AppUtils.getRandomProfileDrawable(context) : AppUtils.getRandomProfileDrawable(context);

        viewHolder.usernameLetterText.setText(usernameLetter.toUpperCase());
        viewHolder.defaultProfileImage.setVisibility(View.VISIBLE);
        viewHolder.profileImageContainer.setVisibility(View.GONE);
        viewHolder.defaultProfileImage.setBackgroundDrawable(drawable);
    }

    /**
     * When both the server id and the device match clickedProfile, replaces clickedProfile with
     * the updated profile and redraws every row with notifyDataSetChanged.
     */
    @Subscribe
    public void onEvent(UpdateProfileEvent updateProfileEvent) {
        if (clickedProfile != null && updateProfileEvent.getProfile().getServerId() != null && updateProfileEvent.getProfile().getDevice() != null) {

            Profile profile = updateProfileEvent.getProfile();

            if (profile != null && profile.getServerId().equals(clickedProfile.getServerId())
                    && profile.getDevice().equals(clickedProfile.getDevice())) {

                clickedProfile = profile;
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }


    /**
     * ButterKnife injects these views in the constructor; the fields are not private so that the
     * binder can assign them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.profile_item_parent)
        LinearLayout profileItemParent;
        @BindView(R.id.default_profile_image)
        RelativeLayout defaultProfileImage;
        @BindView(R.id.usernameLetterText)
        TextView usernameLetterText;
        @BindView(R.id.profile_image_container)
        RelativeLayout profileImageContainer;
        @BindView(R.id.profile_image_view)
        ImageView profileImageView;
        @BindView(R.id.fullname_text_view)
        TextView fullnameTextView;
        @BindView(R.id.username_text_view)
        TextView usernameTextView;
        @BindView(R.id.verifiedImageView)
        ImageView verifiedImageView;
        @BindView(R.id.keeperImageView)
        ImageView keeperImageView;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }
}
