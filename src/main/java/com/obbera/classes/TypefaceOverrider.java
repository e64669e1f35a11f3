package com.obbera.classes;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Loads a font from the assets and, when enabled, puts it in place of one of the system
 * typefaces (a static field of Typeface such as "SERIF"). Never throws: on failure the system
 * serif typeface is returned.
 */
public class TypefaceOverrider {

    @SuppressWarnings("unchecked")
    public static Typeface overrideFont(Context context, String staticTypefaceFieldName, String fontAssetName, boolean enabled) {
        Typeface typeface = Typeface.SERIF;
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), fontAssetName);
            if (enabled) {
                // Views that ask for the family by name read it from the system font map.
                Field fontMap = Typeface.class.getDeclaredField("sSystemFontMap");
                fontMap.setAccessible(true);
                ((Map<String, Typeface>) fontMap.get(null)).put(staticTypefaceFieldName.toLowerCase(), typeface);
            }
        } catch (Exception e) {
            Log.v("TypefaceOverrider", "" + e.getMessage());
        }
        try {
            if (enabled) {
                Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
                field.setAccessible(true);
                field.set(null, typeface);
            }
        } catch (Exception e) {
            Log.v("TypefaceOverrider", "" + e.getMessage());
        }
        return typeface;
    }
}
