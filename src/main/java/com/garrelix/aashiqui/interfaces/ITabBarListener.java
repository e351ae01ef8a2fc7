/*
 * Lets a screen ask its host to show or hide the tab bar.
 */
package com.garrelix.aashiqui.interfaces;

public interface ITabBarListener {
    void showTabBar();

    void hideTabBar();
}
