/*
 * A single callback with no arguments; implementers learn that a message event happened but get no
 * data with it.
 */
package com.garrelix.aashiqui.interfaces;

public interface IMessageNotificationListener {
    void message();
}
