/*
 * Shows five notification switches, each held as a y or n string field beside its icon.
 * manageSettingFromDatabase reads the stored values from shared preferences when the views are
 * prepared, and again through updateView. Each tap on an icon flips one field and its drawable.
 * Changes stay in memory until the menu's update action sends all five values to
 * AppController.updateNotificationSetting, and the fragment itself writes no preferences. onResume
 * requests the settings from the server each time the fragment resumes.
 */
package com.garrelix.aashiqui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garrelix.aashiqui.HomeActivity;
import com.garrelix.aashiqui.R;
import com.garrelix.aashiqui.controllers.AppController;
import com.garrelix.aashiqui.interfaces.IJsonAppTag;
import com.garrelix.aashiqui.interfaces.IWebServicesUrl;

public class NotificationFragment extends BaseFragment implements View.OnClickListener, IWebServicesUrl, IJsonAppTag {

    /**
     * Milliseconds that the update menu item stays disabled after a tap.
     */
    private static final int DELAY_TIME = 2000;
    private ImageView ivNotificationFirst;
    private ImageView ivNotificationSecond;
    private ImageView ivNotificationThird;
    private ImageView ivNotificationFourth;
    private ImageView ivNotificationFifth;
    /**
     * These fields hold the current y or n value of each switch, in the order sent to the server:
     * pair request, view of post or status, comment, message, and friend photo or status update.
     */
    private String request;
    private String viewPhotoPost;
    private String comment;
    private String message;
    private String updatePhotoStatus;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters on the layout's root element are not
        // applied.
        mFragmentView = inflater.inflate(R.layout.fragment_notification, null);
        homeActivity = (HomeActivity) mActivity;
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepareViews();
        prepareToolBar(mActivity.getResources().getString(R.string.notification), mFragmentView, homeActivity, true);
        mToolbar.findViewById(R.id.toolbar_back_iv).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume shows the progress dialog and requests the settings. Without a connection
        // the switches keep the stored values.
        if (homeActivity.isInternetWorking()) {
            progressBarListener.showProgressDialog();
            AppController.getInstance(mActivity).getNotificationSetting(homeActivity.getLoggedInUserId(), homeActivity.getUserAuthToken());
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated with the activity's inflater instead of the one passed in, and the
        // superclass is called afterwards.
        mActivity.getMenuInflater().inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull final MenuItem item) {
        boolean result;
        // The home (up) item pops this fragment, the same as the toolbar back icon.
        if (item.getItemId() == android.R.id.home) {
            fragmentPushPopListener.popFragmentInFragment();
            result = true;
        } else if (item.getItemId() == R.id.update_status) {
            //call webservice to update the status of notification setting.
            if (homeActivity.isInternetWorking()) {
                // Disabling the item for DELAY_TIME blocks a second request from a quick double
                // tap. It is enabled again after two seconds, whatever the state of the request.
                item.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        item.setEnabled(true);
                    }
                }, DELAY_TIME);
                progressBarListener.showProgressDialog();
                // The in-memory values are sent, so the server receives any toggles made since the
                // last read.
                AppController.getInstance(mActivity).updateNotificationSetting(homeActivity, request, viewPhotoPost, comment, message,
                        updatePhotoStatus);

            }
            // The update item counts as handled even without a connection, when nothing is sent.
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        setHasOptionsMenu(true);
    }


    private void prepareViews() {

        ivNotificationFirst = (ImageView) mFragmentView.findViewById(R.id.fragment_notification_notify_when_someone_sends_pair_request_state_iv);
        ivNotificationFirst.setOnClickListener(this);
        ivNotificationSecond = (ImageView) mFragmentView.findViewById(R.id.fragment_notification_notify_when_someone_view_my_post_or_status_state_iv);
        ivNotificationSecond.setOnClickListener(this);
        ivNotificationThird = (ImageView) mFragmentView.findViewById(R.id.fragment_notification_notify_when_someone_comments_on_my_status_photo_state_iv);
        ivNotificationThird.setOnClickListener(this);
        ivNotificationFourth = (ImageView) mFragmentView.findViewById(R.id.fragment_notification_notify_when_someone_sends_me_messages_state_iv);
        ivNotificationFourth.setOnClickListener(this);
        ivNotificationFifth = (ImageView) mFragmentView.findViewById(R.id.fragment_notification_notify_me_when_my_friends_updates_status_photo_state_iv);
        ivNotificationFifth.setOnClickListener(this);
        // Reading the settings sets the icons found above, so it has to come after them.
        manageSettingFromDatabase();
    }

    /**
     * Each setting defaults to n when missing and counts as on only if it equals y, ignoring case.
     * Each branch sets its icon, so the icon always shows the value read.
     */
    private void manageSettingFromDatabase() {
        // For example, a stored value of Y matches y ignoring case, shows notification_on and
        // stores the resource's y string, so the field no longer keeps the stored letter case.
        String val = homeActivity.sharePreferenceManager.getString(mActivity.getResources().getString(R.string.notify_when_someone_sends_pair_request), mActivity.getResources().getString(R.string.n));
        if (val.equalsIgnoreCase(mActivity.getResources().getString(R.string.y))) {
            ivNotificationFirst.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.notification_on));
            request = mActivity.getResources().getString(R.string.y);
        } else {
            ivNotificationFirst.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.notification_off));
            request = mActivity.getResources().getString(R.string.n);
        }

        val = homeActivity.sharePreferenceManager.getString(mActivity.getResources().getString(R.string.notify_when_someone_view_my_post_or_status), mActivity.getResources().getString(R.string.n));
        if (val.equalsIgnoreCase(mActivity.getResources().getString(R.string.y))) {
            ivNotificationSecond.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.notification_on));
            // The comment field set here is overwritten by the next block, which reads its own
            // preference.
            viewPhotoPost = comment = mActivity.getResources().getString(R.string.y);
        } else {
            ivNotificationSecond.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.notification_off));
            viewPhotoPost = mActivity.getResources().getString(R.string.n);
        }


        val = homeActivity.sharePreferenceManager.getString(mActivity.getResources().getString(R.string.notify_when_someone_comments_on_my_status_photo), mActivity.getResources().getString(R.string.n));
        if (val.equalsIgnoreCase(mActivity.getResources().getString(R.string.y))) {
            ivNotificationThird.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.notification_on));
            comment = mActivity.getResources().getString(R.string.y);
        } else {
            ivNotificationThird.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.notification_off));
            comment = mActivity.getResources().getString(R.string.n);
        }

        val = homeActivity.sharePreferenceManager.getString(mActivity.getResources().getString(R.string.notify_when_someone_sends_me_messages), mActivity.getResources().getString(R.string.n));
        if (val.equalsIgnoreCase(mActivity.getResources().getString(R.string.y))) {
            ivNotificationFourth.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.notification_on));
            message = mActivity.getResources().getString(R.string.y);
        } else {
            ivNotificationFourth.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.notification_off));
            message = mActivity.getResources().getString(R.string.n);
        }

        val = homeActivity.sharePreferenceManager.getString(mActivity.getResources().getString(R.string.notify_me_when_my_friends_updates_status_photo), mActivity.getResources().getString(R.string.n));
        if (val.equalsIgnoreCase(mActivity.getResources().getString(R.string.y))) {
            ivNotificationFifth.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.notification_on));
            updatePhotoStatus = mActivity.getResources().getString(R.string.y);
        } else {
            ivNotificationFifth.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.notification_off));
            updatePhotoStatus = mActivity.getResources().getString(R.string.n);
        }


    }

    @Override
    public void onClick(@NonNull View v) {
        // Each settings icon flips only its own field and drawable, and nothing is sent until the
        // update menu action.
        switch (v.getId()) {
            case R.id.fragment_notification_notify_when_someone_sends_pair_request_state_iv:
                pairRequestSetting();
                break;
            case R.id.fragment_notification_notify_when_someone_view_my_post_or_status_state_iv:
                postOrStatusViewSetting();
                break;
            case R.id.fragment_notification_notify_when_someone_comments_on_my_status_photo_state_iv:
                commentStatusOrPhotoSetting();
                break;
            case R.id.fragment_notification_notify_when_someone_sends_me_messages_state_iv:
                notifyMessageSetting();
                break;
            case R.id.fragment_notification_notify_me_when_my_friends_updates_status_photo_state_iv:
                friendUpdateStatusSetting();
                break;
            // The toolbar back icon pops this fragment.
            case R.id.toolbar_back_iv:
                fragmentPushPopListener.popFragmentInFragment();
                break;
        }

    }

    /**
     * Any value other than y, ignoring case, becomes y, and y becomes n. The icon is set in the
     * same branch, so it always matches the field.
     */
    private void friendUpdateStatusSetting() {
        if (!(updatePhotoStatus.equalsIgnoreCase(mActivity.getResources().getString(R.string.y)))) {
            ivNotificationFifth.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.notification_on));
            updatePhotoStatus = mActivity.getResources().getString(R.string.y);
        } else {
            ivNotificationFifth.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.notification_off));
            updatePhotoStatus = mActivity.getResources().getString(R.string.n);
        }

    }

    /**
     * Flips the message switch the same way, changing only message and the fourth icon.
     */
    private void notifyMessageSetting() {
        if (!(message.equalsIgnoreCase(mActivity.getResources().getString(R.string.y)))) {
            ivNotificationFourth.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.notification_on));
            message = mActivity.getResources().getString(R.string.y);
        } else {
            ivNotificationFourth.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.notification_off));
            message = mActivity.getResources().getString(R.string.n);
        }
    }

    /**
     * Flips the comment switch, changing only comment and the third icon.
     */
    private void commentStatusOrPhotoSetting() {
        if (!(comment.equalsIgnoreCase(mActivity.getResources().getString(R.string.y)))) {
            ivNotificationThird.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.notification_on));
            comment = mActivity.getResources().getString(R.string.y);
        } else {
            ivNotificationThird.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.notification_off));
            comment = mActivity.getResources().getString(R.string.n);
        }
    }

    /**
     * Flips the post or status view switch, changing only viewPhotoPost and the second icon.
     */
    private void postOrStatusViewSetting() {
        if (!(viewPhotoPost.equalsIgnoreCase(mActivity.getResources().getString(R.string.y)))) {
            ivNotificationSecond.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.notification_on));
            viewPhotoPost = mActivity.getResources().getString(R.string.y);
        } else {
            ivNotificationSecond.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.notification_off));
            viewPhotoPost = mActivity.getResources().getString(R.string.n);
        }
    }


    /**
     * For example, request n and one tap gives y with notification_on, and a second tap gives n
     * with notification_off again.
     */
    private void pairRequestSetting() {
        if (!(request.equalsIgnoreCase(mActivity.getResources().getString(R.string.y)))) {
            ivNotificationFirst.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.notification_on));
            request = mActivity.getResources().getString(R.string.y);
        } else {
            ivNotificationFirst.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.notification_off));
            request = mActivity.getResources().getString(R.string.n);
        }

    }

    /**
     * Reads all five values from shared preferences again, discarding any toggles not yet sent and
     * resetting every icon to match.
     */
    public void updateView() {
        manageSettingFromDatabase();
    }
}
