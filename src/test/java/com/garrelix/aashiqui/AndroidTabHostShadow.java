package com.garrelix.aashiqui;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost and its TabSpec run their own Android code in tests (Robolectric's own shadows of
 * them call the tab listener for any index, e.g. HomeActivity's setCurrentTab(-3), and do not
 * select the first tab added). Registered in robolectric.properties.
 */
@Implements(TabHost.class)
public class AndroidTabHostShadow extends ShadowViewGroup {

    /** TabSpec's own code. */
    @Implements(TabHost.TabSpec.class)
    public static class AndroidTabSpecShadow {
    }
}
