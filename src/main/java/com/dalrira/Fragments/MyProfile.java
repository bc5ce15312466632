/*
 * Shows the stored user name in the bold font with a "Dr. " prefix, and loads the stored photo URL
 * into the profile image, with the same fallback drawable while loading and on failure. Both are
 * read on every show, so a new sign-in appears the next time the screen is shown.
 */
package com.dalrira.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrira.BaseFragment;
import com.dalrira.CacheStrategy;
import com.dalrira.ImageLoader2;
import com.dalrira.R;
import com.dalrira.global.AppConstants;
import com.dalrira.global.AppPreference;
import com.dalrira.global.FineApplication;

/**
 * The signed-in doctor's stored name and photo.
 */
public class MyProfile extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_profile, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracked on each resume, so every return to the screen counts as a view.
        FineApplication.getInstance().trackScreenView("My Profile");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppPreference preference = AppPreference.getInstance(getActivity());
        TextView name = (TextView) getView().findViewById(R.id.profile_name);
        name.setTypeface(AppConstants.getTypeface(getActivity(), AppConstants.FONT_SECONDARY));
        name.setText("Dr. " + preference.getString("username"));
        // centerCrop sets the ImageView's scale type; diskCacheStrategy has no effect in
        // ImageLoader2.
        ImageLoader2.with(getActivity()).load(preference.getString("userpic")).centerCrop()
                .placeholder(R.drawable.dashboard_no_image).error(R.drawable.dashboard_no_image)
                .diskCacheStrategy(CacheStrategy.ALL).into((ImageView) getView().findViewById(R.id.profile_image));
    }
}
