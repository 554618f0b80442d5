package com.telrania.policer.TextSticker;

import android.content.res.Resources;
import android.graphics.Typeface;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fonts text stickers can use. Each name has a file name + ".ttf" at the root of the assets
 * (StickersActivity loads the picked one from there itself).
 */
public class FontProvider {

    private static final List<String> FONT_NAMES =
            Arrays.asList("DejaVuSans", "DejaVuSansMono", "DejaVuSerif", "DejaVuSansCondensed");

    private final Resources mResources;
    private final Map<String, Typeface> mTypefaces = new HashMap<>();

    public FontProvider(Resources resources) {
        mResources = resources;
    }

    public List<String> getFontNames() {
        return FONT_NAMES;
    }

    /** Loaded once per name. */
    public Typeface getTypeface(String name) {
        Typeface typeface = mTypefaces.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(mResources.getAssets(), name + ".ttf");
            mTypefaces.put(name, typeface);
        }
        return typeface;
    }
}
