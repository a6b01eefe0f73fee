/*
 * Holds one launchable app's icon, label and package name for the picker list; label and package
 * name start empty.
 */
package net.zenbetia.photowidget.apppicker;

import android.graphics.drawable.Drawable;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class AppInfo {

    public Drawable icon;
    public String label = "";
    public String packageName = "";

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
