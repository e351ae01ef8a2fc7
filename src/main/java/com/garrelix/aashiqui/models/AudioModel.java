/*
 * Immutable pair of an audio URL and a display name, set once in the constructor.
 */
package com.garrelix.aashiqui.models;

public class AudioModel {
    private final String url;
    private final String name;

    public AudioModel(String url, String name) {
        this.url = url;
        this.name = name;
    }

    public String getUrl() {
        return this.url;
    }

    public String getName() {
        return this.name;
    }
}
