/*
 * Immutable tile data: the label to show and the drawable resource id of its icon, both fixed at
 * construction.
 */
package com.app.videoeditor.videoallinone.models;

/**
 * A tile of a tool grid: the tool's name and its icon.
 */
public class ToolItem {

    private final String name;
    private final int iconRes;

    public ToolItem(String name, int iconRes) {
        this.name = name;
        this.iconRes = iconRes;
    }

    public String getName() {
        return name;
    }

    public int getIconRes() {
        return iconRes;
    }
}
