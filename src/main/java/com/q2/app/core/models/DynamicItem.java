package com.q2.app.core.models;

/**
 * A link on the login screen, read from settings.json native1.titles: its title, its path, and
 * the action that opens it ("subPage", "main", "phone" or "popup").
 */
public class DynamicItem {
    /**
     * There are no setters; fields are filled from settings.json, and any it leaves out stay null.
     */
    private String title;
    private String path;
    private String action;

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public String getAction() {
        return action;
    }
}
