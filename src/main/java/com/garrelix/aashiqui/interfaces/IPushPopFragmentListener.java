/*
 * Navigation callbacks: push takes a fragment with a name and pop takes nothing. The
 * update-profile fragment calls pop from its toolbar back icon.
 */
package com.garrelix.aashiqui.interfaces;

import android.support.v4.app.Fragment;

public interface IPushPopFragmentListener {

    void pushFragmentInFragment(String fragmentName, Fragment fragment);

    void popFragmentInFragment();
}
