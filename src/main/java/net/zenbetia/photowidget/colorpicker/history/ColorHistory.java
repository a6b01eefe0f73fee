/*
 * Keeps a short list of color ints, newest first, and converts it to and from JSON with Gson.
 * fromJson returns an empty history for empty text, for a parse failure and for any version other
 * than 1. addColor inserts at the front and drops the last entry once the list holds ten.
 */
package net.zenbetia.photowidget.colorpicker.history;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import net.zenbetia.photowidget.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class ColorHistory {
    @SerializedName("version")
    public int version = 1;

    @SerializedName("colors")
    public List<Integer> colors = new ArrayList<>();

    public static ColorHistory fromJson(Context context, String str) {
        if (TextUtils.isEmpty(str)) {
            return new ColorHistory();
        }
        try {
            ColorHistory instance = new Gson().fromJson(str, ColorHistory.class);
            if (instance.version == 1) {
                return instance;
            }
        } catch (Exception e) {
            DebugLog.logError("failed to parse json string to object.");
            e.printStackTrace();
        }
        return new ColorHistory();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public void addColor(int val) {
        // When ten or more colors are stored, the last (oldest) entry is removed before the new
        // one goes in at index 0. A list that starts at ten or fewer therefore never grows past
        // ten. Repeated colors are not merged.
        if (this.colors.size() >= 10) {
            this.colors.remove(this.colors.size() - 1);
        }
        this.colors.add(0, val);
    }
}
