package com.garrelix.aashiqui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the terms and policies page from sign-up, in the same layout and from the same URL as
 * TermsConditionsFragment. The toolbar's back icon closes it.
 */
public class TermsConditionActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_and_activity_terms_policies);
        prepareToolBar(getResources().getString(R.string.terms_and_policies), true);
        mToolbar.findViewById(R.id.toolbar_back_iv).setOnClickListener(this);

        WebView webView = (WebView) findViewById(R.id.fragment_and_activity_terms_policies_wv);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getResources().getString(R.string.terms_and_condition_url));
        // Each page start shows the progress dialog and each finish dismisses it.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBarDismiss();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgressDialog();
            }
        });
    }

    @Override
    public void onClick(@NonNull View v) {
        if (v.getId() == R.id.toolbar_back_iv) {
            finish();
        }
    }
}
