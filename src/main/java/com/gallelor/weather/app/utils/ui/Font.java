/*
 * Whatever TYPE_FONT is passed, each call builds a new Typeface from fonts/DejaVuSans.ttf in the
 * given assets.
 */
package com.gallelor.weather.app.utils.ui;

import android.content.res.AssetManager;
import android.graphics.Typeface;

/**
 * The app's fonts, loaded from assets/fonts.
 */
public class Font {
    public enum TYPE_FONT {
        REGULAR
    }

    public static Typeface GetFont(AssetManager assetManager, TYPE_FONT typeFont) {
        return Typeface.createFromAsset(assetManager, "fonts/DejaVuSans.ttf");
    }
}
