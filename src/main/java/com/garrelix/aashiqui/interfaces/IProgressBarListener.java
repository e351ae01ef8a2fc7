/*
 * A show and dismiss pair for a progress dialog; the update-profile fragment shows it before each
 * request.
 */
package com.garrelix.aashiqui.interfaces;

public interface IProgressBarListener {
    void showProgressDialog();

    void progressBarDismiss();
}
