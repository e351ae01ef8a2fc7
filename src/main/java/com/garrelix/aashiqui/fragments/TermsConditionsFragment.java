/*
 * Shows the terms and policies page in a WebView that loads the URL from a string resource, with
 * JavaScript enabled. A WebViewClient shows the progress dialog when a page starts loading and
 * dismisses it when the page finishes. The toolbar back icon and the home menu item both leave the
 * screen by popping this fragment.
 */
package com.garrelix.aashiqui.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrelix.aashiqui.HomeActivity;
import com.garrelix.aashiqui.R;
import com.garrelix.aashiqui.interfaces.IJsonAppTag;
import com.garrelix.aashiqui.interfaces.IWebServicesUrl;

public class TermsConditionsFragment extends BaseFragment implements IWebServicesUrl, IJsonAppTag, View.OnClickListener {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters are not resolved against
        // container.
        mFragmentView = inflater.inflate(R.layout.fragment_and_activity_terms_policies, null);
        homeActivity = ((HomeActivity) mActivity);
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepareViews();
        prepareToolBar(mActivity.getResources().getString(R.string.terms_and_policies), mFragmentView, homeActivity, true);
        // The toolbar's back icon pops this fragment, the same as the home menu item in
        // onOptionsItemSelected.
        mToolbar.findViewById(R.id.toolbar_back_iv).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only android.R.id.home is handled here; every other item goes to the base
        // implementation.
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:   //to  go back
                fragmentPushPopListener.popFragmentInFragment();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment receives no onOptionsItemSelected calls, so the home item
        // would not pop it.
        setHasOptionsMenu(true);
    }

    private void prepareViews() {
        final WebView webView = (WebView) mFragmentView.
                findViewById(R.id.fragment_and_activity_terms_policies_wv);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getResources().getString(R.string.terms_and_condition_url));
        // The dialog is shown on every page start and dismissed on every finish, so links followed
        // inside the WebView show it too.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBarListener.progressBarDismiss();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBarListener.showProgressDialog();
            }
        });
    }

    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.toolbar_back_iv:
                fragmentPushPopListener.popFragmentInFragment();
                break;
        }
    }
}
