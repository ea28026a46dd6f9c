/*
 * An immutable pair of an id and a drawable resource id for a background picker; only the drawable
 * can be read from outside.
 */
package com.app.videoeditor.videoallinone.models;

/**
 * A background picture offered behind a video; getDrawableRes returns its drawable.
 */
public class BackgroundItem {

    private final int id;
    private final int drawableRes;

    public BackgroundItem(int id, int drawableRes) {
        this.id = id;
        this.drawableRes = drawableRes;
    }

    public int getDrawableRes() {
        return drawableRes;
    }
}
