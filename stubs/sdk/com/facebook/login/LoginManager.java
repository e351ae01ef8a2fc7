// Stand-in for the Facebook SDK's LoginManager: signs in the identity given by the settings
// below, with no login screen, and hands the result to the registered callback on the main
// thread.
//
// The identity is read from Java system properties at each login:
//   facebook.user.id          the user's Facebook id; without it nobody can sign in and the login
//                             reports onCancel
//   facebook.user.email       the user's email (optional)
//   facebook.user.first_name  the user's first name (optional)
//   facebook.user.last_name   the user's last name (optional)
//   facebook.user.picture     the URL of the user's profile picture (optional)
// A login grants the permissions it asks for, added to those the same user already granted.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Logs the user in to and out of Facebook.
 */
public class LoginManager {

    /** System property with the signed-in user's Facebook id. */
    public static final String PROPERTY_USER_ID = "facebook.user.id";
    /** System property with the user's email. */
    public static final String PROPERTY_USER_EMAIL = "facebook.user.email";
    /** System property with the user's first name. */
    public static final String PROPERTY_USER_FIRST_NAME = "facebook.user.first_name";
    /** System property with the user's last name. */
    public static final String PROPERTY_USER_LAST_NAME = "facebook.user.last_name";
    /** System property with the URL of the user's profile picture. */
    public static final String PROPERTY_USER_PICTURE = "facebook.user.picture";

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    /**
     * @return the single LoginManager
     */
    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Sets the callback told the outcome of logins, replacing the one registered before.
     */
    public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Logs in asking for read permissions.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    /**
     * Logs in asking for publish permissions.
     */
    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    /**
     * Signs the user out: the current access token becomes null.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(Collection<String> permissions) {
        final String userId = System.getProperty(PROPERTY_USER_ID);
        final Set<String> requested = new HashSet<>();
        if (permissions != null) {
            requested.addAll(permissions);
        }
        final Map<String, String> profile = new HashMap<>();
        if (userId != null) {
            profile.put("id", userId);
            putIfSet(profile, "email", PROPERTY_USER_EMAIL);
            putIfSet(profile, "first_name", PROPERTY_USER_FIRST_NAME);
            putIfSet(profile, "last_name", PROPERTY_USER_LAST_NAME);
            putIfSet(profile, "picture", PROPERTY_USER_PICTURE);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FacebookCallback<LoginResult> target;
                synchronized (LoginManager.this) {
                    target = callback;
                }
                if (userId == null) {
                    if (target != null) {
                        target.onCancel();
                    }
                    return;
                }
                Set<String> granted = new HashSet<>(requested);
                AccessToken current = AccessToken.getCurrentAccessToken();
                if (current != null && userId.equals(current.getUserId())) {
                    granted.addAll(current.getPermissions());
                }
                AccessToken token = new AccessToken(userId, granted, profile);
                AccessToken.setCurrentAccessToken(token);
                if (target != null) {
                    target.onSuccess(new LoginResult(token, requested));
                }
            }
        });
    }

    private static void putIfSet(Map<String, String> profile, String field, String property) {
        String value = System.getProperty(property);
        if (value != null) {
            profile.put(field, value);
        }
    }
}
