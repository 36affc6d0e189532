/*
 * Pairs an image URL with the ImageView it is meant for and the Bitmap once it is set, so a
 * finished download can be matched to its view.
 */
package com.dralanix.xdsplugin.base;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.UUID;

/**
 * Image download of one HAG card; the tag marks its http request.
 */
public class HagLoadTask {
    /**
     * A random UUID made once per instance and never changed, so each task gets its own tag, even
     * two tasks for the same URL.
     */
    private final String tag = UUID.randomUUID().toString();
    private String imgUrl;
    private Bitmap imgBitmap;
    private ImageView imgView;

    public String getTag() {
        return tag;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public Bitmap getImgBitmap() {
        return imgBitmap;
    }

    public void setImgBitmap(Bitmap imgBitmap) {
        this.imgBitmap = imgBitmap;
    }

    public ImageView getImgView() {
        return imgView;
    }

    public void setImgView(ImageView imgView) {
        this.imgView = imgView;
    }
}
