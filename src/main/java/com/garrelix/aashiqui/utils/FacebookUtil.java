/*
 * Starts a Facebook login with public_profile and email read permissions and reports the outcome
 * to an AppController through FacebookResponse. getInstance must run first: each call replaces the
 * shared context and CallbackManager, even when the single instance already exists.
 * loginWithFacebook registers a callback on that CallbackManager, then launches the login from the
 * stored context, which must be an Activity.
 */
package com.garrelix.aashiqui.utils;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.garrelix.aashiqui.R;
import com.garrelix.aashiqui.controllers.AppController;

import java.util.Arrays;

public class FacebookUtil {

    //region Declarations
    private static FacebookUtil instance = null;
    private static Context mainContext;
    private static CallbackManager mCallbackManager;
    private FacebookResponse listener;
    //endregion

    //region Constructor
    private FacebookUtil(Context context){
        mainContext = context;
    }//endregion

    //region Initializer
    public static FacebookUtil getInstance(Context context, CallbackManager callbackManager) {
        // This is updated on every call, so the latest Activity is used rather than the one that
        // created the instance.
        mainContext = context;
        mCallbackManager = callbackManager;
        if (instance == null) {
            instance = new FacebookUtil(mainContext);
        }
        return instance;
    }//endregion

    public void loginWithFacebook(final AppController appController){
        // The controller becomes the listener: success passes no data, and a cancel is reported as
        // an error with the "cancelled" string.
        listener = appController;

        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        listener.facebookLoginSuccess();
                    }

                    @Override
                    public void onError(@NonNull FacebookException error) {
                        listener.facebookLoginError(error.toString());
                    }

                    @Override
                    public void onCancel() {
                        listener.facebookLoginError(mainContext.getResources().getString(R.string.cancelled));
                    }
                });

        LoginManager.getInstance().logInWithReadPermissions
                ((Activity) mainContext, Arrays.asList("public_profile", "email"));
    }

    public interface FacebookResponse{
        void facebookLoginError(String error);
        void facebookLoginSuccess();
    }
}
