/*
 * Holds asset paths of bundled fonts, caches loaded Typefaces by path, and looks up drawable and
 * string resource ids from their field names by reflection.
 */
package com.ixrelin.heroiclegends.util;

import android.content.Context;
import android.graphics.Typeface;

import com.ixrelin.heroiclegends.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class FontUtils {

    public static String CRASNS = "fonts/crasns.ttf";
    public static String GRAVEDIGGER = "fonts/gravedigger.ttf";
    public static String GROBOLD = "fonts/grobold.ttf";
    public static String HVD_COMIC_SERIF = "fonts/hvd_comic_serif.ttf";
    public static String VLAADEREN = "fonts/vlaaderen.ttf";
    public static String HELVETICA = "fonts/HELVETICA.ttf";

    private static Map<String, Typeface> fontMap = new HashMap<>();

    /**
     * Reads the static int field with this name on R.drawable; any failure, including an unknown
     * name, returns 0.
     */
    public static int getDrawableByName(String name) {
        int ret = 0;
        try {
            Class res = R.drawable.class;
            Field field = res.getField(name);
            ret = field.getInt(null);
        } catch (Exception e) {
        }
        return ret;

    }

    /**
     * Same lookup against R.string, also returning 0 when the name has no field.
     */
    public static int getTextByName(String name) {
        int ret = 0;
        try {
            Class res = R.string.class;
            Field field = res.getField(name);
            ret = field.getInt(null);
        } catch (Exception e) {
        }
        return ret;

    }

    /**
     * The first call for a path loads the font from assets and caches it. Later calls return the
     * same Typeface without using the context, so each font file is read at most once.
     */
    public static Typeface getTypeFace(Context context, String font) {
        if (!fontMap.containsKey(font)) {
            Typeface type = Typeface.createFromAsset(context.getAssets(), font);
            fontMap.put(font, type);
        }
        return fontMap.get(font);
    }

}
