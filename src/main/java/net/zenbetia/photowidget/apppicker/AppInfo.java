package net.zenbetia.photowidget.apppicker;

import android.graphics.drawable.Drawable;

/**
 * label and packageName start as empty strings, not null. icon stays null until assigned.
 */
public class AppInfo {

    public Drawable icon;
    public String label = "";
    public String packageName = "";

    @Override
    public String toString() {
        return l.a.a.b.g.b.c(this);
    }
}
