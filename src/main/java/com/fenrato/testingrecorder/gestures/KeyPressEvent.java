package com.fenrato.testingrecorder.gestures;

/**
 * A key press as the recorder saw it. The translators here handle none, so it carries nothing yet.
 */
public class KeyPressEvent {
}
