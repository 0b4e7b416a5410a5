package com.hc.view;

/**
 * Where a PhotoView's image stands: its zoom factor and how far it is moved from the centre.
 */
public class PictInfo {

    final float scale;
    final float translateX;
    final float translateY;

    PictInfo(float scale, float translateX, float translateY) {
        this.scale = scale;
        this.translateX = translateX;
        this.translateY = translateY;
    }
}
