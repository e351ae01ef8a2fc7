/*
 * Builds an invitation message from the stored user name and a string resource, and lets the user
 * send it by SMS, Facebook, tweet, email chooser or clipboard. The Facebook SDK, a CallbackManager
 * and Fabric with the Twitter kits are set up in onCreateView, so every share path needs the view
 * to have been created. Facebook sharing takes three steps: a callback is registered and a publish
 * login started, onActivityResult passes the login result to the CallbackManager, and a successful
 * login posts the app icon captioned with the message. The toolbar back arrow pops this fragment.
 */
package com.garrelix.aashiqui.fragments;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.garrelix.aashiqui.HomeActivity;
import com.garrelix.aashiqui.R;
import com.garrelix.aashiqui.interfaces.IJsonAppTag;
import com.garrelix.aashiqui.widgets.CustomToast;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import io.fabric.sdk.android.Fabric;

import java.util.Arrays;

public class InviteFriendsFragment extends BaseFragment implements View.OnClickListener, IJsonAppTag {
    /// Twitter
    private static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
    private static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";

    /// Facebook
    private CallbackManager mCallbackManager;

    /// Global variables
    private String invitationLink;

    public InviteFriendsFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.fragment_invite_friends, container, false);
        homeActivity = (HomeActivity) mActivity;
        // Must run before CallbackManager.Factory.create and any LoginManager use below.
        FacebookSdk.sdkInitialize(homeActivity.getApplicationContext());
        mCallbackManager = CallbackManager.Factory.create();
        TwitterAuthConfig authConfig = new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);
        // Registers the Twitter kits that shareTweetInvitation's TweetComposer needs.
        Fabric.with(mActivity, new TwitterCore(authConfig), new TweetComposer());
        invitationLink = "Hi, \n" + mActivity.sharePreferenceManager.getString("userName", "") + " " + mActivity.getResources().getString(R.string.invite_friend);
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepareToolBar(mActivity.getResources().getString(R.string.invite_friends), mFragmentView, homeActivity, true);
        // The back arrow goes through onClick, where toolbar_back_iv pops this fragment.
        mToolbar.findViewById(R.id.toolbar_back_iv).setOnClickListener(this);
        initialization();
    }

    private void initialization() {
        mFragmentView.findViewById(R.id.fragment_invite_friends_send_message_invite_fl).setOnClickListener(this);
        mFragmentView.findViewById(R.id.fragment_invite_friends_facebook_invite_fl).setOnClickListener(this);
        mFragmentView.findViewById(R.id.fragment_invite_friends_tweet_invite_fl).setOnClickListener(this);
        mFragmentView.findViewById(R.id.fragment_invite_friends_email_invite_fl).setOnClickListener(this);
        mFragmentView.findViewById(R.id.fragment_invite_friends_copy_invite_fl).setOnClickListener(this);
    }

    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.fragment_invite_friends_send_message_invite_fl:
                sentMessageInvitation();
                break;
            case R.id.fragment_invite_friends_facebook_invite_fl:
                shareFacebookInvitation();
                break;
            case R.id.fragment_invite_friends_tweet_invite_fl:
                shareTweetInvitation();
                break;
            case R.id.fragment_invite_friends_email_invite_fl:
                sendMailInvitation();
                break;
            case R.id.fragment_invite_friends_copy_invite_fl:
                copyInvitationLink();
                break;
            case R.id.toolbar_back_iv:
                fragmentPushPopListener.popFragmentInFragment();
                break;
            default:
                // Any other view id also copies the message.
                copyInvitationLink();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are not passed on, so the Facebook callback does not run for them.
        if (mCallbackManager != null && data != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /// tweet
    private void shareTweetInvitation() {
        // Opens the tweet composer with the whole message prefilled.
        TweetComposer.Builder builder = new TweetComposer.Builder(mActivity).text(invitationLink);
        builder.show();
    }

    /// share on facebook
    private void shareFacebookInvitation() {
        // A fresh callback is registered on every tap, before the publish login starts. A
        // successful login goes straight on to postInvitation.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                postInvitation();
            }

            @Override
            public void onError(FacebookException error) {
                // Only authorization errors with a current token log out and show a message; other
                // login errors show nothing.
                if (error instanceof FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut();
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.facebook_error), Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }

            @Override
            public void onCancel() {
                Toast.makeText(mActivity, "Facebook login cancel", Toast.LENGTH_SHORT).show();
            }
        });
        // Starts the login asking for publish_actions, which the direct share in postInvitation
        // relies on.
        LoginManager.getInstance().logInWithPublishPermissions(mActivity, Arrays.asList("publish_actions"));
    }

    /// post link on facebook
    private void postInvitation() {
        // Any decode exception is swallowed and leaves image null, which falls to the
        // no_image_found message.
        Bitmap image = null;
        try {
            image = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
        } catch (Exception ignored) {
        }
        if (image != null) {
            SharePhoto photo = new SharePhoto.Builder().setBitmap(image).setCaption(invitationLink).build();
            SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
            // ShareApi posts with the current login and no dialog; each outcome is reported with a
            // Toast.
            ShareApi.share(content, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.link_shared_on_facebook), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel() {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.cancel), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(FacebookException error) {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.unable_to_share_photo_on_facebook), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.no_image_found), Toast.LENGTH_SHORT).show();
        }
    }

    /// sending message
    private void sentMessageInvitation() {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        // The sms: URI with an sms_body extra opens a messaging app with the message filled in.
        sendIntent.setData(Uri.parse("sms:"));
        sendIntent.putExtra("sms_body", invitationLink);
        try {
            startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            // No messaging app is installed to take the invitation.
            Crashlytics.logException(e);
            CustomToast.show(mActivity, mActivity.getResources().getString(R.string.no_app_to_send_sms));
        }
    }

    /// sending mail
    private void sendMailInvitation() {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        // The text/html type with subject and text extras lets the chooser list apps that accept a
        // sent message.
        intent.setType("text/html");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, mActivity.getResources().getString(R.string.aashiqui_invitation));
        intent.putExtra(android.content.Intent.EXTRA_TEXT, invitationLink);
        startActivity(Intent.createChooser(intent, "Send Email"));
    }

    /// for copying invitation link
    private void copyInvitationLink() {
        if (invitationLink.length() != 0) {
            // Below Honeycomb the older android.text ClipboardManager is used; from Honeycomb on,
            // the message goes in as plain-text ClipData labelled "Clip".
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(invitationLink);
            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Clip", invitationLink);
                clipboard.setPrimaryClip(clip);
            }
            // The application context is used for the Toast, so it does not depend on the
            // activity's window.
            Toast.makeText(mActivity.getApplicationContext(), mActivity.getResources().getString(R.string.invitation_link_copied_to_clipboard), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mActivity.getApplicationContext(), mActivity.getResources().getString(R.string.nothing_to_copy), Toast.LENGTH_SHORT).show();
        }
    }
}
