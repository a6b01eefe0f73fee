package net.zenbetia.photowidget.settings;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import net.zenbetia.photowidget.DebugLog;

/**
 * A widget's photo source: the content URIs of its MediaStore images, as the JSON that the chooser
 * returns and PhotoWidgetPrefs stores.
 */
public class WidgetSourceConfig {
    @SerializedName("version")
    public int version = 1;

    @SerializedName("images")
    public List<String> images = new ArrayList<>();

    /**
     * Empty or unreadable JSON gives an empty config, never null.
     */
    public static WidgetSourceConfig parseJson(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                WidgetSourceConfig config = new Gson().fromJson(json, WidgetSourceConfig.class);
                if (config != null && config.images != null) {
                    return config;
                }
            } catch (Exception e) {
                DebugLog.logError("failed to parse photo source %s", json);
            }
        }
        return new WidgetSourceConfig();
    }

    public int getSourceCount() {
        return images.size();
    }

    public boolean hasSources() {
        return !images.isEmpty();
    }

    /**
     * The MediaStore ids of the images, in order, as a new list the caller may change.
     */
    public List<Long> getPhotoIds() {
        List<Long> ids = new ArrayList<>();
        for (String image : images) {
            try {
                ids.add(Long.parseLong(Uri.parse(image).getLastPathSegment()));
            } catch (Exception e) {
                DebugLog.logError("not a MediaStore image uri %s", image);
            }
        }
        return ids;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
