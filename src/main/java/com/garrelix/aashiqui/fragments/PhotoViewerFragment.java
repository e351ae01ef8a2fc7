/*
 * Shows the images from UserProfileFragment.getUserUploadedStatsImageList in a swipeable pager,
 * opened at the position passed in the arguments under the click_image key. The tab bar is hidden
 * while the viewer is open and shown again before leaving, whether by back press or by tapping the
 * close view, which also pops the fragment.
 */
package com.garrelix.aashiqui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrelix.aashiqui.HomeActivity;
import com.garrelix.aashiqui.R;
import com.garrelix.aashiqui.adapters.ImageSwipePager;
import com.garrelix.aashiqui.interfaces.ITabBarListener;

public class PhotoViewerFragment extends BaseFragment implements View.OnClickListener {
    private ITabBarListener tabBarListener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.fragment_photo_viewer, container, false);
        homeActivity = (HomeActivity) mActivity;
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // HomeActivity serves as the tab bar listener; onBackPressed and onClick rely on this
        // being set here.
        tabBarListener = homeActivity;
        tabBarListener.hideTabBar();
        // Bundle.getInt returns 0 when the key is absent, so the pager then opens at the first
        // image.
        initialization(getArguments().getInt(mActivity.getResources().getString(R.string.click_image)));
    }

    @Override
    public boolean onBackPressed() {
        tabBarListener.showTabBar();
        return super.onBackPressed();
    }

    private void initialization(int currentTApPosition) {
        mFragmentView.findViewById(R.id.fragment_photo_viewer_iv).setOnClickListener(this);
        ViewPager mImageViewPager = (ViewPager) mFragmentView.findViewById(R.id.fragment_photo_viewer_vp);
        mImageViewPager.setAdapter(new ImageSwipePager(mActivity,
                UserProfileFragment.getUserUploadedStatsImageList()));
        // The position indexes the same list the pager adapter was given.
        mImageViewPager.setCurrentItem(currentTApPosition);
        mImageViewPager.setScrollContainer(true);
    }

    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.fragment_photo_viewer_iv:
                // Shown before popping, as in onBackPressed, so the tab bar is back for the screen
                // underneath.
                tabBarListener.showTabBar();
                fragmentPushPopListener.popFragmentInFragment();
                break;
            default:
                break;
        }
    }
}
