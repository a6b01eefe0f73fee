/*
 * Holds a crop rectangle whose edges default to the full 0 to 1 range and converts it to and from
 * JSON with Gson. fromJson returns the defaults for empty text, for JSON that fails to parse or
 * yields null, and for any version other than 1. Callers therefore always receive an object.
 */
package net.zenbetia.photowidget.cropping.editor;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import net.zenbetia.photowidget.DebugLog;

public class CropSettings {
    public int version = 1;

    // crop bounds as fractions of the view's width and height
    public float left = 0.0f;
    public float right = 1.0f;
    public float top = 0.0f;
    public float bottom = 1.0f;

    public CropSettings() {

    }

    public static CropSettings fromJson(Context context, String str) {
        if (TextUtils.isEmpty(str)) {
            return new CropSettings();
        }

        try {
            // Gson fills the fields over the no-arg constructor, so any field absent from the JSON
            // keeps its default. Example: a JSON with only right set keeps left 0, top 0 and
            // bottom 1.
            CropSettings instance = new Gson().fromJson(str, CropSettings.class);
            if (instance.version == 1) {
                return instance;
            }
        } catch (Exception e) {
            DebugLog.logError("failed to parse json string to object.");
            e.printStackTrace();
        }

        return new CropSettings();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
