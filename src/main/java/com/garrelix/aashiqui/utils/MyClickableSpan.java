/*
 * Clickable text span that does nothing when tapped and draws its text without an underline, since
 * the base link styling is not applied.
 */
package com.garrelix.aashiqui.utils;

import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class MyClickableSpan extends ClickableSpan {
    public MyClickableSpan() {
    }

    @Override
    public void onClick(View tv) {

    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        //to remove underline
        ds.setUnderlineText(false);
    }
}
